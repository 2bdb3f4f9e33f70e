/*
 * Presents a wrapped Table to the compiler's meta layer, forwarding most calls unchanged but
 * rewrapping nested objects so that schemas, storage descriptors, partitions and shards come back
 * as MetaManager adapters tied to the same MetaManagerOdps. These wrappers are built fresh on each
 * call rather than cached. The exception is the constraint list, which is parsed once from the
 * table parameters and kept in a field. Partition lookups lowercase the partition keys before
 * delegating, and byte size is read from the table's MetaData, failing when that is absent.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Constraint;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlPrimaryKeyConstraint;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Table
 */
public class MetaManagerTable implements Table {
    /**
     * Shared provider handle passed on to each wrapper this table creates, so nested schemas,
     * partitions and shards refer to the same MetaManagerOdps.
     */
    private final MetaManagerOdps odps;
    private final Table imp;

    MetaManagerTable(MetaManagerOdps odps, Table imp) {
        assert odps != null;
        assert imp != null;

        this.odps = odps;
        this.imp = imp;
    }

    @Override
    public String getName() {
        return imp.getName();
    }

    @Override
    public String getTableId() {
        return imp.getTableId();
    }

    @Override
    public ObjectId getObjectId() {
        return imp.getObjectId();
    }

    @Override
    public String getLsn() {
        return imp.getLsn();
    }

    @Override
    public boolean isRewriteEnabled() {
        return imp.isRewriteEnabled();
    }

    @Override
    public String getProject() {
        return imp.getProject();
    }

    @Override
    public String getOwner() {
        return imp.getOwner();
    }

    @Override
    public Date getCreationTime() {
        return imp.getCreationTime();
    }

    @Override
    public Date getLastModifiedTime() {
        return imp.getLastModifiedTime();
    }

    @Override
    public Category getCategory() {
        return imp.getCategory();
    }

    @Override
    public String getComment() {
        return imp.getComment();
    }

    @Override
    public String getTxId() {
        return imp.getTxId();
    }

    @Override
    public TableSchema getSchema() {
        // A new MetaManagerTableSchema is built on each call, which rewraps every column, so
        // callers reading the schema repeatedly should keep the result.
        TableSchema schemaImp = imp.getSchema();
        if (schemaImp == null) {
            return null;
        }
        return new MetaManagerTableSchema(odps, schemaImp);
    }

    @Override
    public String getExternalTableLocation4Write() {
        return imp.getExternalTableLocation4Write();
    }

    @Override
    public StorageDescriptor getStorageDescriptor() {
        // The descriptor receives the wrapped schema columns rather than imp's own, so each call
        // also builds fresh schema wrappers; with no schema, the column list passed on is null.
        if (imp.getStorageDescriptor() != null) {
            return new MetaManagerStorageDescriptor(
                    imp.getStorageDescriptor(), getSchema() == null ? null : getSchema().getColumns());
        } else {
            return null;
        }
    }

    @Override
    public long getSize() {
        // A missing MetaData is treated as an error rather than an unknown size, while a null byte
        // count maps to -1.
        MetaData metaData = imp.getMetaData();
        if (metaData == null) {
            throw new RuntimeException("metaData is null");
        }
        Long size = metaData.getByteNumber();
        return size == null ? -1 : size.longValue();
    }

    @Override
    public long countSize() {
        return imp.countSize();
    }

    @Override
    public int getRetention() {
        // Retention is not read from the wrapped table; this adapter reports 0 for every table.
        return 0;
    }

    @Override
    public Iterable<Partition> getPartitions() {
        // A fresh wrapped iterator is taken on each iterator() call, so the returned Iterable can
        // be walked more than once.
        final Iterable<Partition> impPartitionsIterable = imp.getPartitions();
        return () -> {
            final Iterator<Partition> impPartitions = impPartitionsIterable.iterator();
            return new Iterator<Partition>() {
            @Override
            public boolean hasNext() {
                return impPartitions.hasNext();
            }

            @Override
            public Partition next() {
                // Each partition is wrapped with this adapter as its parent, not imp, so partition
                // code reaches back through the meta-manager wrappers.
                return new com.aliyun.odps.compiler.meta.provider.metamanager.MetaManagerPartition(odps, MetaManagerTable.this, impPartitions.next());
            }
            };
        };
    }

    @Override
    public Partition getPartition(PartitionSpec spec) {
        return getPartition(spec, false);
    }

