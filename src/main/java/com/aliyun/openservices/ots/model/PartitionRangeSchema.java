/*
 * Range-based partition layout that keeps its ranges in insertion order.
 */
package com.aliyun.openservices.ots.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分片键范围分片
 */
public class PartitionRangeSchema extends PartitionSchema {

    private final List<PartitionKeyRange> ranges = new ArrayList<PartitionKeyRange>();

    public void addRange(PartitionKeyRange range) {
        ranges.add(range);
    }

    /**
     * Returns the live list, so callers can change it.
     */
    public List<PartitionKeyRange> getRanges() {
        return ranges;
    }
}
