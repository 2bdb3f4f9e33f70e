/*
 * Sends metastore operations to a Thrift ThriftOdpsMetastore service. Each public call builds a
 * MetastoreRequest through newRequest, fills in the request object for its operation, passes it to
 * process and returns one part of the response. newRequest stamps a header with the client host,
 * working directory, send time and user, adds the "com.aliyun.odps.metastore.header." entries from
 * the shared context map, and copies the whole context into the environment context. process opens
 * the connection on first use through connect and makes each call while holding the client's lock.
 * On a TException it closes the connection and retries after retryInterval, up to maxRetryTimes
 * times, and a non-Success response code is thrown. connectByName sets the route that the address
 * selector uses, then reconnects.
 */
package com.aliyun.odps.metadata.client;

import com.aliyun.odps.metadata.common.MetadataConfig;
import com.aliyun.odps.metadata.common.MetastoreServerConnectionException;
import com.aliyun.odps.metadata.common.MetastoreServerException;
import com.aliyun.odps.metadata.common.MetadataClientUtils;
import com.aliyun.odps.metadata.common.NuwaAddressHelper;
import com.aliyun.odps.metadata.common.PartitionVersionParameter;
import com.aliyun.odps.metadata.common.PartitionVersionParameterElement;
import com.aliyun.odps.metadata.common.QueryParser;
import com.aliyun.odps.metadata.common.SelectAddressException;
import com.aliyun.odps.metadata.common.TableVersionParameter;
import com.aliyun.odps.metadata.common.ThriftSocket;
import com.aliyun.odps.metadata.tracing.DummyTracingProvider;
import com.aliyun.odps.metadata.tracing.RequestTracingProvider;
import com.aliyun.odps.metadata.tracing.TracingInterval;
import com.aliyun.odps.metadata.tracing.TracingProvider;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.hive.metastore.api.BatchGetFunctionsInfoRequest;
import org.apache.hadoop.hive.metastore.api.CheckVersionRequest;
import org.apache.hadoop.hive.metastore.api.ClusterVersion;
import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;
import org.apache.hadoop.hive.metastore.api.DataVersion;
import org.apache.hadoop.hive.metastore.api.Database;
import org.apache.hadoop.hive.metastore.api.DatabaseOpType;
import org.apache.hadoop.hive.metastore.api.DatabaseRequest;
import org.apache.hadoop.hive.metastore.api.EnvironmentContext;
import org.apache.hadoop.hive.metastore.api.ExternalDelegationTokenRequest;
import org.apache.hadoop.hive.metastore.api.Function;
import org.apache.hadoop.hive.metastore.api.GeneralObjectRequest;
import org.apache.hadoop.hive.metastore.api.GetColumnStatsRequest;
import org.apache.hadoop.hive.metastore.api.GetDatabaseRequest;
import org.apache.hadoop.hive.metastore.api.GetMvByIndexRequest;
import org.apache.hadoop.hive.metastore.api.GetPartitionLocationRequest;
import org.apache.hadoop.hive.metastore.api.GetPartitionsByNamesRequest;
import org.apache.hadoop.hive.metastore.api.GetPartitionsByRangeRequest;
import org.apache.hadoop.hive.metastore.api.GetTablesRequest;
import org.apache.hadoop.hive.metastore.api.HiveObjectType;
import org.apache.hadoop.hive.metastore.api.InvalidInputException;
import org.apache.hadoop.hive.metastore.api.MetaException;
import org.apache.hadoop.hive.metastore.api.MetastoreRequest;
import org.apache.hadoop.hive.metastore.api.MetastoreResponse;
import org.apache.hadoop.hive.metastore.api.NetworkLink;
import org.apache.hadoop.hive.metastore.api.NetworkLinkOpType;
import org.apache.hadoop.hive.metastore.api.NetworkLinkRequest;
import org.apache.hadoop.hive.metastore.api.ObjectRequest;
import org.apache.hadoop.hive.metastore.api.OperationType;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.PartitionVersion;
import org.apache.hadoop.hive.metastore.api.PathVersion;
import org.apache.hadoop.hive.metastore.api.RequestHeader;
import org.apache.hadoop.hive.metastore.api.Resource;
import org.apache.hadoop.hive.metastore.api.ResponseCode;
import org.apache.hadoop.hive.metastore.api.SearchMode;
import org.apache.hadoop.hive.metastore.api.Server;
import org.apache.hadoop.hive.metastore.api.Shard;
import org.apache.hadoop.hive.metastore.api.StorageLocation;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.metastore.api.TableRequest;
import org.apache.hadoop.hive.metastore.api.ThriftOdpsMetastore;
import org.apache.hadoop.hive.metastore.api.UpdateStatValueRequest;
import org.apache.hadoop.hive.metastore.api.VersionNode;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Client of the metastore: thrift ThriftOdpsMetastore.process(MetastoreRequest) over a socket.
 * One connection is kept open between calls; a call that fails on the transport reconnects and
 * is sent again, up to maxRetryTimes more times. The settings given to setContext travel with
 * every request as its environment context.
 */
