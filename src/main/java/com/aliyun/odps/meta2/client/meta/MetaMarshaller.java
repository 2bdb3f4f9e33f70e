/*
 * Converts metastore API objects and cluster-description messages into the compiler's metadata
 * models. Inputs include tables, partitions, storage descriptors, columns, column statistics,
 * functions, resources, servers, network links, shards and caches; each model comes from an
 * injected Guice provider and is cast to its concrete model class before being filled.
 * marshallTable is the main path: it picks the table category, merges parameters with the cluster
 * version and default storage properties, then builds the schema, the storage descriptor (with a
 * nested column-id tree for schema evolution), the cluster, user statistics and size metadata.
 * marshallPartition repeats much of this per partition and needs the partition model to already
 * hold its table, whose schema and external flag it reads. Column statistics are decoded from
 * serialized stat bytes, and stat routers travel as Base64 text prefixed by one type byte.
 */
package com.aliyun.odps.meta2.client.meta;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.ColumnStats;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Cluster.Bucket;
import com.aliyun.odps.compiler.meta.Cluster.Key;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.MaterializedViewInfo;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Order.OrderType;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;
import com.aliyun.odps.compiler.meta.PassThroughAttr;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.ReverseAccessAttr;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.model.CacheModel;
import com.aliyun.odps.meta2.model.CidsModel;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.ClusterModel.BucketModel;
import com.aliyun.odps.meta2.model.ColumnMetaDataModel;
import com.aliyun.odps.meta2.model.ColumnModel;
import com.aliyun.odps.meta2.model.CorrelativeColumnMetaDataModel;
import com.aliyun.odps.meta2.model.FunctionModel;
import com.aliyun.odps.meta2.model.HboPlanModel;
import com.aliyun.odps.meta2.model.KeyModel;
import com.aliyun.odps.meta2.model.MaterializedViewInfoModel;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.NetworkLinkModel;
import com.aliyun.odps.meta2.model.ObjectIdModel;
import com.aliyun.odps.meta2.model.OrderModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.model.PartitionSnapshotVersionModel;
import com.aliyun.odps.meta2.model.PassThroughAttrModel;
import com.aliyun.odps.meta2.model.ResourceModel;
import com.aliyun.odps.meta2.model.ReverseAccessAttrModel;
import com.aliyun.odps.meta2.model.SerDeInfoModel;
import com.aliyun.odps.meta2.model.ServerModel;
import com.aliyun.odps.meta2.model.ShardModel;
import com.aliyun.odps.meta2.model.StatisticCounterModel;
import com.aliyun.odps.meta2.model.StatisticCounterValueModel;
import com.aliyun.odps.meta2.model.StorageDescriptorModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.meta2.model.TableSchemaModel;
import com.aliyun.odps.meta2.model.TableSnapshotVersionModel;
import com.aliyun.odps.meta2.model.TenantModel;
import com.aliyun.odps.meta2.model.TypeModel;
import com.aliyun.odps.meta2.predicate.PartitionParameterPredicate;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.aliyun.odps.meta2.util.ExpressionUtil;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.aliyun.odps.metadata.client.HiveMetastoreClient;
import com.aliyun.odps.metadata.common.MetadataClientUtils;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.ClusterStoragePropertiesCfg;
import org.apache.hadoop.hive.metastore.api.ClusterVersion;
import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;
import org.apache.hadoop.hive.metastore.api.DataVersion;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.apache.hadoop.hive.metastore.api.StorageProperties;
import org.apache.hadoop.hive.metastore.api.StructTypeFieldInfo;
import org.apache.hadoop.hive.metastore.api.TypeInfo;
import org.apache.hadoop.hive.metastore.api.TypeInfoNode;

/**
 * class to marshall API stubs to model
 */
public class MetaMarshaller {
  private static final Log LOG = LogFactory.getLog(MetaMarshaller.class);

  /**
   * Each provider yields a fresh instance that the marshall methods cast to its concrete model
   * class (for example TableModel) before filling it, so the bindings must return those model
   * subclasses or the casts throw ClassCastException.
   */
  private Provider<Table> tableProvider;
  private Provider<TableSchema> tableSchemaProvider;
  private Provider<Column> columnProvider;
  private Provider<ColumnMetaData> columnMetaDataProvider;
  private Provider<CorrelativeColumnMetaData> correlativeColumnMetaDataProvider;
  private Provider<StatisticCounter> statisticCounterProvider;
  private Provider<MetaData> metaDataProvider;
  private Provider<StorageDescriptor> storageDescriptorProvider;
  private Provider<Order> orderProvider;
  private Provider<SerDeInfo> serDeInfoProvider;
  private Provider<Partition> partitionProvider;
  private Provider<Resource> resourceProvider;
  private Provider<Function> functionProvider;
  private Provider<Shard> shardProvider;
  private Provider<Cluster> clusterProvider;
  private Provider<Bucket> bucketProvider;
  private Provider<HboPlan> hboPlanProvider;
  private Provider<Key> keyProvider;
  private Provider<Cache> cacheProvider;
  private Provider<MetaServiceStatRouter> metaServiceStatRouterProvider;
  private Provider<MaterializedViewInfo> materializedViewInfoProvider;
  private Provider<ObjectId> objectIdProvider;
  private Provider<TableSnapshotVersion> tableSnapshotVersionProvider;
  private Provider<PartitionSnapshotVersion> partitionSnapshotVersionProvider;
  private Provider<Server> serverProvider;
  private Provider<Tenant> tenantProvider;
  private Provider<NetworkLink> networkLinkProvider;
  private Provider<PassThroughAttr> passThroughAttrProvider;
  private Provider<ReverseAccessAttr> reverseAccessAttrProvider;

  /**
   * Decides which partition parameter keys are copied onto a partition model in marshallPartition;
   * keys it rejects are dropped from the model's parameter map but still feed metadata and counter
   * values.
   */
  private PartitionParameterPredicate partitionParameterPredicate;

  /**
   * Upper bound on entries kept in a column's top-K map after sorting by count; with 35 decoded
   * entries only the first 20 survive.
   */
  private static final int TOPK_NUMBER = 20;
  /**
   * Storage-descriptor parameter that overrides the hasher version stored on hash or range
   * clusters; when absent, TypeHasher's default version is used.
   */
  private static final String BUCKET_HASHER_PROPERTY = "odps.cluster.hasher";

  /**
   * Guice injects one provider per model type plus the partition parameter predicate; the
   * constructor only stores them, so no model is built until a marshall method runs.
   */
  @Inject
  public MetaMarshaller(Provider<Table> tableProvider,
                        Provider<TableSchema> tableSchemaProvider,
                        Provider<Column> columnProvider,
                        Provider<ColumnMetaData> columnMetaDataProvider,
                        Provider<CorrelativeColumnMetaData> correlativeColumnMetaDataProvider,
                        Provider<StatisticCounter> statisticCounterProvider,
                        Provider<MetaData> metaDataProvider,
                        Provider<StorageDescriptor> storageDescriptorProvider,
                        Provider<Order> orderProvider,
                        Provider<SerDeInfo> serDeInfoProvider,
                        Provider<Partition> partitionProvider,
                        Provider<Resource> resourceProvider,
                        Provider<Function> functionProvider,
                        Provider<Shard> shardProvider,
                        Provider<Cluster> clusterProvider,
                        Provider<Cluster.Bucket> bucketProvider,
                        Provider<HboPlan> hboPlanProvider,
                        Provider<Cluster.Key> keyProvider,
                        Provider<Cache> cacheProvider,
                        Provider<MetaServiceStatRouter> metaServiceStatRouterProvider,
                        PartitionParameterPredicate partitionParameterPredicate,
                        Provider<MaterializedViewInfo> materializedViewInfoProvider,
                        Provider<ObjectId> objectIdProvider,
                        Provider<TableSnapshotVersion> tableSnapshotVersionProvider,
                        Provider<PartitionSnapshotVersion> partitionSnapshotVersionProvider,
                        Provider<Server> serverProvider,
                        Provider<Tenant> tenantProvider,
                        Provider<NetworkLink> networkLinkProvider,
                        Provider<PassThroughAttr> passThroughAttrProvider,
                        Provider<ReverseAccessAttr> reverseAccessAttrProvider) {
    this.tableProvider = tableProvider;
    this.tableSchemaProvider = tableSchemaProvider;
    this.columnProvider = columnProvider;
    this.columnMetaDataProvider = columnMetaDataProvider;
    this.correlativeColumnMetaDataProvider = correlativeColumnMetaDataProvider;
    this.statisticCounterProvider = statisticCounterProvider;
    this.metaDataProvider = metaDataProvider;
    this.storageDescriptorProvider = storageDescriptorProvider;
    this.orderProvider = orderProvider;
    this.serDeInfoProvider = serDeInfoProvider;
    this.partitionProvider = partitionProvider;
    this.resourceProvider = resourceProvider;
    this.functionProvider = functionProvider;
    this.shardProvider = shardProvider;
    this.clusterProvider = clusterProvider;
    this.bucketProvider = bucketProvider;
    this.hboPlanProvider = hboPlanProvider;
    this.keyProvider = keyProvider;
    this.cacheProvider = cacheProvider;
    this.metaServiceStatRouterProvider = metaServiceStatRouterProvider;
    this.partitionParameterPredicate = partitionParameterPredicate;
    this.materializedViewInfoProvider = materializedViewInfoProvider;
    this.objectIdProvider = objectIdProvider;
    this.tableSnapshotVersionProvider = tableSnapshotVersionProvider;
    this.partitionSnapshotVersionProvider = partitionSnapshotVersionProvider;
    this.serverProvider = serverProvider;
    this.tenantProvider = tenantProvider;
    this.reverseAccessAttrProvider = reverseAccessAttrProvider;
    this.passThroughAttrProvider = passThroughAttrProvider;
    this.networkLinkProvider = networkLinkProvider;
  }

