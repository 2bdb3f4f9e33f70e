/*
 * Immutable partition key value whose factory fixes the type. fromString rejects null, so the
 * value is never null.
 */
package com.aliyun.openservices.ots.model;

/**
 * 分片键的值
 */
public class PartitionKeyValue {

    /**
     * equals and hashCode are not overridden, so two values with the same content are still
     * distinct in maps and comparisons.
     */
    private final Object value;
    private final PartitionKeyType type;

    private PartitionKeyValue(Object value, PartitionKeyType type) {
        this.value = value;
        this.type = type;
    }

    public static PartitionKeyValue fromString(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new PartitionKeyValue(value, PartitionKeyType.STRING);
    }

    public static PartitionKeyValue fromLong(long value) {
        return new PartitionKeyValue(value, PartitionKeyType.INTEGER);
    }

    public PartitionKeyType getType() {
        return type;
    }

    /**
     * Only INTEGER values convert; a STRING value is read through toString.
     */
    public long toLong() {
        if (type != PartitionKeyType.INTEGER) {
            throw new IllegalStateException("The partition key value is " + type + ", not INTEGER.");
        }
        return (Long) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
