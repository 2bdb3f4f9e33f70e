/*
 * The two kinds a PartitionKeyValue can hold, with no boolean or double.
 */
package com.aliyun.openservices.ots.model;

/**
 * 分片键（表组的第一个主键）的类型
 */
public enum PartitionKeyType {
    STRING,
    INTEGER
}