  /**
   * Builds a fully loaded table model from a metastore table and returns null for a null table.
   * The client may be null, which skips the transaction-id lookup, but a table whose parameters
   * name an external server needs both a project and a working client. Order matters: parameters
   * are final before the server lookup, the schema columns exist before the storage descriptor
   * adopts them, and the storage descriptor exists before the cluster is derived from it.
   */
  public Table marshallTable(org.apache.hadoop.hive.metastore.api.Table t,
                             HiveMetastoreClient client,
                             Project project) {
    if (t == null) {
      return null;
    }
    TableModel table = (TableModel) tableProvider.get();
    table.setParent(project);
    table.setProject(t.getDbName());
    table.setName(t.getTableName());
    table.setTableId(t.getTableId());
    table.setOwner(t.getOwner());
    // getObjectData() is dereferenced directly, so the metastore table must carry object data;
    // only the inner object id may be null, which yields a null ObjectIdModel.
    table.setObjectId(marshallObjectId(t.getObjectData().getObjectId()));

    // Reads txId from metastore only when loading a table without partition.
    if (t.getPartitionKeys().size() == 0 && client != null && t.getClusterVersion() != null) {
      // The data version is looked up by the table's cluster version; a null result leaves the
      // transaction id unset rather than failing.
      DataVersion dataVersion = client.getObjectDataVersion(t.getClusterVersion());
      if (dataVersion != null) {
        table.setTxId(dataVersion.txId);
      }
    }

    // Category is chosen by the first matching test in this order: EXSTORE internal type,
    // non-empty view text (materialized when mvInfo is present, otherwise virtual), non-empty
    // shard ids, a hub lifecycle other than the default, then external table type; otherwise it
    // stays OFFLINE. For example, an external table that also has view text is classed as a view.
    Table.Category category = Table.Category.OFFLINE;
    if (MetaUtil.EXSTORE_TABLE_PHYSICAL.equals(t.getParameters().get(MetaUtil.TABLE_INTERNAL_TYPE))) {
      category = Table.Category.EXSTORE;
    } else if (t.getViewOriginalText() != null && !t.getViewOriginalText().isEmpty()) {
      // virtual view or materilized view
      org.apache.hadoop.hive.metastore.api.MaterializedViewInfo mvInfo = t.getMvInfo();
      if(mvInfo != null) {
        category = Table.Category.MATERIALIZED_VIEW;
        table.setMaterializedViewInfo(marshallMaterializedViewInfo(mvInfo));
      } else {
        category = Table.Category.VIRTUAL_VIEW;
      }
      table.setViewText(t.getViewOriginalText());
      table.setViewExpandedText(t.getViewExpandedText());
    } else if (t.shard != null && t.shard.ids != null && t.shard.ids.size() > 0) {
      category = Table.Category.SHARD;
    } else if (!"-1".equals(t.parameters.getOrDefault(MetaUtil.HUB_LIFECYCLE, "-1"))) {
      category = Table.Category.HUB;
    } else if (MetaUtil.EXTERNAL_TABLE.equals(t.tableType)) {
      category = Table.Category.EXTERNAL;
    }
    table.setCategory(category);

    // Parameters are copied into an insertion-ordered map, keeping metastore order, so the puts
    // that follow (cluster version, storage defaults, token) extend or override the copy without
    // touching the metastore object.
    Map<String, String> paras = Maps.newLinkedHashMap();
    for (Entry<String, String> para : t.getParameters().entrySet()) {
      paras.put(para.getKey(), para.getValue());
    }
    // The cluster version is stored as its JSON text under CLUSTER_VERSION, replacing any
    // parameter already present under that key.
    if (t.getClusterVersion() != null) {
      paras.put(MetaUtil.CLUSTER_VERSION, marshallClusterVersion(t.getClusterVersion()));
    }
    // Default storage properties are merged after the table's own parameters, so a key such as
    // storagestrategy from the config replaces a same-named table parameter.
    if (t.isSetStoragePropsCfg()) {
      Map<String, String> tdParas = getDefaultStorageProsCfg(t.getStoragePropsCfg());
      for (Entry<String, String> para : tdParas.entrySet()) {
        paras.put(para.getKey(), para.getValue());
      }
    }

    // Kerberos tables also carry the project's external delegation token.
    if (project != null && paras.containsKey("kerberos.principal") && paras.containsKey("kerberos.realm")) {
      // The token is the project's external delegation token serialized as JSON; both the
      // principal and the realm keys must be present, so a table with only one of them gets no
      // token.
      String tokens = JsonUtils.toJson(project.getExternalDelegationToken());
      paras.put("kerberos.token", tokens);
    }

    table.setParameters(paras);

    // Both stay null unless the external server lookup below runs; the storage descriptor's
    // location is only rewritten when both are set.
    org.apache.hadoop.hive.metastore.api.Server server = null;
    Database database = null;

    // The lookup uses the project's tenant id and project name with the table's database name as
    // the schema name. Any failure in the lookups, including a null client, is wrapped in
    // MetaException, and a missing server, a missing schema or a schema without an external
    // catalog all raise the same error naming the server.
    if (project != null && paras.containsKey("odps.server.name")) {
      // For holo table, need to fetch the server and foreign table info and construct a jdbc table.
        String serverName = paras.get("odps.server.name");
        String tenantId = project.getTenantId();
        try {
          server = client.getServer(tenantId, serverName);
          database = client.getSchemaByName(project.getName(), t.getDbName());
        } catch (Exception e) {
          throw new MetaException(e);
        }

        if (server == null || database == null || !database.isSetExternalCatalog()) {
          throw new MetaException("Cannot find external server with server name: " + serverName);
        }

        if (database == null) {
          throw new MetaException("Cannot find external schema with server name: " + serverName);
        }
    }

    // The schema's data columns and the storage descriptor share this same column list, so both
    // see identical Column objects; the schema version is kept as JSON text.
    TableSchemaModel tableSchema = (TableSchemaModel) tableSchemaProvider.get();
    List<Column> cols = marshallColumns(t.getSd().getCols());
    tableSchema.setColumns(cols);
    tableSchema.setVersion(MetadataClientUtils.SchemaVersionToJson(t.getSchemaVersion()));

    // Partition columns are set only when there is at least one key, so a non-partitioned table
    // leaves the schema's partition columns at the model default.
    if (t.getPartitionKeys() != null && t.getPartitionKeys().size() > 0) {
      List<Column> ptCols = Lists.newArrayList();
      for (FieldSchema fs : t.getPartitionKeys()) {
        ptCols.add(marshallColumn(fs));
      }
      tableSchema.setPartitionColumns(ptCols);
    }
    table.setSchema(tableSchema);

    StorageDescriptorModel sd = marshallStorageDescriptor(t.sd);
    // The storage descriptor adopts the schema's column list. A non-null Cids tree exists only
    // when some column carries type info and marks an evolved schema, so the columns as they stood
    // before evolution are also recorded as legacy columns.
    sd.setColumns(cols);
    if (sd.getCids() != null) {
      // schema evolution
      sd.setLegacyColumns(marshallColumns(MetadataClientUtils.getColumnsBeforeEvolution(t)));
    }

    // Only when the external server lookup succeeded is the location replaced by a JDBC location
    // built from the server properties and the external schema.
    if (server != null && database != null) {
      marshallStorageDescriptorWithServer(t.getTableName(), sd, server, database);
    }
    table.setStorageDescriptor(sd);

    // The write location defaults to empty and is replaced by the cluster path entry whose key
    // matches the default external cluster name ignoring case; if several keys match, the last one
    // iterated wins.
    table.setExternalTableLocation4Write("");
    if (t.getClusterPath() != null && t.getClusterPath().getLocation() != null) {
      for (Entry<String, String> kv : t.getClusterPath().getLocation().entrySet()) {
        if ("ODPS_DEFAULT_EXTERNAL_CLUSTER".equalsIgnoreCase(kv.getKey())) {
          table.setExternalTableLocation4Write(kv.getValue());
        }
      }
    }

    // Creation time is passed to Date as is, while last_modified_time is a seconds value
    // multiplied by 1000; for example "120" becomes 120000 milliseconds.
    table.setCreationTime(new Date(t.getCreateTime()));
    if (!StringUtils.isEmpty(t.parameters.get("last_modified_time"))) {
      table.setLastModifiedTime(new Date(Long.parseLong(t.parameters.get("last_modified_time")) * 1000));
    }

    // The fresh cluster model is linked to the table before marshallCluster fills it; external
    // tables get the shared NONE_CLUSTER and this model is discarded.
    ClusterModel clusterModel = (ClusterModel) clusterProvider.get();
    clusterModel.setTable(table);

    if (table.isExternal()) {
      table.setCluster(ClusterModel.NONE_CLUSTER);
    } else {
      table.setCluster(marshallCluster(tableSchema, clusterModel, sd));
    }

    // User statistic definitions come from JSON under DQC_DE_STAT_DEF; counter values and metadata
    // below read the raw table parameters, not the merged map, so entries added above do not
    // affect them.
    table.setUserStats(marshallUserStats(t.parameters.get(MetaUtil.DQC_DE_STAT_DEF)));

    table.setStatisticCounterValues(marshallUserCounterValue(t.parameters));

    // Record, file, byte and partition counts come from the raw parameters, and the metadata keeps
    // a back-reference to its table.
    MetaDataModel metaDataModel = marshallMetaData(t.parameters, t.getClusterVersion());
    metaDataModel.setTable(table);
    table.setMetaData(metaDataModel);

    // The shard model is attached whenever the shard field is set, including tables whose shard
    // ids are empty and therefore not classed as SHARD.
    if (t.isSetShard()) {
      table.setShard(marshallShard(t.getShard()));
    }
    table.setLoaded(Boolean.TRUE);
    return table;
  }

