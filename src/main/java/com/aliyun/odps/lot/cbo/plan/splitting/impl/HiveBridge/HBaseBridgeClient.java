/*
 * Detects HBase-backed tables by a storage location starting with "hbase" in any letter case, and
 * builds range-partition metadata from HBase region start keys. The constructor checks the table
 * properties and builds a HiveBridgeWrapper2 with a per-table dump prefix. fetchStartKeys and
 * bulkLoadHFile simply delegate to that wrapper. getCluster and convertToRangeSd both turn N start
 * keys into N+1 ascending range buckets on the first column, so passing them the same list keeps
 * their bucket counts equal.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.KeyModel;
import com.aliyun.odps.meta2.model.OrderModel;
import com.aliyun.odps.meta2.model.StorageDescriptorModel;
import com.aliyun.odps.udf.impl.BridgeConstants;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HBaseBridgeClient {
    private final HiveBridgeWrapper2 hiveBridgeWrapper2;

    /**
     * A table with no storage descriptor is reported as not HBase instead of throwing.
     */
    public static boolean isHBase(OdpsTable table) {
        return table.getStorageDescriptor() != null && isHBase(table.getStorageDescriptor().getLocation());
    }

    /**
     * Returns true only when the location is HBase, EXTERNAL is exactly "TRUE" (so "true" fails,
     * because the match is case-sensitive) and the HFile temp path property is non-empty.
     */
    public static boolean needRangeDist(String location, Map<String, String> tblProperties) {
        if (isHBase(location) && tblProperties != null) {
            // check if extract hfiles for HBase table.
            if ("TRUE".equals(tblProperties.get("EXTERNAL"))) {
                String hFileTempPath = tblProperties.get(BridgeConstants.ODPS_HFILE_TEMP_PATH);
                return hFileTempPath != null && !hFileTempPath.isEmpty();
            }
        }
        return false;
    }

    private static boolean isHBase(String location) {
        // A null location gives false; lowercasing makes both "HBASE:..." and "hbase:..." match.
        return location != null && location.toLowerCase().startsWith("hbase");
    }

    /**
     * Null-valued entries are dropped before building because Guava's ImmutableMap rejects null
     * values.
     */
    public HBaseBridgeClient(String dumpDir, Map<String, String> tblProperties, Map<String, String> settings) {
        ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
        tblProperties.forEach((k, v) -> {
            if (v != null) {
                propertyBuilder.put(k, v);
            }
        });
        ImmutableMap<String, String> tableProperties = propertyBuilder.build();
        String tableName = tableProperties.get("hbase.table.name");
        // Both properties must still be present after null values are filtered out, or
        // construction fails at once.
        if (tableName == null || tableProperties.get("hbase.columns.mapping") == null) {
            throw new RuntimeException("hbase.table.name or hbase.columns.mapping is not specified.");
        }
        ImmutableMap.Builder<String, String> settingBuilder = ImmutableMap.builder();
        settings.forEach((k, v) -> {
            if (v != null) {
                settingBuilder.put(k, v);
            }
        });
        // For example, dumpDir "/d" and table "t1" give the prefix "/d/t1" and the mapping file
        // "/d/t1_vpc_mapping.txt".
        String dumpPrefix = String.format("%s/%s", dumpDir, tableName);
        String vpcMappingFile = String.format("%s_%s", dumpPrefix, "vpc_mapping.txt");
        this.hiveBridgeWrapper2 = new HiveBridgeWrapper2(dumpPrefix, vpcMappingFile, tableProperties, settingBuilder.build());
    }

    public byte[][] fetchStartKeys() {
        return hiveBridgeWrapper2.fetchHBaseStartKeys();
    }

    public String bulkLoadHFile() {
        return hiveBridgeWrapper2.bulkLoadHFile();
    }

    /**
     * Column 0 is both the cluster key and the sort key, ascending. With null or empty start keys
     * the bucket count is set to -1 and no buckets are attached.
     */
    public Cluster getCluster(List<List<Object>> startKeys) {
        ClusterModel clusterModel = new ClusterModel();
        clusterModel.setClusterType(Cluster.ClusterType.RANGE);
        List<Cluster.Key> keys = Arrays.asList(new KeyModel(0, true));
        clusterModel.setClusterKeys(keys);
        clusterModel.setSortKeys(keys);
        if (startKeys == null || startKeys.isEmpty()) {
            clusterModel.setNumberOfBuckets(-1);
        } else {
            // Start keys [a, b] give 3 buckets: 0 is (GLOBAL_MIN, a), 1 is [a, b) and 2 is [b,
            // GLOBAL_MAX). Upper bounds are always exclusive, and lower bounds are inclusive
            // except in the first bucket.
            clusterModel.setNumberOfBuckets(startKeys.size() + 1);
            List<Cluster.Bucket> buckets = new ArrayList<>();
            for (int i = 0; i < startKeys.size(); i++) {
                ClusterModel.BucketModel bucketModel = new ClusterModel.BucketModel();
                bucketModel.setIndexId(i);
                bucketModel.setIncludeUpper(false);
                bucketModel.setUpperKey(startKeys.get(i));
                if (i > 0) {
                    bucketModel.setIncludeLower(true);
                    bucketModel.setLowerKey(startKeys.get(i - 1));
                } else {
                    bucketModel.setIncludeLower(false);
                    bucketModel.setLowerKey(Arrays.asList(ClusteredByDesc.GLOBAL_MIN));
                }
                buckets.add(bucketModel);
            }
            ClusterModel.BucketModel lastBucket = new ClusterModel.BucketModel();
            // The last bucket's id is size, so ids run 0..N.
            lastBucket.setIndexId(startKeys.size());
            lastBucket.setIncludeLower(true);
            lastBucket.setIncludeUpper(false);
            lastBucket.setLowerKey(startKeys.get(startKeys.size() - 1));
            lastBucket.setUpperKey(Arrays.asList(ClusteredByDesc.GLOBAL_MAX));
            buckets.add(lastBucket);
            clusterModel.setBuckets(buckets);
        }
        // The model is flagged as loaded on both paths, with or without buckets.
        clusterModel.setHasLoaded(true);
        return clusterModel;
    }

    /**
     * Copies location, columns, formats and serde, and tags the parameters with
     * odps.cluster.type=range. The first column is treated as the row key and becomes the
     * ascending bucket and sort column.
     */
    public StorageDescriptor convertToRangeSd(StorageDescriptor sd, List<List<Object>> startKeys) {
        StorageDescriptorModel rangeSd = new StorageDescriptorModel();
        rangeSd.setLocation(sd.getLocation());
        rangeSd.setColumns(sd.getColumns());
        rangeSd.setInputFormat(sd.getInputFormat());
        rangeSd.setOutputFormat(sd.getOutputFormat());
        rangeSd.setSerDeInfo(sd.getSerDeInfo());
        Map<String, String> parameters = new HashMap<>();
        // Copying into a new map means adding the range tag leaves sd's own parameter map
        // unchanged; sd must have non-null parameters for putAll.
        parameters.putAll(sd.getParameters());
        parameters.put("odps.cluster.type", "range");
        rangeSd.setParameters(parameters);
        // The column list must be non-empty.
        String rowKey = rangeSd.getColumns().get(0).getName();
        rangeSd.setBucketColumns(Arrays.asList(rowKey));
        rangeSd.setBucketColumnOrders(Arrays.asList(Order.OrderType.ASC));
        OrderModel orderModel = new OrderModel();
        orderModel.setName(rowKey);
        orderModel.setType(Order.OrderType.ASC);
        rangeSd.setSortColumns(Arrays.asList(orderModel));
        // With no start keys, the source bucket count is kept; otherwise it is N+1, matching
        // getCluster.
        if (startKeys == null || startKeys.isEmpty()) {
            rangeSd.setBucketCount(sd.getBucketCount());
        } else {
            rangeSd.setBucketCount(startKeys.size() + 1);
        }
        return rangeSd;
    }
}
