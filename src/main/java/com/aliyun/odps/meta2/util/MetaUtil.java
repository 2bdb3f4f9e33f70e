/*
 * Provides static helpers for metadata objects: mapping between column names and ids through a
 * table schema, building a partition-spec prefix, reading the latest cluster version from
 * parameters and ordering hash cluster keys. It also copies object ids and snapshot versions into
 * the Hive metastore API types. The table-version copy calls the object-id and partition-version
 * copies, and nothing is shared between calls beyond the key constants.
 */
package com.aliyun.odps.meta2.util;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.client.meta.MetaMarshaller;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.hadoop.hive.metastore.api.HiveObjectType;
import org.apache.hadoop.hive.metastore.api.ObjectId;
import org.apache.hadoop.hive.metastore.api.PartitionSnapshotVersion;
import org.apache.hadoop.hive.metastore.api.TableSnapshotVersion;

public class MetaUtil {
  /**
   * These are keys used in table and partition parameter maps. Only CLUSTER_VERSION is read in
   * this class, and TABLE_DE_STAT_DEF and DQC_DE_STAT_DEF hold the same string.
   */
  public static String IS_EXSTORE = "is_exstore";
  public static String CLUSTER_VERSION = "cluster_version";
  public static String DATA_VERSION = "data_version";
  public static String PARTITION_NAME = "partitionName";
  public static String PARTITION_ID = "partitionId";
  public static String OBJECT_ID = "objectId";
  public static String TX_ID = "txId";
  public static String USED_TABLE_IN_MV = "used_table_in_mv";
  public static final String MATERIALIZED_VIEW_CREATION_FLAGS = "materialized_view_creation_flags";
  public static String TABLE_INTERNAL_TYPE = "tableInternalType";
  public static String EXSTORE_TABLE_PHYSICAL = "EXSTORE_TABLE_PHYSICAL";
  public static String HUB_LIFECYCLE = "hublifecycle";
  public static String EXTERNAL_TABLE = "EXTERNAL_TABLE";
  public static String CACHE = "cache";
  public static String CACHE_EXPIRATION = "cache_expiration";
  public static String TABLE_STORAGE_HANDLER = "storage_handler";
  public static String TABLE_LIFECYCLE = "lifecycle";
  public static String TABLE_CHANGELOGS = "changelogs";
  public static String TABLE_AUTO_PURGE = "auto.purge";
  public static String TABLE_COMPRESSION_STRATEGY = "compressionstrategy";
  public static String TABLE_ODPS_FEDERATION_JDBC = "odps.federation.jdbc.";
  public static String TABLE_ODPS_FEDERATION_HBASE = "odps.federation.hbase.";
  public static String TABLE_MCFED = "mcfed";
  public static String META_COMMENT = "comment";
  public static String TABLE_RESOURCES = "resources";
  public static String TABLE_DE_STAT_DEF = "de_stat_def";
  public static String IS_LASTEST_VERSION = "IS_LASTEST_VERSION";
  public static String META_CLUSTER_TYPE = "odps.cluster.type";
  public static String IS_ODPS_ARCHIVED = "is_odps_archived";
  public static String DQC_DE_STAT_DEF = "de_stat_def";

  public static final int UNSORTED_BUCKET = -1;

  /**
   * Returns null when the spec's keys are not a leading run of the table's partition columns in
   * the same order, and the spec string otherwise. The spec must not have more keys than the table
   * has partition columns, or get(i) throws.
   */
  public static String getPartitionSpecPrefix(TableSchema tableSchema, PartitionSpec prePartitionSpec) {
    boolean isValid = true;
    int i = 0;
    for (String k : prePartitionSpec.keys()) {
      Column col = tableSchema.getPartitionColumns().get(i);
      if (!k.equals(col.getName())) {
        isValid = false;
        break;
      }
      i++;
    }
    String preSpecStr = null;
    // For a table partitioned by (ds, hr), keys [ds] end with i = 1 < 2 and get a trailing slash.
    // Keys [ds, hr] end with i = 2 and get none, and keys [hr] fail at i = 0 and return null.
    if (isValid) {
      preSpecStr = PartitionUtils.getPartSpecStr(prePartitionSpec);
      // only a partial prefix of the partition keys gets a trailing /
      if (i < tableSchema.getPartitionColumns().size()) {
        preSpecStr += "/";
      }
    }
    return preSpecStr;
  }