  /**
   * Copies partition id, name and transaction id into a fresh model; null input gives null, so
   * mapping over version lists passes missing entries through.
   */
  private PartitionSnapshotVersionModel marshallPartitionSnapshotVersion(
      org.apache.hadoop.hive.metastore.api.PartitionSnapshotVersion version) {
    if (version == null) {
      return null;
    }
    PartitionSnapshotVersionModel model = (PartitionSnapshotVersionModel) partitionSnapshotVersionProvider
        .get();
    model.setPartitionId(version.getPartitionId());
    model.setPartitionName(version.getPartitionName());
    model.setTxId(version.getTxId());
    return model;
  }

  /**
   * Builds the snapshot of one table used by a materialized view: its object id, lsn, transaction
   * id and, when present, the partitions it used, each converted by
   * marshallPartitionSnapshotVersion.
   */
  private TableSnapshotVersionModel marshallTableSnapshotVersion(
      org.apache.hadoop.hive.metastore.api.TableSnapshotVersion version) {
    if (version == null) {
      return null;
    }
    TableSnapshotVersionModel table = (TableSnapshotVersionModel) tableSnapshotVersionProvider.get();
    table.setId(marshallObjectId(version.getId()));
    table.setLsn(version.getLsn());
    table.setTxId(version.getTxId());
    if (version.getPartitionSnapshotVersions() != null) {
      table.setUsedPartitions(version.getPartitionSnapshotVersions()
                                     .stream()
                                     .map(this::marshallPartitionSnapshotVersion)
                                     .collect(Collectors.toList()));
    }
    return table;
  }

  /**
   * Field-by-field copy of a metastore object id; the object type is stored as its integer value,
   * or null when unset.
   */
  private ObjectIdModel marshallObjectId(org.apache.hadoop.hive.metastore.api.ObjectId objectId) {
    if (objectId == null) {
      return null;
    }
    ObjectIdModel id = (ObjectIdModel) objectIdProvider.get();
    id.setCatalogId(objectId.getCatalogId());
    id.setCatalogName(objectId.getCatalogName());
    id.setDbId(objectId.getDbId());
    id.setDbName(objectId.getDbName());
    id.setObjectType(objectId.getObjectType() == null ? null : objectId.getObjectType().getValue());
    id.setPartitioned(objectId.isPartitioned());
    id.setPartitionId(objectId.getPartitionId());
    id.setPartitionName(objectId.getPartitionName());
    id.setProjectName(objectId.getProjectName());
    id.setTableId(objectId.getTableId());
    id.setTableName(objectId.getTableName());
    id.setTenantId(objectId.getTenantId());
    return id;

  }

  /**
   * Turns server properties and the external schema into a JDBC location for the storage
   * descriptor. Only the one foreign data wrapper compared below is supported; any other raises
   * MetaException. Host and external catalog are required; port, current schema and credentials
   * are appended only when present, and credentials only as a user and password pair.
   */
  private void marshallStorageDescriptorWithServer(String tableName, StorageDescriptorModel sd, org.apache.hadoop.hive.metastore.api.Server server, Database database) {
    if ("hologres".equalsIgnoreCase(server.getForeignDataWrapper())) {
        // Construct jdbc location
        Map<String, String> serverProps = server.getProperties();

        String host = serverProps.getOrDefault("host", null);
        String port = serverProps.getOrDefault("port", null);
        String user = serverProps.getOrDefault("user", null);
        String password = serverProps.getOrDefault("password", null);

        String holoDbname = database.getExternalCatalog();
        String holoSchema = database.getExternalSchema();

        // Example: host h, port 80, catalog db, schema s, no credentials and table t give the JDBC
        // prefix followed by h:80/db?useSSL=false&currentSchema=s&table=t. Catalog, schema, user
        // and password are URL-encoded; the table name is appended as is.
        StringBuilder jdbcLocation = new StringBuilder();
        jdbcLocation.append("jdbc:postgresql://");
        checkServerNotNull(host, "host");
        jdbcLocation.append(host);
        if (port != null) {
          jdbcLocation.append(":").append(port);
        }
        checkServerNotNull(holoDbname, "dbname");
        jdbcLocation.append("/").append(URLEncoder.encode(holoDbname, StandardCharsets.UTF_8))
                    .append("?useSSL=false");

        if (holoSchema != null) {
          jdbcLocation.append("&currentSchema=").append(URLEncoder.encode(holoSchema, StandardCharsets.UTF_8));
        }

        if (user != null && password != null) {
          jdbcLocation.append("&user=")
                      .append(URLEncoder.encode(user, StandardCharsets.UTF_8))
                      .append("&password=")
                      .append(URLEncoder.encode(password, StandardCharsets.UTF_8));
        }
        jdbcLocation.append("&table=").append(tableName);
        sd.setLocation(jdbcLocation.toString());
        return;
    }
    throw new MetaException("Unknown foreign data wrapper: " + server.getForeignDataWrapper());
  }

  /**
   * Raises MetaException naming the missing property when the value is null; empty strings pass.
   */
  private void checkServerNotNull(String value, String msg) {
    if (value == null) {
      throw new MetaException("Null value for " + msg);
    }
  }

  /**
   * Converts each used table's snapshot version; rewriteEnabled arrives as a string, so anything
   * other than a case-insensitive "true", including null, becomes false.
   */
  private MaterializedViewInfoModel marshallMaterializedViewInfo(org.apache.hadoop.hive.metastore.api.MaterializedViewInfo info) {
    if (info == null) {
      return null;
    }
    MaterializedViewInfoModel mvInfo = (MaterializedViewInfoModel) materializedViewInfoProvider.get();

    if(info.getTablesUsed() != null) {
      mvInfo.setTablesUsed(info.getTablesUsed()
          .stream()
          .map(this::marshallTableSnapshotVersion)
          .collect(Collectors.toList()));
    }
    mvInfo.setRewriteEnabled(Boolean.parseBoolean(info.getRewriteEnabled()));

    return mvInfo;
  }

  /**
   * Builds the root of the column-id tree: a node with cid 0 and no type whose children are the
   * per-column trees. Columns without type info are skipped, and if none has type info the result
   * is null, which the storage descriptor treats as no schema evolution. For three columns where
   * only the second has type info, the root gets one child.
   */
  private Cids marshallCids(List<FieldSchema> cols) {
    if (cols == null) {
      return null;
    }

    CidsModel cids = null;
    for (FieldSchema col : cols) {
      Cids sub = marshallCids(col);
      if (sub != null) {
        if (cids == null) {
          cids = new CidsModel(0L, null);
        }
        cids.addSubCid(sub);
      }
    }

    return cids;
  }

  /**
   * The first type-info node describes the column itself; later nodes describe nested element,
   * key, value or field types and are indexed by cid so the recursive walk can find them by
   * reference.
   */
  private Cids marshallCids(FieldSchema col) {
    if (col.typeInfo == null) {
      return null;
    }

    TypeInfo typeInfo = col.typeInfo;
    TypeModel typeModel = new TypeModel(col.getType());
    TypeInfoNode typeInfoNode = typeInfo.nodes.get(0);
    Map<String, TypeInfoNode> nestedTypes = null;
    if (typeInfo.nodes.size() > 1) {
      nestedTypes = new LinkedHashMap<>(typeInfo.nodes.size());
      for (TypeInfoNode infoNode : typeInfo.nodes.subList(1, typeInfo.nodes.size())) {
        nestedTypes.put(infoNode.cid, infoNode);
      }
    }

    return marshallCids(typeModel, typeInfoNode, nestedTypes);
  }

  /**
   * Nested types arrive as compiler Types, so they are turned back into a TypeModel through their
   * string form before recursing.
   */
  private Cids marshallCids(Type type, TypeInfoNode typeInfoNode,
                            Map<String, TypeInfoNode> nestedTypes) {
    return marshallCids(new TypeModel(type.toString()), typeInfoNode, nestedTypes);
  }

