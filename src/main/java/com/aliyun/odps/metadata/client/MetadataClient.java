package com.aliyun.odps.metadata.client;

import com.aliyun.odps.metadata.common.DDLException;
import com.aliyun.odps.metadata.common.EnvContext;
import com.aliyun.odps.metadata.common.MetadataConfig;
import com.aliyun.odps.metadata.common.MetastoreServerException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.Table;

/**
 * A client for ODPS metadata service.
 * <p>
 * It creates the clients used to access the MetaStore and the Catalog.
 * </p>
 * For example,
 *
 * <pre>
 * MetadataClient metadata = MetadataClient.getClient(config_file);
 * HiveMetastoreClient hmsClient = metadata.getMetastore();
 * // access ms
 * </pre>
 *
 * <pre>
 * MetadataClient metadata = MetadataClient.getClient(config_file);
 * CatalogClient catalogClient = metadata.getCatalog();
 * // access catalog
 * </pre>
 */
public class MetadataClient {
    private static final Log LOG = LogFactory.getLog(MetadataClient.class);

    private MetadataConfig config;
    private static volatile MetadataClient client;
    private volatile HiveMetastoreClient metastore;
    private volatile CatalogClient catalog;

    /**
     * A null or empty file name loads the default config. Any other name is loaded from that file.
     */
    private MetadataClient(String configFile) {
        this.config = StringUtils.isEmpty(configFile) ? MetadataConfig.defaultConfig() : MetadataConfig.loadConfig(configFile);
        LOG.debug("configuration loaded from " + (configFile == null ? "default" : configFile));
    }

    private MetadataClient(MetadataConfig config) {
        this.config = config;
    }

    /**
     * Each call builds a new instance, so the metastore and catalog clients are not shared across
     * instances.
     */
    public static MetadataClient getClient(String configFile) {
        return new MetadataClient(configFile);
    }

    /**
     * A null config is rejected here rather than failing later inside a builder.
     */
    public static MetadataClient getClient(MetadataConfig config) {
        if (config == null) {
            throw new RuntimeException("config is null");
        }
        return new MetadataClient(config);
    }

    /**
     * Lazily creates one process-wide instance from the default config, using double-checked
     * locking on the volatile field.
     */
    public static MetadataClient getClient() {
        if (client == null) {
            synchronized (MetadataClient.class) {
                if (client == null) {
                    client = new MetadataClient(MetadataConfig.defaultConfig());
                }
            }
        }
        return client;
    }

    /**
     * Lazily builds one metastore client per instance. The lock is on the HiveMetastoreClient
     * class, so it is shared by all MetadataClient instances.
     */
    public HiveMetastoreClient getMetastore() {
        if (metastore == null) {
            synchronized (HiveMetastoreClient.class) {
                if (metastore == null) {
                    metastore = new HiveMetastoreClient.Builder(config).build();
                }
            }
        }
        return metastore;
    }

    /**
     * Lazily builds one catalog client per instance. The lock is on the class, so it is held
     * across every MetadataClient instance.
     */
    public CatalogClient getCatalog() {
        if (catalog == null) {
            synchronized (CatalogClient.class) {
                if (catalog == null) {
                    catalog = new CatalogClient.Builder(config).build();
                }
            }
        }
        return catalog;
    }

    /**
     * count* table stats and return the table with stats
     * @param projectName project name
     * @param tableName table name
     * @return table with stat
     * @throws DDLException
     * @throws MetastoreServerException
     */
    public Table getTableStats(String projectName, String tableName) throws DDLException, MetastoreServerException {
        return getTableStats(projectName, tableName, false, new HashMap<String, String>());
    }

    /**
     * count* table stats and return the table with stats
     * @param projectName project name
     * @param tableName table name
     * @param envContext environment context
     * @return table with stat
     * @throws DDLException
     * @throws MetastoreServerException
     */
    public Table getTableStats(String projectName, String tableName, Map<String, String> envContext) throws DDLException, MetastoreServerException {
        return getTableStats(projectName, tableName, false, envContext);
    }

    /**
     * count* table stats and return the table with stats
     *
     * @param projectName project name
     * @param tableName table name
     * @param forceUpdate whether the stats are recounted
     * @param envContext environment context
     * @return table with stat
     * @throws DDLException
     * @throws MetastoreServerException
     */
    public Table getTableStats(String projectName, String tableName, boolean forceUpdate, Map<String, String> envContext) throws DDLException, MetastoreServerException {
        // A fresh metastore client is used for every call and closed in finally, separate from the
        // cached one returned by getMetastore.
        HiveMetastoreClient ms = new HiveMetastoreClient.Builder(config).build();

        try{
            CatalogClient client = getCatalog();
            // The stats are counted through the catalog first. The counted values are then put
            // into the table parameters, replacing any keys of the same name.
            Map<String, String> params = client.countTableStats(new EnvContext(), projectName, tableName, forceUpdate,envContext);
            ms.connectByName(projectName, null);
            org.apache.hadoop.hive.metastore.api.Table tbl = ms.getTableWithStat(projectName, tableName);
            tbl.getParameters().putAll(params);
            return tbl;
        }finally {
            ms.close();
        }
    }

    /**
     * count* partition stats and return the partition with stats
     * @param projectName project name
     * @param tableName table name
     * @param partitionName partition name
     * @return partition with stat
     * @throws DDLException
     * @throws MetastoreServerException
     */
    public Partition getPartitionStats(String projectName, String tableName, String partitionName) throws DDLException, MetastoreServerException {
        return getPartitionStats(projectName, tableName, partitionName, false, new HashMap<String, String>());
    }

    /**
     * count* partition stats and return the partition with stats
     * @param projectName project name
     * @param tableName table name
     * @param partitionName partition name
     * @param envContext environment context
     * @return partition with stat
     * @throws DDLException
     * @throws MetastoreServerException
     */
    public Partition getPartitionStats(String projectName, String tableName, String partitionName, Map<String, String> envContext) throws DDLException, MetastoreServerException {
        return getPartitionStats(projectName, tableName, partitionName, false, envContext);
    }

    /**
     * count* partition stats and return the partition with stats
     * @param projectName project name
     * @param tableName table name
     * @param partitionName partition name
     * @param forceUpdate whether the stats are recounted
     * @param envContext environment context
     * @return partition with stat
     * @throws DDLException
     * @throws MetastoreServerException
     */
    public Partition getPartitionStats(String projectName, String tableName, String partitionName, boolean forceUpdate, Map<String, String> envContext) throws DDLException, MetastoreServerException {
        // This uses its own short-lived metastore client, which is always closed in finally, even
        // when counting or the lookup throws.
        HiveMetastoreClient ms = new HiveMetastoreClient.Builder(config).build();
        try {
            CatalogClient client = getCatalog();
            Map<String, String> params = client.countPartitionStats(
                    new EnvContext(), projectName, tableName, partitionName, forceUpdate, envContext);
            ms.connectByName(projectName, null);
            Partition partition = ms.getPartitionWithStat(projectName, tableName, partitionName);
            // The counted stats replace any partition parameters that have the same keys.
            partition.getParameters().putAll(params);
            return partition;
        } finally {
            ms.close();
        }
    }
}
