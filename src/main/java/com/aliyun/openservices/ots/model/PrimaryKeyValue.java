/*
 * Immutable typed primary key value. Factories box the argument and fix its type, and the typed
 * getters check the type before casting.
 */
package com.aliyun.openservices.ots.model;

/**
 * 主键列的值。PrimaryKeyRange.INF_MIN 与 INF_MAX 是两个特殊的值，它们没有类型
 */
public class PrimaryKeyValue {

    private final Object value;
    private final PrimaryKeyType type;

    /**
     * Package-private, so only the factories and the PrimaryKeyRange sentinels can create values.
     */
    PrimaryKeyValue(Object value, PrimaryKeyType type) {
        this.value = value;
        this.type = type;
    }

    public static PrimaryKeyValue fromString(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new PrimaryKeyValue(value, PrimaryKeyType.STRING);
    }

    public static PrimaryKeyValue fromLong(long value) {
        return new PrimaryKeyValue(value, PrimaryKeyType.INTEGER);
    }

    public static PrimaryKeyValue fromBoolean(boolean value) {
        return new PrimaryKeyValue(value, PrimaryKeyType.BOOLEAN);
    }

    /**
     * Null for INF_MIN and INF_MAX.
     */
    public PrimaryKeyType getType() {
        return type;
    }

    public long toLong() {
        check(PrimaryKeyType.INTEGER);
        return (Long) value;
    }

    public boolean toBoolean() {
        check(PrimaryKeyType.BOOLEAN);
        return (Boolean) value;
    }

    /**
     * A mismatch throws IllegalStateException, and so does any typed call on a sentinel, whose
     * type is null.
     */
    private void check(PrimaryKeyType expected) {
        if (type != expected) {
            throw new IllegalStateException("The primary key value is " + type + ", not " + expected + ".");
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object o) {
        // The identity test lets a sentinel equal itself. The type != null test below makes it
        // unequal to everything else.
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrimaryKeyValue)) {
            return false;
        }
        PrimaryKeyValue other = (PrimaryKeyValue) o;
        return type != null && type == other.type && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        // Hashing by value alone stays consistent with equals, because equal values always share
        // the value.
        return value.hashCode();
    }
}
