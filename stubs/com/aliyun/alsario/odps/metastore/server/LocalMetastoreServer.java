// Stand-in for the maker's metastore and meta server (thrift ThriftOdpsMetastore.process over
// TCP): a small server on 127.0.0.1 that answers the operations the project's clients send from
// a catalog kept in a local directory (see CatalogStore). The data files of tables and partitions
// (pangu://cluster/path) are the files below <pangu root>/cluster/path, the pangu root being the
// system property odps.pangu.root (default ./pangu).
package com.aliyun.alsario.odps.metastore.server;

import alsario.odps.pot.Clusterdescription;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.hadoop.hive.metastore.api.BatchGetFunctionsInfoRequest;
import org.apache.hadoop.hive.metastore.api.BatchGetFunctionsInfoResponse;
import org.apache.hadoop.hive.metastore.api.CheckPartitionVersionResponse;
import org.apache.hadoop.hive.metastore.api.CheckPartitionsVersionResponse;
import org.apache.hadoop.hive.metastore.api.CheckTableVersionResponse;
import org.apache.hadoop.hive.metastore.api.CheckVersionRequest;
import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;
import org.apache.hadoop.hive.metastore.api.DatabaseResponse;
import org.apache.hadoop.hive.metastore.api.ExternalDelegationTokenRequest;
import org.apache.hadoop.hive.metastore.api.ExternalDelegationTokenResponse;
import org.apache.hadoop.hive.metastore.api.FileList;
import org.apache.hadoop.hive.metastore.api.Function;
import org.apache.hadoop.hive.metastore.api.GeneralObjectResponse;
import org.apache.hadoop.hive.metastore.api.GetClusterMetaFilePathResponse;
import org.apache.hadoop.hive.metastore.api.GetColumnStatsRequest;
import org.apache.hadoop.hive.metastore.api.GetFunctionInfoResponse;
import org.apache.hadoop.hive.metastore.api.GetHBOPlanResponse;
import org.apache.hadoop.hive.metastore.api.GetMvByIndexResponse;
import org.apache.hadoop.hive.metastore.api.GetNetworkLinkResponse;
import org.apache.hadoop.hive.metastore.api.GetObjectCommitedFilesRequest;
import org.apache.hadoop.hive.metastore.api.GetObjectCommitedFilesResponse;
import org.apache.hadoop.hive.metastore.api.GetPartitionLocationRequest;
import org.apache.hadoop.hive.metastore.api.GetPartitionLocationResponse;
import org.apache.hadoop.hive.metastore.api.GetPartitionNamesResponse;
import org.apache.hadoop.hive.metastore.api.GetPartitionWithStatResponse;
import org.apache.hadoop.hive.metastore.api.GetPartitionsByNamesRequest;
import org.apache.hadoop.hive.metastore.api.GetPartitionsByNamesResponse;
import org.apache.hadoop.hive.metastore.api.GetPartitionsByRangeRequest;
import org.apache.hadoop.hive.metastore.api.GetPartitionsByRangeResponse;
import org.apache.hadoop.hive.metastore.api.GetPartitionsColumnStatsResponse;
import org.apache.hadoop.hive.metastore.api.GetProjectSQLSettingResponse;
import org.apache.hadoop.hive.metastore.api.GetResourceInfoResponse;
import org.apache.hadoop.hive.metastore.api.GetShardResponse;
import org.apache.hadoop.hive.metastore.api.GetTable4ReadResponse;
import org.apache.hadoop.hive.metastore.api.GetTableStatsResponse;
import org.apache.hadoop.hive.metastore.api.GetTableWithStatResponse;
import org.apache.hadoop.hive.metastore.api.GetTablesResponse;
import org.apache.hadoop.hive.metastore.api.GetTenantByProjectResponse;
import org.apache.hadoop.hive.metastore.api.HiveObjectType;
import org.apache.hadoop.hive.metastore.api.MetastoreRequest;
import org.apache.hadoop.hive.metastore.api.MetastoreResponse;
import org.apache.hadoop.hive.metastore.api.MvIndexResponse;
import org.apache.hadoop.hive.metastore.api.NetworkLinkResponse;
import org.apache.hadoop.hive.metastore.api.ObjectName;
import org.apache.hadoop.hive.metastore.api.ObjectRequest;
import org.apache.hadoop.hive.metastore.api.OpenTxnResponse;
import org.apache.hadoop.hive.metastore.api.Partition;
import org.apache.hadoop.hive.metastore.api.PartitionVersion;
import org.apache.hadoop.hive.metastore.api.ResponseCode;
import org.apache.hadoop.hive.metastore.api.StorageDescriptor;
import org.apache.hadoop.hive.metastore.api.StorageLocation;
import org.apache.hadoop.hive.metastore.api.Table;
import org.apache.hadoop.hive.metastore.api.TableRequest;
import org.apache.hadoop.hive.metastore.api.ThriftOdpsMetastore;
import org.apache.hadoop.hive.metastore.api.UpdateStatValueRequest;
import org.apache.hadoop.hive.metastore.api.UpdateStatValueResponse;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;

