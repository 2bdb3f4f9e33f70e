/*
 * Data source kinds with a numeric type, name and alias, plus lookups by type (null, or NONE
 * through of) and by constant name, and lists of supported type codes and their JDBC subset.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Title: 数据源类型
 *
 */
public enum DataSourceType {

    MOCK(0, "Mock", "Mock"),
    ODPS(1, "Odps", "MaxCompute"),
    MYSQL(2, "Mysql", "MySql"),
    POSTGRESQL(3, "PostgreSql", "PostgreSql"),
    SQLSERVER(4, "SqlServer", "SqlServer"),
    ORACLE(5, "Oracle", "Oracle"),
    RDS(6, "Rds", "Rds"),
    SQLITE(7, "Sqlite", "Sqlite"),
    HOLOGRES(8, "Hologres", "Hologres"),
    CSV(9, "Csv", "文件源"),
    S3(10, "S3", "S3文件源"),
    /**
     * NONE uses -1 and is the value that of() falls back to.
     */
    NONE(-1, "None", "None");


    private Integer type;
    private String  name;
    private String  alias;

    /**
     * Holds only ODPS, MYSQL, POSTGRESQL and HOLOGRES, i.e. [1, 2, 3, 8]. getSupportDataSource
     * returns this same list, so all callers share it.
     */
    private static final List<Integer> SUPPORT_DATA_SOURCE = Arrays.asList(ODPS.getType(), MYSQL.getType(), POSTGRESQL.getType(), HOLOGRES.getType());

    DataSourceType(Integer type, String name, String alias) {
        this.type = type;
        this.name = name;
        this.alias = alias;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public static DataSourceType getByType(Integer type) {
        // CSV is checked before the scan, though the scan would also find it at type 9.
        if (CSV.getType().equals(type)) return CSV;
        for (DataSourceType dsType : DataSourceType.values()) {
            if (dsType.getType().equals(type)) {
                return dsType;
            }
        }
        return null;
    }

    /**
     * Never returns null: unknown or null types map to NONE, e.g. of(42) gives NONE.
     */
    public static DataSourceType of(Integer type) {
        DataSourceType dataSourceType = getByType(type);
        return dataSourceType == null ? NONE : dataSourceType;
    }

    public static DataSourceType getByName(String name) {
        for (DataSourceType dsType : DataSourceType.values()) {
            if (dsType.name().equalsIgnoreCase(name)) {
                return dsType;
            }
        }
        return null;
    }


    public static List<Integer> getSupportDataSource() {
        return SUPPORT_DATA_SOURCE;
    }

    /**
     * Filters the supported list against the JDBC types. SQLSERVER, ORACLE and RDS are not in the
     * supported list, so the result is [2, 3, 8], returned in a new mutable list on each call.
     */
    public static List<Integer> getSupportJdbcDataSource() {
        List<Integer> supportJdbcDataSource = new ArrayList<>();
        SUPPORT_DATA_SOURCE.forEach(e -> {
            if (MYSQL.getType().equals(e) || POSTGRESQL.getType().equals(e) || SQLSERVER.getType().equals(e) || ORACLE.getType().equals(e) || HOLOGRES.getType().equals(e) || RDS.getType().equals(e)){
                supportJdbcDataSource.add(e);
            }
        });

        return supportJdbcDataSource;
    }
}
