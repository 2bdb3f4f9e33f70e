/*
 * Names reserved user property keys; the single constant's toString gives a full key that starts
 * with RESERVED_USER_KEY_PREFIX.
 */
package com.aliyun.odps.udf.impl.batch;

public enum ReservedUserAttributeKey {
    OUTPUT_FILE_POSTFIX {
        @Override
        public String toString() {
            return "odps.properties.output.postfix";
        }
    };

    public static final String RESERVED_USER_KEY_PREFIX = "odps.properties.";
}
