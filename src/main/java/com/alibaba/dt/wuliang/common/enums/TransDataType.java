/*
 * Normalizes source column type names to JDBC type names. Each constant pairs a type keyword with
 * a JDBCType, and getTransformedDataType returns the JDBC name of the first keyword found inside
 * the input, or returns the input unchanged.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.sql.JDBCType;

/**
 * @Description: 数据类型转化
 */
public enum TransDataType {

    /**
     * Several keywords share one JDBC type: STRING, TEXT and CHAR all give VARCHAR, and DECIMAL
     * and NUMERIC give DOUBLE, so the mapping cannot be inverted.
     */
    BIGINT(JDBCType.BIGINT, "BIGINT"),
    TINYINT(JDBCType.TINYINT, "TINYINT"),
    SMALLINT(JDBCType.SMALLINT, "SMALLINT"),
    INT(JDBCType.INTEGER, "INT"),
    BOOLEAN(JDBCType.BOOLEAN, "BOOLEAN"),
    VARCHAR(JDBCType.VARCHAR, "VARCHAR"),
    STRING(JDBCType.VARCHAR, "STRING"),
    DECIMAL(JDBCType.DOUBLE, "DECIMAL"),
    NUMERIC(JDBCType.DOUBLE, "NUMERIC"),
    DOUBLE(JDBCType.DOUBLE, "DOUBLE"),
    FLOAT(JDBCType.FLOAT, "FLOAT"),
    REAL(JDBCType.FLOAT, "REAL"),
    BIGSERIAL(JDBCType.BIGINT, "BIGSERIAL"),
    SMALLSERIAL(JDBCType.SMALLINT, "SMALLSERIAL"),
    SERIAL(JDBCType.INTEGER, "SERIAL"),
    DATETIME(JDBCType.TIMESTAMP, "DATETIME"),
    DATE(JDBCType.DATE, "DATE"),
    TEXT(JDBCType.VARCHAR, "TEXT"),
    CHARACTER(JDBCType.VARCHAR, "CHARACTER"),
    CHAR(JDBCType.VARCHAR, "CHAR")
    ;

    private JDBCType transDataType;

    private String dataType;

    TransDataType(JDBCType transDataType, String dataType) {
        this.transDataType = transDataType;
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * getTransformedDataType returns this type's getName(), so INT yields "INTEGER" and DATETIME
     * yields "TIMESTAMP".
     */
    public java.sql.JDBCType getTransDataType() {
        return transDataType;
    }

    /**
     * 按声明顺序取第一个被包含的类型名，返回对应的JDBC类型名；无匹配时原样返回
     */
    public static String getTransformedDataType(String dataType) {
        // Order matters: BIGINT is listed before INT, so "BIGINT" maps to BIGINT rather than
        // INTEGER, and DATETIME before DATE, so "DATETIME" maps to TIMESTAMP rather than DATE.
        for (TransDataType currEnum : TransDataType.values()) {
            // The match is a case-sensitive substring test: "DECIMAL(10,2)" hits DECIMAL and
            // returns "DOUBLE", but "decimal(10,2)" matches nothing and comes back as is. A null
            // input throws NullPointerException.
            if (dataType.contains(currEnum.getDataType())) {
                return currEnum.getTransDataType().getName();
            }
        }
        return dataType;
    }
}
