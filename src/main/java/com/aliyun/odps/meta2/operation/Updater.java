/*
 * Optional write operations on a parent object. Every default throws
 * UnsupportedOperationException, so an implementation overrides only the shapes it supports: one
 * item by id, a keyed map, or a list.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.meta.exception.MetaException;

import java.util.List;
import java.util.Map;

public interface Updater<T, C> {

  default Boolean update(T parent, String id, C data) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Boolean update(T parent, Map<String, C> data) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Long update(T parent, List<C> data) throws MetaException {
    throw new UnsupportedOperationException();
  }
}
