/*
 * Declares what a meta source provides: reads of tables, partitions, column and correlative
 * statistics, functions, resources, caches, shards and cluster layout, data-version checks, and
 * writes of column statistics. updateUserStat is the only method with a body; each other method
 * must be implemented. MetaException extends RuntimeException, so the throws clauses document
 * failures without forcing callers to catch them.
 */
package com.aliyun.odps.meta.client;

import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.exception.NoSuchObjectException;
import com.aliyun.odps.meta.model.Cache;
import com.aliyun.odps.meta.model.ClusterDesc;
import com.aliyun.odps.meta.model.ColumnMetaData;
import com.aliyun.odps.meta.model.CorrelativeColumnMetaData;
import com.aliyun.odps.meta.model.Function;
import com.aliyun.odps.meta.model.Partition;
import com.aliyun.odps.meta.model.Resource;
import com.aliyun.odps.meta.model.Shard;
import com.aliyun.odps.meta.model.Table;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Source of the v1 meta model: tables, partitions, statistics, functions, resources and caches of
 * the projects a MetaManagerContext serves.
 */
public interface MetaClient {

  /**
   * getTable is the only method declaring NoSuchObjectException; getTable4Read is the paired read
   * form and declares MetaException.
   */
  Table getTable(String projectName, String name) throws NoSuchObjectException;

  Table getTable4Read(String projectName, String name) throws MetaException;

  /**
   * partSpecStr names one partition as a string; getPartition4Read is the paired read form, as
   * with tables.
   */
  Partition getPartition(String projectName, String tableName, String partSpecStr) throws MetaException;

  Partition getPartition4Read(String projectName, String tableName, String partSpecStr) throws MetaException;

  List<Partition> getPartitions(String projectName, String tableName) throws MetaException;

  /**
   * This overload adds a partSpecStr, while the two-argument form takes none.
   */
  List<Partition> getPartitions(String projectName, String tableName, String partSpecStr) throws MetaException;

  List<Partition> getPartitionsByRange(String projectName, String tableName, String min, String max,
                                       int maxPartitionCount, boolean force) throws MetaException;

  List<Partition> getPartitionsByNames(String project, String table, List<String> partitionSpecList)
      throws MetaException;

  /**
   * Takes Hive metastore API partitions, not the meta.model Partition; model objects go through
   * the checkDataVersion overloads instead.
   */
  void checkPartitionsVersion(List<org.apache.hadoop.hive.metastore.api.Partition> partitions)
      throws MetaException;

  /**
   * cols is one flat list of column names; the correlative variant below takes a list of column
   * groups.
   */
  List<ColumnMetaData> getColumnMetaDatas(String projectName, String tableName, String partSpecStr,
                                          List<String> cols) throws MetaException;

  List<CorrelativeColumnMetaData> getCorrelativeColumnMetaDatas(String projectName, String tableName,
                                                                String partSpecStr,
                                                                List<List<String>> cols) throws MetaException;

  Function getFunction(String projectName, String name);

  /**
   * The argument maps each String key to an Iterable of names, and the result maps each String key
   * to an Iterable of Function.
   */
  Map<String, Iterable<Function>> getFunctionsByNames(Map<String, Iterable<String>> names);

  Resource getResource(String projectName, String name);

  InputStream getReasourceAsStream(String projectName, String name) throws MetaException;

  /**
   * The helper handle is a boxed Long and may be null at the call site; the result is a String.
   */
  String downloadResource(Long taskResourceHelperHandler, String project, String resourceName,
                          String tmpdir) throws MetaException;

  String getHBOPlan(String dbName, String hboPlanKey);

  String getClusterMetaFilePath(String dbName, String tableName, Map<String, String> partSpec)
      throws MetaException;

  Shard getShard(String projectName, String tableName) throws MetaException;

  Cache getCache(String cacheName) throws MetaException;

  void removeCache(String cacheName);

  /**
   * There are two overloads, one for a Table and one for a Partition; both declare MetaException.
   */
  void checkDataVersion(Table table) throws MetaException;

  void checkDataVersion(Partition partition) throws MetaException;

  String getProjectSqlSetting(String project, String settingKey) throws MetaException;

  /**
   * Unlike the other methods, the partition here is a com.aliyun.odps.PartitionSpec object rather
   * than a spec string, and no exception is declared.
   */
  ClusterDesc getClusterDesc(String projectName, String tableName,
                             com.aliyun.odps.PartitionSpec partitionSpec, String location);

  long fetchByteNumber(String location);

  /**
   * The four update overloads differ in whether a partSpecStr is given and whether one column or
   * parallel lists colNames and colMetas are passed. They take the compiler.meta ColumnMetaData,
   * not the meta.model type returned by getColumnMetaDatas.
   */
  boolean updateColumnMetaData(String projectName, String tableName, String colName,
                               com.aliyun.odps.compiler.meta.ColumnMetaData colMeta) throws MetaException;

  boolean updateColumnMetaDatas(String projectName, String tableName, List<String> colNames,
                                List<com.aliyun.odps.compiler.meta.ColumnMetaData> colMetas)
      throws MetaException;

  boolean updateColumnMetaData(String projectName, String tableName, String partSpecStr,
                               String colName, com.aliyun.odps.compiler.meta.ColumnMetaData colMeta)
      throws MetaException;

  boolean updateColumnMetaDatas(String projectName, String tableName, String partSpecStr,
                                List<String> colNames,
                                List<com.aliyun.odps.compiler.meta.ColumnMetaData> colMetas)
      throws MetaException;

  /**
   * Stores a user statistic value of a table or partition. Clients that keep no statistics store
   * nothing and answer false.
   */
  default boolean updateUserStat(String projectName, String tableName, String partSpecStr,
                                 String statValue) throws MetaException {
    // Implementations that keep no statistics inherit this body, which stores nothing and returns
    // false.
    return false;
  }

  /**
   * close declares MetaException.
   */
  void close() throws MetaException;
}