/**
 * Usage: {@code LocalMetastoreServer <catalog dir> [port]} (port 0 picks a free one; the bound
 * port is printed). Binds 127.0.0.1 only.
 */
public class LocalMetastoreServer implements ThriftOdpsMetastore.Iface, AutoCloseable {

  public static final String PANGU_ROOT_PROPERTY = "odps.pangu.root";

  private final CatalogStore store;
  private final AtomicLong txnClock = new AtomicLong(System.currentTimeMillis());
  private TServer server;
  private TServerSocket socket;
  private Thread thread;

  public LocalMetastoreServer(File catalogDir) {
    this.store = new CatalogStore(catalogDir);
  }

  public CatalogStore getStore() {
    return store;
  }

  /**
   * Starts serving on 127.0.0.1:port (0 for any free port) and returns the bound port.
   */
  public synchronized int start(int port) throws Exception {
    socket = new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    TThreadPoolServer.Args args = new TThreadPoolServer.Args(socket)
        .processor(new ThriftOdpsMetastore.Processor<>(this))
        .protocolFactory(new TBinaryProtocol.Factory())
        .minWorkerThreads(2).maxWorkerThreads(16);
    server = new TThreadPoolServer(args);
    thread = new Thread(server::serve, "local-metastore");
    thread.setDaemon(true);
    thread.start();
    while (!server.isServing()) {
      Thread.sleep(10);
    }
    return socket.getServerSocket().getLocalPort();
  }

