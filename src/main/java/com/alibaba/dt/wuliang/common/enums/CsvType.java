/*
 * Column data types with an upper-case name and a numeric code from 0 to 20; getByType resolves
 * codes and getByName resolves names case-insensitively.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum CsvType {

    /**
     * 数据类型, 基础类型
     */
    BIGINT(   "BIGINT",    0),
    DOUBLE(   "DOUBLE",    1),
    BOOLEAN(  "BOOLEAN",   2),
    DATETIME( "DATETIME",  3),
    STRING(   "STRING",    4),
    DECIMAL(  "DECIMAL",   5),
    MAP(      "MAP",       6),
    ARRAY(    "ARRAY",     7),
    VOID(     "VOID",      8),
    TINYINT(  "TINYINT",   9),
    SMALLINT( "SMALLINT",  10),
    INT(      "INT",       11),
    FLOAT(    "FLOAT",     12),
    CHAR(     "CHAR",      13),
    VARCHAR(  "VARCHAR",   14),
    DATE(     "DATE",      15),
    TIMESTAMP("TIMESTAMP", 16),
    BINARY(   "BINARY",    17),

    /**
     * 数据类型, 复杂类型
     */
    INTERVAL_DAY_TIME(   "INTERVAL_DAY_TIME",    18),
    INTERVAL_YEAR_MONTH( "INTERVAL_YEAR_MONTH",  19),
    STRUCT(              "STRUCT",               20);

    /**
     * The name equals the constant name, but getByName compares against this field.
     */
    private String  name;
    private Integer type;

    CsvType(String name, Integer type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Returns null for an unknown or null code.
     */
    public static CsvType getByType(Integer type) {
        for (CsvType csvType : CsvType.values()) {
            if (csvType.getType().equals(type)) return csvType;
        }
        return null;
    }

    /**
     * Null or empty input returns null before the scan; matching ignores case, so "bigint" yields
     * BIGINT.
     */
    public static CsvType getByName(String name) {
        if (name == null || name.isEmpty()) return null;
        for (CsvType csvType : CsvType.values()) {
            if (csvType.getName().equalsIgnoreCase(name)) return csvType;
        }
        return null;
    }

    public Integer getType() {
        return type;
    }

    /**
     * These setters change the enum singleton itself and affect every later lookup; e.g. calling
     * setType on STRING would change what getByType(4) returns.
     */
    public void setType(Integer type) {
        this.type = type;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