public class HiveMetastoreClient extends ClientBase {
  private static final Log LOG = LogFactory.getLog(HiveMetastoreClient.class);

  /**
   * A non-blank naming-service url is resolved to endpoints; without one the metastore ports of
   * the service config are used.
   */
  public static AddressSelector.Loader metastoreAddressLoader = new AddressSelector.Loader() {
    @Override
    public String[] loadAddresses(String nuwaUrl) throws Exception {
      NuwaAddressHelper helper = NuwaAddressHelper.getAddressHelper();
      // The url is trimmed before the length check, so a url of only spaces counts as none and the
      // service-config ports are used.
      if (nuwaUrl != null && nuwaUrl.trim().length() > 0) {
        return helper.getEndPoints(nuwaUrl);
      }
      return helper.getHiveRealPortsFromServiceConfig();
    }
  };

  /**
   * All four constructors start from a Metastore config section and differ only in how the address
   * selector is set up.
   */
  public static class Builder extends AbstractBuilder<Builder> {
    public Builder() {
      super(MetadataConfig.defaultConfig().Metastore);
      initAddressSelector(new AddressSelector.Builder());
    }

    public Builder(String host, int port) {
      super(MetadataConfig.defaultConfig().Metastore);
      initAddressSelector(new AddressSelector.Builder(host, port));
    }

    public Builder(String serverUrl) {
      super(MetadataConfig.defaultConfig().Metastore);
      initAddressSelector(new AddressSelector.Builder(serverUrl));
    }

    /**
     * The metastore host and port of the config are used when the config names a host; otherwise
     * the address is looked up.
     */
    public Builder(MetadataConfig config) {
      super(config.Metastore);
      String host = config.Metastore.getHost();
      initAddressSelector(StringUtils.isBlank(host) ? new AddressSelector.Builder()
          : new AddressSelector.Builder(host, config.Metastore.getPort()));
    }

    private void initAddressSelector(AddressSelector.Builder builder) {
      // The selector is built here, inside the constructor, so it takes the connect retry count
      // the builder holds at that point; a retry setting changed after construction does not reach
      // it.
      builder.setLoader(metastoreAddressLoader).setMaxSelectRetryTimes(this.getMaxConnectRetryTimes());
      this.setAddrSelector(builder.build());
    }

    @Override
    public HiveMetastoreClient build() {
      return new HiveMetastoreClient(this);
    }
  }

  private final AddressSelector addrSelector;
  private final TracingProvider tracingProvider;
  private final String clientHost;
  private final String clientName;
  /**
   * Settings added through setContext, shared by every later request; always read and written
   * while holding its own lock.
   */
  private final Map<String, String> context = new HashMap<>();

  /**
   * null until connectByName sets it; connect passes it to the address selector on every
   * reconnect.
   */
  private QueryParser.QueryObject route;
  /**
   * transport and client are set together in connect and cleared together in close, so a non-null
   * client means an open socket.
   */
  private TTransport transport;
  private ThriftOdpsMetastore.Client client;

  public HiveMetastoreClient(Builder builder) {
    super(builder);
    this.addrSelector = builder.getAddrSelector();
    // With tracing off, a DummyTracingProvider stands in, so process can always open a tracing
    // interval.
    this.tracingProvider = builder.isEnableTracing()
        ? new RequestTracingProvider(builder.getTracingCarrier()) : new DummyTracingProvider();
    String host = "";
    try {
      // When the local host name cannot be resolved, the empty string is sent as the client host.
      host = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // an empty host is sent
    }
    this.clientHost = host;
    // The JVM working directory (user.dir) goes out as the client name in every request header.
    this.clientName = System.getProperty("user.dir");
  }

