/*
 * Adapts metastore, catalog and meta-server clients to the compiler's metadata interface. Each
 * public method takes compiler-side models, escapes partition names, calls a lazily built client,
 * and turns the Thrift results back into compiler objects through the injected MetaMarshaller. The
 * metastore client is created on first use from the injected Parameters, then connected and given
 * a context built from the meta settings before any call runs. Server errors come back as
 * unchecked exceptions: handleMetaException turns messages that parse as data-version conflicts
 * into DataVersionException, and some lookups return null or an empty result when the object is
 * reported missing.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Server;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tenant;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.JsonUtils;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.aliyun.odps.metadata.client.CatalogClient;
import com.aliyun.odps.metadata.client.HiveMetastoreClient;
import com.aliyun.odps.metadata.client.MetaServerClient;
import com.aliyun.odps.metadata.common.EnvContext;
import com.aliyun.odps.metadata.common.MetastoreServerConnectionException;
import com.aliyun.odps.metadata.common.MetastoreServerException;
import com.aliyun.odps.metadata.common.PartitionVersionParameter;
import com.aliyun.odps.metadata.common.PartitionVersionParameterElement;
import com.aliyun.odps.metadata.common.TableVersionParameter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hive.metastore.api.ClusterVersion;
import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;
import org.apache.hadoop.hive.metastore.api.DataVersion;
import org.apache.hadoop.hive.metastore.api.ObjectData;
import org.apache.hadoop.hive.metastore.api.ResponseCode;
import org.apache.hadoop.hive.metastore.api.SearchMode;
import org.apache.hadoop.hive.metastore.api.StorageLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice keeps one instance, so the lazily built clients and catalogSettings are shared by every
 * caller that gets this wrapper from the injector.
 */
@Singleton
public class MetaDataClientWrapper implements MetaHiveClient {

  /**
   * Used for the client build banners, missing-object warnings, and empty-location errors.
   */
  private static final Logger LOG = LoggerFactory.getLogger(MetaDataClientWrapper.class);

  /**
   * Converts between Thrift metastore objects and compiler models; it is also handed the live
   * client so marshalling can make further calls.
   */
  private MetaMarshaller metaMarshaller;
  private Parameters parameters;
  /**
   * Created lazily by getClient and set back to null by close, so a later getClient builds and
   * initialises a fresh one.
   */
  private HiveMetastoreClient metastoreClient;
  /**
   * Created lazily by getCatalogClient and used only by countSize.
   */
  private CatalogClient catalogClient;
  /**
   * Filled in the same step as catalogClient, so it is only valid after getCatalogClient has run.
   */
  private Map<String, String> catalogSettings;
  /**
   * Created lazily by getMetaServerClient with default builder settings and used only for tenant
   * lookups.
   */
  private MetaServerClient metaServerClient;

  /**
   * Holds injected configuration; every field except metaSettings is optional, so an unbound name
   * keeps the field initialiser or the Java default (null or 0).
   */
  public static class Parameters {

    /**
     * Used only when autoAddress is not "true".
     */
    @Inject(optional = true)
    @Named("metaservice.metastore.host")
    private String metastoreHost;

    @Inject(optional = true)
    @Named("metaservice.metastore.port")
    private int metastorePort;

    /**
     * Like the metastore host, read only when automatic addressing is off.
     */
    @Inject(optional = true)
    @Named("metaservice.catalog.host")
    private String catalogHost;

    @Inject(optional = true)
    @Named("metaservice.catalog.port")
    private int catalogPort;

    @Inject(optional = true)
    @Named("metaservice.running.cluster")
    private String clusterName;

    @Inject(optional = true)
    @Named("metaservice.nuwa.addr")
    private String nuwaAddress;

    /**
     * Compared to "true" by exact string equality, so "TRUE" or "yes" turn automatic addressing
     * off and the host and port fields are used.
     */
    @Inject(optional = true)
    @Named("metaservice.auto.address.enable")
    private String autoAddress = "true";

    /**
     * Converted to milliseconds in getClient; with the default 20 the timeout given to the builder
     * is 20 * 1000 * 60 = 1,200,000.
     */
    @Inject(optional = true)
    @Named("odps.meta.timeout")
    private int timeoutMinutes = 20;

    /**
     * Only the exact string "true" selects HiveMetaStoreCacheClient instead of the plain built
     * client.
     */
    @Inject(optional = true)
    @Named("metaservice.client.cache.enable")
    private String enableCacheClient = "false";

    /**
     * Required binding; supplies the context settings for setInitFlags and getTenant and the two
     * header values for catalogSettings.
     */
    @Inject
    @Named("metaSettings")
    private Properties metaSettings;
  }

  /**
   * Built on first call and reused; unlike the other getters this one applies no host, port, or
   * timeout parameters.
   */
  private MetaServerClient getMetaServerClient(){
    if(metaServerClient == null){
      metaServerClient = new MetaServerClient.Builder().build();
    }
    return metaServerClient;
  }

