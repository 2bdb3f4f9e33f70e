/*
 * Immutable VARCHAR type whose length lies between 1 and 65535. It prints as VARCHAR(n) and equals
 * another VarCharType only when the lengths match.
 */
package com.aliyun.odps.compiler.type;

public final class VarCharType extends AbstractCharType {

    public static final long MAX_LENGTH = 65535l;
    /**
     * A shared instance at the maximum length.
     */
    public static final VarCharType VAR_CHAR_MAX = new VarCharType(MAX_LENGTH);

    public VarCharType(long length) {
        super(length);
        // The range is checked only when assertions are enabled.
        assert length > 0 && length <= MAX_LENGTH;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public long getMaxLength() {
        return MAX_LENGTH;
    }

    @Override
    public String getName() {
        return "VARCHAR";
    }

    @Override
    public String toString() {
        return getName() + '(' + length + ')';
    }

    @Override
    public <R, P> R accept(TypeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VarCharType that = (VarCharType) o;

        return length == that.length;

    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the length together, the same way Long.hashCode does;
        // for example, a length of 10 hashes to 10.
        return (int) (length ^ (length >>> 32));
    }
}
