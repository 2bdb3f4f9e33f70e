/*
 * Pairs each ODPS column type with a JDBC type so ODPS schemas can be described as JDBC metadata.
 * Each constant fixes its pair when it is declared, and the getters only read that pair back.
 */
package com.alibaba.dt.wuliang.core.common;

import com.aliyun.odps.OdpsType;

import java.sql.JDBCType;

public enum OdpsTypeEnum {
    BIGINT(OdpsType.BIGINT, JDBCType.BIGINT),
    DOUBLE(OdpsType.DOUBLE, JDBCType.DOUBLE),
    BOOLEAN(OdpsType.BOOLEAN, JDBCType.BOOLEAN),
    /**
     * DATETIME maps to JDBC DATE, the same JDBC type that DATE uses, so the two cannot be told
     * apart by JDBC type alone.
     */
    DATETIME(OdpsType.DATETIME, JDBCType.DATE),
    STRING(OdpsType.STRING, JDBCType.BLOB),
    DECIMAL(OdpsType.DECIMAL, JDBCType.DECIMAL),
    MAP(OdpsType.MAP, JDBCType.JAVA_OBJECT),
    ARRAY(OdpsType.ARRAY, JDBCType.ARRAY),
    VOID(OdpsType.VOID, JDBCType.NULL),
    TINYINT(OdpsType.TINYINT, JDBCType.TINYINT),
    SMALLINT(OdpsType.SMALLINT, JDBCType.SMALLINT),
    INT(OdpsType.INT, JDBCType.INTEGER),
    FLOAT(OdpsType.FLOAT, JDBCType.FLOAT),
    CHAR(OdpsType.CHAR, JDBCType.CHAR),
    VARCHAR(OdpsType.VARCHAR, JDBCType.VARCHAR),
    DATE(OdpsType.DATE, JDBCType.DATE),
    TIMESTAMP(OdpsType.TIMESTAMP, JDBCType.TIMESTAMP),
    BINARY(OdpsType.BINARY, JDBCType.BINARY),
    INTERVAL_DAY_TIME(OdpsType.INTERVAL_DAY_TIME, JDBCType.INTEGER),
    INTERVAL_YEAR_MONTH(OdpsType.INTERVAL_YEAR_MONTH, JDBCType.INTEGER),
    STRUCT(OdpsType.STRUCT, JDBCType.STRUCT),
    ;

    private OdpsType odpsType;
    private JDBCType jdbcType;

    OdpsTypeEnum(OdpsType odpsType, JDBCType jdbcType){
        this.odpsType = odpsType;
        this.jdbcType = jdbcType;
    }

    public OdpsType getOdpsType() {
        return odpsType;
    }

    public JDBCType getJdbcType() {
        return jdbcType;
    }

    /**
     * Returns the JDBCType vendor number, which for the standard JDBCType enum equals the matching
     * java.sql.Types constant.
     */
    public Integer getSqlType(){
        return jdbcType.getVendorTypeNumber();
    }
}
