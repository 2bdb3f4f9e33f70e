/*
 * Describes a table to the compiler: category, schema, storage descriptor, partitions,
 * constraints, view text, statistics and cluster layout. The default methods build on the abstract
 * accessors. The partition filters (by prefix spec, by range and by names) each wrap
 * getPartitions() in a PartitionIterable with a predicate, and the constraint lookups scan
 * getConstraints() in list order. Transaction ids, materialized-view usage, the object id and
 * network links default to null or false until an implementation overrides them.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.PartitionSpec;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public interface Table extends OdpsEntity, TableConstants {
    enum Category {
        OFFLINE, // 普通表
        VIRTUAL_VIEW, // 虚拟视图
        MATERIALIZED_VIEW, // 物化视图
        DIMENSION, // 维表(废弃）
        TEMP,   // 临时表(废弃）
        RESULT, // 结果表(废弃）
        STREAM, // 流表(废弃）
        HUB,    // hub表 (废弃）
        SHARD,  // shard表 (废弃）
        EXSTORE,// 外部存储表 （废弃）
        EXTERNAL // 外表
    }

    Category getCategory();

    String getComment();
    String getTableId();

    default String getLsn() {
        return null;
    }

    default String getTxId() {
       return null;
    }

    TableSchema getSchema();

    StorageDescriptor getStorageDescriptor();

    long getSize();
    long countSize();

    int getRetention();
    Iterable<Partition> getPartitions();

    /**
     *  Materialized Views用到的表信息
     */
    default List<TableSnapshotVersion> getUsedTables() {
        return null;
    }

    /**
     *  表的物化视图是否支持RewriteQuery重写查询
     */
    default boolean isRewriteEnabled() {
        return false;
    }

    default boolean isMaterializedView() { return getCategory() == Category.MATERIALIZED_VIEW;}

    default ObjectId getObjectId() {
        return null;
    }
    /**
     * lazy load
     */
    default Iterable<Partition> getPartitions(PartitionSpec prePartitionSpec) {
        // The predicate keeps a partition only if, for every key in prePartitionSpec, its own spec
        // holds an equal value. Objects.equals makes a missing key match a null value. For
        // example, the prefix ds=20 keeps ds=20,hr=01 and drops ds=21,hr=01, and an empty prefix
        // keeps every partition.
        return new PartitionIterable(
                getPartitions(),
                (p) -> {
                    PartitionSpec pPartitionSpec = p.getPartitionSpec();
                    for (String k : prePartitionSpec.keys()) {
                        if (!Objects.equals(pPartitionSpec.get(k), prePartitionSpec.get(k))) {
                            return false;
                        }
                    }
                    return true;
                });
    }

    Partition getPartition(PartitionSpec partitionSpec);
    /**
     * Ignores forceToLoad and delegates to the one-argument lookup unless overridden.
     */
    default Partition getPartition(PartitionSpec partitionSpec, boolean forceToLoad) {
        return getPartition(partitionSpec);
    }

    Shard getShard();

    boolean isVirtualView();

    String getViewText();

    String getViewExpandedText();

    Map<String, String> getParameters();

    boolean isExternal();

    boolean isExstorePhysical();

    List<StatisticCounter> getUserStats();

    default List<Constraint> getConstraints() {
        return null;
    }

    /**
     * Returns the first constraint in list order that is a PrimaryKeyConstraint. Returns null when
     * getConstraints() is null or holds no such constraint.
     */
    default PrimaryKeyConstraint getPrimaryKeyConstraint() {
        List<Constraint> constraints = getConstraints();
        if (constraints == null) {
            return null;
        }
        for (Constraint c : constraints) {
            if (c instanceof PrimaryKeyConstraint) {
                return (PrimaryKeyConstraint) c;
            }
        }
        return null;
    }

    /**
     * Names are compared case-insensitively and the first match wins, so of two constraints named
     * PK and pk only the earlier one can be reached. Returns null when there are no constraints or
     * no match.
     */
    default Constraint getConstraint(String name) {
        List<Constraint> constraints = getConstraints();
        if (constraints == null) {
            return null;
        }
        for (Constraint c : constraints) {
            if (c.getConstraintName().equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Keeps partitions whose spec string lies between min and max inclusive, compared with
     * String.compareTo, so the order is lexicographic. For example, with min a=1 and max a=3, a=10
     * is kept because it sorts before a=3. A null partition source gives an empty list.
     */
    default Iterable<Partition> getPartitionsByRange(String min, String max) {
        Iterable<Partition> partitions = getPartitions();
        if (partitions == null) {
            return Collections.emptyList();
        }
        return new PartitionIterable(getPartitions(),
                                     p -> p.getPartSpecStr().compareTo(min) >= 0 &&
                                          p.getPartSpecStr().compareTo(max) <= 0);
    }

    /**
     * 获取此RO表的读取目录
     * 对于内表和fdw外表，此值等于{@link #getLocation()}的value
     * 但对于外部存储的路径（fs://或oss://）的外表，此值返回的可能是{@link #getLocation()}的value不同。
     * 例如，此值返回的是外部存储路径。
     * 因此，刷写时，应使用{@link #getExternalTableLocation4Write()}而不是{@link #getLocation4Read()}。
     *
     * @return 读取目录
     */
    String getLocation4Read();

    /**
     * 获取外表的写入目录
     * 具体的例子，参考{@link #getLocation4Read()}
     *
     * @return 外表的写入目录
     */
    default String getExternalTableLocation4Write() {
        // Without an override, the write location is the same string as the read location.
        return getLocation4Read();
    }

    /**
     * The requested names are copied into a HashSet before returning, so duplicates collapse and
     * later changes to partitionSpecList do not affect the result. A partition is kept only when
     * its spec string exactly equals one of the names, case-sensitively. A null partition source
     * gives an empty list.
     */
    default Iterable<Partition> getPartitionsByNames(Iterable<String> partitionSpecList) {
        Iterable<Partition> partitions = getPartitions();
        if (partitions == null) {
            return Collections.emptyList();
        }

        Set<String> parts = new HashSet<>();
        partitionSpecList.forEach(parts::add);
        return new PartitionIterable(partitions, p -> parts.contains(p.getPartSpecStr()));
    }

    /**
     * By default the read variant applies the same name filter as getPartitionsByNames.
     */
    default Iterable<Partition> getPartitions4ReadByNames(Iterable<String> partitions) {
        return getPartitionsByNames(partitions);
    }

    /**
     * A null or empty partition column list counts as unpartitioned.
     */
    default boolean isPartitioned() {
        return getSchema().getPartitionColumns() != null && !getSchema().getPartitionColumns().isEmpty();
    }

    MetaData getMetaData();

    default Iterable<StatisticCounterValue> getStatisticCounterValues() { return null; }

    Cluster getCluster();
    void checkDataVersion();

    void reset();

    Boolean updateUserStatValue(String p, String value);

    default boolean canNotUseGetPartitionsByRange() {
        return false;
    }

    /**
     * Joins project and name with a dot, so project p and table t give p.t; a dot inside either
     * part is not escaped.
     */
    default String getQualifiedName() {
        return getProject() + "." + getName();
    }

    /**
     * Does nothing unless overridden.
     */
    default void prefetchPartitionClusters(Iterable<String> partitionSpecs) {}

    /**
     * @param name Network link name
     * @return {@code NetworkLink}
     */
    default NetworkLink getNetworkLink(String name){
        return null;
    }
}