  /**
   * Synchronized so concurrent first calls build one catalog client; with autoAddress "true" the
   * builder picks the address itself, otherwise catalogHost and catalogPort are used.
   */
  private synchronized CatalogClient getCatalogClient() {
    if (catalogClient == null) {
      CatalogClient.Builder builder;
      if ("true".equals(this.parameters.autoAddress)) {
        builder = new CatalogClient.Builder();
      } else {
        builder = new CatalogClient.Builder(parameters.catalogHost, parameters.catalogPort);
      }
      this.catalogClient = builder.build();

      // ImmutableMap.of rejects null values, so both trace-instance-id and user-name properties
      // must be present in metaSettings or this step throws.
      this.catalogSettings= ImmutableMap
          .of("com.aliyun.odps.metastore.header.trace.instanceid",
              this.parameters.metaSettings
                  .getProperty("com.aliyun.odps.metastore.header.trace.instanceid"),
              "com.aliyun.odps.user.name",
              this.parameters.metaSettings.getProperty("com.aliyun.odps.user.name"));
      LOG.info("Build Catalog Client("
                   + ("true".equals(parameters.autoAddress) ? "auto" :
                          String.format("host: %s, port: %s", parameters.catalogHost,
                                        parameters.catalogPort)) + ")");
    }
    return this.catalogClient;
  }

  /**
   * Synchronized lazy construction: the first caller builds, logs, and initialises the client, and
   * later callers get the same instance until close clears it.
   */
  protected synchronized HiveMetastoreClient getClient() {

    if (metastoreClient == null) {
      HiveMetastoreClient.Builder builder;
      if ("true".equals(this.parameters.autoAddress)) {
        builder = new HiveMetastoreClient.Builder();
      } else {
        builder = new HiveMetastoreClient.Builder(parameters.metastoreHost, parameters
            .metastorePort);
      }

      // 超时重试需要设置一个比较长的时间，此处默认设置20分钟
      int timeout = parameters.timeoutMinutes * 1000 * 60;
      builder.setTimeout(timeout);
      builder.setClusterName(this.parameters.clusterName);
      builder.setClusterNuwa(this.parameters.nuwaAddress);
      // Any value other than "true" builds the plain client; "true" passes the configured builder
      // to HiveMetaStoreCacheClient.
      if (!"true".equals(this.parameters.enableCacheClient)) {
        metastoreClient = builder.build();
      } else {
        metastoreClient = new HiveMetaStoreCacheClient(builder);
      }


      LOG.info(String.format("Build Metastore Client(%s): clusterName: %s, nuwaAddress: %s, timeout: %d(minutes)",
                             "true".equals(this.parameters.autoAddress) ? "auto" :
                                 String.format("host: %s, port: %d", parameters.metastoreHost,
                                               parameters.metastorePort),
                             parameters.clusterName, parameters.nuwaAddress, parameters.timeoutMinutes));
      // This runs after metastoreClient is assigned, because setInitFlags calls connect and
      // setContext on that field. If it throws, the client is closed and cleared, so the next
      // getClient builds it again.
      try {
        setInitFlags();
      } catch (RuntimeException e) {
        close();
        throw e;
      }
    }
    return metastoreClient;
  }

  /**
   * Builds the session context from metaSettings, connects, and sends the context; it reads
   * metastoreClient directly, so it must run only after getClient has assigned that field.
   */
  private void setInitFlags() throws MetaException {
    // The filtered settings are changed below with putIfAbsent and put, so the map returned here
    // has to be modifiable.
    Map<String, String> settings = MetaStoreSettingUtil.filterSettings(parameters.metaSettings);

    // 默认参数请定义在 MetaConf
    for (MetaConf conf : MetaConf.values()) {
      // putIfAbsent keeps values given in metaSettings and fills only the keys they leave out with
      // the MetaConf defaults.
      settings.putIfAbsent(conf.getName(), conf.getDefaultVal());
    }

    // odps.read.route.parameter 配置 string 需要 json 化
    if (settings.containsKey("odps.read.route.parameter")) {
      String route_para = settings.get("odps.read.route.parameter");
      // Parsing and re-serialising through Gson turns the configured text into compact JSON; text
      // that is not a JSON object makes Gson throw, and getClient then closes the client.
      settings.put("odps.read.route.parameter",
                   new Gson().fromJson(route_para, JsonObject.class).toString());
    }

    try {
      // Connect comes before setContext, because the context is sent over the opened connection.
      metastoreClient.connect();
      LOG.info("batchSet" + new Gson().toJson(settings));
      metastoreClient.setContext(settings);
    } catch (org.apache.hadoop.hive.metastore.api.MetaException e) {
      // The checked Thrift MetaException and the connection failure are both wrapped in the
      // unchecked MetaException, which getClient catches as a RuntimeException.
      throw new MetaException("Failed to set init flags", e);
    } catch (MetastoreServerConnectionException e) {
      throw new MetaException("Failed to connect", e);
    }

  }

