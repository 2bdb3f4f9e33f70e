/*
 * Maps the two project kinds to fixed integer codes used on the wire.
 */
package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

public enum ProjectType implements TEnum {
    MANAGED(0),
    EXTERNAL(1);

    private final int value;

    private ProjectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Codes other than 0 and 1, such as 2, return null rather than throwing.
     */
    public static ProjectType findByValue(int value) {
        switch(value) {
            case 0:
                return MANAGED;
            case 1:
                return EXTERNAL;
            default:
                return null;
        }
    }
}
