/*
 * Pins one partition, identified by name and id, to a transaction id. The fields are set by
 * subclasses or code in this package and are read here.
 */
package com.aliyun.odps.compiler.meta;

public class PartitionSnapshotVersion {
  protected String partitionName;
  protected String partitionId;

  protected String txId;

  public String getPartitionName() {
    return partitionName;
  }

  public String getPartitionId() {
    return partitionId;
  }

  public String getTxId() {
    return txId;
  }
}
