/*
 * Return channel identifiers carrying integer values 1 and 2.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * @description: 返回渠道
 */
public enum BidType {
    TIANGONG(1),
    GLOBALMARKETING(2);

    private Integer value;

    BidType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Looks up by integer value; e.g. 2 gives GLOBALMARKETING, while anything else, or null, gives
     * null.
     */
    public static BidType getByStatus(Integer value) {
        for (BidType bidType : BidType.values()) {
            if (bidType.getValue().equals(value)) {
                return bidType;
            }
        }
        return null;
    }
}
