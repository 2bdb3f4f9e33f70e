/*
 * A plain holder for partition metadata that is filled through setters and read through the
 * Partition interface. Size, spec string, parameters, location and storage descriptor are returned
 * as stored. The data version check does nothing, metadata and cluster are DUMMY, and the modified
 * time is null.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.meta2.model.StorageDescriptorModel;

import java.util.Date;
import java.util.Map;

/**
 * 分区
 */
public class FileSystemPartition implements Partition {

  // 分区大小
  private long size;

  // 分区描述，例如 stat_date=20110828/stat_hour=11
  private String partSpecString;

  private Map<String, String> parameters;

  private String location;

  private StorageDescriptorModel sd;

  public void setSize(long size) {
    this.size = size;
  }

  public void setPartSpecStr(String partSpecString) {
    this.partSpecString = partSpecString;
  }

  public void setParameters(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public StorageDescriptorModel getSd() {
    return sd;
  }

  public void setSd(StorageDescriptorModel sd) {
    this.sd = sd;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public long countSize() {
    // Returns the stored size without scanning any data.
    return getSize();
  }

  @Override
  public PartitionSpec getPartitionSpec() {
    // Turns "stat_date=20110828/stat_hour=11" into "stat_date=20110828,stat_hour=11", the comma
    // form that PartitionSpec parses; this throws NullPointerException if the spec was never set.
    String sdkPartSpecString = partSpecString.replaceAll("/", ",");
    return new PartitionSpec(sdkPartSpecString);
  }

  @Override
  public String getPartSpecStr() {
    return partSpecString;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    return sd;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  @Override
  public String getLocation4Read() {
    // Reads use the same stored location.
    return location;
  }

  @Override
  public void checkDataVersion() {

  }

  @Override
  public MetaData getMetaData() {
    return MetaData.DUMMY;
  }

  @Override
  public Cluster getCluster() {
    return Cluster.DUMMY;
  }

  @Override
  public Date getLastModifiedTime() {
    return null;
  }

}
