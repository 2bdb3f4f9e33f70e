/*
 * Groups a column's nullable, default value and primary key parts as children in slots 0, 1 and 2,
 * and any of them may be null. All three setters and the constructor go through setChild, which
 * stores the value returned by replaceChild. toString joins the parts that are present with single
 * spaces in that fixed order, and equality and hashing use the three parts.
 */
package com.aliyun.odps.compiler;

import java.util.Objects;

public class ConstraintsSpec extends SyntaxTreeNode {

    private NullableSpec nullable;
    private DefaultValueSpec defaultValue;
    private PrimaryKeySpec primaryKey;

    /**
     * Any argument may be null; each one still goes through its setter, so every slot is filled
     * through setChild.
     */
    ConstraintsSpec(ParseTreeInfo pt, NullableSpec nullable, DefaultValueSpec defaultValue, PrimaryKeySpec primaryKey) {
        super(pt);
        setNullable(nullable);
        setDefaultValue(defaultValue);
        setPrimaryKey(primaryKey);
    }

    public NullableSpec getNullable() {
        return this.nullable;
    }

    public DefaultValueSpec getDefaultValue() {
        return this.defaultValue;
    }

    public PrimaryKeySpec getPrimaryKey() {
        return this.primaryKey;
    }

    public void setPrimaryKey(PrimaryKeySpec primaryKey) {
        this.setChild(2, primaryKey );
    }

    public void setDefaultValue(DefaultValueSpec defaultValue) {
        this.setChild(1, defaultValue);
    }

    public void setNullable(NullableSpec nullable) {
        this.setChild(0, nullable);
    }

    /**
     * Each slot casts to its own type, so a wrong child type fails with ClassCastException; ids
     * above 2 are handed to the superclass.
     */
    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                this.nullable = replaceChild(id, this.nullable, (NullableSpec)child);
                break;
            case 1:
                this.defaultValue = replaceChild(id, this.defaultValue, (DefaultValueSpec)child);
                break;
            case 2:
                this.primaryKey = replaceChild(id, this.primaryKey, (PrimaryKeySpec)child);
                break;
            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part that is present is followed by one space, and the last space is cut off
        // below.
        if (null != this.nullable) {
            builder.append(this.nullable).append(" ");
        }

        if (null != this.defaultValue) {
            builder.append(this.defaultValue).append(" ");
        }

        if (null != this.primaryKey) {
            builder.append(this.primaryKey).append(" ");
        }

        // This trims the last separator: with only nullable and primary key set, the result is
        // "<nullable> <primaryKey>", and with nothing set it is "".
        if (builder.length() > 0) {
            builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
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
        ConstraintsSpec that = (ConstraintsSpec) o;
        // The null-safe comparisons let absent parts match, and the parse tree info is not
        // compared.
        return Objects.equals(this.nullable, that.nullable) &&
                Objects.equals(this.defaultValue, that.defaultValue) &&
                Objects.equals(this.primaryKey, that.primaryKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.nullable, this.defaultValue, this.primaryKey);
    }
}
