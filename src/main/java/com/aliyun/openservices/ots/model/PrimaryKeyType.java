/*
 * The kinds a primary key value can hold; unlike ColumnType, there is no DOUBLE.
 */
package com.aliyun.openservices.ots.model;

/**
 * 主键列的类型
 */
public enum PrimaryKeyType {
    STRING,
    INTEGER,
    BOOLEAN
}
