/*
 * Gives the byte size of a table's or partition's data. Statistics stored in the metadata are used
 * when the parameters mark them as latest. Otherwise the size of the storage location is read
 * through Pangu, and for clustered data the size of the cluster meta file is subtracted. A stat
 * router, or any failure while reading sizes, yields -1.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.fs.Path;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaMetaDataByteLoader implements Loader<Long, MetaData> {
    private static final Log LOG = LogFactory.getLog(MetaMetaDataByteLoader.class);
    private PanguClient panguClient;
    private MetaHiveClient metaClient;

    @Inject
    public MetaMetaDataByteLoader(PanguClient panguClient, MetaHiveClient metaClient) {
        this.panguClient = panguClient;
        this.metaClient = metaClient;
    }

    @Override
    public Long load(MetaData parent, String id) throws MetaException {
        MetaDataModel metadata = (MetaDataModel) parent;
        if (metadata.getStatRouter() != null) {
            // -1 is returned here without reading statistics or storage.
            return -1L;
        }

        String clusterMetaPath = null;
        Table table = metadata.getTable();
        Partition partition = metadata.getPartition();
        if (table == null) {
            table = ((PartitionModel) partition).getTable();
        }

        String location;
        String projectName = table.getProject();
        String tableName = table.getName();
        if (partition == null) {
            // getLocation4Read is called and its return value discarded, and the location is then
            // taken from the storage descriptor.
            table.getLocation4Read();
            long byteNumberFromMeta = getByteNumberFromMeta(table.getParameters(), table.getMetaData());
            if (byteNumberFromMeta >= 0) {
                return byteNumberFromMeta;
            }

            location = table.getStorageDescriptor().getLocation();
            Cluster cluster = table.getCluster();
            // The meta file path is looked up only when the cluster type is set and is not NONE.
            // Otherwise clusterMetaPath stays null and nothing is subtracted.
            if (cluster != null && cluster.getClusterType() != null && cluster.getClusterType() != Cluster.ClusterType.NONE) {
                clusterMetaPath = metaClient.getClusterMetaFilePath(projectName, tableName, Collections.emptyMap());
            }
        } else {
            // The partition's data version is checked before its statistics are used, and this
            // check may throw a MetaException.
            metaClient.checkPartitionDataVersion(partition);

            long byteNumberFromMeta = getByteNumberFromMeta(partition.getParameters(), partition.getMetaData());
            if (byteNumberFromMeta >= 0) {
                return byteNumberFromMeta;
            }

            location = partition.getStorageDescriptor().getLocation();
            Cluster cluster = partition.getCluster();
            if (cluster != null && cluster.getClusterType() != null && cluster.getClusterType() != Cluster.ClusterType.NONE) {
                clusterMetaPath = metaClient.getClusterMetaFilePath(
                    projectName, tableName, PartitionUtils.getSpecMap(partition.getPartSpecStr()));
            }
        }
        try (MetaProfiling ignored = MetaProfiling.pangu(MetaMetrics.PANGU_GET_SIZE, LOG)){
            long size = panguClient.getSize(location);
            // the cluster meta file is not counted as data
            if (size > 0 && clusterMetaPath != null) {
                // The meta path is resolved relative to the location. For example, a 1000-byte
                // location holding a 40-byte meta file yields 960. Nothing is subtracted when the
                // location size is 0 or less.
                size -= panguClient.getSize(new Path(location, clusterMetaPath).toString());
            }
            return size;
        } catch (Throwable e) {
            LOG.warn("PanguClient fetch size on the location("+ location + ") failure: " + e.getMessage());
            return -1L;
        }
    }

    /**
     * Returns the stored byte count only when parameters has is_latest_stats equal to "true",
     * ignoring case, and the count is non-null and not negative. In every other case it returns
     * -1, so a stored count of 0 is still returned as 0.
     */
    private long getByteNumberFromMeta(Map<String, String> parameters, MetaData metaData) {
        if (parameters != null
            && "true".equalsIgnoreCase(parameters.get("is_latest_stats"))) {
            Long byteNumber = metaData.getByteNumber();
            if (byteNumber != null && byteNumber >= 0) {
                return byteNumber;
            }
        }
        return -1;
    }

}
