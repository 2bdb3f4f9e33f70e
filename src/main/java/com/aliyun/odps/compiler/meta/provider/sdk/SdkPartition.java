/*
 * Adapts an SDK partition to the compiler's Partition interface. The constructor takes the storage
 * descriptor model built by the owning table and appends this partition's spec string to its
 * location, so readers see a per-partition path. Size and spec come from the SDK partition;
 * parameters are absent and getLocation4Read is not supported.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.model.StorageDescriptorModel;

import java.util.Map;

public class SdkPartition implements Partition {
  final SdkOdps odps;
  final com.aliyun.odps.Partition imp;
  private final StorageDescriptor sd;

  SdkPartition(SdkOdps odps, SdkTable table, com.aliyun.odps.Partition imp) {
    this.odps = odps;
    this.imp = imp;
    StorageDescriptorModel sd = table.buildStorageDescriptorModel();
    // getPartSpecStr reads imp, so imp must be assigned first. The resulting location is the table
    // location, a slash, then the PartitionUtils string for this spec.
    sd.setLocation(sd.getLocation() + "/" + getPartSpecStr());
    this.sd = sd;
  }

  @Override
  public long getSize() {
    return imp.getSize();
  }

  @Override
  public long countSize() {
    // No separate count is made: it reports the size the SDK partition already holds.
    return getSize();
  }

  @Override
  public PartitionSpec getPartitionSpec() {
    return imp.getPartitionSpec();
  }

  @Override
  public String getPartSpecStr() {
    return PartitionUtils.getPartSpecStr(getPartitionSpec());
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    return sd;
  }

  @Override
  public Map<String, String> getParameters() {
    return null;
  }

  @Override
  public String getLocation4Read() {
    throw new RuntimeException("Not supported");
  }

  @Override
  public void checkDataVersion() {
  }
}
