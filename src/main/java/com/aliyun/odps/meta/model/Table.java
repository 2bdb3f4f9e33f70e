/*
 * Wraps one metastore table as the compiler's table view, built either from a Hive metastore Table
 * (keeping its parameters, category, storage descriptor and timestamps) or from an ODPS Table
 * (name and schema only). Partitions are cached lazily in a spec-string map: single-partition,
 * name and range lookups load only what is missing, while getPartitions loads everything once and
 * sets a flag that stops all later loading. Shard, cluster, metadata, user stats and read location
 * are also fetched or built on first use and then cached. The MetaManagerContext must be set
 * before any lazy load, and updateMetaManagerContext pushes a new context down to cached children.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.meta.exception.ConcurrentModificationException;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.exception.MetaFallbackException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.util.Segments;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.hadoop.hive.metastore.api.FieldSchema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Table implements com.aliyun.odps.compiler.meta.Table {
  static final transient Logger LOG = LoggerFactory.getLogger(Table.class);
  /**
   * Supplies the meta client and configuration for every lazy load; it is null after the public
   * no-arg constructor or the Builder until updateMetaManagerContext is called.
   */
  transient MetaManagerContext metaManagerContext;
  transient org.apache.hadoop.hive.metastore.api.Table innerTable;
  private transient Date creationTime;
  private transient Date lastModifiedTime;
  /**
   * Records which partition-spec ranges have already been requested, ordered by
   * PartitionUtils.compareTo, so getPartitionsByRange fetches only the part of a range not yet
   * covered.
   */
  private transient Segments<String> loadMode = new Segments<>(PartitionUtils::compareTo);
  /**
   * Once true, no partition loading path goes back to the meta client, and the cache is treated as
   * complete.
   */
  private transient Boolean allPartitionLoaded = false;
  String projectName;
  String tableName;
  String tableId;
  String owner;
  TableSchema tableSchema;

  public org.apache.hadoop.hive.metastore.api.Table getInnerTable() {
    return innerTable;
  }

  /**
   * Cache keyed by partition spec string; insertion order is kept, so returned lists follow the
   * order in which partitions were loaded.
   */
  Map<String, Partition> partitions = Maps.newLinkedHashMap();
  MetaData metaData;
  Category category = Category.OFFLINE;
  Map<String, String> parameters = null;
  Shard shard;
  String viewText;
  StorageDescriptor storageDescriptor;
  String location4Read;
  String viewExpandedText;
  List<UserStat> statisticCounters;

  /**
   * Both timestamps stay -1 when the source gives none, so the matching Date getter then yields
   * one millisecond before the epoch.
   */
  private long createTime = -1;
  private long lastModifyTime = -1;


  @Override
  public StorageDescriptor getStorageDescriptor() {
    return storageDescriptor;
  }

  @Override
  public long getSize() {
    // May build the metadata on first use through getMetaData.
    return getMetaData().getByteNumber();
  }

  @Override
  public long countSize() {
    throw new UnsupportedOperationException();
  }

  @Override
  public int getRetention() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getViewText() {
    return viewText;
  }

  @Override
  public String getViewExpandedText() {
    return viewExpandedText;
  }

  @Override
  public String getName() {
    return tableName;
  }

  @Override
  public String getProject() {
    return projectName;
  }

  @Override
  public String getOwner() {
    return owner;
  }

  @Override
  public Date getCreationTime() {
    // The Date is built once and cached, so later changes to createTime are not reflected.
    if (creationTime == null) {
      creationTime = new Date(createTime);
    }
    return creationTime;
  }

  @Override
  public Date getLastModifiedTime() {
    if (lastModifiedTime == null) {
      lastModifiedTime = new Date(lastModifyTime);
    }
    return lastModifiedTime;
  }

  @Override
  public Map<String, String> getParameters() {
    // Created on demand so callers can always add entries, including create(), which copies the
    // metastore parameters through this getter.
    if (parameters == null) {
      parameters = Maps.newHashMap();
    }
    return parameters;
  }

  @Override
  public boolean isExternal() {
    return getCategory() == Category.EXTERNAL;
  }

  @Override
  public boolean isExstorePhysical() {
    return getCategory() == Category.EXSTORE;
  }


  @Override
  public List<StatisticCounter> getUserStats() {
    // The counters are parsed once from the "de_stat_def" parameter; with no such parameter the
    // method returns null and tries again on the next call.
    if (statisticCounters == null) {
      String statDefStr = getParameters().get("de_stat_def");
      if (statDefStr != null && !statDefStr.isEmpty()) {
        statisticCounters = UserStat.create(statDefStr);
      }
    }
    if (statisticCounters != null) {
      // Returns a fresh list on each call so callers cannot modify the cached counters.
      return statisticCounters.stream().collect(Collectors.toList());
    } else {
      return null;
    }
  }

  void setHasLoadedAllPartitions(boolean hasLoadedAllPartitions) {
    allPartitionLoaded = hasLoadedAllPartitions;
  }

  /**
   * Propagates the context to the metadata, cluster and every cached partition, so later lazy
   * loads in any of them use the same client.
   */
  void updateMetaManagerContext(final MetaManagerContext metaManagerContext) {
    this.metaManagerContext = metaManagerContext;
    if (metaData != null) {
      metaData.updateMetaManagerContext(metaManagerContext);
    }
    if (cluster != null) {
      cluster.updateMetaManagerContext(metaManagerContext);
    }
    for (String k : partitions.keySet()) {
      Partition pt = partitions.get(k);
      if (pt != null) {
        pt.updateMetaManagerContext(metaManagerContext);
      }
    }
  }

  /**
   * Builds a light table from an ODPS table: only project, name and schema are set, so category
   * stays OFFLINE and parameters stay empty.
   */
  static Table create(final MetaManagerContext ctx, final com.aliyun.odps.Table otbl)
      throws MetaException {
    Table tbl = new Table(ctx);
    tbl.projectName = otbl.getProject();
    tbl.tableName = otbl.getName();
    tbl.tableSchema = TableSchema.create(otbl.getSchema());
    return tbl;
  }

  static Table create(final MetaManagerContext ctx, final org.apache.hadoop.hive.metastore.api
      .Table ttbl)
      throws MetaException {
    LOG.debug("ttbl: " + ttbl);
    Table tbl = new Table(ctx);
    tbl.innerTable = ttbl;
    tbl.projectName = ttbl.getDbName();
    tbl.tableName = ttbl.getTableName();
    tbl.tableId = ttbl.getTableId();
    tbl.owner = ttbl.getOwner();

    TableSchema ts = new TableSchema();
    List<Column> cols = Lists.newArrayList();
    for (FieldSchema fs : ttbl.getSd().getCols()) {
      cols.add(Column.create(fs));
    }
    ts.columns = cols;
    if (ttbl.getPartitionKeys() != null && ttbl.getPartitionKeys().size() > 0) {
      List<Column> ptCols = Lists.newArrayList();
      for (FieldSchema pt : ttbl.getPartitionKeys()) {
        ptCols.add(Column.create(pt));
      }
      ts.partitionColumns = ptCols;
    }
    tbl.tableSchema = ts;
    // Parameters are copied into the table's own map rather than shared with the metastore object.
    for (String k : ttbl.getParameters().keySet()) {
      tbl.getParameters().put(k, ttbl.getParameters().get(k));
    }
    // Category is chosen by the first matching test: the exstore internal type, then a non-empty
    // view text, then a shard with ids, then hublifecycle "-1", then the EXTERNAL_TABLE type;
    // anything else is OFFLINE.
    if ("EXSTORE_TABLE_PHYSICAL".equals(ttbl.getParameters().get("tableInternalType"))) {
      tbl.category = Category.EXSTORE;
    } else if (ttbl.getViewOriginalText() != null && !ttbl.getViewOriginalText().isEmpty()) {
      tbl.viewText = ttbl.getViewOriginalText();
      tbl.viewExpandedText = ttbl.getViewExpandedText();
      tbl.category = Category.VIRTUAL_VIEW;
    } else if (ttbl.shard != null && ttbl.shard.ids != null && ttbl.shard.ids.size() > 0) {
      tbl.category = Category.SHARD;
    } else if (Objects.equals("-1", ttbl.getParameters().get("hublifecycle"))) {
      tbl.category = Category.HUB;
    } else if ("EXTERNAL_TABLE".equals(ttbl.getTableType())) {
      tbl.category = Category.EXTERNAL;
    } else {
      tbl.category = Category.OFFLINE;
    }
    tbl.metaData = MetaData.create(ttbl.getDbName(), ttbl.getTableName(), null, ttbl.getParameters
        ());
    tbl.storageDescriptor = StorageDescriptor.create(ttbl.getSd());

    tbl.cluster = ClusterDesc.create(tbl.projectName, tbl.tableName, null, tbl.storageDescriptor);
    tbl.createTime = new Long(ttbl.getCreateTime());
    String lastModifyTime = ttbl.getParameters().get("last_modified_time");
    // A non-numeric last_modified_time makes Long.parseLong throw NumberFormatException, aborting
    // creation.
    if (!StringUtils.isEmpty(lastModifyTime)) {
      tbl.lastModifyTime = Long.parseLong(lastModifyTime);
    }
    LOG.debug("tbl: " + tbl);
    return tbl;
  }


  public Shard getShardInternal() {
    return shard;
  }

  /**
   * Loads the shard of this table on first use and caches it.
   */
  @Override
  public Shard getShard() throws MetaException {
    // Fetched once from the meta client; when the client returns null only a warning is logged and
    // the next call asks again.
    if (shard == null) {
      shard = this.metaManagerContext.getMetaClient().getShard(this.projectName,
          this.tableName);
      if (shard != null) {
        Map<String, String> paras = this.getParameters();
        // Carries the table's hublifecycle parameter onto the shard; a non-numeric value makes
        // Long.valueOf throw.
        if (paras.containsKey("hublifecycle")) {
          shard.hubLifecycle = Long.valueOf(paras.get("hublifecycle"));
        }
      } else {
        LOG.warn("Table (" + this.projectName + "." + tableName + ") has NO shard");
      }
    }
    return shard;
  }

  /**
   * @return true if it's a virtual view
   */
  @Override
  @Deprecated
  public boolean isVirtualView() {
    return category == Category.VIRTUAL_VIEW;
  }

  Table(MetaManagerContext ctx) {
    this.metaManagerContext = ctx;
  }

  public Table() {

  }

  public String getProjectName() {
    return projectName;
  }

  public String getTableName() {
    return tableName;
  }

  @Override
  public Category getCategory() {
    return category;
  }

  @Override
  public String getComment() {
    return getParameters().get("comment");
  }

  @Override
  public String getTableId() {
    return tableId;
  }

  @Override
  public TableSchema getSchema() {
    return tableSchema;
  }

  /**
   * Loads through the range path with a range running from the spec string to that string plus
   * "~", then reads the cache, so the result is null when no such partition exists.
   */
  @Override
  public com.aliyun.odps.compiler.meta.Partition getPartition(com.aliyun.odps.PartitionSpec partitionSpec)
      throws MetaException {
    String partSpecStr = PartitionUtils.getPartSpecStr(partitionSpec);
    this.getPartitionsByRange(partSpecStr, partSpecStr + "~");
    return partitions.get(partSpecStr);
  }

  /**
   * 更新此次获得的partition到缓存,
   * 不影响后续获取所有partition信息的逻辑（getPartitions）
   */
  private void updatePartitions(Iterable<Partition> pts) {

    //merge to local
    for (Partition pt : pts) {
      // Existing cache entries are updated in place, so references handed out earlier see the new
      // data; only unknown specs add new entries.
      String partSpecStr = pt.getPartSpecStr();
      Partition orgPt = partitions.get(partSpecStr);
      if (orgPt == null) {
        partitions.put(partSpecStr, pt);
      } else {
        orgPt.update(pt);
      }
      pt.updateMetaManagerContext(metaManagerContext);
    }
  }

  /**
   * 加载尚未加载的partition，并返回partitionSpecList中已存在的partition
   */
  @Override
  public Iterable<com.aliyun.odps.compiler.meta.Partition> getPartitionsByNames(Iterable<String>
                                                                                    partitionSpecList)
      throws MetaException {
    //step1: load partitions which are not loaded
    List<String> newPartitionSpecs = new ArrayList<>();
    List<com.aliyun.odps.compiler.meta.Partition> ret = Lists.newArrayList();
    boolean needLoad = false;
    // A spec absent from the cache sets needLoad; a cached but not yet loaded partition is only
    // queued for fetching by name.
    for (String spec : partitionSpecList) {
      Partition p = partitions.get(spec);
      if (p == null) {
        needLoad = true;
        newPartitionSpecs.add(spec);
        continue;
      }
      if (!p.isLoaded()) {
        newPartitionSpecs.add(spec);
        continue;
      }
      ret.add(p);
    }
    //all specs have loaded ,no partitions not loaded;
    if (newPartitionSpecs.isEmpty()) {
      // Fast path: every requested partition is already cached and loaded, so no client call is
      // made.
      return ret;
    }
    //some specs are unknown locally; load all partitions first
    if (needLoad) {
      // An unknown spec triggers a full load of all partitions before the by-name fetch, which
      // also stops later range loading.
      getPartitions();
    }

    List<Partition> pts = metaManagerContext.getMetaClient().getPartitionsByNames(projectName,
        tableName, newPartitionSpecs);
    updatePartitions(pts);
    ret.clear();
    // The result is rebuilt in request order and silently skips specs that still have no
    // partition; a spec listed twice appears twice.
    for (String spec : partitionSpecList) {
      Partition p = partitions.get(spec);
      if (p != null) {
        ret.add(p);
      }
    }
    return ret;
  }

  public com.aliyun.odps.compiler.meta.Partition getPartitionInternal(
      com.aliyun.odps.PartitionSpec partitionSpec) throws MetaException {
    // Reads only the cache and never loads, so it returns null for partitions not yet fetched.
    String partSpecStr = PartitionUtils.getPartSpecStr(partitionSpec);
    return partitions.get(partSpecStr);
  }

  private String getModeByPredicate(String min, String max) {
    return min + "/" + max;
  }

  /**
   * 按分区范围加载尚未加载的分区
   *
   * @param min  分区范围的起始分区
   * @param max  分区范围的终止分区
   * @return 已加载的partitions
   */
  @Override
  public Iterable<com.aliyun.odps.compiler.meta.Partition> getPartitionsByRange(String min,
                                                                                String max) {
    // Setting "odps.meta.partition.load.bypredicate.enable" to "false" turns any range request
    // into a full load.
    if (!allPartitionLoaded) {
      if(metaManagerContext != null &&
          "false".equalsIgnoreCase(String.valueOf(metaManagerContext.getMetaConf().get(
          "odps.meta.partition.load.bypredicate.enable")))) {
        // 不支持按谓词加载的时候直接load所有分区
        LOG.warn(String.format("Disable the partition of %s.%s loaded by the predicate.",
            String.valueOf(projectName), String.valueOf(tableName)));
        return getPartitions();
      }
      // The left value is true when the range is already covered by earlier requests; otherwise
      // the right value is the segment still to be fetched.
      Pair<Boolean, Pair<String, String>> inSegment = loadMode.putIfAbsence(min, max);
      if (!inSegment.getLeft()) {
        try {
          Pair<String, String> needLoadSegment = inSegment.getRight();
          List<Partition> pts =
              metaManagerContext.getMetaClient().getPartitionsByRange(projectName,
                  tableName, needLoadSegment.getLeft(), needLoadSegment.getRight(), 90, true);
          updatePartitions(pts);
        } catch (MetaFallbackException e) {
          getPartitions();
        }

      }
    }
    // Returns every cached partition, not only those inside [min, max], so callers must filter by
    // range themselves.
    List<com.aliyun.odps.compiler.meta.Partition> parts = Lists.newArrayList();
    for (Partition pt : partitions.values()) {
      if (pt != null) {
        parts.add(pt);
      }
    }
    return parts;
  }

  /**
   * 加载该表的所有partitions
   *
   * @return 该表的所有partitions
   */
  @Override
  public synchronized Iterable<com.aliyun.odps.compiler.meta.Partition> getPartitions() {
    // The full load runs at most once; the method is synchronized so concurrent callers do not
    // both fetch and merge the full list.
    if (!allPartitionLoaded) {
      List<Partition> pts = metaManagerContext.getMetaClient().getPartitions(projectName, tableName);
      updatePartitions(pts);
      allPartitionLoaded = true;
    }
    List<com.aliyun.odps.compiler.meta.Partition> parts = Lists.newArrayList();
    for (Partition pt : partitions.values()) {
      if (pt != null) {
        parts.add(pt);
      }
    }
    return parts;
  }

  /**
   * 1 调用getPartitionsByNames
   * 2 检查版本
   * 3 返回partitionSpecList中的partition
   */
  @Override
  public Iterable<com.aliyun.odps.compiler.meta.Partition> getPartitions4ReadByNames(Iterable<String>
                                                                                         partitionSpecList) {
    //step1: load partitions which are not loaded
    getPartitionsByNames(partitionSpecList);
    //step2:check versions
    List<org.apache.hadoop.hive.metastore.api.Partition> checkedPartition = new ArrayList<>();
    // Only partitions that are cached, not exstore and not yet checked are sent for the version
    // check, so repeated calls skip partitions already verified.
    for (String spec : partitionSpecList) {
      Partition p = partitions.get(spec);
      if (p != null && !PartitionUtils.isExstore(p) && !p.hasChecked()) {
        checkedPartition.add(p.getInnerPartition());
      }
    }
    metaManagerContext.getMetaClient().checkPartitionsVersion(checkedPartition);
    //step3:save location 4 read
    for (String spec : partitionSpecList) {
      Partition p = partitions.get(spec);
      // Each non-exstore partition gets its read location from the inner partition's storage
      // descriptor, or null when either is missing.
      if (p != null && !PartitionUtils.isExstore(p)) {
        String location4Read;
        org.apache.hadoop.hive.metastore.api.Partition partition4Read = p.getInnerPartition();
        if (partition4Read != null && partition4Read.getSd() != null) {
          location4Read = partition4Read.getSd().getLocation();
        } else {
          location4Read = null;
        }
        p.setLocation4Read(location4Read);
      }
    }
    List<com.aliyun.odps.compiler.meta.Partition> parts = Lists.newArrayList();
    for (String spec : partitionSpecList) {
      Partition p = partitions.get(spec);
      if (p != null) {
        parts.add(p);
      }
    }
    return parts;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    /**
     * Each Builder fills a single Table instance, so build() returns that same object on every
     * call and later setter calls still change it.
     */
    private Table table = new Table();

    public Builder setMetaData(MetaData tmd) {
      table.metaData = tmd;
      return this;
    }

    public Builder setOwner(String owner) {
      table.owner = owner;
      return this;
    }

    public Builder setParameters(Map<String, String> parameters) {
      table.parameters = parameters;
      return this;
    }

    /**
     * Replaces the whole cache map, so the caller's map is used directly rather than copied.
     */
    public Builder setPartitions(Map<String, Partition> partitions) {
      table.partitions = partitions;
      return this;
    }

    public Builder setProjectName(String projectName) {
      table.projectName = projectName;
      return this;
    }

    public Builder setShard(Shard shard) {
      table.shard = shard;
      return this;
    }

    public Builder setStorageDescriptor(StorageDescriptor sd) {
      table.storageDescriptor = sd;
      return this;
    }

    public Builder setTableName(String tableName) {
      table.tableName = tableName;
      return this;
    }

    public Builder setTableSchema(TableSchema ts) {
      table.tableSchema = ts;
      return this;
    }

    public Builder setCategory(Category category) {
      table.category = category;
      return this;
    }

    public Builder setViewExtendedText(String viewExpandedText) {
      table.viewExpandedText = viewExpandedText;
      return this;
    }

    public Builder setViewText(String viewText) {
      table.viewText = viewText;
      return this;
    }

    public Table build() {
      return table;
    }

    public Builder setCluster(Cluster cluster) {
      // Only ClusterDesc implementations are accepted; any other Cluster makes this cast throw
      // ClassCastException.
      table.cluster = (ClusterDesc) cluster;
      return this;
    }
  }

  @Override
  public com.aliyun.odps.compiler.meta.MetaData getMetaData() throws MetaException {
    if (metaData == null) {
      // Built from this table when no metadata was supplied, for example by the ODPS-based create
      // or a Builder without setMetaData.
      metaData = MetaData.create(this);
    }
    return metaData;
  }

  @Override
  public void checkDataVersion() throws MetaException {
    this.metaManagerContext.metaClient.checkDataVersion(this);
  }

  @Override
  public String getLocation4Read() {
    // Cached after the first successful lookup; when the context is offline and the table is
    // missing, null is returned and the lookup repeats on the next call.
    if (location4Read != null) {
      return location4Read;
    }
    if (this.metaManagerContext.getMetaClient() != null) {
      Table table4Read = this.metaManagerContext.metaClient.getTable4Read(this
          .projectName, this.tableName);
      if (table4Read != null && table4Read.getStorageDescriptor() != null) {
        location4Read = table4Read.getStorageDescriptor().getLocation();
      } else if (!this.metaManagerContext.isOffLine()) {
        // Online, a missing table or missing storage descriptor means it changed or vanished since
        // it was read, so this fails instead of returning null.
        throw new ConcurrentModificationException("Table " + this.projectName
            + "." + this.tableName + " does NOT exist. Maybe there is a concurrent modification.");
      }
    }
    return location4Read;
  }

  @Override
  public String toString() {
    return "Table{" +
        "projectName='" + projectName + '\'' +
        ", tableName='" + tableName + '\'' +
        ", tableSchema=" + tableSchema +
        ", partitions=" + partitions +
        ", metaData=" + metaData +
        ", category=" + category +
        ", parameters=" + parameters +
        ", shard=" + shard +
        ", viewText='" + viewText + '\'' +
        ", storageDescriptor=" + storageDescriptor +
        '}';
  }

  @Override
  public boolean isPartitioned() {
    return getSchema().getPartitionColumns() != null && !getSchema().getPartitionColumns().isEmpty();
  }

  ClusterDesc cluster;

  @Override
  public com.aliyun.odps.compiler.meta.Cluster getCluster() {
    // Built lazily only when a storage descriptor exists, otherwise null is returned; the new
    // cluster shares this table's context.
    if (cluster == null && storageDescriptor != null) {
      cluster = ClusterDesc.create(projectName, tableName, null, storageDescriptor);
      cluster.updateMetaManagerContext(metaManagerContext);
    }
    return cluster;
  }

  @Override
  public void reset() {
    if (metaManagerContext != null) {
      // Re-fetches the table through the context and takes over only its metadata and parameters;
      // schema, partitions, shard and cached locations stay as they were.
      Table tbl = metaManagerContext.getTable(projectName, tableName, true);
      this.metaData = (MetaData) tbl.getMetaData();
      this.parameters = tbl.getParameters();
    }
  }

  @Override
  public Boolean updateUserStatValue(String partName, String statValue) {
    // Without a context no update is attempted and false is returned.
    if (metaManagerContext != null) {
      return metaManagerContext.updateUserStat(projectName, tableName, partName, statValue);
    }
    return false;
  }
}