  @Override
  public synchronized void close() {
    if (server != null) {
      server.stop();
      socket.close();
      try {
        thread.join(200);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      server = null;
    }
  }

  public static void main(String[] args) throws Exception {
    LocalMetastoreServer s = new LocalMetastoreServer(new File(args[0]));
    int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("metastore listening on 127.0.0.1:" + port);
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------ dispatch

  private static final class Failure extends Exception {
    final ResponseCode code;

    Failure(ResponseCode code, String message) {
      super(message);
      this.code = code;
    }
  }

  @Override
  public MetastoreResponse process(MetastoreRequest request) throws TException {
    MetastoreResponse response = new MetastoreResponse();
    try {
      dispatch(request, response);
      response.setResponseCode(ResponseCode.Success);
    } catch (Failure f) {
      response = new MetastoreResponse();
      response.setResponseCode(f.code);
      response.setResponseMessage(f.getMessage());
    } catch (IOException | RuntimeException e) {
      response = new MetastoreResponse();
      response.setResponseCode(ResponseCode.MetaException);
      response.setResponseMessage(String.valueOf(e));
    }
    return response;
  }

  private static Failure noSuchObject(String what) {
    return new Failure(ResponseCode.NoSuchObjectException, what + " does not exist");
  }

  private Table table(String project, String table) throws IOException, Failure {
    Table t = store.getTable(project, table);
    if (t == null) {
      throw noSuchObject("Table " + project + "." + table);
    }
    return t;
  }

  private Partition partition(String project, String table, String partName)
      throws IOException, Failure {
    table(project, table);
    for (Partition p : store.getPartitions(project, table)) {
      if (p.getPartitionName().equals(partName)) {
        return p;
      }
    }
    throw noSuchObject("Partition " + project + "." + table + "(" + partName + ")");
  }

  private void dispatch(MetastoreRequest request, MetastoreResponse response)
      throws IOException, Failure {
    if (request.getOperationType() == null) {
      throw new Failure(ResponseCode.InvalidInputException, "No operation type");
    }
    TableRequest tr = request.getTable();
    ObjectRequest or = request.getObject();
    switch (request.getOperationType()) {
      case GET_TABLE_WITH_STAT:
        response.setGetTableWithStat(new GetTableWithStatResponse()
                                         .setTable(table(tr.getDbName(), tr.getTableName())));
        break;
      case GET_TABLE_4_READ:
        response.setGetTable4Read(new GetTable4ReadResponse()
                                      .setTable(table(tr.getDbName(), tr.getTableName())));
        break;
      case GET_TABLES: {
        List<Table> tables = new ArrayList<>();
        List<String> types = request.getGetTables().getTableTypes();
        for (Table t : store.getTables(request.getGetTables().getDbName())) {
          if (types == null || types.isEmpty() || types.contains(t.getTableType())) {
            tables.add(t);
          }
        }
        response.setGetTables(new GetTablesResponse().setTables(tables));
        break;
      }
      case MV_INDEX:
        response.setMvIndex(new MvIndexResponse().setGetMvByIndex(
            new GetMvByIndexResponse().setTables(materializedViews(
                request.getGetMvByIndex().getProjects(), request.getGetMvByIndex().getTables()))));
        break;
      case CHECK_TABLE_VERSION: {
        Table t = request.getCheckVersion().getTable();
        table(t.getDbName(), t.getTableName());
        response.setCheckTableVersion(new CheckTableVersionResponse().setLatest(true));
        break;
      }
      case CHECK_PARTITION_VERSION:
      case CHECK_PARTITIONS_VERSION: {
        CheckVersionRequest cv = request.getCheckVersion();
        for (Partition p : cv.getPartitions()) {
          partition(p.getDbName(), p.getTableName(), p.getPartitionName());
        }
        if (request.getOperationType() == org.apache.hadoop.hive.metastore.api.OperationType.CHECK_PARTITION_VERSION) {
          response.setCheckPartitionVersion(new CheckPartitionVersionResponse().setLatest(true));
        } else {
          response.setCheckPartitionsVersion(
              new CheckPartitionsVersionResponse().setOutdatedPartitions(new ArrayList<>()));
        }
        break;
      }
      case GET_PARTITION_NAMES: {
        table(tr.getDbName(), tr.getTableName());
        List<String> names = new ArrayList<>();
        for (Partition p : store.getPartitions(tr.getDbName(), tr.getTableName())) {
          names.add(p.getPartitionName());
        }
        Collections.sort(names);
        response.setGetPartitionNames(new GetPartitionNamesResponse().setPartitionNames(names));
        break;
      }
      case GET_PARTITION_WITH_STAT:
        response.setGetPartitionWithStat(new GetPartitionWithStatResponse().setPartition(
            partition(tr.getDbName(), tr.getTableName(), tr.getPartitionName())));
        break;
      case GET_PARTITIONS_BY_NAMES: {
        GetPartitionsByNamesRequest r = request.getGetPartitionsByNames();
        table(r.getDbName(), r.getTableName());
        Map<String, Partition> byName = new HashMap<>();
        for (Partition p : store.getPartitions(r.getDbName(), r.getTableName())) {
          byName.put(p.getPartitionName(), p);
        }
        List<Partition> parts = new ArrayList<>();
        for (String name : r.getPartNames()) {
          if (byName.containsKey(name)) {
            parts.add(byName.get(name));
          }
        }
        response.setGetPartitionsByNames(new GetPartitionsByNamesResponse().setPartitions(parts));
        break;
      }
      case GET_PARTITIONS_BY_RANGE: {
        GetPartitionsByRangeRequest r = request.getGetPartitionsByRange();
        table(r.getDbName(), r.getTableName());
        TreeMap<String, Partition> sorted = new TreeMap<>();
        for (Partition p : store.getPartitions(r.getDbName(), r.getTableName())) {
          sorted.put(p.getPartitionName(), p);
        }
        List<Partition> parts = new ArrayList<>();
        for (Partition p : sorted.values()) {
          String name = p.getPartitionName();
          if (name.compareTo(r.getMinPartName()) >= 0 && name.compareTo(r.getMaxPartName()) < 0) {
            parts.add(p);
          }
        }
        if (!r.isForce() && r.getMaxParts() > 0 && parts.size() > r.getMaxParts()) {
          throw new Failure(ResponseCode.InvalidInputException,
                            parts.size() + " partitions in range, more than " + r.getMaxParts());
        }
        response.setGetPartitionsByRange(new GetPartitionsByRangeResponse().setPartitions(parts));
        break;
      }
      case GET_TABLE_STATS: {
        GetColumnStatsRequest r = request.getGetColumnStats();
        table(r.getDbName(), r.getTableName());
        response.setGetTableStats(new GetTableStatsResponse().setColStats(
            selectStats(store.getTableStats(r.getDbName(), r.getTableName()), r.getColIds())));
        break;
      }
      case GET_PARTITIONS_COLUMN_STATS: {
        GetColumnStatsRequest r = request.getGetColumnStats();
        table(r.getDbName(), r.getTableName());
        Map<String, List<ColumnStatisticsObj>> all =
            store.getPartitionStats(r.getDbName(), r.getTableName());
        Map<String, List<ColumnStatisticsObj>> result = new LinkedHashMap<>();
        for (PartitionVersion pv : r.getPartitions()) {
          List<ColumnStatisticsObj> stats = all.get(pv.getName());
          if (stats != null) {
            result.put(pv.getName(), selectStats(stats, r.getColIds()));
          }
        }
        response.setGetPartitionsColumnStats(
            new GetPartitionsColumnStatsResponse().setPartColStats(result));
        break;
      }
      case UPDATE_STAT_VALUE: {
        UpdateStatValueRequest r = request.getUpdateStatValue();
        Map<String, String> params = new HashMap<>();
        params.put("de_stat_val", r.getStatValue());
        params.put("last_stat_time", String.valueOf(System.currentTimeMillis() / 1000));
        if (!store.putParameters(r.getDbName(), r.getTableName(), r.getPartitionName(), params)) {
          throw noSuchObject(r.getDbName() + "." + r.getTableName());
        }
        response.setUpdateStatValue(new UpdateStatValueResponse().setUpdated(true));
        break;
      }
      case GET_CLUSTER_META_FILE_PATH: {
        StorageDescriptor sd = storage(or.getDbName(), or.getName(), or.getPartSpec());
        String path = sd.getParameters() == null ? null : sd.getParameters().get("cluster.meta.file.path");
        response.setGetClusterMetaFilePath(new GetClusterMetaFilePathResponse().setPath(path));
        break;
      }
      case GET_PARTITION_LOCATION: {
        GetPartitionLocationRequest r = request.getGetPartitionLocation();
        StorageDescriptor sd = table(r.getDbName(), r.getTableName()).getSd();
        String location = sd.getLocation();
        if (r.getPartSpec() != null && !r.getPartSpec().isEmpty()) {
          StringBuilder spec = new StringBuilder();
          for (Map.Entry<String, String> e : r.getPartSpec().entrySet()) {
            spec.append(e.getKey()).append('=').append(e.getValue()).append('/');
          }
          location = location + (location.endsWith("/") ? "" : "/") + spec;
        }
        response.setGetPartitionLocation(new GetPartitionLocationResponse()
            .setLocation(new StorageLocation().setCluster(r.getCluster()).setDbLocation(location)));
        break;
      }
      case GET_FUNCTION_INFO: {
        Function f = store.getFunction(or.getDbName(), or.getName());
        if (f == null) {
          throw new Failure(ResponseCode.NoSuchFunctionException,
                            "Function " + or.getDbName() + "." + or.getName() + " does not exist");
        }
        response.setGetFunctionInfo(new GetFunctionInfoResponse().setFunc(f));
        break;
      }
      case BATCH_GET_FUNCTIONS_INFO: {
        BatchGetFunctionsInfoRequest r = request.getBatchGetFunctionsInfo();
        Map<String, Map<String, Function>> result = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : r.getFuncNames().entrySet()) {
          Map<String, Function> funcs = new LinkedHashMap<>();
          for (String name : e.getValue()) {
            Function f = store.getFunction(e.getKey(), name);
            if (f != null) {
              funcs.put(name, f);
            } else if (!r.isIgnoreNonExisting()) {
              throw new Failure(ResponseCode.NoSuchFunctionException,
                                "Function " + e.getKey() + "." + name + " does not exist");
            }
          }
          result.put(e.getKey(), funcs);
        }
        response.setBatchGetFunctionsInfo(new BatchGetFunctionsInfoResponse().setFunctions(result));
        break;
      }
      case GET_RESOURCE_INFO: {
        org.apache.hadoop.hive.metastore.api.Resource res = store.getResource(or.getDbName(), or.getName());
        if (res == null) {
          throw new Failure(ResponseCode.NoSuchResourceException,
                            "Resource " + or.getDbName() + "." + or.getName() + " does not exist");
        }
        response.setGetResourceInfo(new GetResourceInfoResponse().setResource(res));
        break;
      }
      case GET_SHARD: {
        org.apache.hadoop.hive.metastore.api.Shard shard = store.getShard(or.getDbName(), or.getName());
        if (shard == null) {
          throw new Failure(ResponseCode.NoSuchShardException,
                            "Shard of " + or.getDbName() + "." + or.getName() + " does not exist");
        }
        response.setGetShard(new GetShardResponse().setShard(shard));
        break;
      }
      case GET_HBO_PLAN: {
        String plan = store.getHboPlan(or.getDbName(), or.getName());
        if (plan == null) {
          throw noSuchObject("HBO plan " + or.getName());
        }
        response.setGetHBOPlan(new GetHBOPlanResponse().setPlan(plan));
        break;
      }
      case GET_PROJECT_SQL_SETTING: {
        String value = store.getSqlSetting(or.getDbName(), or.getName());
        if (value == null) {
          throw noSuchObject("Setting " + or.getName());
        }
        response.setGetProjectSQLSetting(new GetProjectSQLSettingResponse().setValue(value));
        break;
      }
      case GENERAL_OBJECT: {
        org.apache.hadoop.hive.metastore.api.ObjectId id = request.getGeneralObject().getObjectId();
        if (id.getObjectType() != HiveObjectType.SERVER) {
          throw new Failure(ResponseCode.InvalidInputException, "Unsupported object " + id.getObjectType());
        }
        org.apache.hadoop.hive.metastore.api.Server server =
            store.getServer(id.getTenantId(), id.getGeneralObjectName());
        if (server == null) {
          throw noSuchObject("Server " + id.getGeneralObjectName());
        }
        response.setGeneralObject(new GeneralObjectResponse().setServer(server));
        break;
      }
      case NETWORKLINK: {
        org.apache.hadoop.hive.metastore.api.NetworkLink link = store.getNetworkLink(
            request.getNetworkLink().getTenantId(), request.getNetworkLink().getName());
        if (link == null) {
          throw noSuchObject("Network link " + request.getNetworkLink().getName());
        }
        response.setNetworkLink(new NetworkLinkResponse().setGetNetworkLink(
            new GetNetworkLinkResponse().setNetworkLink(link)));
        break;
      }
      case DATABASE: {
        String project = request.getDatabase().getCatalogName();
        String name = request.getDatabase().getGetDB().getName();
        org.apache.hadoop.hive.metastore.api.Database db = store.getSchema(project, name);
        if (db == null) {
          throw noSuchObject("Schema " + project + "." + name);
        }
        response.setDatabase(new DatabaseResponse().setDatabase(db));
        break;
      }
      case EXTERNAL_DELEGATION_TOKEN: {
        ExternalDelegationTokenRequest r = request.getDelegationToken();
        if (store.project(r.getProjectName()) == null) {
          throw noSuchObject("Project " + r.getProjectName());
        }
        ExternalDelegationTokenResponse resp = new ExternalDelegationTokenResponse()
            .setTokens(store.getDelegationTokens(r.getProjectName()));
        if (r.isRenew()) {
          resp.setExpireTime(System.currentTimeMillis() + 24L * 3600 * 1000);
        }
        response.setDelegationToken(resp);
        break;
      }
      case GET_OBJECT_COMMITED_FILES:
        response.setGetObjectCommitedFiles(committedFiles(request.getGetObjectCommitedFiles()));
        break;
      case OPEN_TXN: {
        int n = request.getOpenTxnRequest().getNumTxns();
        List<Long> ts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
          ts.add(txnClock.incrementAndGet());
        }
        response.setOpenTxnResponse(new OpenTxnResponse().setTxnBeginTsList(ts));
        break;
      }
      case GET_TENANT_BY_PROJECT: {
        String project = request.getGetTenantByProject().getProjectName();
        if (store.project(project) == null) {
          throw noSuchObject("Project " + project);
        }
        response.setGetTenantByProject(new GetTenantByProjectResponse()
                                           .setTenantId(store.getTenantId(project)));
        break;
      }
      default:
        throw new Failure(ResponseCode.InvalidInputException,
                          "Unsupported operation " + request.getOperationType());
    }
  }