  /**
   * Recursively mirrors the type tree: the node's cid, parsed as a decimal long, becomes this
   * node's id, primitive categories end the walk, and containers add one child per nested type in
   * type-argument order. Example: array<map<string,int>> yields an array node whose child is the
   * map node, which has key and value children. Any other category raises
   * UnsupportedOperationException.
   */
  private Cids marshallCids(TypeModel typeModel, TypeInfoNode typeInfoNode,
                            Map<String, TypeInfoNode> nestedTypes) {
    CidsModel cidsModel = new CidsModel(Long.parseLong(typeInfoNode.cid), typeModel);

    Type type = typeModel.getType();

    switch (typeInfoNode.getCategory()) {
      case VOID:
      case TINYINT:
      case SMALLINT:
      case INT:
      case BIGINT:
      case FLOAT:
      case DOUBLE:
      case DECIMAL:
      case STRING:
      case CHAR:
      case VARCHAR:
      case DATE:
      case DATETIME:
      case TIMESTAMP:
      case BOOLEAN:
      case BINARY:
      case INTERVAL_YEAR_MONTH:
      case INTERVAL_DAY_TIME:
        return cidsModel;
      case ARRAY:
        // The element cid from the type info selects the nested node, while the element type
        // itself comes from the parsed type model.
        Type nestType = type.getTypeArguments().get(0);
        TypeInfoNode nestedTypeInfoNode = nestedTypes.get(typeInfoNode.arrayTypeInfo.elementTypeCid);
        cidsModel.addSubCid(marshallCids(nestType, nestedTypeInfoNode, nestedTypes));
        return cidsModel;
      case MAP:
        Type keyType = type.getTypeArguments().get(0);
        Type valueType = type.getTypeArguments().get(1);

        TypeInfoNode keyTypeInfoNode = nestedTypes.get(typeInfoNode.getMapTypeInfo().getKeyTypeCid());
        TypeInfoNode valueTypeInfoNode = nestedTypes.get(typeInfoNode.getMapTypeInfo().getValueTypeCid());
        cidsModel.addSubCid(marshallCids(keyType, keyTypeInfoNode, nestedTypes));
        cidsModel.addSubCid(marshallCids(valueType, valueTypeInfoNode, nestedTypes));
        return cidsModel;
      case STRUCT:
        // Struct fields are paired by position: the i-th field type of the parsed struct goes with
        // the i-th field entry of the type info, so both must list fields in the same order.
        for (int i = 0; i < ((StructType) type).getFieldTypes().size(); i++) {
          Type fieldType = ((StructType) type).getFieldType(i);
          List<StructTypeFieldInfo> fields = typeInfoNode.getStructTypeInfo().getFields();
          TypeInfoNode fieldTypeInfoNode = nestedTypes.get(fields.get(i).typeCid);
          cidsModel.addSubCid(marshallCids(fieldType, fieldTypeInfoNode, nestedTypes));
        }
        return cidsModel;
      default:
        throw new UnsupportedOperationException("Invalid type:" + typeInfoNode.toString());
    }

  }

  /**
   * Decodes each statistics object into per-column metadata, skipping objects with no stat bytes;
   * a null input list yields null rather than an empty list.
   */
  public List<ColumnMetaData> marshallColumnMetaDatas(TableSchema schema,
                                                      List<ColumnStatisticsObj> cmdStats) {
    List<ColumnMetaData> columnMetaDatas = null;
    if (cmdStats != null) {
      columnMetaDatas = Lists.newArrayList();
      for (ColumnStatisticsObj obj : cmdStats) {
        ColumnMetaData cmd = unMarshallColumnMetaData(schema, obj);
        if (cmd != null) {
          columnMetaDatas.add(cmd);
        }
      }
    }
    return columnMetaDatas;
  }

  /**
   * Same shape as marshallColumnMetaDatas, but produces multi-column statistics carrying only
   * column names and the distinct count.
   */
  public List<CorrelativeColumnMetaData> marshallCorrelativeColumnMetaDatas(TableSchema schema,
                                                                            List<ColumnStatisticsObj> cmdStats) {
    List<CorrelativeColumnMetaData> correlativeColumnMetaDatas = null;
    if (cmdStats != null) {
      correlativeColumnMetaDatas = Lists.newArrayList();
      for (ColumnStatisticsObj obj : cmdStats) {
        CorrelativeColumnMetaData ccmd = unMarshallCorrelativeColumnMetaData(schema, obj);
        if (ccmd != null) {
          correlativeColumnMetaDatas.add(ccmd);
        }
      }
    }
    return correlativeColumnMetaDatas;
  }

  /**
   * Builds a cluster model from a cluster description. A null description or a type other than
   * RANGE or HASH yields the shared NONE_CLUSTER. Cluster infos become buckets, except the entry
   * with index -1, whose files are recorded as unsorted files; cluster and sort keys copy column
   * index and direction, and the model is then marked loaded.
   */
  public Cluster marshallCluster(Clusterdescription.ClusterDesc desc) {
    if (desc == null || (desc.getClusterType() != Clusterdescription.ClusterType.RANGE
                         && desc.getClusterType() != Clusterdescription.ClusterType.HASH)) {
      return ClusterModel.NONE_CLUSTER;
    }
    ClusterModel cluster = (ClusterModel) clusterProvider.get();
    cluster.setClusterType(desc.getClusterType() == Clusterdescription.ClusterType.RANGE
                           ? Cluster.ClusterType.RANGE
                           : Cluster.ClusterType.HASH);
    cluster.setNumberOfBuckets(desc.getNumberOfCluster());

    List<Bucket> buckets = Lists.newArrayList();
    for (Clusterdescription.ClusterInfo clusterInfo : desc.getClusterInfosList()) {

      // index -1 holds the unsorted files
      if (clusterInfo.getIndex() == -1) {
        List<String> unsortedFiles = new ArrayList<>();
        clusterInfo.getFileMeta().getMetaList().forEach(f -> unsortedFiles.add(f.getPath()));
        cluster.setUnsortedFiles(unsortedFiles);
        LOG.info("Loaded unsorted files: " + unsortedFiles);
        continue;
      }

      BucketModel bucket = (BucketModel) bucketProvider.get();
      bucket.setIndexId(clusterInfo.getIndex());

      // Boundary values are converted constant by constant; an explicit null value becomes a null
      // list element so key positions stay aligned with the key columns. Buckets without a
      // boundary keep the model's default keys.
      if (clusterInfo.hasBoundary()) {
        Clusterdescription.ClusterBoundary boundary = clusterInfo.getBoundary();
        List<Object> lowerKey = Lists.newArrayList();
        List<Object> upperKey = Lists.newArrayList();
        for (Clusterdescription.ColumnValue value : boundary.getLowerKeyList()) {
          if (value.hasNullValue()) {
            lowerKey.add(null);
            continue;
          }
          lowerKey.add(ExpressionUtil.convertConstant(value.getConstantValue()));
        }
        for (Clusterdescription.ColumnValue value : boundary.getUpperKeyList()) {
          if (value.hasNullValue()) {
            upperKey.add(null);
            continue;
          }
          upperKey.add(ExpressionUtil.convertConstant(value.getConstantValue()));
        }
        bucket.setLowerKey(lowerKey);
        bucket.setUpperKey(upperKey);
        bucket.setIncludeLower(boundary.getIncludeLowerKey());
        bucket.setIncludeUpper(boundary.getIncludeUpperKey());
      }

      if (clusterInfo.getFilePathsList() != null) {
        // File paths are copied into a new list, so later changes to the bucket's list do not
        // touch the description; file meta is passed through as returned.
        bucket.setFilePaths(Lists.newArrayList(clusterInfo.getFilePathsList()));
      }
      if (clusterInfo.getFileMeta() != null) {
        bucket.setFileMeta(clusterInfo.getFileMeta().getMetaList());
      }
      buckets.add(bucket);
    }
    cluster.setBuckets(buckets);

    // Keys are built only when the description lists any; otherwise the model keeps its default
    // key lists.
    if (desc.getClusterKeysCount() > 0) {
      List<Key> clusterKeys = Lists.newArrayList();
      for (int i = 0; i < desc.getClusterKeysCount(); i++) {
        KeyModel key = (KeyModel) keyProvider.get();
        key.setColumnIndex(desc.getClusterKeys(i).getColumnIndex());
        key.setAsc(desc.getClusterKeys(i).getAsc());
        clusterKeys.add(key);
      }
      cluster.setClusterKeys(clusterKeys);
    }

    if (desc.getSortKeysCount() > 0) {
      List<Key> sortKeys = Lists.newArrayList();
      for (int i = 0; i < desc.getSortKeysCount(); i++) {
        KeyModel key = (KeyModel) keyProvider.get();
        key.setColumnIndex(desc.getSortKeys(i).getColumnIndex());
        key.setAsc(desc.getSortKeys(i).getAsc());
        sortKeys.add(key);
      }
      cluster.setSortKeys(sortKeys);
    }

    cluster.setHasLoaded(true);

    LOG.info("Success get cluster meta file.");
    return cluster;
  }

  /**
   * Wraps a plan string and its key; a null plan yields null, while a null key is stored as is.
   */
  public HboPlan marshallHboPlan(String hboPlanKey, String hboPlanStr) {
    if (hboPlanStr == null) {
      return null;
    }
    HboPlanModel hboPlan = (HboPlanModel) hboPlanProvider.get();
    hboPlan.setKey(hboPlanKey);
    hboPlan.setPlan(hboPlanStr);
    return hboPlan;
  }

