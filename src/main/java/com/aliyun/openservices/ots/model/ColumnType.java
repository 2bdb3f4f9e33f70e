/*
 * The kinds a ColumnValue can carry; DOUBLE has no counterpart among key types.
 */
package com.aliyun.openservices.ots.model;

/**
 * 属性列的类型
 */
public enum ColumnType {
    STRING,
    INTEGER,
    BOOLEAN,
    DOUBLE
}