  private StorageDescriptor storage(String project, String table, Map<String, String> partSpec)
      throws IOException, Failure {
    if (partSpec == null || partSpec.isEmpty()) {
      return table(project, table).getSd();
    }
    StringBuilder name = new StringBuilder();
    for (Map.Entry<String, String> e : partSpec.entrySet()) {
      if (name.length() > 0) {
        name.append('/');
      }
      name.append(e.getKey()).append('=').append(e.getValue());
    }
    return partition(project, table, name.toString()).getSd();
  }

  private static List<ColumnStatisticsObj> selectStats(List<ColumnStatisticsObj> stats,
                                                       List<List<String>> colIds) {
    List<ColumnStatisticsObj> r = new ArrayList<>();
    for (ColumnStatisticsObj s : stats) {
      List<String> cols = s.getCombinedColNames() != null ? s.getCombinedColNames()
          : Collections.singletonList(s.getColName());
      if (colIds == null || colIds.contains(cols)) {
        r.add(s);
      }
    }
    return r;
  }

  private List<Table> materializedViews(List<String> projects, List<Table> usedTables)
      throws IOException {
    List<String> usedIds = new ArrayList<>();
    for (Table t : usedTables) {
      if (t.getObjectData() != null && t.getObjectData().getObjectId() != null) {
        usedIds.add(t.getObjectData().getObjectId().getTableId());
      }
    }
    List<Table> mvs = new ArrayList<>();
    for (String project : projects) {
      for (Table t : store.getTables(project)) {
        if (t.getMvInfo() == null || t.getMvInfo().getTablesUsed() == null) {
          continue;
        }
        for (org.apache.hadoop.hive.metastore.api.TableSnapshotVersion v : t.getMvInfo().getTablesUsed()) {
          if (v.getId() != null && usedIds.contains(v.getId().getTableId())) {
            mvs.add(t);
            break;
          }
        }
      }
    }
    return mvs;
  }