  /**
   * Copies server properties into a new ordered map and also lifts the server_fdw_name property
   * into the fdw name; the properties map must be non-null.
   */
  public Server marshallServer(org.apache.hadoop.hive.metastore.api.Server server) {
    if (server == null) {
      return null;
    }
    ServerModel serverModel = (ServerModel) serverProvider.get();
    serverModel.setName(server.getName());
    serverModel.setParameters(new LinkedHashMap<>(server.properties));
    serverModel.setFdwName(server.properties.get("server_fdw_name"));
    return serverModel;
  }

  /**
   * The tenant model carries only the id, stored as its name; a null id yields null.
   */
  public Tenant marshallTenant(String tenantId) {
    if (tenantId == null) {
      return null;
    }
    TenantModel tenantModel = (TenantModel) tenantProvider.get();
    tenantModel.setName(tenantId);
    return tenantModel;
  }

  /**
   * Derives hash or range clustering from the storage descriptor. The type comes from the
   * META_CLUSTER_TYPE parameter, where only exact lowercase "hash" or "range" count; anything else
   * sets NONE and returns the shared NONE_CLUSTER. With no parameters the cluster keeps the type
   * it already had. Bucket and sort column names are resolved to positions among the schema's data
   * columns.
   */
  public Cluster marshallCluster(TableSchema tableSchema, ClusterModel cluster,
                                 StorageDescriptorModel sd) {
    if (sd == null) {
      return ClusterModel.NONE_CLUSTER;
    }
    if (sd.getParameters() != null) {
      String clusterType = sd.getParameters().getOrDefault(MetaUtil.META_CLUSTER_TYPE, "");
      switch (clusterType) {
        case "hash":
          cluster.setClusterType(Cluster.ClusterType.HASH);
          break;
        case "range":
          cluster.setClusterType(Cluster.ClusterType.RANGE);
          break;
        default:
          cluster.setClusterType(Cluster.ClusterType.NONE);
          break;
      }
    }
    if (cluster.getClusterType() == Cluster.ClusterType.NONE) {
      return ClusterModel.NONE_CLUSTER;
    }
    cluster.setNumberOfBuckets(sd.getBucketCount());

    // The hasher version defaults to TypeHasher's default and is overridden by the descriptor's
    // BUCKET_HASHER_PROPERTY parameter.
    String hasher = TypeHasher.getDefaultVersion();
    if (sd.getParameters().containsKey(BUCKET_HASHER_PROPERTY)) {
      hasher = sd.getParameters().get(BUCKET_HASHER_PROPERTY);
    }
    cluster.setHasher(hasher);

    List<Column> columns = tableSchema.getColumns();
    List<String> bucketCols = sd.getBucketColumns();
    if (bucketCols != null) {
      // Bucket orders run parallel to bucket columns by position; when no orders are given, every
      // cluster key is ascending.
      List<Order.OrderType> bucketColOrders = sd.getBucketColumnOrders();
      boolean noOrders = bucketColOrders == null || bucketColOrders.isEmpty();
      List<Key> clusterKeys = Lists.newArrayList();
      assert (noOrders || bucketColOrders.size() == bucketCols.size());

      // nthClusterCol advances for every bucket column, found or not, so orders stay aligned even
      // when a name is absent from the schema, which simply adds no key. Example: bucket columns
      // [b, x, a] with orders [ASC, DESC, DESC] over columns [a, b] give keys (1, asc) and (0,
      // desc).
      int nthClusterCol = 0;
      for (String col : bucketCols) {
        int i = 0;
        for (Column c : columns) {
          if (col.equals(c.getName())) {
            KeyModel key = (KeyModel) keyProvider.get();
            key.setColumnIndex(i);
            boolean asc = noOrders || bucketColOrders.get(nthClusterCol) == Order.OrderType.ASC;
            key.setAsc(asc);
            clusterKeys.add(key);
            break;
          }
          i++;
        }
        nthClusterCol++;
      }
      cluster.setClusterKeys(clusterKeys);
    }

    // Sort columns resolve the same way: the first schema column with a matching name gives the
    // index, unknown names are skipped, and only ASC counts as ascending.
    List<Order> sortCols = sd.getSortColumns();
    if (sortCols != null) {
      List<Key> collationKeys = Lists.newArrayList();
      for (Order col : sortCols) {
        int i = 0;
        for (Column c : columns) {
          if (c.getName().equals(col.getColumnName())) {
            KeyModel key = (KeyModel) keyProvider.get();
            key.setColumnIndex(i);
            key.setAsc(OrderType.ASC == col.getOrderType());
            collationKeys.add(key);
            break;
          }
          i++;
        }
      }
      cluster.setSortKeys(collationKeys);
    }

    return cluster;
  }

  /**
   * Parses the stat bytes as a ColumnStat and returns a multi-column result holding the column
   * names mapped from the combined column ids and, when present, the distinct count. A null object
   * or empty bytes yield null; a parse or mapping failure is wrapped in MetaException.
   */
  public CorrelativeColumnMetaData unMarshallCorrelativeColumnMetaData(TableSchema schema,
                                                                       ColumnStatisticsObj obj) {
    CorrelativeColumnMetaDataModel correlativeColumnMetaDataModel = null;
    if (obj != null) {
      try {
        byte[] statData = obj.getStatsData();
        if (statData != null && statData.length > 0) {
          correlativeColumnMetaDataModel = (CorrelativeColumnMetaDataModel) correlativeColumnMetaDataProvider
              .get();
          alsario.odps.pot.ColumnStats.ColumnStat cs =
              alsario.odps.pot.ColumnStats.ColumnStat.newBuilder().mergeFrom(statData).build();

          correlativeColumnMetaDataModel.setColNames(
              MetaUtil.transformColIds2ColNames(schema, obj.getCombinedColNames()));
          if (cs.hasNdv()) {
            correlativeColumnMetaDataModel.setDistinctNum(cs.getNdv());
          }
          return correlativeColumnMetaDataModel;
        }
      } catch (Exception e) {
        throw new MetaException(e);
      }
    }
    return correlativeColumnMetaDataModel;
  }

