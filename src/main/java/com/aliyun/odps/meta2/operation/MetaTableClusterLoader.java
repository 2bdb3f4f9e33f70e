/*
 * Fills in cluster metadata for a batch of partitions of one table. list turns each partition spec
 * string into the table's partition object and skips any whose cluster is already loaded.
 * Partitions with no cluster meta file path are marked fully loaded, and the rest are gathered by
 * storage descriptor. After checkPartitionsVersion runs on the gathered partitions, one
 * batchGetClusterDescs call fetches their clusters, which are merged in place into each
 * partition's existing cluster; the method returns null on every path.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.ClusterMetaClient;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 表 cluster 元数据信息loader
 */
public class MetaTableClusterLoader implements Loader<Partition, Table> {
  private static final Log LOG = LogFactory.getLog(MetaTableClusterLoader.class);
  private ClusterMetaClient clusterMetaClient;
  private MetaHiveClient metaClient;

  @Inject
  public MetaTableClusterLoader(ClusterMetaClient clusterMetaClient, MetaHiveClient metaHiveClient) {
    this.clusterMetaClient = clusterMetaClient;
    this.metaClient = metaHiveClient;
  }


  /**
   * 批量加载partition下SD的Cluster元数据信息
   */
  @Override
  public Iterable<Partition> list(Table parent, Predicate<Partition> predicate,
      Iterable<String> partitions) throws MetaException {
    // The profiling scope covers the whole batch, including the early returns and the wrapped
    // IOException.
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_BATCH_GET_CLUSTER, LOG)) {
      TableModel table = (TableModel) parent;
      String projectName = table.getProject();
      String tableName = table.getName();
      // Both collections rely on descriptor equality: partitions with equal descriptors share one
      // fetch entry, and the map keeps the spec of whichever partition was put last.
      Map<StorageDescriptor, PartitionSpec> sd2PartSpec = new HashMap<>();
      Set<StorageDescriptor> sds = new HashSet<>();
      List<Partition> partitionsLst = new ArrayList<>();
      for (String partSpec : partitions) {
        Partition part = table.getPartition(PartitionUtils.getPartitionSpec(partSpec));
        // A cluster that reports itself loaded is skipped without a path lookup, while a null
        // cluster still goes on to the lookup.
        if (part.getCluster() != null && part.getCluster().loaded()) {
          continue;
        }
        String clusterMetaPath = metaClient.getClusterMetaFilePath(projectName, tableName,
            PartitionUtils.getSpecMap(partSpec));
        // No cluster meta file means there is nothing to fetch. All three loaded flags are set on an
        // existing cluster so later calls skip this partition.
        if (StringUtils.isEmpty(clusterMetaPath)) {
          ClusterModel cluster = (ClusterModel) part.getCluster();
          if (cluster != null) {
            cluster.setHasLoaded(true);
            cluster.setUnsortedFilePathsLoaded(true);
            cluster.setFileMetaLoaded(true);
          }
          continue;
        }
        StorageDescriptor sd = part.getStorageDescriptor();
        sds.add(sd);
        sd2PartSpec.put(sd, part.getPartitionSpec());
        partitionsLst.add(part);
      }

      // Example: specs pt=1 and pt=2, where pt=1 is already loaded and pt=2 has no meta file path,
      // leave this list empty, so neither the version check nor the fetch runs.
      if (partitionsLst.isEmpty()) {
        return null;
      }
      // The version check runs on the gathered partitions before the fetch, so an exception from
      // it stops the method before any cluster is changed.
      metaClient.checkPartitionsVersion(partitionsLst);
      Map<StorageDescriptor, Cluster> results = null;
      try {
        results = clusterMetaClient.batchGetClusterDescs(sds);
      } catch (IOException ioException) {
        throw new MetaException(ioException);
      }
      if (results == null) {
        return null;
      }
      for (Map.Entry<StorageDescriptor, Cluster> entry : results.entrySet()) {
        // Each returned descriptor is traced back through sd2PartSpec to its spec, and then to the
        // table's partition object.
        PartitionSpec partSpec = sd2PartSpec.get(entry.getKey());
        PartitionModel part = (PartitionModel) table.getPartition(partSpec);
        ClusterModel cluster = (ClusterModel) part.getCluster();

        // The fetched cluster is merged into the partition's existing cluster object, so anything
        // already holding that object sees the loaded data.
        cluster.update((ClusterModel) entry.getValue());
        if (cluster.getBuckets() != null) {
          // Each bucket is given the updated cluster as its loader.
          cluster.getBuckets().forEach(b -> ((ClusterModel.BucketModel) b).setLoader(cluster));
        }
      }

      return null;
    }
  }
}
