/*
 * Generic contract for loading children of type T under a parent K: a single load by name, a batch
 * load into a name-keyed map, filtered listing with optional partition strings or a min/max range,
 * materialized-view listing over given tables, and innerLoad. Every method defaults to throwing
 * UnsupportedOperationException, so implementations override only the forms they support.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;

import java.util.Map;
import java.util.function.Predicate;

public interface Loader<T, K> {
  default T load(K parent, String name) throws MetaException {
    throw new UnsupportedOperationException();
  }

  /**
   * Despite the parameter name, the strings are ids; FileMetaLoader reads them as bucket indexes
   * or a lone -1.
   */
  default T innerLoad(K parent, Iterable<String> predicate) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Iterable<T> list(K parent, Predicate<T> predicate) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Iterable<T> list(K parent, Predicate<T> predicate, Iterable<String> partPredicate) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Iterable<T> listMaterializedViews(K parent, Predicate<T> predicate, Iterable<Table> tables) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Map<String, T> load(K parent, Iterable<String> names) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Map<String, T> load(K parent, Predicate<T> predicate, Iterable<Iterable<String>> names) throws MetaException {
    throw new UnsupportedOperationException();
  }

  default Iterable<T> list(K parent, Predicate<T> predicate, String minValue, String maxValue) throws MetaException {
    throw new UnsupportedOperationException();
  }
}