  /**
   * Decodes one column's serialized ColumnStat into ColumnMetaData, copying each statistic only
   * when its presence flag is set, so unset statistics keep model defaults. The column name comes
   * from the first combined column id. A null object or empty bytes yield null, and any failure
   * while decoding, including in the top-K and histogram steps, is rethrown as MetaException.
   */
  public ColumnMetaData unMarshallColumnMetaData(TableSchema schema, ColumnStatisticsObj obj) {
    ColumnMetaDataModel columnMetaDataModel = null;
    if (obj != null) {
      try {
        byte[] statData = obj.getStatsData();
        if (statData != null && statData.length > 0) {
          columnMetaDataModel = (ColumnMetaDataModel) columnMetaDataProvider.get();
          alsario.odps.pot.ColumnStats.ColumnStat cs =
              alsario.odps.pot.ColumnStats.ColumnStat.newBuilder().mergeFrom(statData).build();

          if (cs.hasAvgColByteLength()) {
            columnMetaDataModel.setAvgLength(cs.getAvgColByteLength());
          }
          columnMetaDataModel.setColumnName(
              MetaUtil.transformColId2ColumnName(schema, obj.getCombinedColNames().get(0)));
          if (cs.hasNdv()) {
            columnMetaDataModel.setDistinctNum(cs.getNdv());
          }
          if (cs.hasNdvStorageBytes()) {
            columnMetaDataModel.setNdvStorageBytes(cs.getNdvStorageBytes().toByteArray());
          }
          if (cs.hasNulls()) {
            columnMetaDataModel.setNullNum(cs.getNulls());
          }
          if (cs.hasMaxColByteLength()) {
            columnMetaDataModel.setMaxLength(cs.getMaxColByteLength());
          }
          if (cs.hasTopkStorageBytes()) {
            columnMetaDataModel.setTopKStorageBytes(cs.getTopkStorageBytes().toByteArray());
          }
          if (cs.hasMax()) {
            columnMetaDataModel.setMaxValue(ExpressionUtil.convertValue(cs.getMax()));
          }
          if (cs.hasMin()) {
            columnMetaDataModel.setMinValue(ExpressionUtil.convertValue(cs.getMin()));
          }
          if (cs.hasRawSize()) {
            // Raw size is widened to double for the model.
            columnMetaDataModel.setRawSize((double) cs.getRawSize());
          }
          if (cs.hasCompressedSize()) {
            columnMetaDataModel.setCompressedSize(cs.getCompressedSize());
          }
          if (cs.hasValueCount()) {
            columnMetaDataModel.setValueCount(cs.getValueCount());
          }
          // The top-K bytes hold a serialized constant that converts to a map from value to count;
          // entries are sorted and only the first TOPK_NUMBER are kept, with each count cast to
          // Long and stored as a double.
          if (cs.hasTopkStorageBytes()) {
            columnMetaDataModel.setTopKStorageBytes(cs.getTopkStorageBytes().toByteArray());

            Map<Object, Comparable> o = (Map<Object, Comparable>) ExpressionUtil
                .convertConstant(ExpressionProtos.Constant.newBuilder()
                                     .mergeFrom(cs.getTopkStorageBytes()).build());
            Map<Object, Double> topKMap = new LinkedHashMap<>();
            List<Entry<Object, Comparable>> topKList = Lists.newArrayList(o.entrySet());

            // Sorts by count descending; ties are broken by key, with a null key placed first,
            // scalar and timestamp keys compared naturally, map keys compared by their string
            // form, and anything else or a failed cast ordered as less.
            Collections.sort(topKList, new Comparator<Map.Entry<Object, Comparable>>() {
              @Override
              public int compare(Map.Entry<Object, Comparable> o1, Map.Entry<Object, Comparable> o2) {
                // Order by count desc, then by key
                if (!o1.getValue().equals(o2.getValue())) {
                  return o2.getValue().compareTo(o1.getValue());
                }

                Object key1 = o1.getKey();
                Object key2 = o2.getKey();
                if (key1 == null) {
                  return -1;
                }
                if (key2 == null) {
                  return 1;
                }

                try {
                  if (key1 instanceof Integer
                      || key1 instanceof Boolean
                      || key1 instanceof Long
                      || key1 instanceof BigDecimal
                      || key1 instanceof Double
                      || key1 instanceof Float
                      || key1 instanceof String
                      || key1 instanceof Timestamp) {
                    return ((Comparable) key1).compareTo(key2);
                  } else if (key1 instanceof Map) {
                    return key1.toString().compareTo(key2.toString());
                  } else {
                    return -1;
                  }
                } catch (ClassCastException e) {
                  LOG.info("ClassCastException when sorting the topKList");
                  return -1;
                }
              }
            });

            // The LinkedHashMap keeps the sorted order, so iteration yields the highest counts
            // first. With counts {x:5, y:9, z:5}, the kept order is y, x, z.
            for (int i = 0; i < TOPK_NUMBER && i < topKList.size(); ++i) {
              Map.Entry<Object, Comparable> entry = topKList.get(i);
              // Counts must decode as Long; any other numeric type throws ClassCastException here,
              // which surfaces as MetaException.
              topKMap.put(entry.getKey(), ((Long) entry.getValue()).doubleValue());
            }

            columnMetaDataModel.setTopK(topKMap);
          }
          if (cs.hasDensity()) {
            columnMetaDataModel.setDensity(cs.getDensity());
          }
          // The frequency histogram is used only when marked topk-accurate; each key is a
          // converted constant, or null for a null value.
          if (cs.hasFrequencyHistogram() && cs.getFrequencyHistogram().getTopkAccurate()) {
            Map<Object, Long> frequencyHistogram = new LinkedHashMap<>(
                cs.getFrequencyHistogram().getTopkList().size());
            for (alsario.odps.pot.ColumnStats.ColumnStatHistogram.TopkValue topkValue : cs
                .getFrequencyHistogram().getTopkList()) {
              alsario.odps.pot.ColumnStats.ColumnStatHistogram.Value value = topkValue.getValue();
              Object key = convertFrequencyHistogramKey(value);
              // From version 1 on, a repeated key overwrites the earlier count: entries (a,3) then
              // (a,2) give a=2 for version 1 but a=5 for older or unversioned stats.
              if (cs.hasVersion() && cs.getVersion() >= 1) {
                frequencyHistogram.put(key, topkValue.getCnt());
              } else {
                // older stats: add up counts of repeated keys
                frequencyHistogram.merge(key, topkValue.getCnt(), (a, b) -> a + b);
              }

            }
            // An empty histogram is not stored, leaving the model's default.
            if (!frequencyHistogram.isEmpty()) {
              columnMetaDataModel.setFrequencyHistogram(frequencyHistogram);
            }
          }
          if (cs.hasVersion()) {
            columnMetaDataModel.setVersion(cs.getVersion());
          }
          return columnMetaDataModel;
        }
      } catch (Exception e) {
        throw new MetaException(e);
      }
    }
    return columnMetaDataModel;
  }

  /**
   * A histogram value flagged null maps to a null key; otherwise its constant is converted like
   * the other stat constants.
   */
  private Object convertFrequencyHistogramKey(
      alsario.odps.pot.ColumnStats.ColumnStatHistogram.Value value) {
    if (value.hasNull()) {
      return null;
    }
    return ExpressionUtil.convertConstant(value.getConstant());
  }

  /**
   * Gson target for one user statistic definition in the DQC_DE_STAT_DEF JSON; fields are bound by
   * name, so id, name, expr and fil must match the JSON keys.
   */
  private static class StatDef {
    String id;
    String name;
    String expr;
    String fil;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getExpr() {
      return expr;
    }

    public void setExpr(String expr) {
      this.expr = expr;
    }

    public String getFil() {
      return fil;
    }

    public void setFil(String fil) {
      this.fil = fil;
    }
  }

  /**
   * Gson target for the whole definition document: the list under defs plus seqNo, which
   * marshallUserStats does not read.
   */
  private static class StatDefs {
    List<StatDef> defs;
    Integer seqNo;

    public List<StatDef> getDefs() {
      return defs;
    }

    public void setDefs(List<StatDef> defs) {
      this.defs = defs;
    }

    public Integer getSeqNo() {
      return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
      this.seqNo = seqNo;
    }
  }

  /**
   * Gson instances are thread-safe, so this single static instance serves every marshaller for
   * parsing statistic definitions.
   */
  private static Gson gson = new Gson();

  /**
   * Parses the definition JSON into counters; null input yields null, a JSON syntax error becomes
   * MetaException, and a document without defs yields an empty list. Each id must be a decimal
   * string, since it goes through Long.parseLong.
   */
  private List<StatisticCounter> marshallUserStats(String statDefStr) {
    StatDefs statDefs;
    List<StatisticCounter> counters = null;
    if (statDefStr != null) {
      try {
        statDefs = gson.fromJson(statDefStr, new TypeToken<StatDefs>() {
        }.getType());
      } catch (JsonSyntaxException e) {
        throw new MetaException(e);
      }
      counters = Lists.newArrayList();
      List<StatDef> defs = statDefs.getDefs();
      if (defs != null) {
        for (StatDef def : defs) {
          StatisticCounterModel statisticCounterModel = (StatisticCounterModel) statisticCounterProvider
              .get();
          statisticCounterModel.setId(Long.parseLong(def.getId()));
          statisticCounterModel.setName(def.getName());
          statisticCounterModel.setExprssion(def.getExpr());
          statisticCounterModel.setFilter(def.getFil());
          counters.add(statisticCounterModel);
        }
      }
    }
    return counters;
  }

  /**
   * Returns stored counter values only when they are current: both timestamps must be present and
   * the last modification must not be later than the last stat run. Example: modified 100 and stat
   * 120 return the parsed de_stat_val list; modified 130 and stat 120 return null. An empty or
   * missing de_stat_val also yields null.
   */
  private List<StatisticCounterValue> marshallUserCounterValue(Map<String, String> parameters) {
    String lastModifiedTimeStr = parameters.get("last_modified_time");
    String lastStatTimeStr = parameters.get("last_stat_time");
    if (StringUtils.isEmpty(lastStatTimeStr) || StringUtils.isEmpty(lastModifiedTimeStr)) {
      return null;
    }
    long lastStatTime = Long.parseLong(lastStatTimeStr);
    long lastModifiedTime = Long.parseLong(lastModifiedTimeStr);
    if (lastModifiedTime > lastStatTime) {
      return null;
    }
    String statisticValueStr = parameters.get("de_stat_val");
    if (StringUtils.isEmpty(statisticValueStr)) {
      return null;
    }
    return new Gson().fromJson(statisticValueStr, new TypeToken<List<StatisticCounterValueModel>>() {
    }.getType());
  }

  /**
   * Fills record, file, byte and partition counts from parameters; null parameters yield null, and
   * each count is set only when its key is present and non-empty. Record and byte counts are also
   * ignored unless positive, so "0" leaves them unset.
   */
  private MetaDataModel marshallMetaData(Map<String, String> parameters,
                                         ClusterVersion clusterVersion) {
    if (parameters == null) {
      return null;
    }
    MetaDataModel metaDataModel = (MetaDataModel) metaDataProvider.get();
    String record_num = parameters.get("record_num");
    if (record_num != null && !record_num.isEmpty()) {
      long rc = Long.parseLong(record_num);
      if (rc > 0) {
        metaDataModel.setRecordNumber(rc);
      }
    }

    String file_num = parameters.get("file_num");
    if (file_num != null && !file_num.isEmpty()) {
      metaDataModel.setFileNumber(Long.parseLong(file_num));
    }

    // set -1
    if ("true".equals(parameters.get(MetaUtil.IS_EXSTORE))) {
      // An EXSTORE flag marks the byte count as -1, and a positive size parameter read next still
      // replaces it.
      metaDataModel.setByteNumber(-1L);
    }

    String byteNumber = parameters.get("size");
    if (byteNumber != null && !byteNumber.isEmpty()) {
      Long bytes = Long.parseLong(byteNumber);
      if (bytes > 0) {
        metaDataModel.setByteNumber(bytes);
      }
    }

    String TABLE_TOTAL_PARTITIONS = parameters.get("TABLE_TOTAL_PARTITIONS");
    if (TABLE_TOTAL_PARTITIONS != null && !TABLE_TOTAL_PARTITIONS.isEmpty()) {
      metaDataModel.setPartitionNumber(Long.parseLong(TABLE_TOTAL_PARTITIONS));
    }

    if (clusterVersion != null) {
      metaDataModel.setClusterVersion(marshallClusterVersion(clusterVersion));
    }

    return metaDataModel;
  }