  /**
   * Clients are not built here; construction waits for the first call that needs a client.
   */
  @Inject
  public MetaDataClientWrapper(MetaMarshaller metaMarshaller, Parameters parameters) {

    this.metaMarshaller = metaMarshaller;
    this.parameters = parameters;
  }

  @Override
  public void close() {
    if (metastoreClient != null) {
      try {
        metastoreClient.close();
      } catch (Exception e) {
        LOG.error(String.format("Failed to shutdown local MetaStore Client: %s", e.getMessage()));
      }
      metastoreClient = null;
    }
  }

  /**
   * Callers write "throw handleMetaException(e)". A message that parses to a list of data-version
   * keys is thrown here; one that parses to a single key is returned as a DataVersionException
   * with the cause kept.
   */
  private RuntimeException handleMetaException(Exception e) {
    String errorMsg = e.getMessage();
    // handle meta exception
    List<DataVersionException.DataVersionKey> dataVersionKeys = DataVersionException
        .parseDataVersionExceptionMessageArray(errorMsg);
    if (dataVersionKeys != null) {
      throw new DataVersionException(dataVersionKeys, errorMsg);
    }

    DataVersionException.DataVersionKey dataVersionKey = DataVersionException.parseDataVersionExceptionMessage(
        e.getMessage());
    if (dataVersionKey != null) {
      return new DataVersionException(dataVersionKey, e);
    }

    // A MetaException that is not a data-version error is passed on unchanged rather than wrapped
    // again.
    if (e instanceof MetaException) {
      return (MetaException) e;
    }

    // Anything else, including the server exceptions and parse errors from countSize, is wrapped
    // in a new MetaException.
    return new MetaException(e);
  }


