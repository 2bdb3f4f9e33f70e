package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

/**
 * Integer values are the Thrift wire encoding. Changing them breaks compatibility with data
 * already written.
 */
public enum StatsObjectType implements TEnum {
    V0_STATS(0),
    STATS_WITH_VERSION(1);

    private final int value;

    private StatsObjectType(int value) {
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
    public static StatsObjectType findByValue(int value) {
        // An unknown wire value yields null, which callers must handle instead of expecting an
        // exception.
        switch (value) {
            case 0:
                return V0_STATS;
            case 1:
                return STATS_WITH_VERSION;
            default:
                return null;
        }
    }
}