  /**
   * Copies location, formats, serde, bucketing, sorting and parameters into a new model, or
   * returns null for a null descriptor. Bucket and sort lists are set only when non-empty,
   * parameters are added to the model's existing map, and a Cids tree is attached when any column
   * carries type info.
   */
  private StorageDescriptorModel marshallStorageDescriptor(
      org.apache.hadoop.hive.metastore.api.StorageDescriptor sd) {
    if (sd != null) {
      StorageDescriptorModel storageDescriptorModel = (StorageDescriptorModel) storageDescriptorProvider
          .get();
      storageDescriptorModel.setLocation(sd.getLocation());
      storageDescriptorModel.setInputFormat(sd.getInputFormat());
      storageDescriptorModel.setOutputFormat(sd.getOutputFormat());
      storageDescriptorModel.setSerDeInfo(marshallSerDeInfo(sd.getSerdeInfo()));
      if (sd.getBucketCols() != null && !sd.getBucketCols().isEmpty()) {
        storageDescriptorModel.setBucketColumns(sd.getBucketCols());
      }

      if (sd.getBucketColOrders() != null && !sd.getBucketColOrders().isEmpty()) {
        storageDescriptorModel.setBucketColumnOrders(marshallOrdersFromInteger(sd.getBucketColOrders()));
      }

      if (sd.getSortCols() != null && !sd.getSortCols().isEmpty()) {
        storageDescriptorModel.setSortColumns(marshallOrders(sd.getSortCols()));
      }
      // Bucket count is copied even when no bucket columns are present.
      storageDescriptorModel.setBucketCount(sd.getNumBuckets());
      if (sd.parameters != null) {
        storageDescriptorModel.getParameters().putAll(sd.getParameters());
      }

      Cids cids = marshallCids(sd.cols);
      if (cids != null) {
        storageDescriptorModel.setCids(cids);
      }

      return storageDescriptorModel;
    }
    return null;
  }

  /**
   * Integer orders map 1 to ASC and every other value to DESC, so [1, 0, 2] becomes [ASC, DESC,
   * DESC].
   */
  private List<OrderType> marshallOrdersFromInteger(List<Integer> bucketColOrders) {
    if (bucketColOrders == null) {
      return null;
    }

    return bucketColOrders.stream().map(
        (o) -> o == 1 ? OrderType.ASC : OrderType.DESC).collect(Collectors.toList());
  }

  /**
   * Sort columns follow the same rule as bucket orders: order 1 is ascending, any other value
   * descending.
   */
  private List<Order> marshallOrders(List<org.apache.hadoop.hive.metastore.api.Order> sortCols) {
    List<Order> orders = null;
    if (sortCols != null) {
      orders = Lists.newArrayList();
      for (org.apache.hadoop.hive.metastore.api.Order o : sortCols) {
        OrderModel order = (OrderModel) orderProvider.get();
        order.setName(o.getCol());

        switch (o.getOrder()) {
          case 1:
            order.setType(OrderType.ASC);
            break;

          default:
            order.setType(OrderType.DESC);
            break;
        }
        orders.add(order);
      }
    }
    return orders;
  }

  /**
   * Serde parameters are attached only when non-empty, so an empty map leaves the model's default.
   */
  private SerDeInfo marshallSerDeInfo(org.apache.hadoop.hive.metastore.api.SerDeInfo serdeInfo) {
    if (serdeInfo == null) {
      return null;
    }
    SerDeInfoModel serDeInfoModel = (SerDeInfoModel) serDeInfoProvider.get();
    serDeInfoModel.setName(serdeInfo.getName());
    serDeInfoModel.setSerializationLib(serdeInfo.getSerializationLib());
    if (serdeInfo.getParameters() != null && !serdeInfo.getParameters().isEmpty()) {
      serDeInfoModel.setParameters(serdeInfo.getParameters());
    }
    return serDeInfoModel;
  }

  /**
   * A null list gives null; otherwise each field becomes a column in order, so column positions
   * match the metastore order that cluster key indexes rely on.
   */
  private List<Column> marshallColumns(List<FieldSchema> fss) {
    if (fss == null) {
      return null;
    }
    List<Column> cols = Lists.newArrayList();
    for (FieldSchema fs : fss) {
      cols.add(marshallColumn(fs));
    }
    return cols;
  }

  /**
   * A field with no explicit nullable flag is treated as nullable; id and default value are copied
   * as given.
   */
  private Column marshallColumn(FieldSchema fs) {
    if (fs == null) {
      return null;
    }
    ColumnModel column = (ColumnModel) columnProvider.get();
    column.setName(fs.getName());
    column.setType(new TypeModel(fs.getType()));
    column.setComment(fs.getComment());
    column.setId(fs.getId());
    column.setDefaultValue(fs.getDefaultValue());
    if (fs.isSetNullable()) {
      column.setNullable(fs.isNullable());
    } else {
      column.setNullable(true);
    }
    return column;
  }

  /**
   * Each partition gets a fresh model linked to the table before marshallPartition runs, because
   * that method reads the table's schema and external flag. A null list yields an empty list.
   */
  public Iterable<Partition> marshallPartitions(Table table,
                                                List<org.apache.hadoop.hive.metastore.api.Partition> partitionList,
                                                HiveMetastoreClient client) {
    List<Partition> partitions = Lists.newArrayList();
    if (partitionList != null) {
      partitions = Lists.newArrayList();
      for (org.apache.hadoop.hive.metastore.api.Partition p : partitionList) {
        PartitionModel part = (PartitionModel) partitionProvider.get();
        part.setTable(table);
        partitions.add(marshallPartition(part, p, client));
      }
    }
    return partitions;
  }

  /**
   * Fills the given partition model from a metastore partition and returns it, or null for a null
   * partition; the model must already hold its table. Parameters are filtered through the injected
   * predicate and the partition id is added under PARTITION_ID, while metadata and counter values
   * are computed from the unfiltered parameters.
   */
  public Partition marshallPartition(PartitionModel partitionModel,
                                     org.apache.hadoop.hive.metastore.api.Partition p,
                                     HiveMetastoreClient client) {
    if (p == null) {
      return null;
    }
    StorageDescriptorModel sdModel = marshallStorageDescriptor(p.getSd());
    partitionModel.setStorageDescriptor(sdModel);

    partitionModel.setClusterVersion(p.getClusterVersion());
    // Same write-location rule as for tables: empty by default, replaced by the default external
    // cluster entry matched ignoring case.
    partitionModel.setExternalTableLocation4Write("");
    if (p.getClusterPath() != null && p.getClusterPath().getLocation() != null) {
      for (Entry<String, String> kv : p.getClusterPath().getLocation().entrySet()) {
        if ("ODPS_DEFAULT_EXTERNAL_CLUSTER".equalsIgnoreCase(kv.getKey())) {
          partitionModel.setExternalTableLocation4Write(kv.getValue());
        }
      }
    }
    partitionModel.setCreationTime(new Date(p.getCreateTime()));

    // last_modified_time is in seconds and is converted to milliseconds.
    if (p.getParameters().get("last_modified_time") != null) {
      partitionModel.setLastModifiedTime(
          new Date(Long.parseLong(p.getParameters().get("last_modified_time")) * 1000));
    }

    Map<String, String> parameters = Maps.newLinkedHashMap();
    for (Entry<String, String> para : p.getParameters().entrySet()) {
      if (partitionParameterPredicate.test(para.getKey())) {
        parameters.put(para.getKey(), para.getValue());
      }
    }

    String partitionId = p.getPartitionId();
    if (partitionId != null) {
      parameters.put(MetaUtil.PARTITION_ID, partitionId);
    }

    // Reads txId from metastore only when loading a partition.
    if (client != null && p.getClusterVersion() != null) {
      // As for tables, a missing data version leaves the transaction id unset, and a null client
      // skips the lookup.
      DataVersion dataVersion = client.getObjectDataVersion(p.getClusterVersion());
      if (dataVersion != null) {
        partitionModel.setTxId(dataVersion.txId);
      }
    }

    partitionModel.setId(partitionId);

    partitionModel.setParameters(parameters);

    // The partition name is unescaped before being stored as the spec string.
    partitionModel.setPartSpecStr(PartitionUtils.unescapePartName(p.getPartitionName()));
    MetaDataModel metaDataModel = marshallMetaData(p.getParameters(), p.getClusterVersion());

    partitionModel.setStatisticCounterValues(marshallUserCounterValue(p.getParameters()));

    metaDataModel.setPartition(partitionModel);
    partitionModel.setMetaData(metaDataModel);

    // Partitions flagged EXSTORE or belonging to an external table get NONE_CLUSTER; others derive
    // clustering from their own storage descriptor against the table's schema.
    if (Boolean.parseBoolean(p.getParameters().getOrDefault(MetaUtil.IS_EXSTORE, "false"))
        || partitionModel.getTable().isExternal()) {
      partitionModel.setCluster(ClusterModel.NONE_CLUSTER);
    } else {
      ClusterModel cluster = (ClusterModel) clusterProvider.get();
      cluster.setPartition(partitionModel);
      partitionModel.setCluster(
          marshallCluster(partitionModel.getTable().getSchema(), cluster, sdModel));
    }

    partitionModel.setLoaded(Boolean.TRUE);
    return partitionModel;
  }

