/*
 * Static adapters that turn Hive metastore API objects and ODPS SDK objects into this package's
 * model types by delegating to the model factory methods. The overload is chosen by argument type.
 * Conversions that take a Hive object pass a null context, so the resulting models are not bound
 * to any MetaManagerContext until a later caller attaches one.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.exception.MetaException;

import org.apache.hadoop.hive.metastore.api.ColumnStatisticsObj;

public class ObjectConverter {

  public static Shard convert(org.apache.hadoop.hive.metastore.api.Shard shard) {
    return Shard.create(null, shard);
  }

  public static Resource convert(String projectName, org.apache.hadoop.hive.metastore.api.Resource resource) {
    return Resource.create(null, projectName, resource);
  }

  public static Function convert(org.apache.hadoop.hive.metastore.api.Function function) {
    return Function.create(null, function);
  }

  public static Table convert(org.apache.hadoop.hive.metastore.api.Table ttbl)
      throws MetaException {
    return Table.create(null, ttbl);
  }

  public static Partition convert(org.apache.hadoop.hive.metastore.api.Partition tpt)
      throws MetaException {
    return Partition.create(null, tpt);
  }

  public static ColumnMetaData convert(ColumnStatisticsObj c) {
    return ColumnMetaData.create(c);
  }

  /**
   * Only the SDK partition's spec is carried over, so the result is an unloaded partition that is
   * identified only by project, table and spec.
   */
  public static Partition convert(String projectName, String tableName,
                                  com.aliyun.odps.Partition pt) {
    return Partition.create(projectName, tableName, pt.getPartitionSpec());
  }

  public static Table convert(com.aliyun.odps.Table tbl) throws MetaException {
    return Table.create(null, tbl);
  }

  public static Function convert(String projectName, String funcName, com.aliyun.odps.Function func) {
    return Function.create(projectName, funcName, func);
  }

  public static Resource convert(com.aliyun.odps.Resource ores) {
    return Resource.create(ores);
  }

  /**
   * This is named separately from convert because a String spec alone would not be enough to pick
   * an overload.
   */
  public static Partition convertPartition(String projectName, String tableName, String partSpecStr) {
    return Partition.create(projectName, tableName, partSpecStr);
  }
}
