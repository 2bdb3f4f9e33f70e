/*
 * Describes one table to the cost-based optimizer: its field names and Calcite types, its
 * partition columns, its cluster layout and the distribution and collation a plan must meet. Table
 * metadata is loaded lazily through getTableInternal and cached, and the cluster, primary-key,
 * size and partition lookups all go through that cached Table. Required traits are built on first
 * request. A cluster description sets distribution and collation; it comes from the table's
 * cluster metadata for HBase tables and from the storage descriptor for the rest. Enabled
 * primary-key columns that the collation does not already cover are then appended to it.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.HBaseBridgeClient;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.exception.NoSuchObjectException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.model.ClusterModel;
import com.aliyun.odps.meta2.model.KeyModel;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsTable extends OdpsEntity {
  private static final Log LOG = LogFactory.getLog(OdpsTable.class);
  /**
   * Parallel arrays indexed by field position: data columns come first and partition columns last.
   * When a rid is added, it sits at index 0 and shifts every other field up by one.
   */
  protected final String[] fieldNames;
  protected final RelDataType[] dataTypes;
  // 最原始输入的name project
  protected final String name;      // table name
  protected final String project;

  /**
   * Counts the trailing entries of fieldNames that are partition columns; a value above zero makes
   * the table partitioned.
   */
  private final int numPartitionColumns;

  /**
   * Caches one OdpsPartition per Partition key, so getPartitionEntity builds each entity only
   * once.
   */
  private Map<Partition, OdpsPartition> partitionMap = Maps.newHashMap();

  /**
   * Stays -1 until setAvgRowSize is called.
   */
  private double avgRowSize = -1;

  /**
   * Becomes true only when the properties map holds EXTERNAL with the exact value "TRUE".
   */
  protected boolean isExternal = false;

  /**
   * These stay null until the first getRequiredDistribution or getRequiredCollation call fills
   * both together.
   */
  protected RelDistribution requiredDistribution;
  protected RelCollation requiredCollation;
  protected ImmutableBitSet primaryKeys;

  // 表被引用到的字段
  private ImmutableBitSet referenceColumns = ImmutableBitSet.of();
  private Table table;
  private Cluster cluster;
  /**
   * Cached result of createClusterBySd; it is built on first use by getClusteredByDescFromSd.
   */
  private ClusteredByDesc clusteredByDescFromSd = null;

  public static final String CACHE_HOT_TABLE = "cache";
  public static final String CACHE_EXPIRATION = "cache_expiration";
  public static final String CACHE_IN_MEMORY = "in_memory";
  public static final String CACHE_FILES = "cache_files";
  public static final String CACHE_STAT = "cache_stat";
  public static final String CACHE_VAR_NAME = "cache_variable_name";
  public static final String LIGHTNING_STORE_STORAGE_HANDLER = "com.aliyun.odps.LightningStoreStorageHandler";

  /**
   * Name of the synthetic BIGINT column that is prepended when addRid is set.
   */
  public static final String RID_COLUMN_NAME = "_rid";

  /**
   * Records whether index 0 is the rid column, which primary-key trimming needs in order to offset
   * column positions.
   */
  boolean hasRid = false;

  /**
   * Copies both arrays, so later changes to the caller's arrays do not reach this table. With
   * addRid, for example, fields [a, b] become [_rid, a, b] and types [T1, T2] become [BIGINT, T1,
   * T2].
   */
  public OdpsTable(
          String project,
          String name,
          String[] fieldNames,
          RelDataType[] dataTypes,
          int numPartitionColumns,
          Map<String, String> properties,
          StorageDescriptor sd,
          Table table,
          String[] fieldIds,
          boolean addRid,
          Cluster cluster
  ) {
    super(properties, sd);
    if (properties != null && "TRUE".equals(properties.get("EXTERNAL"))) {
      isExternal = true;
    }
    String[] newFieldNames;
    RelDataType[] newDataTypes;
    if (addRid) {
      newFieldNames = new String[fieldNames.length + 1];
      newFieldNames[0] = RID_COLUMN_NAME;
      for (int i = 0; i < fieldNames.length; i++) {
        newFieldNames[i + 1] = fieldNames[i];
      }
      newDataTypes = new RelDataType[dataTypes.length + 1];
      newDataTypes[0] = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT);
      for (int i = 0; i < dataTypes.length; i++) {
        newDataTypes[i + 1] = dataTypes[i];
      }
    } else {
      newFieldNames = Arrays.copyOf(fieldNames, fieldNames.length);
      newDataTypes = Arrays.copyOf(dataTypes, dataTypes.length);
    }

    this.project = project;
    this.name = name;
    this.fieldNames = newFieldNames;
    this.dataTypes = newDataTypes;
    this.numPartitionColumns = numPartitionColumns;
    this.hasRid = addRid;
    this.table = table;
    this.cluster = cluster;
  }

  public OdpsTable(
      String project,
      String name,
      String[] fieldNames,
      RelDataType[] dataTypes,
      int numPartitionColumns,
      Map<String, String> properties,
      StorageDescriptor sd,
      Table table,
      String[] fieldIds,
      boolean addRid) {
    // Leaves cluster null, so getCluster loads it from the metadata table on first use.
    this(project, name, fieldNames, dataTypes, numPartitionColumns, properties, sd, table, fieldIds, addRid, null);
  }

  public OdpsTable(
          String project,
          String name,
          String[] fieldNames,
          RelDataType[] dataTypes,
          int numPartitionColumns,
          Map<String, String> properties,
          StorageDescriptor sd) {
    // With no Table, no rid and no cluster, every metadata lookup is deferred to getTableInternal.
    this(project, name, fieldNames, dataTypes, numPartitionColumns, properties, sd, null, null, false);
  }

  /**
   * Returns a fresh list on each call; createClusterBySd calls it once for every bucket or sort
   * column it resolves.
   */
  public List<String> getFieldNames() {
    List<String> newFieldNames = new ArrayList<String>();
    for (int i = 0; i < this.fieldNames.length; i++) {
      newFieldNames.add(this.fieldNames[i]);
    }
    return newFieldNames;
  }

  public RelDataType[] getDataTypes() {
    return dataTypes;
  }

  /**
   * Runs only while requiredDistribution is null, which makes the trait computation happen once
   * per instance.
   */
  private void recomputeRequiredTrait() {
    // recompute required distribution and collation
    if (requiredDistribution == null) {
      assert requiredCollation == null;
      ClusteredByDesc descSD = getClusteredByDescFromSd();
      // HBase tables take their cluster description from getClusteredByDesc, while all other
      // tables use the one built from the storage descriptor.
      if (HBaseBridgeClient.isHBase(this)) {
        recomputeTrait(getClusteredByDesc());
      } else {
        recomputeTrait(descSD);
      }
      assert distribution != null;
      switch (distribution.getType()) {
      case RANGE_DISTRIBUTED: {
        RelRangeDistribution rangeDistribution = (RelRangeDistribution) distribution;
        // The bucket count always comes from the storage-descriptor description, even for HBase
        // tables.
        int bucketNum = descSD.getNumberOfBuckets();
        List<ClusteredByDesc.KeyRange> boundaryList = null;
        // Boundaries are kept only for HBase; other range tables get a range distribution with a
        // null boundary list.
        if (HBaseBridgeClient.isHBase(this)) {
          boundaryList = rangeDistribution.getBoundaryList();
        }
        requiredDistribution = OdpsRelDistributions.range(rangeDistribution.getCollation(), boundaryList, bucketNum);
        requiredCollation = collation;
      }
      break;
      // Any non-range distribution and its collation are required exactly as recomputeTrait
      // produced them.
      default:
        requiredCollation = collation;
        requiredDistribution = distribution;
      }
      // This must run after requiredCollation is set, because it reads and extends that collation.
      recomputeRequiredTraitForPrimaryKey();
    }
  }

  /**
   * Appends primary-key columns to requiredCollation, and only when the table has an enabled
   * primary-key constraint.
   */
  private void recomputeRequiredTraitForPrimaryKey() {
    PrimaryKeyConstraint constraint = table == null ? null : table.getPrimaryKeyConstraint();
    if (constraint == null || !constraint.enable()) {
      return;
    }
    ImmutableBitSet primaryKeys = getPrimaryKeys();
    // 不需要关注primary key
    if (primaryKeys == null) {
      return;
    }

    // Partition columns follow the data columns, after the rid if there is one. With 3 data
    // columns, a rid and 2 partition columns, colSize is 4 and indices 4 and 5 are dropped from
    // the key set.
    if (table.getSchema().getPartitionColumns() != null) {
      // 需要删除分区上的Primary Key
      int colSize = table.getSchema().getColumns().size() + (hasRid ? 1 : 0);
      int partSize = table.getSchema().getPartitionColumns().size();
      primaryKeys = primaryKeys.except(ImmutableBitSet.range(colSize, colSize + partSize));
    }
    // 若cluster key和sort key中已包含了主键，则不需要再主动添加主键
    for (RelFieldCollation fieldCollation : requiredCollation.getFieldCollations()) {
      primaryKeys = primaryKeys.clear(fieldCollation.getFieldIndex());
    }
    // If every key column is already covered, the collation stays unchanged.
    if (primaryKeys.isEmpty()) {
      return;
    }

    // 给主键加上必要字段
    ImmutableList.Builder<OdpsRelFieldCollation> builder = ImmutableList.builder();
    // Existing collation fields keep their order and direction and are converted to
    // OdpsRelFieldCollation where needed. The remaining keys follow in ascending index order, so
    // [1] plus keys {2,3} gives [1,2,3].
    requiredCollation.getFieldCollations().forEach(a -> builder.add(a instanceof OdpsRelFieldCollation ? (OdpsRelFieldCollation) a :
            new OdpsRelFieldCollation(a.getFieldIndex(), a.direction)));
    for (Integer primaryKey : primaryKeys) {
      builder.add(new OdpsRelFieldCollation(primaryKey));
    }
    requiredCollation = OdpsRelCollations.of(builder.build());
  }

  /**
   * Maps the storage descriptor's cluster keys to field indices; the result is empty when there is
   * no description.
   */
  public List<Integer> getClusteringKeys() {
    List<Integer> keys = new ArrayList<>();
    ClusteredByDesc clusteredByDesc = this.getClusteredByDescFromSd();
    if (clusteredByDesc != null) {
      keys = keyToIndexes(clusteredByDesc.getClusterKeys());
    }
    return keys;
  }

  /**
   * Both getters share one lazy computation, so calling either one fills both traits.
   */
  public RelDistribution getRequiredDistribution() {
    if (requiredDistribution == null) {
      recomputeRequiredTrait();
    }
    return requiredDistribution;
  }

  public RelCollation getRequiredCollation() {
    if (requiredCollation == null) {
      recomputeRequiredTrait();
    }
    return requiredCollation;
  }

  /**
   * Builds the row type in field order, including _rid and the partition columns.
   */
  @Override
  public RelDataType getRowType(RelDataTypeFactory typeFactory) {
    RelDataTypeFactory.FieldInfoBuilder builder = typeFactory.builder();
    for (int i = 0; i < fieldNames.length; i++) {
      builder.add(fieldNames[i], dataTypes[i]);
    }
    return builder.build();
  }

  /**
   * Returns -1 when no field has exactly this name.
   */
  public int indexOfField(String name) {
    return ArrayUtils.indexOf(fieldNames, name);
  }

  public int numColumns() {
    return fieldNames.length;
  }

  public String getFieldName(int idx) {
    return fieldNames[idx];
  }

  public RelDataType getDataType(int idx) {
    return dataTypes[idx];
  }

  public String getName() {
    return this.name;
  }

  public String getProject() {
    return this.project;
  }

  public boolean isExternal() {
    return this.isExternal;
  }

  public boolean isPartitioned() {
    return numPartitionColumns > 0;
  }

  /**
   * Builds an OdpsTable from metadata, or returns null when the meta manager has no such table.
   * The new instance keeps no Table, so its later lookups fetch it again through getTableInternal.
   */
  public static OdpsTable fetch(String project, String name) throws MetaException {
    Table t = getTableFromMetaManager(project, name);
    if (t == null) {
      return null;
    }

    int index = 0;
    // Data columns fill the first slots and partition columns follow them, which matches the
    // layout that getPartitionColumnNames expects.
    int rowSize = t.getSchema().getColumns().size() + t.getSchema().getPartitionColumns().size();
    String[] fieldNames = new String[rowSize];
    RelDataType[] dataTypes = new RelDataType[rowSize];
    RelDataTypeFactory factory = OdpsRelDataTypeFactory.INSTANCE;
    for (Column column : t.getSchema().getColumns()) {
      fieldNames[index] = column.getName();
      dataTypes[index] = TypeUtil.getRelDataType(factory, column.getType());
      index++;
    }

    for (Column column : t.getSchema().getPartitionColumns()) {
      fieldNames[index] = column.getName();
      dataTypes[index] = TypeUtil.getRelDataType(factory, column.getType());
      index++;
    }

    Map<String, String> tblProps = null;
    // Only the cache parameter is carried into the properties; when it is absent the properties
    // stay null.
    String ht = t.getParameters().get(CACHE_HOT_TABLE);
    if (ht != null) {
      tblProps = new LinkedHashMap<String, String>();
      tblProps.put(CACHE_HOT_TABLE, ht);
    }
    return new OdpsTable(project, name, fieldNames, dataTypes,
           t.getSchema().getPartitionColumns().size(), tblProps, null);
  }

  public String getNormalizedName() {
    return project + "." + name;
  }

  public int numPartitionColumns() {
    return numPartitionColumns;
  }

  /**
   * Takes the last numPartitionColumns names. For example, 5 fields with 2 partition columns give
   * indices 3 and 4.
   */
  public List<String> getPartitionColumnNames() {
    return Arrays.asList(
            Arrays.copyOfRange(fieldNames, fieldNames.length - numPartitionColumns, fieldNames.length));
  }

  public List<RelDataType> getPartitionColumnTypes() {
    return Arrays.asList(
            Arrays.copyOfRange(dataTypes, fieldNames.length - numPartitionColumns, fieldNames.length));
  }

  /**
   * A single static timer shared by every table; each partition-list fetch runs inside its watch
   * call.
   */
  private static MetaTimer<List<Partition>> getPartitionsTimer = new MetaTimer<>();

  public List<Partition> getPartitionsByRange(String min, String max)
          throws MetaException {
    Table tbl = getTableInternal();
    if (tbl == null) {
      throw new NoSuchObjectException("No such table " + this.project + "." + this.name);
    }
    // Copies the range result into a new ArrayList inside the timed call.
    return getPartitionsTimer.watch(() ->{
      return Lists.newArrayList(tbl.getPartitionsByRange(min, max));
    });
  }

  public List<Partition> getPartitions() throws MetaException {
    Table tbl = getTableInternal();
    if (tbl == null) {
      throw new NoSuchObjectException("No such table " + this.project + "." + this.name);
    }
    return getPartitionsTimer.watch(() ->{
      return Lists.newArrayList(tbl.getPartitions());
    });
  }

  public List<Partition> getPartitions(List<PartitionSpec> partSpecs)
          throws MetaException {
    return getPartitions(partSpecs, false);
  }

  /**
   * With is4read set, the read-oriented lookup by names is used; otherwise the plain lookup by
   * names is used.
   */
  public  List<Partition> getPartitions(List<PartitionSpec> partSpecs, boolean is4read) throws MetaException {
    // A null or empty spec list returns an empty immutable list without touching metadata, so a
    // missing table is not reported in this case.
    if (partSpecs == null || partSpecs.isEmpty()) {
      return ImmutableList.of();
    }
    Table tbl = getTableInternal();
    if (tbl == null) {
      throw new NoSuchObjectException("No such table " + this.project + "." + this.name);
    }
    // Each PartitionSpec is turned into its partition-name string before the lookup by names.
    List<String> partNames = partSpecs.stream().map(spec -> PartitionUtils.getPartSpecStr(spec)).collect(Collectors.toList());
    if(is4read) {
      return getPartitionsTimer.watch(() -> {
        return Lists.newArrayList(tbl.getPartitions4ReadByNames(partNames));
      });
    } else {
      return getPartitionsTimer.watch(() -> {
        return Lists.newArrayList(tbl.getPartitionsByNames(partNames));
      });
    }
  }

  private static MetaTimer<Partition> getPartitionTimer = new MetaTimer<>();
  public static final String BUCKET_TYPE_PROPERTY = "odps.cluster.type";
  public static final String BUCKET_HASHER_PROPERTY = "odps.cluster.hasher";
  public static final String BUCKET_TYPE_RANGE = "range";
  public static final String BUCKET_TYPE_HASH = "hash";

  public Partition getPartition(PartitionSpec spec) throws MetaException {
    Table tbl = getTableInternal();
    if (tbl == null) {
      throw new NoSuchObjectException("No such table " + this.project + "." + this.name);
    }
    return getPartitionTimer.watch(() -> {
      return tbl.getPartition(spec);
    });
  }

  public boolean isMemory() {
    return false;
  }

  public boolean isTransactional() {
    return table != null && table.getParameters() != null &&
            Objects.equals("true", table.getParameters().get("transactional"));
  }

  /**
   * The entity is created from this table's properties and the partition's own storage descriptor,
   * then cached in partitionMap.
   */
  public OdpsPartition getPartitionEntity(Partition p) {
    OdpsPartition partitionEntity = this.partitionMap.get(p);
    if (partitionEntity == null) {
      partitionEntity = OdpsPartition.create(properties, p, p.getStorageDescriptor());
      partitionMap.put(p, partitionEntity);
    }
    return partitionEntity;
  }

  /**
   * Builds a cluster description from the storage descriptor's bucket and sort settings, or
   * returns EMPTY when there is no descriptor.
   */
  private ClusteredByDesc createClusterBySd(StorageDescriptor sd) {
    if (sd != null) {
      ClusterModel clusterModel = new ClusterModel();
      clusterModel.setNumberOfBuckets(sd.getBucketCount());
      Properties p = new Properties();
      Map<String, String> params = sd.getParameters();
      if (params != null) {
        p.putAll(params);
      }
      // The cluster type is set only for the values "range" or "hash"; any other value leaves it
      // unset.
      if (BUCKET_TYPE_RANGE.equals(p.getProperty(BUCKET_TYPE_PROPERTY))) {
        clusterModel.setClusterType(Cluster.ClusterType.RANGE);
      } else if (BUCKET_TYPE_HASH.equals(p.getProperty(BUCKET_TYPE_PROPERTY))) {
        clusterModel.setClusterType(Cluster.ClusterType.HASH);
      }
      if (p.getProperty(BUCKET_HASHER_PROPERTY) != null) {
        clusterModel.setHasher(p.getProperty(BUCKET_HASHER_PROPERTY));
      }
      List<String> bucketCols = sd.getBucketColumns();
      List<Cluster.Key> distCols = Lists.newArrayList();
      List<Order.OrderType> clusterOrderTypes = sd.getBucketColumnOrders();
      // When no bucket orders are given, every bucket key is treated as ascending.
      boolean noClusterOrders = (null == clusterOrderTypes || clusterOrderTypes.isEmpty());
      if (bucketCols != null) {
        int nthBucket = 0;
        for (String col : bucketCols) {
          // Each bucket column name is resolved to its field index, and names that match no field
          // are skipped. nthBucket counts only matched columns, so it picks the order entry for
          // the Nth matched key.
          for (Ord<String> ord: Ord.zip(getFieldNames())) {
            String colName = ord.e;
            if (colName.equals(col)) {
              boolean asc = noClusterOrders ? true : clusterOrderTypes.get(nthBucket) == Order.OrderType.ASC;
              distCols.add(new KeyModel(ord.getKey(), asc));
              nthBucket++;
              break;
            }
          }
        }
      }
      clusterModel.setClusterKeys(distCols);
      // Sort keys are resolved by name in the same way, and they are set only when the descriptor
      // lists at least one.
      List<Order> sortCols = sd.getSortColumns();
      if (sortCols != null && !sortCols.isEmpty()) {
        List<Cluster.Key> orders = Lists.newArrayList();
        for (Order col : sortCols) {
          for (Ord<String> ord: Ord.zip(getFieldNames())) {
            String colName = ord.e;
            if (colName.equals(col.getColumnName())) {
              orders.add(new KeyModel(ord.getKey(), col.getOrderType() == Order.OrderType.ASC));
              break;
            }
          }
        }
        clusterModel.setSortKeys(orders);
      }
      return ClusteredByDesc.create(clusterModel, false);
    } else {
      return ClusteredByDesc.EMPTY;
    }
  }

  /**
   * Uses the table's Cluster. In offline mode, when that description is incomplete, the
   * storage-descriptor version is used instead.
   */
  @Override
  public ClusteredByDesc getClusteredByDesc() {
    ClusteredByDesc clusteredByDesc = ClusteredByDesc.create(getCluster(), false);
    // 尝试获取离线SchemaSnapshot信息时，如果Cluster信息缺失，降级为从SD中获取Cluster
    if (MetaManagerWrapper.getInstance().isOfflineMode() && isClusterIncomplete(clusteredByDesc)) {
      return getClusteredByDescFromSd();
    }
    return clusteredByDesc;
  }

  /**
   * 从SD中获取cluster信息（结果会被缓存）
   */
  private ClusteredByDesc getClusteredByDescFromSd() {
    // The description is built once and reused on every later call.
    if (clusteredByDescFromSd == null) {
      clusteredByDescFromSd = createClusterBySd(getStorageDescriptor());
    }
    return clusteredByDescFromSd;
  }

  /**
   * The size is computed once and cached in size. If the table cannot be found,
   * FULL_SCAN_DEFAULT_SIZE is returned and nothing is cached.
   */
  public double getSize() {
    if (size == null) {
      Table t = getTableInternal();
      if (t == null) {
        LOG.error("Could not find the table " + this.project + "." + this.name + " from MetaManager.");
        return FULL_SCAN_DEFAULT_SIZE;
      }
      try {
        // Offline and materialized-view tables pass true as the second argument.
        size = getSizeInternal(t.getMetaData(),
                t.getCategory() == Table.Category.OFFLINE || t.getCategory() == Table.Category.MATERIALIZED_VIEW);
        // A result of -1 is replaced by the default estimate.
        if (size == -1) {
          getDefaultSize(t);
        }
      } catch (MetaException e) {
        LOG.error("FetchSize failed: " + e);
        getDefaultSize(t);
      }
    }
    return size;
  }

  /**
   * Writes size directly instead of returning it: DEFAULT_SIZE for an unpartitioned table, or
   * DEFAULT_SIZE times the partition count. For example, 10 partitions give DEFAULT_SIZE * 10.
   */
  private void getDefaultSize(Table t) {
    try {
      if (!this.isPartitioned()) {
        size = DEFAULT_SIZE;
      } else { // is partitioned
        int partNum = Lists.newArrayList(t.getPartitions()).size();
        LOG.info("Get all partitions");
        size = DEFAULT_SIZE * partNum;
      }
    } catch (MetaException e) {
      // When listing partitions fails, size is set to FULL_SCAN_DEFAULT_SIZE and the exception is
      // then rethrown to getSize's caller.
      size = FULL_SCAN_DEFAULT_SIZE;
      LOG.error("Failed to get partitions : " + e);
      throw e;
    }
  }

  /**
   * Returns null when no table can be loaded. A missing or column-less constraint gives an empty
   * set, and both results are cached.
   */
  public ImmutableBitSet getPrimaryKeys() {
    if (primaryKeys == null && getTableInternal() != null) {
      PrimaryKeyConstraint pk = getTableInternal().getPrimaryKeyConstraint();
      if (pk == null || pk.getColumns().isEmpty()) {
        primaryKeys = ImmutableBitSet.of();
        return primaryKeys;
      }
      // Key columns are matched by name against fieldNames, so their indices include the rid
      // offset. Key names that match no field contribute nothing.
      primaryKeys = ImmutableBitSet.of(
              Ord.zip(fieldNames).stream().filter(a -> pk.getColumns().contains(a.getValue()))
              .map(Ord::getKey).collect(Collectors.toList()));
    }
    return primaryKeys;
  }

  public double getAvgRowSize() {
    return avgRowSize;
  }

  public void setAvgRowSize(double avgRowSize) {
    this.avgRowSize = avgRowSize;
    LOG.info("avgRowSize of " + project + "." + name + " is " + avgRowSize);
  }

  /**
   * The table is cached only once it is found; while the lookup returns null, each call asks the
   * meta manager again.
   */
  public Table getTableInternal() {
    if (table == null) {
      try {
        table = getTableFromMetaManager(project, name);
      } catch (MetaException e) {
        LOG.error("Failed to get table: " + e.getMessage());
        throw e;
      }
    }
    return table;
  }

  /**
   * The result is cached, and a missing cluster becomes NONE_CLUSTER. In offline mode a lookup
   * failure returns NONE_CLUSTER without caching it, so the next call tries again; in any other
   * mode the exception propagates.
   */
  public Cluster getCluster() {
    if (cluster != null) {
      return cluster;
    }
    try {
      Table tbl = getTableInternal();
      if (tbl != null) {
        cluster = tbl.getCluster();
      }
      if (cluster == null) {
        cluster = ClusterModel.NONE_CLUSTER;
      }
    } catch (Exception e) {
      if (MetaManagerWrapper.getInstance().isOfflineMode()) {
        return ClusterModel.NONE_CLUSTER;
      } else {
        throw e;
      }
    }
    return cluster;
  }

  /**
   * Adds the given columns to the set of columns referenced so far, which only ever grows.
   */
  public void mergeReferenceColumns(ImmutableBitSet others) {
    this.referenceColumns = this.referenceColumns.union(others);
  }

  public ImmutableBitSet getReferenceColumns() {
    return this.referenceColumns;
  }

  public boolean hasRid() {
    return this.hasRid;
  }

  public String getFullName() {
    return project + "." + name;
  }

  /**
   * Passes the partition names to the table's prefetchPartitionClusters, and does nothing when the
   * table cannot be loaded.
   */
  public void prefetchPartitionClusters(Iterable<String> partitions) {
    Table tbl = getTableInternal();
    if (tbl != null) {
      tbl.prefetchPartitionClusters(partitions);
    }
  }
}
