/*
 * Describes how a table or partition is clustered, by hash or by range, with its cluster keys,
 * sort keys, bucket count, buckets and hasher. One factory fills everything from a protobuf, one
 * reads only the clustering type from storage descriptor parameters, and one also resolves key
 * column names to schema positions and picks a hasher. The key, bucket, count and hasher getters
 * load lazily: on the first call, if the type is not NONE and an online MetaManagerContext is set,
 * a description is fetched from the meta client for the table or partition location and copied in.
 */
package com.aliyun.odps.meta.model;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.Clusterdescription;

import com.aliyun.odps.PerformanceDuration;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterDesc implements Cluster {
    private static final transient Log LOG = LogFactory.getLog(ClusterDesc.class);
    /**
     * Instance with type NONE and numberOfBuckets -1. The table-based create returns it whenever
     * no clustering type is configured, so every such caller holds the same object and its setters
     * would change it for all of them.
     */
    public static final ClusterDesc NONE_CLUSTER = new ClusterDesc();

    /**
     * Identity of the table and, when spec is set, of the partition whose description
     * loadClusterDesc fetches. These fields are transient, so Java serialization drops them.
     */
    private transient String projectName;
    private transient String tableName;
    private transient com.aliyun.odps.PartitionSpec spec;
    /**
     * Must be set through updateMetaManagerContext before the first lazy getter call if that call
     * is to fetch anything; while it is null the load is skipped, but isLoaded still becomes true.
     */
    transient MetaManagerContext metaManagerContext;

    /**
     * 只支持两类：
     * <ul>
     *     <li>Hash Cluster</li>
     *     <li>Range Cluster</li>
     * </ul>
     */
    private ClusterType type = ClusterType.NONE;
    // 分区下bucket的数量
    private int numberOfBuckets = -1;
    /**
     * Buckets in the order they were read; null until set by the protobuf factory or by load.
     */
    private List<BucketDesc> buckets;
    // Cluster keys, 来自原DDL的定义, 顺序不能变化
    private List<KeyDesc> clusterKeys;
    // Sort keys, 来自原DDL的定义
    private List<KeyDesc> sortKeys;
    // 数据是否准备完
    private boolean isLoaded = false;
    /**
     * Stays "default" unless the protobuf carries a hasher, the table-based create picks one, or
     * load copies the fetched one.
     */
    private String hasher = "default";

    /**
     * Type values are matched case-sensitively, so only exactly "hash" or "range" select a
     * clustering type.
     */
    private static final String BUCKET_TYPE_PROPERTY = "odps.cluster.type";
    private static final String BUCKET_TYPE_RANGE = "range";
    private static final String BUCKET_TYPE_HASH = "hash";
    private static final String BUCKET_HASHER_PROPERTY = "odps.cluster.hasher";

    /**
     * Reads the table's location when spec is null and the partition's location otherwise, then
     * copies the fetched buckets, keys, count and hasher over this object's; type is left as it
     * was. With type NONE, no context, or an offline context nothing is fetched, yet isLoaded is
     * set so the check is not repeated.
     */
    private void loadClusterDesc() {
        if (type != ClusterType.NONE && metaManagerContext != null && !metaManagerContext.isOffLine()) {
            String location = null;
            if (spec == null) {
                Table tbl = metaManagerContext.getTable(projectName, tableName);
                // A missing table or partition throws MetaException before isLoaded is set, so the
                // next getter call tries the load again.
                if (tbl == null) {
                    throw new MetaException(String.format("No table %s.%s",
                            projectName, tableName));
                }
                location = tbl.getLocation4Read();
            } else {
                com.aliyun.odps.compiler.meta.Partition part =
                        metaManagerContext.getTable(projectName, tableName).getPartition(spec);
                if (part == null) {
                    throw new MetaException(String.format("No partition %s.%s/%s",
                            projectName, tableName, spec));
                }
                location = part.getLocation4Read();
            }

            LOG.info("location: " + location);
            ClusterDesc clusterDesc =
                    metaManagerContext.getMetaClient().getClusterDesc(projectName, tableName, spec, location);
            buckets = clusterDesc.buckets;
            sortKeys = clusterDesc.sortKeys;
            clusterKeys = clusterDesc.clusterKeys;
            numberOfBuckets = clusterDesc.numberOfBuckets;
            hasher = clusterDesc.hasher;
        }
        isLoaded = true;
    }

    private void load() {
        // The load runs inside a PerformanceDuration named "ClusterDesc.load", which is closed
        // when loading ends, even if it throws.
        try (PerformanceDuration duration = new PerformanceDuration("ClusterDesc.load", LOG)) {
            loadClusterDesc();
        }
    }

    public void updateMetaManagerContext(MetaManagerContext metaManagerContext) {
        this.metaManagerContext = metaManagerContext;
    }

    /**
     * One cluster or sort key: a position in the table schema's column list, plus asc, which is
     * true for ascending.
     */
    public static class KeyDesc implements Cluster.Key {

        // index in Table
        private int columnIndex;
        private boolean asc;

        public KeyDesc(int columnIndex, boolean asc) {
            this.columnIndex = columnIndex;
            this.asc = asc;
        }

        @Override
        public int getColumnIndex() {
            return columnIndex;
        }

        public void setColumnIndex(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        @Override
        public boolean getAsc() {
            return asc;
        }

        public void setAsc(boolean asc) {
            this.asc = asc;
        }
    }

    /**
     * When a boundary is present, lowerKey and upperKey hold one converted value per key, with
     * null for a null value. Without a boundary, both lists and both inclusive flags are null. The
     * getters return the stored lists themselves.
     */
    public static class BucketDesc implements Cluster.Bucket {
        private int indexId;
        // 下界各关键字对应的value值, null表示空值
        private List<Object> lowerKey;
        // 上界各关键字对应的value值, null表示空值
        private List<Object> upperKey;
        private Boolean includeLower;
        private Boolean includeUpper;
        private List<String> filePaths;

        public BucketDesc(int indexId,
                          List<Object> lowerKey,
                          List<Object> upperKey,
                          Boolean includeLower,
                          Boolean includeUpper,
                          List<String> filePaths) {
            this.indexId = indexId;
            this.lowerKey = lowerKey;
            this.upperKey = upperKey;
            this.includeLower = includeLower;
            this.includeUpper = includeUpper;
            this.filePaths = filePaths;
        }

        @Override
        public int getIndexId() {
            return indexId;
        }

        @Override
        public List getFiles() {
            return filePaths;
        }

        @Override
        public List getLower() {
            return lowerKey;
        }

        @Override
        public List getUpper() {
            return upperKey;
        }

        @Override
        public Boolean isLowerInclusive() {
            return includeLower;
        }

        @Override
        public Boolean isUpperInclusive() {
            return includeUpper;
        }
    }

    @Override
    public ClusterType getClusterType() {
        return type;
    }

    /**
     * Each getter runs load on first use. The list getters return a new list of the same elements
     * on each call, or null when those keys were never set.
     */
    @Override
    public List<Key> getClusterKeys() {
        if (!isLoaded) {
            load();
        }

        if (clusterKeys != null) {
            return clusterKeys.stream().collect(Collectors.toList());
        }

        return null;
    }

    @Override
    public List<Key> getSortKeys() {
        if (!isLoaded) {
            load();
        }

        if (sortKeys != null) {
            return sortKeys.stream().collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public int getNumberOfBuckets() {
        if (!isLoaded) {
            load();
        }
        return numberOfBuckets;
    }

    @Override
    public List<Bucket> getBuckets() {
        if (!isLoaded) {
            load();
        }

        if (null != buckets) {
            return buckets.stream().collect(Collectors.toList());
        }

        return null;
    }

    @Override
    public String getHasher() {
        if (!isLoaded) {
            load();
        }
        return hasher;
    }

    @Override
    public BucketBoundaryList getAlignedBucketBoundary(int numKeys, long tuplesPerBucket,
                                                       List<Integer> bucketIds) {
        return null;
    }

    public void setType(ClusterType type) {
        this.type = type;
    }

    public void setNumberOfBuckets(int numberOfBuckets) {
        this.numberOfBuckets = numberOfBuckets;
    }

    public void setBuckets(List<BucketDesc> buckets) {
        this.buckets = buckets;
    }

    public void setClusterKeys(List<KeyDesc> clusterKeys) {
        this.clusterKeys = clusterKeys;
    }

    public void setHasher(String hasher) {
        this.hasher = hasher;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setSortKeys(List<KeyDesc> sortKeys) {
        this.sortKeys = sortKeys;
    }

    /**
     * Unknown cluster types return early as NONE with only the bucket count set. Otherwise each
     * ClusterInfo becomes a BucketDesc in order. Sort and cluster keys are set only when at least
     * one is present, so otherwise they stay null. isLoaded is not set here, so the first getter
     * still runs load, which without a MetaManagerContext just marks the object loaded.
     */
    public static ClusterDesc create(Clusterdescription.ClusterDesc clusterProto) {
        ClusterDesc cluster  = new ClusterDesc();

        cluster.numberOfBuckets = clusterProto.getNumberOfCluster();

        switch (clusterProto.getClusterType()) {
            case HASH: cluster.setType(ClusterType.HASH);
                break;
            case RANGE: cluster.setType(ClusterType.RANGE);
                break;
            default: cluster.setType(ClusterType.NONE);
                return cluster;
        }

        List<BucketDesc> buckets = Lists.newArrayList();
        for (Clusterdescription.ClusterInfo clusterInfo : clusterProto.getClusterInfosList()) {
            List<Object> lowerKey = null;
            List<Object> upperKey = null;
            Boolean includeLowerKey = null;
            Boolean includeUpperKey = null;

            // A value flagged as null becomes a null entry; any other value goes through
            // convertConstant, which throws for unsupported constant types.
            if (clusterInfo.hasBoundary()) {
                lowerKey = new ArrayList<>();
                upperKey = new ArrayList<>();

                Clusterdescription.ClusterBoundary boundary = clusterInfo.getBoundary();

                for (Clusterdescription.ColumnValue value : boundary.getLowerKeyList()) {
                    if (value.hasNullValue()) {
                        lowerKey.add(null);
                    } else {
                        lowerKey.add(convertConstant(value.getConstantValue()));
                    }
                }

                for (Clusterdescription.ColumnValue value : clusterInfo.getBoundary().getUpperKeyList()) {
                    if (value.hasNullValue()) {
                        upperKey.add(null);
                    } else {
                        upperKey.add(convertConstant(value.getConstantValue()));
                    }
                }

                includeLowerKey = boundary.getIncludeLowerKey();
                includeUpperKey = boundary.getIncludeUpperKey();
            }

            BucketDesc bucketInfo = new BucketDesc(
                    clusterInfo.getIndex(),
                    lowerKey,
                    upperKey,
                    includeLowerKey,
                    includeUpperKey,
                    clusterInfo.getFilePathsList()
            );
            buckets.add(bucketInfo);
        }

        cluster.setBuckets(buckets);
        cluster.setNumberOfBuckets(clusterProto.getNumberOfCluster());

        if (clusterProto.getSortKeysCount() > 0) {
            List<KeyDesc> sortKeys = Lists.newArrayList();
            for (int i = 0; i < clusterProto.getSortKeysCount(); i++) {
                sortKeys.add(new KeyDesc(
                        clusterProto.getSortKeys(i).getColumnIndex(),
                        clusterProto.getSortKeys(i).getAsc()
                ));
            }
            cluster.setSortKeys(sortKeys);
        }

        if (clusterProto.getClusterKeysCount() > 0) {
            List<KeyDesc> clusterKeys = Lists.newArrayList();
            for (int i = 0; i < clusterProto.getClusterKeysCount(); i++) {
                clusterKeys.add(new KeyDesc(
                        clusterProto.getClusterKeys(i).getColumnIndex(),
                        clusterProto.getClusterKeys(i).getAsc()
                ));
            }
            cluster.setClusterKeys(clusterKeys);
        }

        if (clusterProto.hasHasher()) {
            cluster.hasher = clusterProto.getHasher();
        }

        return cluster;
    }

    /**
     * Records only identity and clustering type, leaving keys, buckets, count and hasher to the
     * lazy load. Null parameters or any type value other than "hash" or "range" leave the type
     * NONE, so the load fetches nothing. Unlike the table-based factory, this one returns a new
     * object even for NONE.
     */
    public static ClusterDesc create(String projectName, String tableName, String partSpecStr, StorageDescriptor sd) {
        ClusterDesc cluster  = new ClusterDesc();
        cluster.projectName = projectName;
        cluster.tableName = tableName;

        // Setting spec makes the lazy load read the partition's location instead of the table's.
        if (partSpecStr != null) {
            cluster.spec = PartitionSpec.create(partSpecStr);
        }

        if (sd.parameters != null) {
            String clusterType = sd.parameters.getOrDefault(BUCKET_TYPE_PROPERTY, "");
            switch (clusterType) {
                case BUCKET_TYPE_HASH: cluster.setType(ClusterType.HASH);
                    break;
                case BUCKET_TYPE_RANGE: cluster.setType(ClusterType.RANGE);
                    break;
                default: cluster.setType(ClusterType.NONE);
                    break;
            }
        }

        return cluster;
    }

    /**
     * For NONE types this returns the shared NONE_CLUSTER. Otherwise it sets the count, the hasher
     * and keys resolved to schema positions, but not buckets. isLoaded stays false, so with an
     * online context the first getter's load replaces these derived values with the fetched ones.
     */
    public static ClusterDesc create(
            Table table, com.aliyun.odps.PartitionSpec partitionSpec, com.aliyun.odps.compiler.meta.StorageDescriptor sd) {

        ClusterDesc cluster  = new ClusterDesc();
        cluster.projectName = table.projectName;
        cluster.tableName = table.tableName;

        if (partitionSpec != null) {
            cluster.spec = PartitionSpec.create(partitionSpec);
        }

        if (sd.getParameters() != null) {
            String clusterType = sd.getParameters().getOrDefault(BUCKET_TYPE_PROPERTY, "");
            switch (clusterType) {
                case BUCKET_TYPE_HASH: cluster.setType(ClusterType.HASH);
                    break;
                case BUCKET_TYPE_RANGE: cluster.setType(ClusterType.RANGE);
                    break;
                default: cluster.setType(ClusterType.NONE);
                    break;
            }
        }

        if (cluster.getClusterType() == ClusterType.NONE) {
            return NONE_CLUSTER;
        }

        cluster.numberOfBuckets = sd.getBucketCount();

        // When the hasher property is absent, TypeHasher's default version is used.
        Properties p = new Properties();
        Map<String, String> params = sd.getParameters();
        if (params != null) {
            p.putAll(params);
        }

        String hasher = TypeHasher.getDefaultVersion();
        if (p.getProperty(BUCKET_HASHER_PROPERTY) != null) {
            hasher = p.getProperty(BUCKET_HASHER_PROPERTY);
        }
        cluster.hasher = hasher;

        TableSchema tableSchema = table.getSchema();
        List<com.aliyun.odps.compiler.meta.Column> columns = tableSchema.getColumns();

        List<String> clusterCols = sd.getBucketColumns();
        if (clusterCols != null) {
            List<Order.OrderType> clusterKeyOrders = sd.getBucketColumnOrders();
            boolean noOrders = clusterKeyOrders == null || clusterKeyOrders.isEmpty();

            List<KeyDesc> distCols = Lists.newArrayList();
            // Checked only when assertions are enabled: an order list, if given, must have one
            // entry per cluster column.
            assert noOrders || clusterKeyOrders.size() == clusterCols.size();

            // Cluster column names are turned into column positions in the schema. Names with no
            // matching column are silently dropped.
            // Position of the current name in the cluster column list, used to read its order.
            int nthClusterCol = 0;
            for (String col : clusterCols) {
                int i = 0;
                for (com.aliyun.odps.compiler.meta.Column c : columns) {
                    if (col.equals(c.getName())) {
                        // 无排序信息时默认升序
                        boolean asc = noOrders || (clusterKeyOrders.get(nthClusterCol) == Order.OrderType.ASC);
                        distCols.add(new KeyDesc(i, asc));

                        break;
                    }
                    i++;
                }
                // This counter advances for unmatched names too, so orders stay aligned with the
                // cluster column list. For example, schema [a, b, c], cluster columns [c, x, a]
                // and orders [DESC, ASC, ASC] give keys (2, descending) and (0, ascending).
                nthClusterCol++;
            }
            cluster.clusterKeys = distCols;
        }

        // Sort columns resolve the same way: a key is ascending only when its order is ASC, and
        // names not found in the schema are dropped.
        List<Order> sortCols = sd.getSortColumns();
        if (sortCols != null) {
            List<KeyDesc> collationKeys = Lists.newArrayList();
            for (Order col : sortCols) {
                int i = 0;
                for (com.aliyun.odps.compiler.meta.Column c : columns) {
                    if (c.getName().equals(col.getColumnName())) {
                        collationKeys.add(new KeyDesc(i, Order.OrderType.ASC == col.getOrderType()));
                        break;
                    }
                    i++;
                }
            }
            cluster.sortKeys = collationKeys;
        }

        return cluster;
    }

    /**
     * Tests the constant's fields in a fixed order and takes the first one present. Datetime and
     * date become boxed Long values, decimals and intervals become BigDecimal, and timestamps
     * become java.sql.Timestamp.
     */
    public static Object convertConstant(ExpressionProtos.Constant constant) {
        Object o;

        if (constant.hasBool()) {
            o = constant.getBool();
        } else if (constant.hasDatetime()) {
            o = Long.valueOf(constant.getDatetime());
        } else if (constant.hasDate()) {
            o = Long.valueOf(constant.getDate());
        } else if (constant.hasDecimal()) {
            o = new BigDecimal(constant.getDecimal());
        } else if (constant.hasDouble()) {
            o = constant.getDouble();
        } else if (constant.hasFloat()) {
            o = constant.getFloat();
        } else if (constant.hasInt()) {
            o = constant.getInt();
        } else if (constant.hasSmallInt()) {
            o = constant.getSmallInt();
        } else if (constant.hasBigInt()) {
            o = constant.getBigInt();
        } else if (constant.hasInteger()) {
            o = constant.getInteger();
        } else if (constant.hasTinyInt()) {
            o = constant.getTinyInt();
        } else if (constant.hasString()) {
            o = constant.getString();
        } else if (constant.hasChar()) {
            o = constant.getChar();
        } else if (constant.hasVarChar()) {
            o = constant.getVarChar();
        } else if (constant.hasBinary()) {
            o = constant.getBinary();
        } else if (constant.hasIntervalDayTime()) {
            // Day-time intervals become total nanoseconds: 2 seconds and 5 nanos give 2 × 10^9 + 5
            // = 2000000005.
            long seconds = constant.getIntervalDayTime().getSeconds();
            int nanos = constant.getIntervalDayTime().getNanos();

            o = new BigDecimal(seconds).scaleByPowerOfTen(9).add(new BigDecimal(nanos));
        } else if (constant.hasIntervalYearMonth()) {
            o = new BigDecimal(constant.getIntervalYearMonth());
        } else if (constant.hasTimestamp()) {
            // Seconds become milliseconds, then setNanos replaces the whole fractional second, so
            // 10 seconds and 500000000 nanos give 10.5 seconds.
            Timestamp ts = new Timestamp(constant.getTimestamp().getSeconds() * 1000L);
            ts.setNanos(constant.getTimestamp().getNanos());
            o = ts;
        } else {
            // Any other constant is logged and rejected with UnsupportedOperationException.
            LOG.info("Scalar expression (type):" + constant + " unsupported");
            throw new UnsupportedOperationException("Scalar expression (type):" + constant + " unsupported");
        }

        return o;
    }

    /**
     * True once loadClusterDesc has run to its end, whether it fetched or skipped the fetch.
     */
    @Override
    public boolean loaded() {
        return isLoaded == Boolean.TRUE;
    }

    /**
     * bucketIds is not consulted; every bucket comes back through getBuckets, with the same lazy
     * load and list copy.
     */
    @Override
    public List<Bucket> getFilePaths(Iterable<String> bucketIds) {
        return getBuckets();
    }
}