  /**
   * The parameter value is unmarshalled into a cluster version and its latest version returned, or
   * null when the key is absent. The Partition overload below works the same way.
   */
  public static String getLatestVersion(Table table) {
    if (table.getParameters().containsKey(CLUSTER_VERSION)) {
      return MetaMarshaller.unMarshallClusterVersion(
          table.getParameters().get(CLUSTER_VERSION)).getLastestVersion();
    }
    return null;
  }

  public static String getLatestVersion(Partition part) {
    if (part.getParameters().containsKey(CLUSTER_VERSION)) {
      return MetaMarshaller.unMarshallClusterVersion(
          part.getParameters().get(CLUSTER_VERSION)).getLastestVersion();
    }
    return null;
  }

  /**
   * Sorts a copy and leaves the input list untouched. Keys go by column index ascending, and for
   * the same index a descending key comes before an ascending one, so (2 asc), (1 asc), (2 desc)
   * becomes (1 asc), (2 desc), (2 asc).
   */
  public static List<Cluster.Key> sortedHashClusterKey(List<Cluster.Key> keys) {
    Comparator<Cluster.Key> comparator = (o1, o2) -> {
      if (o1.getColumnIndex() == o2.getColumnIndex()) {
        return o1.getAsc() == o2.getAsc() ? 0 : (o1.getAsc() ? 1 : -1);
      }
      return o1.getColumnIndex() < o2.getColumnIndex() ? -1 : 1;
    };
    List<Cluster.Key> newKeys = Lists.newArrayList(keys);
    newKeys.sort(comparator);
    return newKeys;
  }

  /**
   * Data columns are searched before partition columns, and the first name match wins. Null
   * partition columns are skipped, and an unknown name throws.
   */
  public static String transformColName2ColId(TableSchema schema, String name) {
    for (Column c : schema.getColumns()) {
      if (name.equals(c.getName())) {
        return c.getId();
      }
    }
    if (schema.getPartitionColumns() != null) {
      for (Column c : schema.getPartitionColumns()) {
        if (name.equals(c.getName())) {
          return c.getId();
        }
      }
    }
    throw new RuntimeException("Unknown column name: '" + name + "'");
  }

  /**
   * Runs the same search as transformColName2ColId, matching on id and returning the name.
   */
  public static String transformColId2ColumnName(TableSchema schema, String id) {
    for (Column c : schema.getColumns()) {
      if (id.equals(c.getId())) {
        return c.getName();
      }
    }
    if (schema.getPartitionColumns() != null) {
      for (Column c : schema.getPartitionColumns()) {
        if (id.equals(c.getId())) {
          return c.getName();
        }
      }
    }
    throw new RuntimeException("Unknown column id: '" + id + "'");
  }

  /**
   * Names come out in schema order, not input order: ids [id2, id1] for columns whose ids are id1
   * then id2 yield the names for id1 then id2.
   */
  public static List<String> transformColIds2ColNames(TableSchema schema, List<String> ids) {
    List<String> colNames = Lists.newArrayList();
    Set<String> colIds = Sets.newHashSet(ids);
    for (Column c : schema.getColumns()) {
      if (colIds.contains(c.getId())) {
        colNames.add(c.getName());
      }
    }
    if (schema.getPartitionColumns() != null) {
      for (Column c : schema.getPartitionColumns()) {
        if (colIds.contains(c.getId())) {
          colNames.add(c.getName());
        }
      }
    }
    // The count check catches unknown ids. Repeated ids also fail it, because the set drops
    // duplicates, so [id1, id1] finds one name for two ids and throws.
    if (colNames.size() != ids.size()) {
      throw new RuntimeException("Contain unknown column id: " + ids.toString());
    }
    return colNames;
  }

