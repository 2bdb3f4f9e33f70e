/*
 * Computes an int hash for an input of type T.
 */
package com.aliyun.odps.lot.cbo.hasher;

public interface OdpsHasher<T> {
    public int hash(T input);
}