  // ------------------------------------------------------------------ committed files

  /**
   * The local directory of a location (pangu://cluster/path is &lt;odps.pangu.root&gt;/cluster/path).
   */
  public static File localDir(String location) throws IOException {
    URI uri = URI.create(location);
    File root = new File(System.getProperty(PANGU_ROOT_PROPERTY, "./pangu")).getCanonicalFile();
    File local = new File(new File(root, uri.getAuthority() == null ? "" : uri.getAuthority()),
                          uri.getPath() == null ? "" : uri.getPath()).getCanonicalFile();
    if (!local.toPath().startsWith(root.toPath())) {
      throw new IOException("Location outside the file system: " + location);
    }
    return local;
  }

  /**
   * Files below a directory, by path relative to it, in name order.
   */
  static List<String> files(File dir) {
    List<String> r = new ArrayList<>();
    collect(dir, "", r);
    Collections.sort(r);
    return r;
  }

  private static void collect(File f, String prefix, List<String> out) {
    File[] children = f.listFiles();
    if (children == null) {
      return;
    }
    for (File c : children) {
      if (c.isDirectory()) {
        collect(c, prefix + c.getName() + "/", out);
      } else {
        out.add(prefix + c.getName());
      }
    }
  }

  /**
   * The bucket of a file named bucket_&lt;n&gt;..., otherwise -1.
   */
  static int bucketOf(String path) {
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (name.startsWith("bucket_")) {
      String digits = name.substring(7).replaceAll("[^0-9].*$", "");
      if (!digits.isEmpty()) {
        return Integer.parseInt(digits);
      }
    }
    return -1;
  }

