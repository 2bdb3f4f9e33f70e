/*
 * Exposes the snapshot-version fields inherited from TableSnapshotVersion through getters and
 * setters, and builds deep copies through copy(). copy rebuilds the id with SerDeUtil.cloneValue
 * and each used partition with its own copy, while the lsn and txId strings are shared as they
 * are.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.meta2.serde.SerDeUtil;

import java.util.List;
import java.util.stream.Collectors;

public class TableSnapshotVersionModel
    extends TableSnapshotVersion implements Model<TableSnapshotVersionModel> {

  @Override
  public String getLsn() {
    return lsn;
  }

  @Override
  public String getTxId() {
    return txId;
  }

  @Override
  public List<PartitionSnapshotVersion> getUsedPartitions() {
    return usedPartitions;
  }

  @Override
  public ObjectId getId() {
    return id;
  }

  public void setId(ObjectId id) {
    this.id = id;
  }

  public void setLsn(String lsn) {
    this.lsn = lsn;
  }

  public void setTxId(String txId) {
    this.txId = txId;
  }

  public void setUsedPartitions(List<PartitionSnapshotVersion> usedPartitions) {
    this.usedPartitions = usedPartitions;
  }

  @Override
  public TableSnapshotVersionModel copy() {
    TableSnapshotVersionModel t = new TableSnapshotVersionModel();
    // The cast requires id to be an ObjectIdModel (or null) at copy time; any other ObjectId
    // implementation throws ClassCastException here.
    t.id = SerDeUtil.cloneValue((ObjectIdModel) this.id);
    t.lsn = this.lsn;
    t.txId = this.txId;
    // A null partition list stays null in the copy; every element must be a
    // PartitionSnapshotVersionModel or the cast in the map step fails.
    t.usedPartitions = this.usedPartitions == null ? null : this.usedPartitions.stream()
        .map(p->((PartitionSnapshotVersionModel)p).copy()).collect(Collectors.toList());
    return t;
  }
}
