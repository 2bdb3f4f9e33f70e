/*
 * Fetches the aligned bucket boundary list for one data file of a clustered table or partition. It
 * resolves the owning table, asks MetaHiveClient for the cluster meta file path by project, table
 * and partition spec, then asks ClusterMetaClient for the boundary list at the table's or
 * partition's read location. Unclustered data yields null, and a MetaException is logged and
 * rethrown with the project and table name.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.ClusterMetaClient;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.util.Collections;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaAlignedBoundaryLoader implements Loader<Cluster.BucketBoundaryList, Cluster>{
  private MetaHiveClient metaClient;
  private ClusterMetaClient clusterMetaClient;
  private static final Log LOG = LogFactory.getLog(MetaAlignedBoundaryLoader.class);

  @Inject
  public MetaAlignedBoundaryLoader(MetaHiveClient metaClient, ClusterMetaClient clusterMetaClient) {
    this.metaClient = metaClient;
    this.clusterMetaClient = clusterMetaClient;
  }

  @Override
  public Cluster.BucketBoundaryList load(Cluster parent, String dataFile) throws MetaException {
    ClusterModel cluster = (ClusterModel) parent;
    Table table = cluster.getTable();
    Partition partition = cluster.getPartition();
    if (table == null) {
      // A partition-level cluster has no table, so it is taken from the partition, which must be a
      // PartitionModel.
      table = ((PartitionModel)partition).getTable();
    }

    // A missing cluster type is treated like NONE.
    if (cluster.getClusterType() == null || cluster.getClusterType() == Cluster.ClusterType.NONE) {
      return null;
    }

    String projectName = table.getProject();
    String tableName = table.getName();
    try {
      try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_REPARTITION_BUCKET, LOG)) {
        String clusterMetaPath = metaClient.getClusterMetaFilePath(projectName, tableName,
            partition == null ? Collections.emptyMap(): PartitionUtils.getSpecMap(partition.getPartSpecStr()));

        // Reads from the partition's location when there is one, else from the table's.
        String location = partition == null ? table.getLocation4Read(): partition.getLocation4Read();
        LOG.info(String.format("meta file location: %s/%s", location, clusterMetaPath));
        Cluster.BucketBoundaryList boundaryList =
            clusterMetaClient.getAlignedBoundaryList(location, clusterMetaPath, dataFile);

        return boundaryList;
      }
    } catch (MetaException ex) {
      LOG.warn(ExceptionUtils.getStackTrace(ex));
      throw new MetaException("Load meta failed:" + projectName + "." + tableName, ex);
    }
  }
}