  /**
   * The resource's own project from its extended columns wins over the caller's project name when
   * non-empty. The type string is upper-cased and must name a Resource.Type constant, or valueOf
   * throws IllegalArgumentException.
   */
  public Resource marshallResource(String projectName, org.apache.hadoop.hive.metastore.api.Resource r) {
    if (r == null) {
      return null;
    }
    ResourceModel resourceModel = (ResourceModel) resourceProvider.get();
    resourceModel.setProject(StringUtils.isEmpty(r.getExtendCol().get("project")) ? projectName : r.getExtendCol().get("project"));
    resourceModel.setName(r.getName());
    resourceModel.setOwner(r.getCreator());
    resourceModel.setCreationTime(new Date(r.getCreateTime()));
    resourceModel.setLastModifiedTime(new Date(r.getLastModifyTime()));
    resourceModel.setType(Resource.Type.valueOf(r.getType().toUpperCase()));
    return resourceModel;
  }

  /**
   * SQL functions get an empty class path and take their definition text from the attached table's
   * view texts. Each dependent resource is named project.name, using the resource's project when
   * set and the function's otherwise, so resource r with no project under function project p gives
   * p.r.
   */
  public Function marshallFunction(org.apache.hadoop.hive.metastore.api.Function f) {
    if (f == null) {
      return null;
    }
    FunctionModel function = (FunctionModel) functionProvider.get();
    function.setProject(f.getProject());
    function.setName(f.getFAlias());
    function.setClassPath(f.isSqlFunction ? "" : f.getClazz());
    function.setCreationTime(new Date(f.getCreationTime()));
    function.setLastModifiedTime(new Date(f.getLastModifiedTime()));
    function.setOwner(f.getOwner());
    List<String> resNames = Lists.newArrayList();
    resNames.addAll(f.getDependResources().stream()
                    .map(r -> (Strings.isNullOrEmpty(r.getExtendCol().get("project")) ? f.getProject() : r.getExtendCol().get("project")) + "." + r.getName())
                    .collect(Collectors.toList()));
    function.setResourceNames(resNames);
    if (f.isSqlFunction) {
      function.setDefinitionText(f.getTable().getViewOriginalText());
      function.setDefinitionExpandedText(f.getTable().getViewExpandedText());
    }
    return function;
  }

  /**
   * Groups converted functions by project name; the inner map keys are ignored and a null map
   * yields an empty result.
   */
  public Map<String, Iterable<Function>> marshallFunctions(Map<String,
      Map<String, org.apache.hadoop.hive.metastore.api.Function>> funcMap) {
    Map<String, Iterable<Function>> functions = new HashMap<>();
    if (funcMap != null) {
      for (Entry<String, Map<String, org.apache.hadoop.hive.metastore.api.Function>> projectFuncEntry : funcMap.entrySet()) {
        String projectName = projectFuncEntry.getKey();
        List<Function> projectFuncs = new ArrayList<>();
        for (Entry<String, org.apache.hadoop.hive.metastore.api.Function> func : projectFuncEntry.getValue()
            .entrySet()) {
          projectFuncs.add(marshallFunction(func.getValue()));
        }
        functions.put(projectName, projectFuncs);
      }
    }
    return functions;
  }

  /**
   * Shard count is the number of shard ids; null input yields null.
   */
  public Shard marshallShard(org.apache.hadoop.hive.metastore.api.Shard shard) {
    ShardModel shardModel = null;
    if (shard != null) {
      shardModel = (ShardModel) shardProvider.get();
      shardModel.setShardNum((long) shard.getIdsSize());
      shardModel.setDistributeCols(shard.getDistributeCols());
      shardModel.setSortCols(shard.getSortCols());
    }
    return shardModel;
  }

  /**
   * Decodes the Base64 text, reads the first byte as a StatRouter.Type ordinal and deserializes
   * the rest. Only META_SERVICE is supported; the deserialized router's project, table and column
   * mappings are copied into a fresh injected router. This mirrors marshallStatRouter, so the enum
   * order must match on both sides.
   */
  public StatRouter unMarshallStatRouter(String statRouterStr) {
    if (statRouterStr == null) {
      return null;
    }
    byte[] bytes = Base64.getDecoder().decode(statRouterStr);
    StatRouter.Type type = StatRouter.Type.values()[bytes[0]];
    switch (type) {
      case META_SERVICE:
        ByteArrayInputStream is = new ByteArrayInputStream(bytes, 1, bytes.length - 1);
        MetaServiceStatRouter router = SerDeUtil.deserialize(is, MetaServiceStatRouter.class);
        MetaServiceStatRouter statRouter = metaServiceStatRouterProvider.get();
        statRouter.setProjectName(router.getProjectName());
        statRouter.setTableName(router.getTableName());
        statRouter.setColMappings(router.getColMappings());
        return statRouter;
      default:
        throw new UnsupportedOperationException();
    }
  }

  /**
   * Writes the type ordinal as a single byte, then the serialized router, and Base64-encodes the
   * whole; unMarshallStatRouter reads it back in that order. Any failure is rethrown unchecked.
   */
  public static <T extends StatRouter> String marshallStatRouter(T router) {
    try {
      if (router == null) {
        return null;
      }
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      os.write(router.getType().ordinal());
      SerDeUtil.serialize(os, router);
      return Base64.getEncoder().encodeToString(os.toByteArray());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Copies the cache fields and attaches metadata whose stat router is decoded from the cache's
   * stat router string; a null string gives a null router.
   */
  public Cache unMarshallCache(com.aliyun.odps.meta.model.Cache cache) {
    CacheModel cacheModel = (CacheModel) cacheProvider.get();
    cacheModel.setCreatedTime(cache.getCreatedTime());
    cacheModel.setFiles(cache.getFiles());
    cacheModel.setGenerationNode(cache.getGenerationNode());
    cacheModel.setJobId(cache.getJobId());
    cacheModel.setName(cache.getName());
    cacheModel.setTaskName(cache.getTaskName());
    cacheModel.setRowCount(cache.getRowCount());
    cacheModel.setSize(cache.getSize());
    MetaDataModel metaDataModel = (MetaDataModel) metaDataProvider.get();
    metaDataModel.setStatRouter(unMarshallStatRouter(cache.getStatRouterStr()));
    cacheModel.setMetaData(metaDataModel);
    return cacheModel;
  }

  /**
   * Cluster versions are stored as JSON text, and unMarshallClusterVersion parses them back; both
   * pass null through.
   */
  public static String marshallClusterVersion(ClusterVersion cv) {
    if (cv == null) {
      return null;
    }
    return JsonUtils.toJson(cv, ClusterVersion.class);
  }

  public static ClusterVersion unMarshallClusterVersion(String data) {
    if (data == null) {
      return null;
    }
    return (ClusterVersion) JsonUtils.fromJson(data, ClusterVersion.class);
  }

  /**
   * Copies link fields and maps status and type through their integer values to the model enums,
   * so both must be set. Pass-through and reverse-access attributes are attached only when
   * present.
   */
  public NetworkLink marshallNetworkLink(org.apache.hadoop.hive.metastore.api.NetworkLink link) {
    if (link == null) {
      return null;
    }

    NetworkLinkModel model = (NetworkLinkModel) networkLinkProvider.get();
    model.setCreateTime(link.createTime);
    model.setName(link.name);
    model.setOwner(link.owner);
    model.setRegion(link.region);
    model.setStatus(NetworkLink.LinkStatus.findByValue(link.status.getValue()));
    model.setStatusResult(link.statusResult);
    model.setTenantId(link.tenantId);
    model.setType(NetworkLink.LinkType.findByValue(link.type.getValue()));
    model.setUpdateTime(link.updateTime);
    model.setVpcId(link.vpcId);
    model.setVpcOwnerId(link.vpcOwnerId);

    if (link.ptAttr != null) {
      PassThroughAttrModel ptModel = (PassThroughAttrModel) passThroughAttrProvider.get();
      ptModel.setSecurityGroup(link.ptAttr.securityGroup);
      ptModel.setvSwitchId(link.ptAttr.vSwitchId);
      model.setPassThroughAttr(ptModel);
    }

    if (link.raAttr != null) {
      ReverseAccessAttrModel raModel = (ReverseAccessAttrModel) reverseAccessAttrProvider.get();
      raModel.setMapping(link.raAttr.mapping);
      raModel.setTarget(link.raAttr.target);
      raModel.setZoneId(link.raAttr.zoneId);
      model.setReverseAccessAttr(raModel);
    }

    return model;
  }

  /**
   * Reads only the DEFAULT storage properties: storage and compress strategies under lowercase
   * keys, then extended entries, which can overwrite those keys. Without a DEFAULT entry the
   * result is empty.
   */
  public static Map<String, String> getDefaultStorageProsCfg(ClusterStoragePropertiesCfg spCfg) {
    Map<String, String> paras = new LinkedHashMap<>();
    StorageProperties defaultSp = spCfg.storageProps.get("DEFAULT");
    if (defaultSp != null) {
      if (defaultSp.isSetStorageStrategy()) {
        paras.put("storagestrategy", defaultSp.storageStrategy);
      }

      if (defaultSp.isSetCompressStrategy()) {
        paras.put("compressstrategy", defaultSp.compressStrategy);
      }
      if (defaultSp.isSetExtended()) {
        for (Entry<String, String> para : defaultSp.getExtended().entrySet()) {
          paras.put(para.getKey(), para.getValue());
        }
      }
    }

    return paras;
  }
}
