/*
 * Immutable pair of partition key bounds. The constructor accepts any values, even null or begin
 * after end.
 */
package com.aliyun.openservices.ots.model;

/**
 * 一个分片的分片键范围 [begin, end)
 */
public class PartitionKeyRange {

    private final PartitionKeyValue begin;
    private final PartitionKeyValue end;

    public PartitionKeyRange(PartitionKeyValue begin, PartitionKeyValue end) {
        this.begin = begin;
        this.end = end;
    }

    public PartitionKeyValue getBegin() {
        return begin;
    }

    public PartitionKeyValue getEnd() {
        return end;
    }
}