  private FileList fileList(StorageDescriptor sd, List<Integer> bucketIds) throws IOException {
    String location = sd.getLocation();
    if (!location.endsWith("/")) {
      location = location + "/";
    }
    Clusterdescription.ClusterDesc.Builder desc = Clusterdescription.ClusterDesc.newBuilder();
    String type = sd.getParameters() == null ? null : sd.getParameters().get("odps.cluster.type");
    desc.setClusterType("hash".equals(type) ? Clusterdescription.ClusterType.HASH
                        : "range".equals(type) ? Clusterdescription.ClusterType.RANGE
                        : Clusterdescription.ClusterType.NONE);
    desc.setNumberOfCluster(sd.isSetNumBuckets() ? sd.getNumBuckets() : 0);

    File dir = localDir(location);
    Map<Integer, Clusterdescription.BatchFileMeta.Builder> batches = new TreeMap<>();
    for (String path : files(dir)) {
      int bucket = bucketOf(path);
      if (bucketIds != null && !bucketIds.isEmpty() && !bucketIds.contains(bucket)) {
        continue;
      }
      Clusterdescription.BatchFileMeta.Builder batch = batches.computeIfAbsent(bucket,
          b -> Clusterdescription.BatchFileMeta.newBuilder().setBucketId(b));
      batch.addMeta(Clusterdescription.FileMeta.newBuilder().setPath(path).setBucketId(bucket)
                        .setSize(new File(dir, path).length()));
    }
    FileList fl = new FileList();
    fl.setObjectLocation(location);
    fl.setClusterDesc(ByteBuffer.wrap(desc.build().toByteArray()));
    List<ByteBuffer> metas = new ArrayList<>();
    for (Clusterdescription.BatchFileMeta.Builder b : batches.values()) {
      metas.add(ByteBuffer.wrap(b.build().toByteArray()));
    }
    fl.setBatchFileMetas(metas);
    return fl;
  }

  private GetObjectCommitedFilesResponse committedFiles(GetObjectCommitedFilesRequest req)
      throws IOException, Failure {
    List<FileList> lists = new ArrayList<>();
    if (req.isSetObjectNames()) {
      for (ObjectName name : req.getObjectNames()) {
        StorageDescriptor sd;
        if (name.getObjectType() == HiveObjectType.PARTITION) {
          sd = storage(name.getDbName(), name.getTableName(), name.getPartitionSpec());
        } else {
          sd = table(name.getDbName(), name.getTableName()).getSd();
        }
        lists.add(fileList(sd, req.getBucketIds()));
      }
    } else if (req.isSetStorageDescriptors()) {
      for (StorageDescriptor sd : req.getStorageDescriptors()) {
        lists.add(fileList(sd, req.getBucketIds()));
      }
    }
    GetObjectCommitedFilesResponse resp = new GetObjectCommitedFilesResponse();
    resp.setFileList(lists);
    resp.setToken("");
    return resp;
  }
}