    @Override
    public Partition getPartition(PartitionSpec spec, boolean forceToLoad) {
        // Keys are lowercased into a new spec while values are kept as given, so a key Region with
        // value east is looked up as region=east; the caller's spec is left unchanged.
        PartitionSpec partitionSpec = new PartitionSpec();
        for (String k : spec.keys()) {
            partitionSpec.set(k.toLowerCase(), spec.get(k));
        }
        Partition impPartition = imp.getPartition(partitionSpec, forceToLoad);
        // A null from the wrapped table means no such partition and is returned as null rather
        // than wrapped.
        if (impPartition == null) {
            return null;
        }
        return new com.aliyun.odps.compiler.meta.provider.metamanager.MetaManagerPartition(odps, this, impPartition);
    }

    @Override
    public Shard getShard() {
        Shard shardImp = imp.getShard();
        // No shard on the wrapped table is reported as null; otherwise a new MetaManagerShard is
        // built per call.
        if (shardImp == null) {
            return null;
        }
        return new MetaManagerShard(odps, shardImp);
    }

    @Override
    public boolean isVirtualView() {
        return imp.isVirtualView();
    }

    @Override
    public boolean isMaterializedView() {
        return imp.isMaterializedView();
    }

    @Override
    public String getViewText() {
        return imp.getViewText();
    }

    @Override
    public String getViewExpandedText() {
        return imp.getViewExpandedText();
    }

    @Override
    public Map<String, String> getParameters() {
        return imp.getParameters();
    }

    @Override
    public boolean isExternal() {
        return imp.isExternal();
    }

    @Override
    public boolean isExstorePhysical() {
        return imp.isExstorePhysical();
    }

    @Override
    public List<StatisticCounter> getUserStats() {
        // User stats are returned as the wrapped table gives them, without wrapping in
        // MetaManagerStatisticCounter.
        return imp.getUserStats();
    }

    @Override
    public String getLocation4Read() {
        return imp.getLocation4Read();
    }

    @Override
    public void checkDataVersion() {
        imp.checkDataVersion();
    }

    @Override
    public Boolean updateUserStatValue(String partName, String statValue) {
        return imp.updateUserStatValue(partName, statValue);
    }

    @Override
    public Iterable<Partition> getPartitionsByRange(String min, String max) {
        // Unlike getPartitions and getPartition, these partition queries return imp's partitions
        // without wrapping, so their parent is not this adapter.
        return imp.getPartitionsByRange(min, max);
    }

    @Override
    public Iterable<Partition> getPartitionsByNames(Iterable<String> partitionSpecList) {
        return imp.getPartitionsByNames(partitionSpecList);
    }

    @Override
    public Iterable<Partition> getPartitions4ReadByNames(Iterable<String> partitions) {
        return imp.getPartitions4ReadByNames(partitions);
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
    public boolean isPartitioned() {
        return imp.isPartitioned();
    }

    @Override
    public Cluster getCluster() {
        return imp.getCluster();
    }

    @Override
    public void reset() {
        imp.reset();
    }

    /**
     * Filled lazily by getConstraints; after the first call it is never null and holds an empty
     * list when the table has no constraints.
     */
    private List<Constraint> constraints = null;

    @Override
    public List<Constraint> getConstraints() {
        // Constraints come from the JSON array in the "constraints" table parameter, each entry
        // becoming a DdlPrimaryKeyConstraint with its name, columns and enable, validate and rely
        // flags.
        if (constraints == null) {
            if (getParameters() != null) {
                final String value = getParameters().get("constraints");
                if (value != null) {
                    final PrimaryKeyConstraint.Model[] models = new Gson().fromJson(
                            value, PrimaryKeyConstraint.Model[].class);
                    constraints = Arrays.stream(models)
                            .map(m -> new DdlPrimaryKeyConstraint(m.name, m.columns, m.enable, m.validate, m.rely))
                            .collect(Collectors.toList());
                }
            }
            // Storing an empty list records that the lookup was done, so later calls skip it; both
            // missing parameters and a missing constraints key end here.
            if (constraints == null) {
                constraints = Collections.emptyList();
            }
        }
        // Callers get null rather than an empty list, so both an absent parameter and an empty
        // JSON array produce null and must be null-checked.
        if (constraints.isEmpty()) {
            return null;
        }
        return constraints;
    }

    @Override
    public List<com.aliyun.odps.compiler.meta.TableSnapshotVersion> getUsedTables() {
        return imp.getUsedTables();
    }

    @Override
    public void prefetchPartitionClusters(Iterable<String> partitions) {
        imp.prefetchPartitionClusters(partitions);
    }

    @Override
    public com.aliyun.odps.compiler.meta.NetworkLink getNetworkLink(String name) {
        return imp.getNetworkLink(name);
    }

}