  /**
   * Splits "schema.table" given as table name of a project into ("project#schema", "table"); any
   * other name is kept as it is.
   */
  public static String[] FormatTableName(String project, String table) {
    if (table != null) {
      int dot = table.indexOf('.');
      // The dot must be neither the first nor the last character. Example: ("p", "s.t") gives
      // ["p#s", "t"]; ("p", "a.b.c") splits at the first dot into ["p#a", "b.c"]; ".t", "t." and a
      // null table come back unchanged.
      if (dot > 0 && dot < table.length() - 1) {
        return new String[]{project + "#" + table.substring(0, dot), table.substring(dot + 1)};
      }
    }
    return new String[]{project, table};
  }

  // ------------------------------------------------------------------ connection

  public synchronized void connect() throws MetastoreServerConnectionException {
    // An existing client is reused without checking the socket; a dead connection shows up only as
    // a TException in process.
    if (client != null) {
      return;
    }
    int retry = 0;
    while (true) {
      AddressSelector.Address address = null;
      try {
        address = addrSelector.selectAddress(route);
        ThriftSocket socket = new ThriftSocket(address.host, address.port, connectTimeout, timeout);
        // Connect and read timeouts come from the builder settings; keep-alive is set on the open
        // socket.
        socket.open();
        socket.getSocket().setKeepAlive(true);
        this.transport = socket;
        this.client = new ThriftOdpsMetastore.Client(new TBinaryProtocol(socket));
        return;
      } catch (SelectAddressException | TTransportException | SocketException e) {
        // address is still null in this message when selectAddress itself failed.
        LOG.error("Connect to metastore failed. Server Address " + address + ": " + e.getMessage());
        // One first attempt plus up to maxRetryTimes retries. Example: with maxRetryTimes 2,
        // failures leave retry at 1, then 2, and the third failure (2 >= 2) throws.
        if (retry++ >= maxRetryTimes) {
          throw new MetastoreServerConnectionException(e.getMessage(), e);
        }
        sleepRetryInterval();
      }
    }
  }

  /**
   * Connects to the metastore that serves the given project (and object).
   */
  public synchronized void connectByName(String projectName, String objectName)
      throws MetastoreServerConnectionException {
    // null names become "", and the route is kept for every later reconnect.
    this.route = new QueryParser.QueryObject(projectName == null ? "" : projectName,
                                             objectName == null ? "" : objectName);
    // close has to come first, because connect returns at once while a client exists and would
    // keep the old server.
    close();
    connect();
  }

  public synchronized void close() {
    if (transport != null) {
      transport.close();
    }
    // Clearing both fields is what makes the next connect open a new socket; calling close twice
    // is harmless.
    transport = null;
    client = null;
  }

  /**
   * Settings sent with every later request.
   */
  public void setContext(Map<String, String> env) throws MetaException {
    // A null map is rejected. Entries are only added or replaced here, and nothing in this class
    // removes them, so a setting stays on all later requests.
    if (env == null) {
      throw new MetaException("null context");
    }
    synchronized (context) {
      context.putAll(env);
    }
  }

  private void sleepRetryInterval() {
    try {
      // A negative interval is treated as 0. An interruption ends the sleep early and sets the
      // interrupt flag again; the retry loop then goes on at once.
      Thread.sleep(Math.max(retryInterval, 0));
    } catch (InterruptedException ie) {
      Thread.currentThread().interrupt();
    }
  }

