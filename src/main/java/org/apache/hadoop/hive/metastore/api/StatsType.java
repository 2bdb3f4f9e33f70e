package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

/**
 * Has only one constant, with 0 as its wire value. That number must stay fixed to keep persisted
 * data readable.
 */
public enum StatsType implements TEnum {
    COLUMN_STATS(0);

    private final int value;

    private StatsType(int value) {
        this.value = value;
    }

    /**
     * Get the integer value of this enum value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Find the enum type by its integer value.
     * @return null if the value is not found.
     */
    public static StatsType findByValue(int value) {
        // Any value other than 0 returns null.
        switch (value) {
            case 0:
                return COLUMN_STATS;
            default:
                return null;
        }
    }
}
