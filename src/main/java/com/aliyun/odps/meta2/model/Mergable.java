/*
 * Lets a value absorb information from another value of type T.
 */
package com.aliyun.odps.meta2.model;

public interface Mergable<T> {
    void merge(T other);
}
