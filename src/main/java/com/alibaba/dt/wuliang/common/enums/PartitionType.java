/*
 * Codes the two partition kinds as 1 and 2 and maps a code back to its kind.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum PartitionType {
    DATA_PARTITION(1),
    FEATURE_PARTITION(2);

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    PartitionType(Integer type) {
        this.type = type;
    }

    /**
     * Null for any other code; calling setType on a constant changes what this lookup matches.
     */
    public static PartitionType getByType(Integer type) {
        for (PartitionType partitionType : PartitionType.values()) {
            if (partitionType.getType().equals(type)) {
                return partitionType;
            }
        }
        return null;
    }
}
