/*
 * Declares the client through which the program reads metadata: column and correlated-column
 * statistics, functions, partitions, tables, resources, shards, servers, tenants and network
 * links, plus version checks on tables and partitions. The interface also names the configuration
 * keys that implementations and MetaStoreSettingUtil read. Optional operations have default bodies
 * that throw UnsupportedOperationException, so an implementation serves them only if it overrides
 * them. The static isMetaMode helper tests a mode string without needing an instance.
 */
package com.aliyun.odps.meta2.client.meta;

import com.aliyun.odps.PartitionSpec;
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
import com.aliyun.odps.metadata.common.MetastoreServerException;

import java.util.List;
import java.util.Map;

public interface MetaHiveClient {

  /**
   * Configuration key names, held as interface constants so they are implicitly public, static and
   * final; MetaStoreSettingUtil copies a subset of them, with defaults, out of a property source.
   */
  String METASERVICE_METASTORE_HOST = "metaservice.metastore.host";
  String METASERVICE_METASTORE_PORT = "metaservice.metastore.port";
  String METASERVICE_CATALOG_HOST = "metaservice.catalog.host";
  String METASERVICE_CATALOG_PORT = "metaservice.catalog.port";
  String METASERVICE_RUNNING_CLUSTER = "metaservice.running.cluster";
  String METASERVICE_NUWA_ADDR = "metaservice.nuwa.addr";
  String METASERVICE_CLIENT_CACHE = "metaservice.client.cache.enable";
  String ODPS_DIRECT_READ_ROUTE = "odps.direct.read.route";
  String ODPS_CHOOSE_CLUSTER_PARTITIONS_MAX = "odps.choose.cluster.partitions.max";
  String ODPS_READ_ROUTE_PARAMETER = "odps.read.route.parameter";
  String ALSARIO_ODPS_CLUSTER_NAME = "alsario.odps.cluster.name";
  String FS_DEFAULT_NAME = "fs.default.name";
  String FS_PANGU_PREFIX = "fs.pangu.prefix";
  String METASERVICE_MAX_FAIL_COUNT = "metaservice.max.fail.count";
  String METASERVICE_AUTO_ADDRESS_ENABLE = "metaservice.auto.address.enable";
  String META_METASTORE_PRELOAD_FILE = "meta.metastore.preload.file";
  String META_MODE = "meta.mode";
  String ODPS_READ_ROUTE_DEFAULT_ALGORITHM = "odps.read.route.default.algorithm";
  String ODPS_FINISH_REPLICATION_TIME_THRESHOLD = "odps.finish.replication.time.threshold";
  String ODPS_REPLICATION_WAIT_TIMEOUT = "odps.replication.wait.timeout";
  String COM_ALIYUN_ODPS_USER_NAME = "com.aliyun.odps.user.name";
  String COM_ALIYUN_ODPS_METASTORE_HEADER_TRACE_INSTANCEID =
          "com.aliyun.odps.metastore.header.trace.instanceid";
  String ODPS_INSTANCE_PRIORITY = "odps.instance.priority";
  String ODPS_REPLICATION_DEFAULT_CLUSTER_REPLICATED =
          "odps.replication.default.replicated";
  String ODPS_META_REST_ENABLE = "odps.meta.rest.enable";
  String ODPS_META_REST_URL = "odps.meta.rest.url";
  String ODPS_META_TIMEOUT = "odps.meta.timeout";
  /**
   * MetaStoreSettingUtil reads the value under this key as a JSON object of string keys to string
   * values and merges it into its filtered settings.
   */
  String EXTRA_HIVE_PARAMETERS = "internal.odps.sql.extra.hive.parameters";
  String ODPS_METASTORE_USE_SLAVE = "odps.metastore.use.slave";
  String ODPS_SQL_PANGU_META_MODE = "odps.sql.pangu.meta.mode";
  String ODPS_SQL_PANGU_META_SUBDATA_PARALLEL = "odps.sql.pangu.meta.subdata.parallel";

  /**
   * MetaServiceStatRouter calls this with a one-element name list and uses only the first entry,
   * treating a null list, an empty list or a null first entry as no statistics.
   */
  List<ColumnMetaData> getTableColumnStatistics(Table table, List<String> colNames);

