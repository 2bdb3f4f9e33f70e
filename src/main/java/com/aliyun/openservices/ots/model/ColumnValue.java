/*
 * Immutable typed attribute value. Each factory boxes its argument and fixes the type, and the
 * typed getters check that type before casting.
 */
package com.aliyun.openservices.ots.model;

/**
 * 属性列的值，类型由构造它的方法决定
 */
public class ColumnValue {

    /**
     * Never null, because fromString rejects null and the other factories box primitives; equals
     * and hashCode rely on this.
     */
    private final Object value;
    private final ColumnType type;

    private ColumnValue(Object value, ColumnType type) {
        this.value = value;
        this.type = type;
    }

    public static ColumnValue fromString(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new ColumnValue(value, ColumnType.STRING);
    }

    public static ColumnValue fromLong(long value) {
        return new ColumnValue(value, ColumnType.INTEGER);
    }

    public static ColumnValue fromBoolean(boolean value) {
        return new ColumnValue(value, ColumnType.BOOLEAN);
    }

    public static ColumnValue fromDouble(double value) {
        return new ColumnValue(value, ColumnType.DOUBLE);
    }

    public ColumnType getType() {
        return type;
    }

    /**
     * A String, Long, Boolean or Double, after the type.
     */
    public Object getValue() {
        return value;
    }

    public long toLong() {
        check(ColumnType.INTEGER);
        return (Long) value;
    }

    public boolean toBoolean() {
        check(ColumnType.BOOLEAN);
        return (Boolean) value;
    }

    public double toDouble() {
        check(ColumnType.DOUBLE);
        return (Double) value;
    }

    /**
     * A mismatched access fails with IllegalStateException naming both types, instead of a
     * ClassCastException from the cast.
     */
    private void check(ColumnType expected) {
        if (type != expected) {
            throw new IllegalStateException("The column value is " + type + ", not " + expected + ".");
        }
    }

    @Override
    public String toString() {
        // Works for every type, so it serves as the string accessor; a STRING value comes back
        // unchanged.
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ColumnValue)) {
            return false;
        }
        ColumnValue other = (ColumnValue) o;
        // The type must match too, so fromLong(1) and fromDouble(1.0) are unequal.
        return type == other.type && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + value.hashCode();
    }
}
