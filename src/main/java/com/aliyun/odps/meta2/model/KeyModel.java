/*
 * A cluster key: one column index and a sort direction, compared by value in equals and hashCode.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Cluster;

import java.util.Objects;

public class KeyModel implements Cluster.Key {
    /**
     * Defaults to -1 when the no-arg constructor is used, and to ascending order.
     */
    private int columnIndex = -1;
    private boolean asc = true;

    public KeyModel() {}

    public KeyModel(int columnIndex, boolean asc) {
        this.columnIndex = columnIndex;
        this.asc = asc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        KeyModel keyModel = (KeyModel) o;
        return columnIndex == keyModel.columnIndex && asc == keyModel.asc;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal keys hash alike. Changing
        // either field through a setter while the key sits in a hash set or map makes it
        // unfindable there.
        return Objects.hash(columnIndex, asc);
    }

    public void setAsc(boolean asc) {
        this.asc = asc;
    }

    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public boolean getAsc() {
        return asc;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public KeyModel copy() {
        // Returns this same instance rather than a new one, so setters called on the "copy" also
        // change the original.
        return this;
    }

    @Override
    public String toString() {
        return "{columnIndex: " + columnIndex + ", asc: " + asc + "}";
    }
}
