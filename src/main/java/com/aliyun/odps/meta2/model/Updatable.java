/*
 * Declares update(other), which merges another T's state into this object.
 */
package com.aliyun.odps.meta2.model;

public interface Updatable<T> {
  void update(T other);
}
