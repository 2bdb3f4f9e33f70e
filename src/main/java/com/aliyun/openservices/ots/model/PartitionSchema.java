package com.aliyun.openservices.ots.model;

/**
 * 表或表组的分片方式
 */
public abstract class PartitionSchema {
}
