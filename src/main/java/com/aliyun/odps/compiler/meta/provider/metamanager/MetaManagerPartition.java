/*
 * Wraps a Partition and forwards most calls to it. It adds a lazily built
 * MetaManagerStorageDescriptor that pairs the wrapped descriptor with the owning table's columns;
 * the MetaManagerTable passed in is read only when that descriptor is first requested.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.StorageDescriptor;

import java.util.Date;
import java.util.Map;

public class MetaManagerPartition implements Partition {

  final MetaManagerOdps odps;
  final Partition imp;
  private StorageDescriptor sd;
  private final MetaManagerTable table;
  private boolean hasCountStats;

  MetaManagerPartition(MetaManagerOdps odps, MetaManagerTable table, Partition imp) {
    this.odps = odps;
    this.imp = imp;
    this.table = table;
  }

  @Override
  public long getSize() {
    // Reads the byte count recorded in metadata, whereas countSize asks the wrapped partition to
    // count; getMetaData must not return null here.
    return imp.getMetaData().getByteNumber();
  }

  @Override
  public long countSize() {
    return imp.countSize();
  }

  @Override
  public String getTxId() {
    return imp.getTxId();
  }

  @Override
  public String getId() {
    return imp.getId();
  }

  @Override
  public PartitionSpec getPartitionSpec() {
    return imp.getPartitionSpec();
  }

  /**
   * Copies keys in the order keys() yields them and stores each value's toString, or null for a
   * null value; a key region with Integer value 3 becomes region="3".
   */
  private PartitionSpec fromMetaManagerSpec(com.aliyun.odps.meta.model.PartitionSpec spec) {
    PartitionSpec ps = new PartitionSpec();
    for (String s : spec.keys()) {
      Object value = spec.get(s);
      ps.set(s, value == null ? null : value.toString());
    }
    return ps;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    // Built once and cached. While the wrapped partition has no descriptor, sd stays null and the
    // check repeats on each call; a table without a schema gives the descriptor a null column
    // list.
    if (null == sd && null != imp.getStorageDescriptor()) {
      sd = new MetaManagerStorageDescriptor(
          imp.getStorageDescriptor(),
          table.getSchema() == null ? null : table.getSchema().getColumns());
    }
    return sd;
  }

  @Override
  public Map<String, String> getParameters() {
    return imp.getParameters();
  }

  @Override
  public String getLocation4Read() {
    return imp.getLocation4Read();
  }

  @Override
  public String getExternalTableLocation4Write() {
    return imp.getExternalTableLocation4Write();
  }

  @Override
  public void checkDataVersion() {
    imp.checkDataVersion();
  }

  @Override
  public String getPartSpecStr() {
    return imp.getPartSpecStr();
  }

  @Override
  public Date getLastModifiedTime() {
    return imp.getLastModifiedTime();
  }

  @Override
  public Date getCreationTime() {
    return imp.getCreationTime();
  }

  @Override
  public MetaData getMetaData() {
    return imp.getMetaData();
  }

  @Override
  public Iterable<StatisticCounterValue> getStatisticCounterValues() {
    return imp.getStatisticCounterValues();
  }

  @Override
  public Cluster getCluster() {
    return  imp.getCluster();
  }

  @Override
  public void reset() {
    imp.reset();
  }

  @Override
  public boolean isLoaded() {
    // Reports not loaded whatever the wrapped partition's state.
    return false;
  }
}