  @Override
  public Iterable<Partition> getPartitionsByNames(Table table, List<String> partitionSpecs) {
    try {
      String projectName = table.getProject();
      String tableName = table.getName();

      List<org.apache.hadoop.hive.metastore.api.Partition> parts;

      // auto select range mode
      if (partitionSpecs.size() > 90 && !table.canNotUseGetPartitionsByRange()) {
        parts = getClient().getPartitionsByNames(projectName, tableName,
                                                 PartitionUtils.escapePartNames(partitionSpecs), false,
                                                 SearchMode.RANGE);
        LOG.info(projectName + "." + tableName + " " + String
            .valueOf(partitionSpecs
                         .size()) + " partitions, " + "use 'RANGE' mode");
      } else {
        parts = getClient().getPartitionsByNames(projectName, tableName,
                                                 PartitionUtils.escapePartNames(partitionSpecs));
      }
      // The client is passed to the marshaller as well, so it can make further metastore calls
      // while building Partition objects.
      return metaMarshaller.marshallPartitions(table, parts, getClient());
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Builds a minimal Thrift partition carrying only identity, the escaped name, the cluster
   * version, the two version flags when present, and the storage location, which is what the
   * version checks send. The input must be a PartitionModel, or the cast throws
   * ClassCastException.
   */
  private org.apache.hadoop.hive.metastore.api.Partition generateInnerPartition(Partition part) {
    org.apache.hadoop.hive.metastore.api.Partition partition =
        new org.apache.hadoop.hive.metastore.api.Partition();
    PartitionModel pt = (PartitionModel) part;
    Table table = pt.getTable();
    partition.setDbName(table.getProject());
    partition.setTableName(table.getName());
    partition.setPartitionName(PartitionUtils.escapePartName(pt.getPartSpecStr()));
    partition.setClusterVersion(pt.getClusterVersion());
    Map<String, String> parameters = Maps.newHashMap();
    // Only the latest-version and exstore flags are copied; other partition parameters are not
    // sent.
    if (part.getParameters().containsKey(MetaUtil.IS_LASTEST_VERSION)) {
      parameters.put(MetaUtil.IS_LASTEST_VERSION,
                     part.getParameters().get(MetaUtil.IS_LASTEST_VERSION));
    }
    if (part.getParameters().containsKey(MetaUtil.IS_EXSTORE)) {
      parameters.put(MetaUtil.IS_EXSTORE, part.getParameters().get(MetaUtil.IS_EXSTORE));
    }
    partition.setParameters(parameters);
    org.apache.hadoop.hive.metastore.api.StorageDescriptor sd
        = new org.apache.hadoop.hive.metastore.api.StorageDescriptor();
    // Only the location is copied into the new storage descriptor; columns and formats stay unset.
    sd.setLocation(pt.getStorageDescriptor().getLocation());
    partition.setSd(sd);
    return partition;
  }

  /**
   * Checks all the given partitions in one server call; a reported version conflict comes out of
   * handleMetaException as DataVersionException.
   */
  @Override
  public void checkPartitionsVersion(List<Partition> parts) {
    try {
      List<org.apache.hadoop.hive.metastore.api.Partition> partitions =
          parts.stream().map(p -> generateInnerPartition(p)).collect(Collectors.toList());
      // Passes the fixed short value 20 to the client together with the whole list.
      getClient().checkPartitionsVersion(partitions, (short) 20);
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Looks up per-column statistics at the table's data version; a missing table gives an empty
   * immutable list instead of an error.
   */
  @Override
  public List<ColumnMetaData> getTableColumnStatistics(Table table, List<String> cols) {
    try {
      // The table's metadata must be a MetaDataModel; its cluster version string is resolved to a
      // DataVersion, which may be the mock one.
      MetaDataModel metaData = (MetaDataModel) table.getMetaData();
      DataVersion dataVersion = getDataVersion(metaData.getClusterVersion());
      // Each column name becomes its own one-element id list, so for cols ["a","b"] the server is
      // asked for two separate groups, [[id(a)], [id(b)]].
      return metaMarshaller.marshallColumnMetaDatas(table.getSchema(), getClient()
          .getTableColumnStatsWithVersion(
              new TableVersionParameter(table.getProject(), table.getName(),
                                        table.getTableId(), dataVersion),
              cols.stream().map(
                  c -> Lists.newArrayList(MetaUtil.transformColName2ColId(table.getSchema(), c)))
                  .collect(
                      Collectors.toList())));
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(String
                        .format("No the table '%s.%s'", String.valueOf(table.getProject()),
                                String.valueOf(table.getName())));
        }
        return ImmutableList.of();
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * Like getTableColumnStatistics, but each inner list of names is turned into one id group, so
   * [["a","b"]] asks for the joint statistics of a and b.
   */
  @Override
  public List<CorrelativeColumnMetaData> getTableCorrelativeColumnStatistics(Table table,
                                                                             List<List<String>> correlativeCols) {
    try {
      MetaDataModel metaDataModel = (MetaDataModel) table.getMetaData();
      DataVersion dataVersion = getDataVersion(metaDataModel.getClusterVersion());
      return metaMarshaller.marshallCorrelativeColumnMetaDatas(table.getSchema(), getClient()
          .getTableColumnStatsWithVersion(
              new TableVersionParameter(table.getProject(), table.getName(),
                                        table.getTableId(), dataVersion),
              correlativeCols.stream()
                  .map(c -> MetaUtil.transformColNames2ColIds(table.getSchema(), c)).collect(
                  Collectors.toList())));
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(String
                        .format("No the table '%s.%s'", String.valueOf(table.getProject()),
                                String.valueOf(table.getName())));
        }
        return ImmutableList.of();
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * Both range bounds are escaped the same way as partition names; maxPartition and force are
   * passed to the server as given.
   */
  @Override
  public Iterable<Partition> getPartitionsByRange(Table table, String min, String max,
                                                  short maxPartition, boolean force) {
    try {
      String projectName = table.getProject();
      String tableName = table.getName();
      List<org.apache.hadoop.hive.metastore.api.Partition> parts = getClient()
          .getPartitionsByRange(projectName, tableName,
                                PartitionUtils.escapePartName(min),
                                PartitionUtils.escapePartName(max), maxPartition, force);
      return metaMarshaller.marshallPartitions(table, parts, getClient());
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Turns a cluster version string into the server's DataVersion and falls back to the client's
   * mock data version when the server returns null, so callers never receive null from this path.
   */
  DataVersion getDataVersion(String clusterVersionStr) {
    ClusterVersion clusterVersion = MetaMarshaller.unMarshallClusterVersion(clusterVersionStr);
    DataVersion dataVersion = getClient().getObjectDataVersion(clusterVersion);
    if (dataVersion == null) {
      LOG.warn("data version is null, use mock dataversion");
      dataVersion = getClient().getMockDataVersion();
    }
    return dataVersion;
  }

  /**
   * Resolves a data version for each partition on its own, then makes one statistics call for all
   * of them; the result map is keyed by whatever partition key the server returns.
   */
  @Override
  public Map<String, List<ColumnMetaData>> getPartitionsColumnStatistics(Table table,
                                                                         List<Partition> parts,
                                                                         List<String> cols) {
    try {
      Map<String, List<ColumnMetaData>> cmds = Maps.newHashMap();
      ArrayList<PartitionVersionParameterElement> partEles = Lists.newArrayList();
      for (Partition part : parts) {
        PartitionModel partitionModel = (PartitionModel)part;
        // Each element carries the partition spec string, its id, and the version from that
        // partition's own cluster version, so partitions in one request may differ in version.
        partEles.add(new PartitionVersionParameterElement(partitionModel.getPartSpecStr(),
                                                          partitionModel.getId(),
                                                          getDataVersion(part.getMetaData().getClusterVersion())));
      }
      Map<String, List<ColumnStatisticsObj>> partsColStats = getClient()
          .getPartitionsColumnStatsWithVersion(
              new PartitionVersionParameter(table.getProject(), table.getName(), table.getTableId(), partEles),
              cols.stream().map(
                  c -> Lists.newArrayList(MetaUtil.transformColName2ColId(table.getSchema(), c)))
                  .collect(
                      Collectors.toList()));
      // A null or empty server answer gives an empty modifiable map, while a missing table in the
      // catch below gives an immutable empty map.
      if (partsColStats == null || partsColStats.isEmpty()) {
        return cmds;
      }

      for (Map.Entry<String, List<ColumnStatisticsObj>> entry : partsColStats.entrySet()) {
        cmds.put(entry.getKey(), metaMarshaller.marshallColumnMetaDatas(table.getSchema(), entry.getValue()));
      }
      return cmds;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(String.format("No the table '%s.%s(%s)'", String.valueOf(table.getProject()),
                                  String.valueOf(table.getName()),
                                  String.join(",", parts.stream().map(i -> i.getPartSpecStr()).collect(Collectors.toList()))));
        }
        return ImmutableMap.of();
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * Partition variant of the correlative statistics lookup: per-partition data versions as in
   * getPartitionsColumnStatistics, column groups as in getTableCorrelativeColumnStatistics.
   */
  @Override
  public Map<String, List<CorrelativeColumnMetaData>> getPartitionsCorrelativeColumnStatistics(
      Table table,
      List<Partition> parts,
      List<List<String>> correlativeCols) {
    try {
      Map<String, List<CorrelativeColumnMetaData>> ccmds = Maps.newHashMap();
      ArrayList<PartitionVersionParameterElement> partEles = Lists.newArrayList();
      for (Partition part : parts) {
        PartitionModel partitionModel = (PartitionModel)part;
        partEles.add(new PartitionVersionParameterElement(partitionModel.getPartSpecStr(),
                                                          partitionModel.getId(),
                                                          getDataVersion(part.getMetaData().getClusterVersion())));
      }
      Map<String, List<ColumnStatisticsObj>> partsColStats = getClient()
          .getPartitionsColumnStatsWithVersion(
              new PartitionVersionParameter(table.getProject(), table.getName(), table.getTableId(), partEles),
              correlativeCols.stream()
                  .map(c -> MetaUtil.transformColNames2ColIds(table.getSchema(), c)).collect(
                  Collectors.toList()));
      if (partsColStats == null || partsColStats.isEmpty()) {
        return ccmds;
      }

      for (Map.Entry<String, List<ColumnStatisticsObj>> entry : partsColStats.entrySet()) {
        ccmds.put(entry.getKey(),
                  metaMarshaller.marshallCorrelativeColumnMetaDatas(table.getSchema(),
                                                                    entry.getValue()));
      }
      return ccmds;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug(String.format("No the table '%s.%s'", String.valueOf(table.getProject()),
                                  String.valueOf(table.getName())));
        }
        return ImmutableMap.of();
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * A missing function returns null after a warning; other server errors are wrapped in
   * MetaException directly, without the data-version parsing of handleMetaException.
   */
  @Override
  public Function getFunction(String projectName, String funcName) {
    try {
      Function func = metaMarshaller.marshallFunction(getClient().getFunction(projectName, funcName));
      return func;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchFunctionException.getValue()) {
        LOG.warn(String.format("No the function '%s.%s'", String.valueOf(projectName),
                               String.valueOf(funcName)));
        return null;
      } else {
        throw new MetaException(e);
      }
    }
  }

  /**
   * Every server error is wrapped directly; whether missing names are skipped is up to
   * ignoreNonExisting on the server side.
   */
  @Override
  public Map<String, Iterable<Function>> getFunctionsByNames(
      Map<String, List<String>> funcNames, boolean ignoreNonExisting) {
    try {
      Map<String, Iterable<Function>> func = metaMarshaller
          .marshallFunctions(getClient().getFunctionsByNames(funcNames, ignoreNonExisting));
      return func;
    } catch (MetastoreServerException e) {
      throw new MetaException(e);
    }
  }

  /**
   * The key is passed to the marshaller along with the server answer; a missing plan returns null.
   */
  @Override
  public HboPlan getHBOPlan(String projectName, String hboPlanKey) {
    try {
      HboPlan plan = metaMarshaller.marshallHboPlan(hboPlanKey,
                                                    getClient().getHBOPlan(projectName, hboPlanKey));
      return plan;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        LOG.warn(String.format("No the hboPlan '%s.%s'", String.valueOf(projectName),
                               String.valueOf(hboPlanKey)));
        return null;
      } else {
        throw new MetaException(e);
      }
    }
  }

  /**
   * Names come back escaped from the server and are unescaped before return, the reverse of the
   * escaping used on the lookup methods.
   */
  @Override
  public Iterable<String> getPartitionNames(String projectName, String tableName) {
    try {
      List<String> parts = getClient().getPartitionNames(projectName, tableName);
      return PartitionUtils.unescapePartNames(parts);
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Always uses the plain name lookup, with no switch to RANGE mode for long lists as
   * getPartitionsByNames has.
   */
  @Override
  public Iterable<Partition> getPartitions(Table table, List<String> partNames) {
    try {
      String projectName = table.getProject();
      String tableName = table.getName();

      Iterable<Partition> parts = metaMarshaller.marshallPartitions(table, getClient()
          .getPartitionsByNames(projectName, tableName,
                                PartitionUtils.escapePartNames(partNames)), getClient());
      return parts;
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }


  /**
   * Project and table are read from the partition model's own table; the table argument is not
   * used. A missing partition returns null.
   */
  @Override
  public Partition getPartitionWithStat(Table table, Partition part) {
    PartitionModel partitionModel = (PartitionModel)part;
    Table tbl = partitionModel.getTable();
    try {
      return metaMarshaller.marshallPartition(partitionModel, getClient()
          .getPartitionWithStat(tbl.getProject(), tbl.getName(),
                                PartitionUtils.escapePartName(part.getPartSpecStr())), getClient());
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        LOG.warn(String.format("No the partition '%s.%s(%s)'", String.valueOf(tbl.getProject()),
                               String.valueOf(tbl.getName()),
                               part.getPartSpecStr()));
        return null;
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * The project name is passed to the marshaller with the server answer; a missing resource gives
   * null, and other errors are wrapped directly.
   */
  @Override
  public Resource getResource(String projectName, String resourceName) {
    try {
      Resource res = metaMarshaller.marshallResource(projectName,
                                                     getClient().getResource(projectName, resourceName));
      return res;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchResourceException.getValue()) {
        LOG.warn(String.format("No the resource '%s.%s'", String.valueOf(projectName),
                               String.valueOf(resourceName)));
        return null;
      } else {
        throw new MetaException(e);
      }
    }
  }

  /**
   * Only NoSuchShardException maps to null; every other error code becomes a MetaException without
   * data-version parsing.
   */
  @Override
  public Shard getShard(String projectName, String tableName) {
    try {
      Shard shard = metaMarshaller.marshallShard(getClient().getShard(projectName, tableName));
      return shard;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchShardException.getValue()) {
        LOG.warn(String.format("No the shard '%s.%s'", String.valueOf(projectName),
                               String.valueOf(tableName)));
        return null;
      } else {
        throw new MetaException(e);
      }
    }
  }

  /**
   * The Project is passed on to the marshaller; a missing table gives null, and other errors go
   * through handleMetaException.
   */
  @Override
  public Table getTableWithStat(Project project, String projectName, String tableName) {
    try {
      org.apache.hadoop.hive.metastore.api.Table metaTable = getClient()
          .getTableWithStat(projectName, tableName);
      Table tbl = metaMarshaller.marshallTable(metaTable, getClient(), project);
      return tbl;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        LOG.warn(String.format("No the table: '%s.%s'",
                               String.valueOf(projectName),
                               String.valueOf(tableName)));
        return null;
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * Returns null when the server reports the object missing, after logging the table and a
   * readable form of the partition spec.
   */
  @Override
  public String getClusterMetaFilePath(String projectName, String tableName,
                                       Map<String, String> partSpec) {
    try {
      String filePath = getClient().getClusterMetaFileName(projectName, tableName, partSpec);
      return filePath;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        // The spec is copied into a new HashMap before conversion, so the caller's map is not
        // changed by PartitionUtils.
        String partSpecStr = PartitionUtils
            .getPartSpecStr(
                PartitionUtils.getPartitionSpec(Maps.newHashMap(partSpec)));
        LOG.warn(String.format("No the cluster meta file: '%s.%s%s'",
                               String.valueOf(projectName),
                               String.valueOf(tableName), partSpecStr == null ? "" : partSpecStr));
        return null;
      } else {
        throw new MetaException(e);
      }
    }
  }

  /**
   * A missing setting is logged at error level but still thrown as MetaException; no path here
   * returns null for it.
   */
  @Override
  public String getProjectSqlSetting(String project, String settingKey) {
    try {
      String sqlSetting = getClient().getProjectSqlSetting(project, settingKey);
      return sqlSetting;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        LOG.error(
            String.format("No the project '%s' setting %s", String.valueOf(project), String.valueOf(settingKey))
        );
      }
      throw new MetaException(e);
    }
  }

  /**
   * Fetches the table with the extra true flag and asks the client for that object's LSN; the two
   * calls run one after the other without a lock, so the table can change between them.
   */
  @Override
  public String getTableLsn(String project, String tableName) {
    try {
      org.apache.hadoop.hive.metastore.api.Table table = getClient()
          .getTableWithStat(project, tableName, true);
      return getClient().getObjectLsn(table);
    } catch (MetastoreServerException e) {
      throw new MetaException(e);
    }

  }

  /**
   * Builds a minimal Thrift table like generateInnerPartition does for partitions and sends it for
   * a version check; a conflict comes back as DataVersionException.
   */
  @Override
  public void checkTableDataVersion(Table table) {
    try {
      org.apache.hadoop.hive.metastore.api.Table tbl = new org.apache.hadoop.hive.metastore.api.Table();
      tbl.setDbName(table.getProject());
      tbl.setTableName(table.getName());
      tbl.setParameters(table.getParameters());
      // The cluster version is stored as JSON under MetaUtil.CLUSTER_VERSION in the table
      // parameters and is parsed back into the Thrift type here.
      ClusterVersion cv = (ClusterVersion) JsonUtils
          .fromJson(table.getParameters().get(MetaUtil.CLUSTER_VERSION),
                    ClusterVersion.class);
      tbl.setClusterVersion(cv);
      Map<String, String> parameters = Maps.newHashMap();
      if (table.getParameters().containsKey(MetaUtil.IS_LASTEST_VERSION)) {
        parameters.put(MetaUtil.IS_LASTEST_VERSION,
                       table.getParameters().get(MetaUtil.IS_LASTEST_VERSION));
      }
      // This replaces the full parameter map set above, so only the latest-version flag reaches
      // the server.
      tbl.setParameters(parameters);
      org.apache.hadoop.hive.metastore.api.StorageDescriptor sd
          = new org.apache.hadoop.hive.metastore.api.StorageDescriptor();
      sd.setLocation(table.getStorageDescriptor().getLocation());
      tbl.setSd(sd);
      getClient().checkTableVersion(tbl);
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Sends the single-partition form built by generateInnerPartition; a conflict is turned into
   * DataVersionException.
   */
  @Override
  public void checkPartitionDataVersion(Partition part) {
    try {
      getClient().checkPartitionVersion(generateInnerPartition(part));
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  @Override
  public void updateUserStatValue(String projectName, String tableName, String partName,
                                  String statValue) {
    try {
      // no partition name: update the table stats
      if (StringUtils.isEmpty(partName)) {
        getClient().updateTableStatValue(projectName, tableName, statValue);
      } else {
        String escapedPartName = partName == null ? null : PartitionUtils.escapePartName(partName);
        getClient()
            .updatePartitionStatValue(projectName, tableName, escapedPartName, statValue);
      }
    } catch (MetastoreServerException e) {
      throw new MetaException(e);
    }
  }

  /**
   * Reads the table for reading, copies only its storage descriptor onto the given table, and
   * returns that same instance. The table must be a TableModel, and a missing table returns null,
   * leaving the argument unchanged.
   */
  @Override
  public Table getTable4Read(String projectName, Table table) {
    try {
      Table tbl = metaMarshaller.marshallTable(getClient().getTable4Read(projectName, table.getName()),
                                               getClient(), null);
      ((TableModel) table).setStorageDescriptor(tbl.getStorageDescriptor());
      return table;
    } catch (MetastoreServerException e) {
      if (e.getErrorCode() == ResponseCode.NoSuchObjectException.getValue()) {
        LOG.warn(String.format("No the table: '%s.%s'", projectName, table.getName()));
        return null;
      } else {
        throw handleMetaException(e);
      }
    }
  }

  /**
   * Each listed Thrift table is marshalled with the given Project; getClient is called per element
   * but returns the one shared instance once built.
   */
  @Override
  public Iterable<Table> getTables(Project project, String projectName, List<String> tableType) {
    try {
      return getClient().listTables(projectName, tableType).stream()
          .map(o -> metaMarshaller.marshallTable(o, getClient(), project)).collect(Collectors.toList());
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Sends stub tables that carry only the metastore form of each used table's object id, and asks
   * for materialized views of the single given project.
   */
  @Override
  public Iterable<Table> getMaterializedViews(String projectName, List<Table> usedTables) {
    try {
      List<org.apache.hadoop.hive.metastore.api.Table> tables = usedTables.stream()
          .map(t -> new org.apache.hadoop.hive.metastore.api.Table()
              .setObjectData(new ObjectData().setObjectId(MetaUtil.transformToMetastoreObjectId(t.getObjectId()))))
          .collect(Collectors.toList());
      return getClient().getMaterializedViewByIndex(Lists.newArrayList(projectName), tables)
          .stream().map(o -> metaMarshaller.marshallTable(o, getClient(), null)).collect(Collectors.toList());
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Returns the location for overwriting; a null answer or one without a db location is turned
   * into a thrown error instead of a null return.
   */
  @Override
  public String getTableLocation4OverWrite(String runningCluster, String projectName, String tableName,
                                           Map<String, String> partSpec) {
    try {
      StorageLocation location = getClient().getPartitionLocation4Overwrite(runningCluster, projectName, tableName, partSpec);
      if (location == null || !location.isSetDbLocation()) {
        // Builds a readable target for the message, skipping null parts; for cluster "c1", project
        // "p", table "t" and spec {ds=1} it reads "c1:p.t/{ds=1}".
        StringBuilder builder = new StringBuilder();
        if (runningCluster != null) {
          builder.append(runningCluster);
          builder.append(":");
        }
        if (projectName != null) {
          builder.append(projectName);
          builder.append(".");
        }
        if (tableName != null) {
          builder.append(tableName);
        }
        if (partSpec != null) {
          builder.append("/");
          builder.append(partSpec.toString());
        }
        LOG.error("getTableLocation4OverWrite failed, return empty location. " + builder.toString());
        // This exception is caught by the catch below and passed through handleMetaException, so
        // callers see a MetaException unless the message parses as a data-version error.
        throw new MetastoreServerException("getTableLocation4OverWrite failed, return empty location. " + builder.toString());
      }
      return location.getDbLocation();
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Same flow as getTableLocation4OverWrite, but asks the server for the append location.
   */
  @Override
  public String getTableLocation4Append(String runningCluster, String projectName, String tableName,
                                        Map<String, String> partSpec) {
    try {
      StorageLocation location = getClient().getPartitionLocation4Append(runningCluster, projectName, tableName, partSpec);
      if (location == null || !location.isSetDbLocation()) {
        StringBuilder builder = new StringBuilder();
        if (runningCluster != null) {
          builder.append(runningCluster);
          builder.append(":");
        }
        if (projectName != null) {
          builder.append(projectName);
          builder.append(".");
        }
        if (tableName != null) {
          builder.append(tableName);
        }
        if (partSpec != null) {
          builder.append("/");
          builder.append(partSpec.toString());
        }
        LOG.error("getTableLocation4Append failed, return empty location. " + builder.toString());
        throw new MetastoreServerException("getTableLocation4Append failed, return empty location. " + builder.toString());
      }
      return location.getDbLocation();
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * The server's InvalidInputException is wrapped directly, while MetastoreServerException goes
   * through the data-version parsing.
   */
  @Override
  public Server getServer(String tenantId, String name) {
    try {
      return metaMarshaller.marshallServer(getClient().getServer(tenantId, name));
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    } catch (org.apache.hadoop.hive.metastore.api.InvalidInputException e) {
      throw new MetaException(e);
    }
  }

  /**
   * Uses the separate meta-server client and sends the same filtered settings as setInitFlags, but
   * without the MetaConf defaults that setInitFlags adds.
   */
  @Override
  public Tenant getTenant(String projectName, String userName) {
    try {
      Map<String, String> settings = MetaStoreSettingUtil.filterSettings(parameters.metaSettings);
      return metaMarshaller.marshallTenant(getMetaServerClient().getTenantByProject(settings, projectName, userName));
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * A null spec counts the whole table; otherwise the escaped spec selects one partition. Java
   * evaluates getCatalogClient() before its arguments, so catalogSettings is set by the time it is
   * read.
   */
  @Override
  public Long countSize(String projectName, String tableName, PartitionSpec spec) {
    try {
      Map<String, String> parameters;
      if (spec == null) {
        parameters = getCatalogClient().countTableStats(new EnvContext(), projectName, tableName,
                                                        false, catalogSettings);
      } else {
        String partName = PartitionUtils.escapePartSpec(spec);
        parameters = getCatalogClient().countPartitionStats(new EnvContext(), projectName, tableName,
                                                            partName, false, catalogSettings);
      }

      // A result without "size" gives -1; a value that is not a number throws
      // NumberFormatException, which the broad catch below wraps in MetaException.
      return Long.parseLong(parameters.getOrDefault("size", "-1"));
    } catch (Exception e) {
      throw handleMetaException(e);
    }
  }

  @Override
  public NetworkLink getNetworkLink(String tenantId, String name) {
    try {
      return metaMarshaller.marshallNetworkLink(getClient().getNetworkLink(tenantId, name));
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Passes the project to the metastore client and returns its token list unchanged.
   */
  @Override
  public List<String> getExternalDelegationToken(String projectName){
    try {
      return getClient().getExternalDelegationToken(projectName);
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }

  /**
   * Returns whatever Long the client gives back for the renewed tokens; errors go through
   * handleMetaException.
   */
  @Override
  public Long renewExternalDelegationToken(String projectName, List<String> tokens){
    try {
      return getClient().renewExternalDelegationToken(projectName, tokens);
    } catch (MetastoreServerException e) {
      throw handleMetaException(e);
    }
  }
}
