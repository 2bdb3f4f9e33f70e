/*
 * An in-memory Table built from DDL-style metadata. The constructors lower-case the project,
 * schema and table key and replace a null parameter map with an empty one. After that, the object
 * answers lookups from its own fields. Partitions and user stats are created on first use by
 * addPartition and addStat. getCluster computes the cluster layout once from the storage
 * descriptor's parameters, bucket columns and sort columns, then caches it. The last-modified time
 * and statistic values come from the parameter map; ids and the stale-data check come from the
 * name; size and creation time are fixed values.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.exception.DataVersionException;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Constraint;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.meta2.model.KeyModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

public final class DdlTable implements Table {
  final Category category;
  String name;
  final String project;
  final String schemaName;
  final String comment;
  final TableSchema schema;
  final Shard shard;
  final int retention;
  final String viewText;
  StorageDescriptor sd;
  Map<String, String> parameters;
  /**
   * Keyed by the partition spec's string form after its key names are lower-cased; created on the
   * first add or iteration. As a LinkedHashMap it keeps insertion order for getPartitions.
   */
  Map<String, Partition> partitions;
  /**
   * Null until a constructor supplies a list or addStat runs; addStat reads the last element's id,
   * so ids rise with position.
   */
  List<StatisticCounter> stats;
  boolean isExstorePhysical;
  String expandedViewText;
  List<Constraint> constraints;
  boolean isTemp;
  String owner;

  /**
   * Cache for getCluster; null until its first call.
   */
  Cluster cluster;

  public DdlTable(Category category, String name, String project, String comment, TableSchema schema, Shard shard, int retention, String viewText, StorageDescriptor sd, Map<String, String> parameters) {
    this(category, name, project, comment, schema, shard, retention, viewText, sd, parameters, null);
  }

  /**
   * Builds the key with no schema name, so getSchemaName returns null. Through the longer
   * constructors the table is non-physical, has no constraints, is not temporary and has an empty
   * owner.
   */
  public DdlTable(Category category, String name, String project, String comment,
                  TableSchema schema, Shard shard, int retention, String viewText,
                  StorageDescriptor sd, Map<String, String> parameters, List<StatisticCounter> stats) {
    this(category, new EntityKey(project, null, name), comment, schema, shard, retention, viewText,
        sd, parameters, stats, false, null);
  }

  /**
   * Copies the state the Table interface exposes. Partitions, the cached cluster and the expanded
   * view text are not carried over.
   */
  public DdlTable(Table table) {
    this(table.getCategory(),
        new EntityKey(table.getProject(), table.getSchemaName(), table.getName()),
        table.getComment(),
        table.getSchema(),
        table.getShard(),
        table.getRetention(),
        table.getViewText(),
        table.getStorageDescriptor(),
        table.getParameters(),
        table.getUserStats(),
        table.isExstorePhysical(),
        table.getConstraints(),
        table.isTemp(),
        table.getOwner());
  }

  public DdlTable(Category category, EntityKey key, String comment, TableSchema schema,
                  Shard shard, int retention, String viewText, StorageDescriptor sd,
                  Map<String, String> parameters, List<StatisticCounter> stats,
                  boolean isExstorePhysical, List<Constraint> constraints) {
    this(category, key, comment, schema, shard, retention, viewText, sd, parameters, stats, isExstorePhysical, constraints, false, "");
  }

  public DdlTable(Category category, EntityKey key, String comment, TableSchema tableSchema,
                  Shard shard, int retention, String viewText, StorageDescriptor sd,
                  Map<String, String> parameters, List<StatisticCounter> stats,
                  boolean isExstorePhysical, List<Constraint> constraints, boolean isTemp, String owner) {
    // These checks run only when assertions are enabled; otherwise the values are stored
    // unchecked.
    assert category != null;
    assert key.getName() != null;
    assert key.getProjectName() != null;
    assert tableSchema != null || viewText != null;
    key = key.toLower();
    this.category = category;
    this.name = key.getName();
    this.project = key.getProjectName();
    this.schemaName = key.getSchemaName();
    this.comment = comment;
    this.schema = tableSchema;
    this.shard = shard;
    this.retention = retention;
    this.viewText = viewText;
    this.sd = sd;
    // A null map becomes an empty HashMap, so the parameter readers below need no null check. A
    // supplied map is stored by reference, so addParameters changes the caller's map.
    this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
    this.stats = stats;
    this.isExstorePhysical = isExstorePhysical;
    this.constraints = constraints;
    this.isTemp = isTemp;
    this.owner = owner;
  }

  /**
   * A DdlTable comes back as the same instance, so setters on the result also change the argument;
   * any other Table is copied.
   */
  public static DdlTable from(Table table) {
    if (table instanceof DdlTable) {
      return (DdlTable) table;
    } else {
      return new DdlTable(table);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Ids, txId and the object id follow the new name. A MapEntityContainer that stored this table
   * keeps it under the old lower-cased key.
   */
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getSchemaName() {
    return schemaName;
  }

  @Override
  public String getOwner() {
    return owner;
  }

  @Override
  public Date getCreationTime() {
    // Creation time is fixed at the epoch, 0 ms.
    return new Date(0);
  }

  @Override
  public Date getLastModifiedTime() {
    // The parameter holds seconds, so "1700" gives 1,700,000 ms; non-numeric text throws
    // NumberFormatException. Without the parameter each call returns the current time.
    String lastModeifiedTimeStr = this.getParameters().get("last_modified_time");
    if (lastModeifiedTimeStr != null) return new Date(Long.parseLong(lastModeifiedTimeStr) * 1000L);
    return new Date();
  }

  @Override
  public Category getCategory() {
    return category;
  }

  @Override
  public String getComment() {
    return comment;
  }

  @Override
  public String getTableId() {
    // Synthetic id from project and name: project p and table t give "TableId.p.t". getLsn uses
    // the same pattern with a "TableLsn." prefix.
    return "TableId." + project + "." + name;
  }

  @Override
  public String getLsn() {
    return "TableLsn." + project + "." + name;
  }

  @Override
  public TableSchema getSchema() {
    return schema;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    return sd;
  }

  public void setStorageDescriptor(StorageDescriptor sd) { this.sd = sd; }

  @Override
  public boolean isTemp() {
    return isTemp;
  }

  @Override
  public long getSize() {
    // Fixed placeholder metrics: getSize always reports 0 and countSize always 1000.
    return 0;
  }

  @Override
  public long countSize() {
    return 1000;
  }

  @Override
  public int getRetention() {
    return retention;
  }

  @Override
  public List<Constraint> getConstraints() {
    return constraints;
  }

  public void setConstraints(List<Constraint> constraints) {
    this.constraints = constraints;
  }

  @Override
  public Iterable<Partition> getPartitions() {
    // Creating the map here means callers always get an iterable, empty when nothing was added.
    if (partitions == null) partitions = new LinkedHashMap<>();
    return partitions.values();
  }

  /**
   * Only key names are lower-cased and values keep their case. A lookup with key "DS" therefore
   * matches a partition added under "ds", but values must match exactly.
   */
  private PartitionSpec lowerCasePartitionSpec(PartitionSpec spec) {
    PartitionSpec ret = new PartitionSpec();
    for (String key : spec.keys()) {
      ret.set(key.toLowerCase(), spec.get(key));
    }
    return ret;
  }

  @Override
  public Partition getPartition(PartitionSpec partitionSpec) {
    assert partitionSpec != null;
    // Uses the same lower-casing as addPartition, so the string keys line up.
    return partitions == null ? null : partitions.get(lowerCasePartitionSpec(partitionSpec).toString());
  }

  public void addPartition(PartitionSpec partitionSpec, Partition partition) {
    if (partitions == null) partitions = new LinkedHashMap<>();
    // Adding the same spec again replaces the earlier partition and keeps that entry's original
    // position in the order.
    partitions.put(lowerCasePartitionSpec(partitionSpec).toString(), partition);
  }

  @Override
  public Shard getShard() {
    return shard;
  }

  @Override
  public boolean isVirtualView() {
    return category == Category.VIRTUAL_VIEW;
  }

  @Override
  public boolean isMaterializedView() {
    return category == Category.MATERIALIZED_VIEW;
  }

  @Override
  public String getViewText() {
    return viewText;
  }

  @Override
  public String getTxId() {
    // Includes schemaName, which is null for tables built without one and then appears as "null"
    // in the string.
    return "txId." + project + "." + schemaName + "." + name;
  }

  @Override
  public ObjectId getObjectId() {
    DdlObjectId id = new DdlObjectId();
    id.setProjectName(project);
    id.setTableName(name);
    id.setDbName(schemaName);
    // The catalog name reuses the project name.
    id.setCatalogName(project);
    return id;
  }

  @Override
  public String getViewExpandedText() {
    return expandedViewText;
  }

  public void setExpandedViewText(String expandedViewText) {
    this.expandedViewText = expandedViewText;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  public void addParameters(Map<String, String> parameters) {
    // The null branch adopts the given map itself. Otherwise entries are merged, and the new
    // values overwrite any matching keys.
    if(this.parameters == null) {
      this.parameters = parameters;
    } else {
      this.parameters.putAll(parameters);
    }
  }

  @Override
  public boolean isExternal() {
    return category == Category.EXTERNAL;
  }

  @Override
  public boolean isExstorePhysical() {
    // Derived from the table name: "t_exst" is physical and "t" is not.
    return getName().endsWith("exst");
  }


  @Override
  public List<StatisticCounter> getUserStats() {
    return stats;

  }

  @Override
  public String getLocation4Read() {
    // tables named "dataversion..." (except "dataversion_part...") simulate stale data
    if (getName().startsWith("dataversion") && !getName().contains("dataversion_part")) {
      throw new DataVersionException(
          DataVersionException.parseDataVersionExceptionMessage(
              "ODPS-0110141:Data version exception - " +
                  "Table data is not the latest version," +
                  "table=[" + getProject() + "." + getName() + "] "
                  + "cluster=[AT-ODPS-TEST3]"));
    }

    // For every other name, reads come from the storage descriptor's location.
    return getStorageDescriptor().getLocation();
  }

  @Override
  public void checkDataVersion() {
  }

  @Override
  public void reset() {
  }

  @Override
  public Boolean updateUserStatValue(String partName, String statValue) {
    return null;
  }

  void addStat(String name, String exp, String filter) {
    long id;
    if (stats == null) {
      stats = new ArrayList<>();
      id = 1;
    } else {
      // The next id is one more than the last element's id, so ids 1 and 2 give 3. This needs a
      // non-empty list whose last element holds the highest id.
      id = stats.get(stats.size() - 1).getId() + 1;
    }
    stats.add(new DdlStatisticCounter(id, name, exp, filter));
  }

  @Override
  public Iterable<Partition> getPartitionsByNames(Iterable<String> partitions) {
    List<String> partSpecStrs = new ArrayList<>();

    // Names are matched by exact string equality, with no case folding.
    partitions.forEach( p -> partSpecStrs.add(p));
    // Rebuilds a name such as "ds=a/hr=b" from the partition's own spec, in key order, then drops
    // the trailing slash.
    Function<PartitionSpec, String> spec2Str = (ps) -> {
      StringBuilder sb = new StringBuilder();
      for (String k :  ps.keys()) {
        sb.append(k).append("=").append(ps.get(k)).append("/");
      }
      return sb.substring(0, sb.length() - 1);
    };
    List<Partition> parts = new ArrayList<>();
    for (Partition partition : getPartitions()) {
      String partStr = spec2Str.apply(partition.getPartitionSpec());
      if (partSpecStrs.contains(partStr)) {
        parts.add(partition);
      }
    }
    return parts;
  }

  @Override
  public Iterable<Partition> getPartitions4ReadByNames(Iterable<String> partitions) {
    return getPartitionsByNames(partitions);
  }

  @Override
  public Iterable<Partition> getPartitionsByRange(String min, String max) {
    // The bounds are not used; every partition is returned.
    return getPartitions();
  }

  @Override
  public MetaData getMetaData() {
    return new DdlMetaData(getParameters());
  }

  @Override
  public Iterable<StatisticCounterValue> getStatisticCounterValues() {
    // Both times are parsed as plain longs. Statistics count only when last_stat_time is at or
    // after last_modified_time. For example, modified 100 with stat 90 returns null, while stat
    // 120 goes on to read the stored list.
    String lastModifiedTimeStr = this.parameters.get("last_modified_time");
    String lastStatTimeStr = this.parameters.get("last_stat_time");
    if (!StringUtils.isEmpty(lastStatTimeStr) && !StringUtils.isEmpty(lastModifiedTimeStr)) {
      long lastStatTime = Long.parseLong(lastStatTimeStr);
      long lastModifiedTime = Long.parseLong(lastModifiedTimeStr);
      if (lastModifiedTime > lastStatTime) return null;
      String statisticValueStr = this.parameters.get("de_stat_val");
      if (StringUtils.isEmpty(statisticValueStr)) return null;

      // de_stat_val must be a JSON array of objects with def_id and value fields, which Gson maps
      // onto StatisticCounterValueModel.
      return new Gson().fromJson(statisticValueStr, new TypeToken<List<StatisticCounterValueModel>>() {}.getType());
    }
    return null;
  }


  @Override
  public Cluster getCluster() {
    // Computed once and cached; a later setStorageDescriptor does not change the returned cluster.
    if (cluster != null) return cluster;
    StorageDescriptor sd = getStorageDescriptor();
    if (sd == null || !sd.getParameters().containsKey("odps.cluster.type")) {
      // A missing descriptor or a missing cluster-type parameter yields Cluster.DUMMY.
      cluster = Cluster.DUMMY;
    } else {
      // The parameter is upper-cased before the enum lookup, so its case does not matter. An
      // unknown name makes valueOf throw IllegalArgumentException.
      Cluster.ClusterType clusterType = Cluster.ClusterType.valueOf(sd.getParameters().get("odps.cluster.type").toUpperCase());

      List<Column> columns = getSchema().getColumns();
      List<Cluster.Key> clusterKeys = new ArrayList<>();
      for (String clusterCol : sd.getBucketColumns()) {
        int index = getColumnIndex(columns, clusterCol);
        // Bucket keys are always marked ascending; each one is found by its position in the data
        // columns.
        clusterKeys.add(new KeyModel(index, true));
      }

      List<Cluster.Key> sortKeys = new ArrayList<>();
      for (Order order : sd.getSortColumns()) {
        int index = getColumnIndex(columns, order.getColumnName());
        // A sort key is ascending only for ASC; any other order type gives descending.
        boolean keyAsc = Order.OrderType.ASC.equals(order.getOrderType());
        sortKeys.add(new KeyModel(index, keyAsc));
      }
      cluster = new DdlCluster(clusterType, clusterKeys, sortKeys, sd.getBucketCount());
    }
    return cluster;
  }

  /**
   * Exact, case-sensitive match over the non-partition columns. A missing column gives -1, which
   * goes into the key unchanged.
   */
  private int getColumnIndex(List<Column> columns, String name) {
    for (int i = 0; i < columns.size(); ++i) {
      if (name.equals(columns.get(i).getName())) {
        return i;
      }
    }
    return -1;
  }
}