  private MetastoreRequest newRequest(OperationType op, String project, String object) {
    MetastoreRequest request = new MetastoreRequest();
    request.setOperationType(op);
    RequestHeader header = new RequestHeader();
    header.setOperationType(op.name());
    header.setProjectName(project);
    header.setObjectName(object);
    Map<String, String> infos = new HashMap<>();
    infos.put("com.aliyun.odps.metrics.client.host", clientHost);
    infos.put("com.aliyun.odps.metrics.client.name", clientName);
    // Send time in epoch milliseconds, taken when the request is built, not when it is sent or
    // retried.
    infos.put("com.aliyun.odps.metastore.header.trace.gtime",
              String.valueOf(System.currentTimeMillis()));
    Map<String, String> settings;
    synchronized (context) {
      // A copy is taken under the lock so a concurrent setContext cannot change the map during the
      // loop below.
      settings = new HashMap<>(context);
    }
    for (Map.Entry<String, String> entry : settings.entrySet()) {
      // An empty user name leaves the header user unset. Header-prefixed keys are put after the
      // three defaults, so a context key with the same name replaces a default value.
      if ("com.aliyun.odps.user.name".equals(entry.getKey())
          && !StringUtils.isEmpty(entry.getValue())) {
        header.setUser(entry.getValue());
      } else if (entry.getKey().startsWith("com.aliyun.odps.metastore.header.")) {
        infos.put(entry.getKey(), entry.getValue());
      }
    }
    header.setInfos(infos);
    request.setRequestHeader(header);
    EnvironmentContext env = new EnvironmentContext();
    // The full settings copy goes out, including the user and header keys already used above.
    env.setConfigSettings(settings);
    request.setEnvContext(env);
    return request;
  }

  /**
   * Sends the request and returns the response when its code is Success. Other codes are thrown
   * as MetastoreServerException carrying the code; transport failures reconnect and resend.
   */
  protected MetastoreResponse process(MetastoreRequest request) throws MetastoreServerException {
    int retry = 0;
    while (true) {
      MetastoreResponse response;
      // null unless the context supplied a "com.aliyun.odps.metastore.header.trace.instanceid"
      // entry.
      String requestId = request.getRequestHeader().getInfos()
          .get("com.aliyun.odps.metastore.header.trace.instanceid");
      try (TracingInterval interval = tracingProvider.getTracingInterval(requestId,
          "MetaStore::" + request.getOperationType())) {
        // Set again on each attempt, so a retry carries its own interval's carrier; "" when the
        // provider has none.
        request.getRequestHeader().getInfos().put("tracingCarrier",
            interval.getTracingCarrier() == null ? "" : interval.getTracingCarrier());
        // connect and the call run under one lock so another thread cannot close or swap the
        // client in between. Each attempt's connect may run its own retry loop as well.
        synchronized (this) {
          connect();
          response = client.process(request);
        }
      } catch (TException e) {
        LOG.error("Request " + request.getOperationType() + " failed: " + e.getMessage());
        // Closing drops the broken client so the next attempt's connect opens a fresh socket.
        close();
        // Counted the same way as in connect: maxRetryTimes 2 allows three sends before the
        // failure is thrown.
        if (retry++ >= maxRetryTimes) {
          throw new MetastoreServerConnectionException(e.getMessage(), e);
        }
        sleepRetryInterval();
        continue;
      }
      if (response.getResponseCode() == ResponseCode.Success) {
        return response;
      }
      // A null response code is reported as Unknown. Error codes are thrown at once and never
      // retried.
      ResponseCode code = response.getResponseCode() == null ? ResponseCode.Unknown
          : response.getResponseCode();
      throw new MetastoreServerException(response.getResponseMessage(), code.getValue());
    }
  }

  private static TableRequest tableRequest(String dbName, String tableName) {
    TableRequest req = new TableRequest();
    req.setDbName(dbName);
    req.setTableName(tableName);
    return req;
  }

  private static ObjectRequest objectRequest(String dbName, String name) {
    ObjectRequest req = new ObjectRequest();
    req.setDbName(dbName);
    req.setName(name);
    return req;
  }

  // ------------------------------------------------------------------ tables

  public Table getTableWithStat(String projectName, String tableName) throws MetastoreServerException {
    // Asks for statistics by default.
    return getTableWithStat(projectName, tableName, true);
  }