  Map<String, List<ColumnMetaData>> getPartitionsColumnStatistics(Table table,
                                                                  List<Partition> partitions,
                                                                  List<String> colNames);

  /**
   * Each inner list is one group of columns whose combined statistics are wanted;
   * MetaServiceStatRouter passes exactly one group and reads only the first result.
   */
  List<CorrelativeColumnMetaData> getTableCorrelativeColumnStatistics(
      Table table,
      List<List<String>> colNamesList);

  Map<String, List<CorrelativeColumnMetaData>> getPartitionsCorrelativeColumnStatistics(
      Table table,
      List<Partition> partitions,
      List<List<String>> colNamesList);

  Function getFunction(String projectName, String funcName);

  Map<String, Iterable<Function>> getFunctionsByNames(Map<String, List<String>> names,
                                                      boolean byRest);

  HboPlan getHBOPlan(String signature, String projectName);

  Iterable<String> getPartitionNames(String projectName, String tableName);

  Iterable<Partition> getPartitions(Table table, List<String> typeFilterValues);

  Partition getPartitionWithStat(Table table, Partition partition);

  Resource getResource(String projectName, String resourceName);

  Shard getShard(String projectName, String tableName);

  /**
   * MetaServiceStatRouter calls this with a null project, passing only the project and table
   * names.
   */
  Table getTableWithStat(Project project, String projectName, String tableName);

  Table getTable4Read(String projectName, Table table);

  String getClusterMetaFilePath(String projectName, String tableName, Map<String, String> props);

  String getProjectSqlSetting(String projectName, String tableName);

  /**
   * The only method here that declares a checked exception, so callers of getTableLsn must handle
   * or rethrow MetastoreServerException.
   */
  String getTableLsn(String projectName, String tableName) throws MetastoreServerException;

  void checkTableDataVersion(Table table);

  void checkPartitionDataVersion(Partition partition);

  /**
   * Like the other default methods here, this throws UnsupportedOperationException unless an
   * implementation overrides it, so callers holding only the interface type cannot assume it is
   * available.
   */
  default Iterable<Table> getTables(Project project, String projectName, List<String> tableType) {
    throw new UnsupportedOperationException();
  }

  default Iterable<Table> getMaterializedViews(String projectName, List<Table> usedTables) {
    throw new UnsupportedOperationException();
  }

  default String getTableLocation4OverWrite(String runningCluster, String projectName,
                                            String tableName,
                                            Map<String, String> partSpec) {
    throw new UnsupportedOperationException();
  }

  default String getTableLocation4Append(String runningCluster, String projectName,
                                         String tableName,
                                         Map<String, String> partSpec) {
    throw new UnsupportedOperationException();
  }

  default Long countSize(String projectName, String tableName, PartitionSpec spec) {
    throw new UnsupportedOperationException();
  }

  /**
   * The counts argument is a short, so any value passed is limited to the range -32768 to 32767.
   */
  Iterable<Partition> getPartitionsByRange(Table table, String startTime, String endTime,
                                           short counts, boolean pull);

  void updateUserStatValue(String projectName, String tableName,
                           String columnName, final String colValuesJson);

  void close();

  Iterable<Partition> getPartitionsByNames(Table table, List<String> partNames);

  void checkPartitionsVersion(List<Partition> partitionList);

  Server getServer(String serverName, String instanceId);

  Tenant getTenant(String tenantId, String action);

  default List<String> getExternalDelegationToken(String projectName) {
    throw new UnsupportedOperationException();
  }

  default Long renewExternalDelegationToken(String projectName, List<String> tokens) {
    throw new UnsupportedOperationException();
  }

  NetworkLink getNetworkLink(String linkName, String projectName);

  /**
   * Matches case-insensitively, so "HYBRID" or "Metadata" return true while "" or any other word
   * returns false; a null mode throws NullPointerException because equalsIgnoreCase is called on
   * it.
   */
  static boolean isMetaMode(String mode) {
    return mode.equalsIgnoreCase("metadata") || mode.equalsIgnoreCase("hybrid");
  }
}
