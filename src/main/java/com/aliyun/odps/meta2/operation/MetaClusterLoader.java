/*
 * Loads the clustering (bucket) description of a table or partition and merges it into the
 * ClusterModel that asked for it. The public load checks the model's loaded flag, then locks on
 * the model and checks again before fetching. The package-private load(ClusterModel) finds the
 * owning table, asks the meta client for the cluster meta file path, uses getSD to pick a storage
 * descriptor, and reads the description through the cluster meta client. The fetched buckets are
 * then either set up for lazy file-meta loading with the cluster as their loader, or marked fully
 * loaded, depending on the bucket count.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.exception.DataVersionException;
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
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaClusterLoader implements Loader<Boolean, Cluster> {
    private static final Log LOG = LogFactory.getLog(MetaClusterLoader.class);

    /**
     * Bucket count above which per-bucket file meta is discarded and left to lazy loading. For
     * example, 100 buckets exceed 64 and go lazy, while 64 buckets keep the fetched file meta.
     */
    protected static final int FULLY_LOAD_THRESHOLD = 64;
    protected MetaHiveClient metaClient;
    protected ClusterMetaClient clusterMetaClient;

    @Inject
    public MetaClusterLoader(MetaHiveClient metaClient, ClusterMetaClient clusterMetaClient) {
        this.metaClient = metaClient;
        this.clusterMetaClient = clusterMetaClient;
    }

    /**
     * For a table without a partition, getLocation4Read is called and its return value discarded
     * before the table's descriptor is returned. For a partition, the partition's data version is
     * checked through the meta client first, which may throw, and then the partition's own
     * descriptor is returned.
     */
    StorageDescriptor getSD(Table table, Partition partition) throws MetaException {
        StorageDescriptor sd;
        if (partition == null) {
            table.getLocation4Read();
            sd = table.getStorageDescriptor();
        } else {
            metaClient.checkPartitionDataVersion(partition);
            sd = partition.getStorageDescriptor();
        }
        return sd;
    }

    /**
     * Returns null when the cluster type is null or NONE, or when the meta client gives an empty
     * or null meta file path. Otherwise it returns the description read from that path. When the
     * model holds no table, its partition must be a PartitionModel, whose table is used instead.
     */
    ClusterModel load(ClusterModel cluster) throws MetaException {
        Table table = cluster.getTable();
        Partition partition = cluster.getPartition();
        if (table == null) {
            table = ((PartitionModel) partition).getTable();
        }
        String projectName = table.getProject();
        String tableName = table.getName();

        ClusterModel clusterDesc;
        if (cluster.getClusterType() != null && cluster.getClusterType() != Cluster.ClusterType.NONE) {
            try (MetaProfiling ignored = MetaProfiling.meta(MetaMetrics.META_GET_CLUSTER, LOG)) {
                // The partition spec string is turned into a map for the path lookup, and an
                // unpartitioned table passes an empty map.
                String clusterMetaPath = metaClient.getClusterMetaFilePath(projectName, tableName,
                        partition == null ? Collections.emptyMap() : PartitionUtils.getSpecMap(partition.getPartSpecStr()));
                if (StringUtils.isEmpty(clusterMetaPath)) {
                    return null;
                }
                StorageDescriptor sd = getSD(table, partition);
                String location = sd.getLocation();
                LOG.info(String.format("meta file location: %s/%s", location, clusterMetaPath));
                clusterDesc = (ClusterModel)clusterMetaClient.getClusterDesc(sd, clusterMetaPath);
            } catch (DataVersionException | MetaException e) {
                throw e;
            } catch (Exception e) {
                LOG.warn(ExceptionUtils.getStackTrace(e));
                throw new MetaException("Load Cluster Meta fail:" + projectName + "." + tableName, e);
            }
            return clusterDesc;
        }
        return null;
    }

    @Override
    public Boolean load(Cluster parent, String id) throws MetaException {
        ClusterModel cluster = (ClusterModel)parent;
        // This unlocked check skips the monitor when the model is already loaded. The same check
        // is repeated under the lock, so a thread that waited on the lock returns without fetching
        // again if loaded() has become true.
        if (cluster.loaded()) {
            return true;
        }

        synchronized (cluster) {
            if (cluster.loaded()) {
                return true;
            }
            // The flag is set before the fetch, so it stays set even when load returns null or
            // throws.
            cluster.setUnsortedFilePathsLoaded(true);
            ClusterModel clusterModel = load(cluster);
            if (clusterModel == null) {
                // A missing cluster description still returns true; every path that does not throw
                // returns true.
                return true;
            }

            // The threshold is compared with the bucket count of the requesting model, not of the
            // fetched clusterModel.
            if (cluster.getNumberOfBuckets() > FULLY_LOAD_THRESHOLD) {
                clusterModel.getBuckets().forEach(b -> {
                    ClusterModel.BucketModel bucketModel = (ClusterModel.BucketModel)b;
                    bucketModel.setFileMeta(null);
                    bucketModel.setLoader(cluster);
                    bucketModel.setFilePathLoaded(true);
                });
            } else {
                clusterModel.getBuckets().forEach(b -> {
                    ClusterModel.BucketModel bucketModel = (ClusterModel.BucketModel)b;
                    bucketModel.setFilePathLoaded(true);
                    bucketModel.setFileMetaLoaded(true);
                });
                cluster.setFileMetaLoaded(true);
            }

            // The bucket flags are adjusted on the fetched model before it is merged into the
            // shared model, so the shared model receives them already set.
            cluster.update(clusterModel);

            return true;
        }
    }
}
