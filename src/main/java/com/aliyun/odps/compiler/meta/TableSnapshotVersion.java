/*
 * Read-only holder of a table snapshot: object id, lsn, transaction id and the versions of the
 * partitions it uses. The fields are protected and have no setters, so only subclasses or
 * same-package code can fill them.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;

public class TableSnapshotVersion {
    protected ObjectId id;
    protected String lsn;
    protected String txId;
    protected List<PartitionSnapshotVersion> usedPartitions;

    public String getLsn() {
        return lsn;
    }

    public String getTxId() {
        return txId;
    }

    public List<PartitionSnapshotVersion> getUsedPartitions() {
        return usedPartitions;
    }

    public ObjectId getId() {
        return id;
    }

}
