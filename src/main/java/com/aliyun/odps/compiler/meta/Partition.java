/*
 * One partition of a table: its partition spec, storage descriptor, parameters, sizes, read
 * location and data-version check. Many defaults throw UnsupportedOperationException and others
 * return null, so callers depend on the implementation overriding what they use. Write and read
 * locations are the same unless an implementation separates them.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.PartitionSpec;

import java.util.Date;
import java.util.Map;

public interface Partition extends LifeCycleAttributes {

  /**
   * @return storage from parameter's totalSize
   */
  long getSize();

  /**
   * @return storage calculated
   */
  long countSize();

  PartitionSpec getPartitionSpec();

  StorageDescriptor getStorageDescriptor();

  Map<String, String> getParameters();

  default String getPartSpecStr() {
    throw new UnsupportedOperationException();
  }

  @Override
  default Date getLastModifiedTime() {
    throw new UnsupportedOperationException();
  }

  @Override
  default Date getCreationTime() {
    throw new UnsupportedOperationException();
  }

  default MetaData getMetaData() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns null, not an empty iterable, so callers must check for null before iterating.
   */
  default Iterable<StatisticCounterValue> getStatisticCounterValues() { return null; }

  default String getTxId() {
    return null;
  }

  default String getId() {
    return null;
  }

  default Cluster getCluster() {
    throw new UnsupportedOperationException();
  }

  String getLocation4Read();

  /**
   * For external tables the write location falls back to the read location.
   */
  default String getExternalTableLocation4Write() {
    return getLocation4Read();
  }

  void checkDataVersion();

  default void reset() {
    throw new UnsupportedOperationException();
  }

  default boolean isLoaded() {
    throw new UnsupportedOperationException();
  }
}