  public Table getTableWithStat(String projectName, String tableName, boolean withStat)
      throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_TABLE_WITH_STAT, projectName, tableName);
    TableRequest req = tableRequest(projectName, tableName);
    req.setWithStat(withStat);
    request.setTable(req);
    return process(request).getGetTableWithStat().getTable();
  }

  public Table getTable4Read(String projectName, String tableName) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_TABLE_4_READ, projectName, tableName);
    TableRequest req = tableRequest(projectName, tableName);
    req.setIs4Read(true);
    request.setTable(req);
    return process(request).getGetTable4Read().getTable();
  }

  public List<Table> listTables(String projectName, List<String> tableTypes)
      throws MetastoreServerException {
    // Listing is project-wide, so the header carries no object name.
    MetastoreRequest request = newRequest(OperationType.GET_TABLES, projectName, null);
    GetTablesRequest req = new GetTablesRequest();
    req.setDbName(projectName);
    req.setTableTypes(tableTypes);
    request.setGetTables(req);
    List<Table> tables = process(request).getGetTables().getTables();
    // A null list from the server becomes a new empty list, so callers never get null here.
    return tables == null ? new ArrayList<>() : tables;
  }

  /**
   * Materialized views of the given projects that use any of the given tables.
   */
  public List<Table> getMaterializedViewByIndex(List<String> projects, List<Table> usedTables)
      throws MetastoreServerException {
    // The first project names the header; an empty list sends none, and a null list throws
    // NullPointerException here.
    MetastoreRequest request = newRequest(OperationType.MV_INDEX,
        projects.isEmpty() ? null : projects.get(0), null);
    GetMvByIndexRequest req = new GetMvByIndexRequest();
    req.setProjects(projects);
    req.setTables(usedTables);
    request.setGetMvByIndex(req);
    MetastoreResponse response = process(request);
    // null at either level of the response gives an empty list.
    List<Table> tables = response.getMvIndex() == null || response.getMvIndex().getGetMvByIndex() == null
        ? null : response.getMvIndex().getGetMvByIndex().getTables();
    return tables == null ? new ArrayList<>() : tables;
  }

  public void checkTableVersion(Table table) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.CHECK_TABLE_VERSION, table.getDbName(),
                                          table.getTableName());
    CheckVersionRequest req = new CheckVersionRequest();
    req.setTable(table);
    request.setCheckVersion(req);
    // The response is not read; returning means the check passed, and a failed check comes back as
    // a MetastoreServerException from process.
    process(request);
  }

  /**
   * The log sequence number of the table's data, from its latest cluster version; null when the
   * table has none.
   */
  public String getObjectLsn(Table table) {
    DataVersion version = getObjectDataVersion(table.getClusterVersion());
    return version == null ? null : version.getLsn();
  }

  /**
   * The data version of the cluster that holds the latest version; null when unknown.
   */
  public DataVersion getObjectDataVersion(ClusterVersion clusterVersion) {
    if (clusterVersion == null || clusterVersion.getVersions() == null
        || clusterVersion.getLastestVersion() == null) {
      return null;
    }
    // The versions map is looked up by the name getLastestVersion returns; a name with no node
    // gives null.
    VersionNode node = clusterVersion.getVersions().get(clusterVersion.getLastestVersion());
    return node == null ? null : node.getVersion();
  }

  /**
   * A version that passes the parameter checks when the real one is unknown.
   */
  public DataVersion getMockDataVersion() {
    // Every id and version field is set to "0".
    DataVersion version = new DataVersion();
    version.setTxId("0");
    version.setLsn("0");
    PathVersion pathVersion = new PathVersion();
    pathVersion.setMajorVersion("0");
    pathVersion.setMinorVersion("0");
    version.setPathVersion(pathVersion);
    return version;
  }

  public void updateTableStatValue(String projectName, String tableName, String statValue)
      throws MetastoreServerException {
    // A null partition name makes the update apply to the table itself.
    updatePartitionStatValue(projectName, tableName, null, statValue);
  }

  public void updatePartitionStatValue(String projectName, String tableName, String partName,
                                       String statValue) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.UPDATE_STAT_VALUE, projectName, tableName);
    UpdateStatValueRequest req = new UpdateStatValueRequest();
    req.setDbName(projectName);
    req.setTableName(tableName);
    req.setPartitionName(partName);
    req.setStatValue(statValue);
    request.setUpdateStatValue(req);
    process(request);
  }

  public List<ColumnStatisticsObj> getTableColumnStatsWithVersion(
      TableVersionParameter param, List<? extends List<String>> colIds)
      throws MetastoreServerException {
    // checkValid runs before anything is built, so an invalid parameter fails without a request
    // being sent.
    param.checkValid();
    MetastoreRequest request = newRequest(OperationType.GET_TABLE_STATS,
        param.getFormatedProjectName(), param.getFormatedTableName());
    GetColumnStatsRequest req = new GetColumnStatsRequest();
    req.setDbName(param.getFormatedProjectName());
    req.setTableName(param.getFormatedTableName());
    req.setTableId(param.tableId);
    req.setVersion(param.version);
    // Example: [[a, b], [c]] becomes two new inner lists holding the same strings, so the request
    // does not share the caller's lists; a null inner list throws NullPointerException.
    req.setColIds(copyColIds(colIds));
    request.setGetColumnStats(req);
    List<ColumnStatisticsObj> stats = process(request).getGetTableStats().getColStats();
    return stats == null ? new ArrayList<>() : stats;
  }

  public Map<String, List<ColumnStatisticsObj>> getPartitionsColumnStatsWithVersion(
      PartitionVersionParameter param, List<? extends List<String>> colIds)
      throws MetastoreServerException {
    param.checkValid();
    MetastoreRequest request = newRequest(OperationType.GET_PARTITIONS_COLUMN_STATS,
        param.getFormatedProjectName(), param.getFormatedTableName());
    GetColumnStatsRequest req = new GetColumnStatsRequest();
    req.setDbName(param.getFormatedProjectName());
    req.setTableName(param.getFormatedTableName());
    req.setTableId(param.tableId);
    List<PartitionVersion> parts = new ArrayList<>();
    // Partitions go out in the order of param.partitionList, each with its name, id and version.
    for (PartitionVersionParameterElement ele : param.partitionList) {
      PartitionVersion pv = new PartitionVersion();
      pv.setName(ele.name);
      pv.setId(ele.id);
      pv.setVersion(ele.version);
      parts.add(pv);
    }
    req.setPartitions(parts);
    req.setColIds(copyColIds(colIds));
    request.setGetColumnStats(req);
    Map<String, List<ColumnStatisticsObj>> stats =
        process(request).getGetPartitionsColumnStats().getPartColStats();
    // A null map becomes a new empty map.
    return stats == null ? new HashMap<>() : stats;
  }

  private static List<List<String>> copyColIds(List<? extends List<String>> colIds) {
    List<List<String>> ids = new ArrayList<>();
    for (List<String> group : colIds) {
      ids.add(new ArrayList<>(group));
    }
    return ids;
  }

  // ------------------------------------------------------------------ partitions

  public List<String> getPartitionNames(String projectName, String tableName)
      throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_PARTITION_NAMES, projectName, tableName);
    request.setTable(tableRequest(projectName, tableName));
    List<String> names = process(request).getGetPartitionNames().getPartitionNames();
    // A null list becomes a new empty list.
    return names == null ? new ArrayList<>() : names;
  }

  public Partition getPartitionWithStat(String projectName, String tableName, String partName)
      throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_PARTITION_WITH_STAT, projectName, tableName);
    TableRequest req = tableRequest(projectName, tableName);
    req.setPartitionName(partName);
    req.setWithStat(true);
    request.setTable(req);
    return process(request).getGetPartitionWithStat().getPartition();
  }

  public List<Partition> getPartitionsByNames(String projectName, String tableName,
                                              List<String> partNames) throws MetastoreServerException {
    // Defaults: not for read, search mode SEEK.
    return getPartitionsByNames(projectName, tableName, partNames, false, SearchMode.SEEK);
  }

  /**
   * The partitions come back in the order of the names; names that have no partition are left
   * out.
   */
  public List<Partition> getPartitionsByNames(String projectName, String tableName,
                                              List<String> partNames, boolean is4Read,
                                              SearchMode mode) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_PARTITIONS_BY_NAMES, projectName, tableName);
    GetPartitionsByNamesRequest req = new GetPartitionsByNamesRequest();
    req.setDbName(projectName);
    req.setTableName(tableName);
    req.setPartNames(partNames);
    req.setIs4Read(is4Read);
    req.setMode(mode);
    request.setGetPartitionsByNames(req);
    List<Partition> parts = process(request).getGetPartitionsByNames().getPartitions();
    return parts == null ? new ArrayList<>() : parts;
  }

  public List<Partition> getPartitionsByRange(String projectName, String tableName, String minVal,
                                              String maxVal, short maxParts, boolean force)
      throws MetastoreServerException {
    // Defaults to not for read.
    return getPartitionsByRange(projectName, tableName, minVal, maxVal, maxParts, force, false);
  }

  /**
   * Partitions whose name lies in [minVal, maxVal), at most maxParts of them unless force is set.
   */
  public List<Partition> getPartitionsByRange(String projectName, String tableName, String minVal,
                                              String maxVal, short maxParts, boolean force,
                                              boolean is4Read) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_PARTITIONS_BY_RANGE, projectName, tableName);
    GetPartitionsByRangeRequest req = new GetPartitionsByRangeRequest();
    req.setDbName(projectName);
    req.setTableName(tableName);
    req.setMinPartName(minVal);
    req.setMaxPartName(maxVal);
    // maxParts is a short, so the limit can be at most 32767.
    req.setMaxParts(maxParts);
    req.setForce(force);
    req.setIs4Read(is4Read);
    request.setGetPartitionsByRange(req);
    List<Partition> parts = process(request).getGetPartitionsByRange().getPartitions();
    return parts == null ? new ArrayList<>() : parts;
  }

  public void checkPartitionVersion(Partition partition) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.CHECK_PARTITION_VERSION,
        partition.getDbName(), partition.getTableName());
    CheckVersionRequest req = new CheckVersionRequest();
    List<Partition> parts = new ArrayList<>();
    parts.add(partition);
    req.setPartitions(parts);
    request.setCheckVersion(req);
    process(request);
  }

  public void checkPartitionsVersion(List<Partition> partitions, short maxExceptionSize)
      throws MetastoreServerException {
    // An empty list sends nothing; otherwise the header takes its project and table from the first
    // partition.
    if (partitions.isEmpty()) {
      return;
    }
    MetastoreRequest request = newRequest(OperationType.CHECK_PARTITIONS_VERSION,
        partitions.get(0).getDbName(), partitions.get(0).getTableName());
    CheckVersionRequest req = new CheckVersionRequest();
    req.setPartitions(partitions);
    req.setMaxExceptionSize(maxExceptionSize);
    request.setCheckVersion(req);
    process(request);
  }

  public String getClusterMetaFileName(String projectName, String tableName,
                                       Map<String, String> partSpec) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_CLUSTER_META_FILE_PATH, projectName, tableName);
    ObjectRequest req = objectRequest(projectName, tableName);
    req.setPartSpec(partSpec);
    request.setObject(req);
    // Returns the path string from the response.
    return process(request).getGetClusterMetaFilePath().getPath();
  }

  public StorageLocation getPartitionLocation4Overwrite(String cluster, String projectName,
                                                        String tableName,
                                                        Map<String, String> partSpec)
      throws MetastoreServerException {
    // overwrite true; the append variant below sends false to the same operation.
    return getPartitionLocation(cluster, projectName, tableName, partSpec, true);
  }

  public StorageLocation getPartitionLocation4Append(String cluster, String projectName,
                                                     String tableName, Map<String, String> partSpec)
      throws MetastoreServerException {
    return getPartitionLocation(cluster, projectName, tableName, partSpec, false);
  }

  private StorageLocation getPartitionLocation(String cluster, String projectName, String tableName,
                                               Map<String, String> partSpec, boolean overwrite)
      throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_PARTITION_LOCATION, projectName, tableName);
    GetPartitionLocationRequest req = new GetPartitionLocationRequest();
    req.setCluster(cluster);
    req.setDbName(projectName);
    req.setTableName(tableName);
    req.setPartSpec(partSpec);
    req.setOverwrite(overwrite);
    request.setGetPartitionLocation(req);
    return process(request).getGetPartitionLocation().getLocation();
  }

  // ------------------------------------------------------------------ other objects

  public Function getFunction(String projectName, String functionName) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_FUNCTION_INFO, projectName, functionName);
    request.setObject(objectRequest(projectName, functionName));
    return process(request).getGetFunctionInfo().getFunc();
  }

  /**
   * Functions by project and name. Without ignoreNonExisting, a missing function fails the call.
   */
  public Map<String, Map<String, Function>> getFunctionsByNames(Map<String, List<String>> names,
                                                                boolean ignoreNonExisting)
      throws MetastoreServerException {
    // A batch across projects, so the header has neither project nor object; resources are always
    // requested with the functions.
    MetastoreRequest request = newRequest(OperationType.BATCH_GET_FUNCTIONS_INFO, null, null);
    BatchGetFunctionsInfoRequest req = new BatchGetFunctionsInfoRequest();
    req.setFuncNames(names);
    req.setFetchResource(true);
    req.setIgnoreNonExisting(ignoreNonExisting);
    request.setBatchGetFunctionsInfo(req);
    Map<String, Map<String, Function>> functions =
        process(request).getBatchGetFunctionsInfo().getFunctions();
    // A null result becomes a new empty map.
    return functions == null ? new HashMap<>() : functions;
  }

  public Resource getResource(String projectName, String resourceName) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_RESOURCE_INFO, projectName, resourceName);
    request.setObject(objectRequest(projectName, resourceName));
    return process(request).getGetResourceInfo().getResource();
  }

  public Shard getShard(String projectName, String tableName) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_SHARD, projectName, tableName);
    request.setObject(objectRequest(projectName, tableName));
    return process(request).getGetShard().getShard();
  }

  public String getHBOPlan(String projectName, String hboPlanKey) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_HBO_PLAN, projectName, hboPlanKey);
    request.setObject(objectRequest(projectName, hboPlanKey));
    return process(request).getGetHBOPlan().getPlan();
  }

  public String getProjectSqlSetting(String projectName, String settingKey)
      throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.GET_PROJECT_SQL_SETTING, projectName, settingKey);
    request.setObject(objectRequest(projectName, settingKey));
    return process(request).getGetProjectSQLSetting().getValue();
  }

  public Server getServer(String tenantId, String serverName)
      throws MetastoreServerException, InvalidInputException {
    // A null or empty name is rejected before any request is built.
    if (StringUtils.isEmpty(serverName)) {
      throw new InvalidInputException("Server name is empty");
    }
    MetastoreRequest request = newRequest(OperationType.GENERAL_OBJECT, null, serverName);
    GeneralObjectRequest req = new GeneralObjectRequest();
    // The object id is made from the tenant, the SERVER object type and the name.
    req.setObjectId(MetadataClientUtils.makeGeneralObjectId(tenantId, HiveObjectType.SERVER, serverName));
    request.setGeneralObject(req);
    return process(request).getGeneralObject().getServer();
  }

  public NetworkLink getNetworkLink(String tenantId, String name) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.NETWORKLINK, null, name);
    NetworkLinkRequest req = new NetworkLinkRequest();
    req.setType(NetworkLinkOpType.GET);
    req.setTenantId(tenantId);
    req.setName(name);
    request.setNetworkLink(req);
    MetastoreResponse response = process(request);
    // null when either layer of the network-link response is missing.
    return response.getNetworkLink() == null || response.getNetworkLink().getGetNetworkLink() == null
        ? null : response.getNetworkLink().getGetNetworkLink().getNetworkLink();
  }

  /**
   * The schema (database) of a project by name.
   */
  public Database getSchemaByName(String projectName, String schemaName)
      throws MetastoreServerException {
    // The project is sent as the catalog name and the schema as the database name.
    MetastoreRequest request = newRequest(OperationType.DATABASE, projectName, schemaName);
    DatabaseRequest req = new DatabaseRequest();
    req.setType(DatabaseOpType.GET);
    req.setCatalogName(projectName);
    GetDatabaseRequest get = new GetDatabaseRequest();
    get.setName(schemaName);
    req.setGetDB(get);
    request.setDatabase(req);
    return process(request).getDatabase().getDatabase();
  }

  public List<String> getExternalDelegationToken(String projectName) throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.EXTERNAL_DELEGATION_TOKEN, projectName, null);
    ExternalDelegationTokenRequest req = new ExternalDelegationTokenRequest();
    req.setProjectName(projectName);
    // renew false fetches tokens; the renew call below sends the same operation with renew true
    // and the tokens.
    req.setRenew(false);
    request.setDelegationToken(req);
    return process(request).getDelegationToken().getTokens();
  }

  /**
   * Renews the tokens and returns their new expiry time.
   */
  public Long renewExternalDelegationToken(String projectName, List<String> tokens)
      throws MetastoreServerException {
    MetastoreRequest request = newRequest(OperationType.EXTERNAL_DELEGATION_TOKEN, projectName, null);
    ExternalDelegationTokenRequest req = new ExternalDelegationTokenRequest();
    req.setProjectName(projectName);
    req.setRenew(true);
    req.setTokens(tokens);
    request.setDelegationToken(req);
    // Returns only the expiry time; the tokens themselves are not read from this response.
    return process(request).getDelegationToken().getExpireTime();
  }
}
