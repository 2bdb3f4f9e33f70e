/*
 * A type that can produce a copy of itself as T.
 */
package com.aliyun.odps.meta2.model;

public interface Model<T> {
    T copy();
}