  /**
   * Works like transformColIds2ColNames: ids come out in schema order, and unknown or repeated
   * names throw through the count check below.
   */
  public static List<String> transformColNames2ColIds(TableSchema schema, List<String> names) {
    List<String> colIds = Lists.newArrayList();
    Set<String> colNames = Sets.newHashSet(names);
    for (Column c : schema.getColumns()) {
      if (colNames.contains(c.getName())) {
        colIds.add(c.getId());
      }
    }
    if (schema.getPartitionColumns() != null) {
      for (Column c : schema.getPartitionColumns()) {
        if (colNames.contains(c.getName())) {
          colIds.add(c.getId());
        }
      }
    }
    if (colIds.size() != names.size()) {
      throw new RuntimeException("Contain unknown column name: " + names.toString());
    }
    return colIds;
  }

  /**
   * Copies each field one-to-one into a new Hive metastore ObjectId, so the argument must be
   * non-null.
   */
  public static ObjectId transformToMetastoreObjectId(
      com.aliyun.odps.compiler.meta.ObjectId objectId) {
    ObjectId metastoreObjectId = new ObjectId();
    // A null object type stays null, and any other integer is mapped through
    // HiveObjectType.findByValue.
    metastoreObjectId.setObjectType(objectId.getObjectType() == null ? null : HiveObjectType.findByValue(objectId.getObjectType()));
    metastoreObjectId.setDbName(objectId.getDbName());
    metastoreObjectId.setTableName(objectId.getTableName());
    metastoreObjectId.setTableId(objectId.getTableId());
    metastoreObjectId.setPartitionId(objectId.getPartitionId());
    metastoreObjectId.setPartitionName(objectId.getPartitionName());
    metastoreObjectId.setPartitioned(objectId.isPartitioned());
    metastoreObjectId.setTenantId(objectId.getTenantId());
    metastoreObjectId.setCatalogName(objectId.getCatalogName());
    metastoreObjectId.setCatalogId(objectId.getCatalogId());
    metastoreObjectId.setDbId(objectId.getDbId());
    metastoreObjectId.setProjectName(objectId.getProjectName());
    return metastoreObjectId;
  }

  /**
   * Copies the transaction id, partition name and partition id into a new metastore partition
   * version.
   */
  public static PartitionSnapshotVersion transformToMetastorePartitionVersion(
      com.aliyun.odps.compiler.meta.PartitionSnapshotVersion partitionSnapshotVersion) {
    PartitionSnapshotVersion metasrotePartitionVersion = new PartitionSnapshotVersion();
    metasrotePartitionVersion.setTxId(partitionSnapshotVersion.getTxId());
    metasrotePartitionVersion.setPartitionName(partitionSnapshotVersion.getPartitionName());
    metasrotePartitionVersion.setPartitionId(partitionSnapshotVersion.getPartitionId());
    return metasrotePartitionVersion;
  }

  /**
   * Builds the metastore version from the converted object id, txId and lsn, then converts each
   * used partition. getId() must be non-null, since the object-id copy dereferences it.
   */
  public static TableSnapshotVersion transformToMetastoreTableVersion(
      com.aliyun.odps.compiler.meta.TableSnapshotVersion tableSnapshotVersion) {
    TableSnapshotVersion metastoreTableVersion = new TableSnapshotVersion();
    metastoreTableVersion.setId(transformToMetastoreObjectId(tableSnapshotVersion.getId()));
    metastoreTableVersion.setTxId(tableSnapshotVersion.getTxId());
    metastoreTableVersion.setLsn(tableSnapshotVersion.getLsn());
    // With no used partitions, the metastore partition list is left unset rather than set empty.
    if (tableSnapshotVersion.getUsedPartitions() != null) {
      List<PartitionSnapshotVersion> partitionSnapshotVersions = Lists.newArrayList();
      for (com.aliyun.odps.compiler.meta.PartitionSnapshotVersion partitionSnapshotVersion
          : tableSnapshotVersion.getUsedPartitions()) {
        partitionSnapshotVersions.add(transformToMetastorePartitionVersion(partitionSnapshotVersion));
      }
      metastoreTableVersion.setPartitionSnapshotVersions(partitionSnapshotVersions);
    }
    return metastoreTableVersion;
  }
}
