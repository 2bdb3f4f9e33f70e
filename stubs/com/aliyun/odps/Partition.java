// Stand-in for the compute-service client's table partition (outside code).
package com.aliyun.odps;

import java.util.Date;

public class Partition {

  private final PartitionSpec spec;
  private final long size;
  private final Long createdTime;

  Partition(Table table, LocalStore.PartitionMeta meta) {
    this.spec = new PartitionSpec(meta.spec);
    this.size = meta.size == null ? 0L : meta.size;
    this.createdTime = meta.createdTime;
  }

  public PartitionSpec getPartitionSpec() {
    return spec;
  }

  public long getSize() {
    return size;
  }

  public Date getCreatedTime() {
    return createdTime == null ? null : new Date(createdTime);
  }
}
