/*
 * Mutable model of a partition snapshot version. Its setters write the partition name, partition
 * id and transaction id fields inherited from PartitionSnapshotVersion, and copy() makes a new
 * model holding those three values.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;

public class PartitionSnapshotVersionModel extends PartitionSnapshotVersion implements
                                                                            Model<PartitionSnapshotVersion> {

  public void setPartitionName(String partitionName) {
    this.partitionName = partitionName;
  }

  public void setPartitionId(String partitionId) {
    this.partitionId = partitionId;
  }

  public void setTxId(String txId) {
    this.txId = txId;
  }

  @Override
  public PartitionSnapshotVersionModel copy() {
    PartitionSnapshotVersionModel p = new PartitionSnapshotVersionModel();
    p.partitionId = partitionId;
    p.partitionName = partitionName;
    p.txId = txId;
    return p;
  }
}
