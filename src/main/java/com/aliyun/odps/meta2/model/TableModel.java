/*
 * Holds one table's metadata and answers the compiler's Table interface, mostly straight from its
 * own fields. The storage, parameter, last-modified-time and metadata getters call getInnerTable
 * before they read a field. The partition, lsn, location, network-link and data-version methods
 * carry @Load, which names a field and a type, and their bodies answer only from what is cached,
 * returning null when the cache cannot answer. Partitions sit in a TreeMap keyed by spec string,
 * and allPartitionLoaded records whether that map holds them all. reset clears the cached parts,
 * copy builds a separately owned clone, and update takes a newer instance's descriptive fields
 * while keeping partitions, location and lsn.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.exception.MetaFallbackException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.aop.Update;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A table of the meta model. Partitions are kept by their spec string and loaded on demand
 * through the "partition" loaders; the inner table (storage, parameters, statistics) through
 * "table.inner". An instance that was not made by the injector (for example one read back from
 * a snapshot) only answers from what it holds.
 */
public class TableModel implements Table, Model<TableModel>, Updatable<TableModel> {

  private static final Log LOG = LogFactory.getLog(TableModel.class);

  /**
   * Remembered miss: stored in a project's table map for a table that does not exist.
   */
  public static final TableModel EMPTY_TABLE = new TableModel();

  private String name;

  private String project;

  private String tableId;

  private String owner;

  private String comment;

  private Category category;

  private TableSchema schema;

  private StorageDescriptor storageDescriptor;

  private Map<String, String> parameters;

  private Date creationTime;

  private Date lastModifiedTime;

  private String viewText;

  private String viewExpandedText;

  private Shard shard;

  private List<StatisticCounter> userStats;

  private Iterable<StatisticCounterValue> statisticCounterValues;

  private MetaData metaData;

  private Cluster cluster;

  private MaterializedViewInfoModel materializedViewInfo;

  private ObjectIdModel objectId;

  private String txId;

  private String lsn;

  private String location;

  private String externalTableLocation4Write;

  /**
   * Keyed by partition spec string, in spec order.
   */
  private Map<String, PartitionModel> partitions = Maps.newTreeMap();

  /**
   * True once every partition name of the table is in the partition map.
   */
  private boolean allPartitionLoaded;

  private Map<String, NetworkLink> networkLinks = Maps.newHashMap();

  /**
   * Result of the data-version check: null until checked, and FALSE makes checkDataVersion throw.
   * Like isLoaded and parent it is transient, so standard Java serialization leaves it out.
   */
  private transient Boolean isValidData;

  /**
   * null means the inner table has not been filled yet.
   */
  private transient Boolean isLoaded;

  /**
   * Owning project; copy does not carry it over and update does not change it.
   */
  private transient Project parent;

  public Project getParent() {
    return parent;
  }

  public void setParent(Project parent) {
    this.parent = parent;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getProject() {
    return project;
  }

  public void setProject(String project) {
    this.project = project;
  }

  @Override
  public String getTableId() {
    return tableId;
  }

  public void setTableId(String tableId) {
    this.tableId = tableId;
  }

  @Override
  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  @Override
  public String getComment() {
    return comment;
  }

  @Override
  public Category getCategory() {
    return category;
  }

  public void setCategory(Category category) {
    this.category = category;
  }

  @Override
  public TableSchema getSchema() {
    return schema;
  }

  public void setSchema(TableSchemaModel schema) {
    this.schema = schema;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    // The value getInnerTable returns is dropped; the call comes first so that whatever its @Load
    // arranges for the inner table happens before the field is read.
    getInnerTable();
    return storageDescriptor;
  }

  public void setStorageDescriptor(StorageDescriptor storageDescriptor) {
    this.storageDescriptor = storageDescriptor;
  }

  @Override
  public Map<String, String> getParameters() {
    // Goes through getInnerTable first, so a parameter written before the inner table is filled
    // may be replaced when it is filled.
    getInnerTable();
    // Never null: a missing map is replaced by an empty, mutable one kept on the object.
    if (parameters == null) {
      parameters = Maps.newHashMap();
    }
    return parameters;
  }

  public void setParameters(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  @Override
  public Date getCreationTime() {
    return creationTime;
  }

  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  @Override
  public Date getLastModifiedTime() {
    getInnerTable();
    return lastModifiedTime;
  }

  public void setLastModifiedTime(Date lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  @Override
  public boolean isVirtualView() {
    return category == Category.VIRTUAL_VIEW;
  }

  @Override
  public String getViewText() {
    return viewText;
  }

  public void setViewText(String viewText) {
    this.viewText = viewText;
  }

  @Override
  public String getViewExpandedText() {
    return viewExpandedText;
  }

  public void setViewExpandedText(String viewExpandedText) {
    this.viewExpandedText = viewExpandedText;
  }

  @Override
  public boolean isExternal() {
    return category == Category.EXTERNAL;
  }

  @Override
  public boolean isExstorePhysical() {
    return category == Category.EXSTORE;
  }

  @Override
  public Shard getShard() {
    return shard;
  }

  public void setShard(Shard shard) {
    this.shard = shard;
  }

  @Override
  public List<StatisticCounter> getUserStats() {
    return userStats;
  }

  public void setUserStats(List<StatisticCounter> userStats) {
    this.userStats = userStats;
  }

  @Override
  public Iterable<StatisticCounterValue> getStatisticCounterValues() {
    return statisticCounterValues;
  }

  public void setStatisticCounterValues(Iterable<StatisticCounterValue> statisticCounterValues) {
    this.statisticCounterValues = statisticCounterValues;
  }

  @Override
  public MetaData getMetaData() {
    getInnerTable();
    return metaData;
  }

  public void setMetaData(MetaData metaData) {
    this.metaData = metaData;
  }

  @Override
  public Cluster getCluster() {
    return cluster;
  }

  public void setCluster(Cluster cluster) {
    this.cluster = cluster;
  }

  public void setMaterializedViewInfo(MaterializedViewInfoModel materializedViewInfo) {
    this.materializedViewInfo = materializedViewInfo;
  }

  @Override
  public List<TableSnapshotVersion> getUsedTables() {
    // null without materialized-view info; isRewriteEnabled answers false in that same case.
    return materializedViewInfo == null ? null : materializedViewInfo.getUsedTables();
  }

  @Override
  public boolean isRewriteEnabled() {
    return materializedViewInfo != null && materializedViewInfo.isRewriteEnabled();
  }

  @Override
  public ObjectId getObjectId() {
    return objectId;
  }

  public void setObjectId(ObjectIdModel objectId) {
    this.objectId = objectId;
  }

  @Override
  public String getTxId() {
    return txId;
  }

  public void setTxId(String txId) {
    this.txId = txId;
  }

  /**
   * Cached log sequence number: reset clears it, while update and copy keep the current value.
   */
  @Override
  @Load(field = "lsn", type = "table.lsn")
  public String getLsn() {
    return lsn;
  }

  /**
   * The "lifecycle" parameter in days; -1 when the table has none.
   */
  @Override
  public int getRetention() {
    // Example: lifecycle "30" gives 30, a missing or empty value gives -1, and a non-numeric value
    // such as "7d" throws NumberFormatException from Integer.parseInt.
    String lifecycle = getParameters().get(MetaUtil.TABLE_LIFECYCLE);
    return StringUtils.isEmpty(lifecycle) ? -1 : Integer.parseInt(lifecycle);
  }

  @Override
  public long getSize() {
    // -1 covers both "no metadata" and "metadata without a byte count"; getMetaData is called
    // twice, so getInnerTable runs twice.
    Long bytes = getMetaData() == null ? null : getMetaData().getByteNumber();
    return bytes == null ? -1 : bytes;
  }

  @Override
  public long countSize() {
    // Same pattern as getSize, but reads getPanguByteNumber; -1 when either the metadata or that
    // count is null.
    Long size = getMetaData() == null ? null : getMetaData().getPanguByteNumber();
    return size == null ? -1 : size;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  @Override
  @Load(field = "location", type = "table.location")
  public String getLocation4Read() {
    return location;
  }

  @Override
  public String getExternalTableLocation4Write() {
    // The separate write location is used only for a table of an external project that has one.
    if ("TRUE".equalsIgnoreCase(getParameters().get("ODPS_IS_EXTERNAL_PROJECT"))
        && StringUtils.isNotEmpty(externalTableLocation4Write)) {
      return externalTableLocation4Write;
    }
    // Example: ODPS_IS_EXTERNAL_PROJECT "true" with a non-empty write location returns the write
    // location; "false", or an empty write location, falls back to the read location.
    return getLocation4Read();
  }

  public void setExternalTableLocation4Write(String externalTableLocation4Write) {
    this.externalTableLocation4Write = externalTableLocation4Write;
  }

  /**
   * The live map, not a copy: callers that put or remove entries change this table's cache and
   * what the load methods answer.
   */
  public Map<String, PartitionModel> getPartitionMap() {
    return partitions;
  }

  /**
   * Must be true only when the map holds every partition, because loadPartitions and
   * loadPartitionsByRange then answer from the map alone.
   */
  public void setAllPartitionLoaded(boolean allPartitionLoaded) {
    this.allPartitionLoaded = allPartitionLoaded;
  }

  /**
   * Snapshot list in TreeMap key order (sorted spec strings), so later changes to the map do not
   * show through an iterable already handed out.
   */
  private Iterable<Partition> cachedPartitions() {
    return new ArrayList<>(partitions.values());
  }

  @Override
  public Iterable<Partition> getPartitions() {
    Iterable<Partition> r = loadPartitions();
    // Set after the call whatever loadPartitions returned, so from then on loadPartitions and
    // loadPartitionsByRange answer from the map.
    allPartitionLoaded = true;
    return r != null ? r : cachedPartitions();
  }

  /**
   * Null until all partition names are known, which lets the loader list them.
   */
  @Load(field = "partitions", type = "partition")
  public Iterable<Partition> loadPartitions() {
    // null whenever the map may be incomplete; getPartitions then falls back to cachedPartitions.
    return allPartitionLoaded ? cachedPartitions() : null;
  }

  @Override
  public Partition getPartition(PartitionSpec partitionSpec) {
    // The spec is turned into the same string form the map is keyed by before the lookup.
    return loadPartition(PartitionUtils.getPartSpecStr(partitionSpec));
  }

  @Load(field = "partitions", type = "partition")
  public Partition loadPartition(String partSpecStr) {
    // null when the spec is not cached; a null key throws NullPointerException because the map is
    // a natural-order TreeMap.
    return partitions.get(partSpecStr);
  }

  @Override
  public Iterable<Partition> getPartitionsByNames(Iterable<String> partitionSpecList) {
    Iterable<Partition> r = loadPartitionsByNames(partitionSpecList);
    if (r != null) {
      return r;
    }
    // Fallback keeps only names present in the map and does not require isLoaded. Example: names
    // [a, b], with a cached but not loaded and b absent: loadPartitionsByNames returns null at a,
    // and the result here is [a].
    List<Partition> parts = Lists.newArrayList();
    for (String spec : partitionSpecList) {
      Partition p = partitions.get(spec);
      if (p != null) {
        parts.add(p);
      }
    }
    return parts;
  }

  /**
   * Answers from the partition map when every name is there and loaded; otherwise null, which
   * lets the loader fetch them.
   */
  @Load(field = "partitions", type = "partition")
  public Iterable<Partition> loadPartitionsByNames(Iterable<String> partitionSpecList) {
    List<Partition> parts = Lists.newArrayList();
    for (String spec : partitionSpecList) {
      PartitionModel p = partitions.get(spec);
      // One missing or unloaded name discards the whole partial list; an empty name list yields an
      // empty list, not null.
      if (p == null || !p.isLoaded()) {
        return null;
      }
      parts.add(p);
    }
    return parts;
  }

  @Override
  public Iterable<Partition> getPartitions4ReadByNames(Iterable<String> partitionSpecList) {
    Iterable<Partition> parts = getPartitionsByNames(partitionSpecList);
    // Runs after the lookup and its result is dropped; it is there for what its @Load does for the
    // named partitions.
    checkPartitionsVersion(partitionSpecList);
    return parts;
  }

  /**
   * Checks the data version of the named partitions and fills their read locations.
   */
  @Load(field = "partitions", type = "partition.check")
  public Iterable<Partition> checkPartitionsVersion(Iterable<String> partitionSpecList) {
    // The body always answers null.
    return null;
  }

  /**
   * Partitions whose spec lies in [min, max). When loading by range is turned off, every
   * partition is listed and filtered.
   */
  @Override
  public Iterable<Partition> getPartitionsByRange(String min, String max) {
    try {
      // A null answer, meaning the map is incomplete, also leads to the listing fallback below.
      Iterable<Partition> r = loadPartitionsByRange(min, max);
      if (r != null) {
        return r;
      }
    } catch (MetaFallbackException e) {
      // Only MetaFallbackException is turned into the fallback; other exceptions propagate to the
      // caller.
      LOG.warn("Fall back to listing all partitions: " + e.getMessage());
    }
    // Listing everything through getPartitions marks the map complete, so later range calls are
    // answered by loadPartitionsByRange from the map.
    return inRange(getPartitions(), min, max);
  }

  @Load(field = "partitions", type = "partition")
  public Iterable<Partition> loadPartitionsByRange(String min, String max) {
    return allPartitionLoaded ? inRange(cachedPartitions(), min, max) : null;
  }

  private static List<Partition> inRange(Iterable<Partition> parts, String min, String max) {
    List<Partition> r = Lists.newArrayList();
    for (Partition p : parts) {
      // Half-open range using plain String order. Example: min "ds=1", max "ds=3" keeps "ds=1",
      // "ds=10" and "ds=2" but drops "ds=3", since "ds=10" sorts before "ds=2". A null min or max
      // throws once any partition is tested.
      if (p.getPartSpecStr().compareTo(min) >= 0 && p.getPartSpecStr().compareTo(max) < 0) {
        r.add(p);
      }
    }
    return r;
  }

  @Override
  public void prefetchPartitionClusters(Iterable<String> partitionSpecs) {
    // The returned partitions are dropped; the call is made only for what loadPartitionClusters'
    // @Load does.
    loadPartitionClusters(partitionSpecs);
  }

  @Load(field = "partitions", type = "table.partitionclusters")
  public Iterable<Partition> loadPartitionClusters(Iterable<String> partitionSpecs) {
    // The body always answers null.
    return null;
  }

  @Override
  @Load(field = "networkLinks", type = "networklink")
  public NetworkLink getNetworkLink(String name) {
    // null when the name is not cached; reset clears this map and copy leaves the clone's map
    // empty.
    return networkLinks.get(name);
  }

  @Override
  public void checkDataVersion() {
    Boolean isValid = getIsValidData();
    // Only an explicit FALSE fails; null (not checked or unknown) passes.
    if (Boolean.FALSE.equals(isValid)) {
      throw new MetaException("Data Version is invalid: " + project + "." + name);
    }
  }

  @Load(field = "isValidData", type = "table.data")
  protected Boolean getIsValidData() {
    return isValidData;
  }

  @Load(field = "isLoaded", type = "table.inner")
  public Boolean getInnerTable() {
    // Returns the flag only; callers use this for its @Load effect and ignore the value.
    return isLoaded;
  }

  public void setLoaded(Boolean loaded) {
    isLoaded = loaded;
  }

  @Override
  @Update(type = "table.userstat.value")
  public Boolean updateUserStatValue(String p, String value) {
    // The body always answers null.
    return null;
  }

  /**
   * Forgets what was loaded on demand: partitions, read location, log sequence number, data
   * version check; the inner table is read again on next use.
   */
  @Override
  public void reset() {
    // Descriptive fields such as schema, owner and parameters are kept; only the on-demand caches
    // and flags go.
    partitions.clear();
    allPartitionLoaded = false;
    networkLinks.clear();
    location = null;
    lsn = null;
    isValidData = null;
    // Back to null, the "not filled yet" state of the inner table.
    isLoaded = null;
  }

  @Override
  public TableModel copy() {
    // The parent, the load flags and the network links are not copied; partitions, schema,
    // storage, metadata and cluster are cloned.
    TableModel n = new TableModel();
    n.name = name;
    n.project = project;
    n.tableId = tableId;
    n.owner = owner;
    n.comment = comment;
    n.category = category;
    // Only a TableSchemaModel is cloned (new lists, same column objects); any other TableSchema
    // implementation is shared with the copy.
    n.schema = schema instanceof TableSchemaModel ? ((TableSchemaModel) schema).copy() : schema;
    n.storageDescriptor = storageDescriptor instanceof StorageDescriptorModel
        ? ((StorageDescriptorModel) storageDescriptor).copy() : storageDescriptor;
    n.parameters = parameters == null ? null : Maps.newHashMap(parameters);
    n.creationTime = creationTime;
    n.lastModifiedTime = lastModifiedTime;
    n.viewText = viewText;
    n.viewExpandedText = viewExpandedText;
    n.shard = shard instanceof ShardModel ? ((ShardModel) shard).copy() : shard;
    n.userStats = userStats == null ? null : new ArrayList<>(userStats);
    n.statisticCounterValues = statisticCounterValues == null ? null
        : Lists.newArrayList(statisticCounterValues);
    // The cast needs metaData to be a MetaDataModel (or null); any other MetaData type throws
    // ClassCastException.
    n.metaData = SerDeUtil.cloneValue((MetaDataModel) metaData);
    // The NONE_CLUSTER sentinel is kept by reference so identity comparisons against it still hold
    // in the copy.
    n.cluster = cluster == ClusterModel.NONE_CLUSTER ? cluster
        : SerDeUtil.cloneValue((ClusterModel) cluster);
    n.materializedViewInfo = SerDeUtil.cloneValue(materializedViewInfo);
    n.objectId = SerDeUtil.cloneValue(objectId);
    n.txId = txId;
    n.lsn = lsn;
    n.location = location;
    n.externalTableLocation4Write = externalTableLocation4Write;
    // A fresh TreeMap keeps the copy's partitions in spec order, whatever collection cloneValues
    // hands back.
    n.partitions = Maps.newTreeMap();
    n.partitions.putAll(SerDeUtil.cloneValues(partitions));
    // Copied together with the map so the copy's load methods make the same completeness
    // assumption.
    n.allPartitionLoaded = allPartitionLoaded;
    return n;
  }

  /**
   * Fills the table from a freshly read one; partitions already loaded are kept.
   */
  @Override
  public void update(TableModel table) {
    // Assignment is by reference, so after update this object shares the schema, parameter map,
    // statistics lists and other objects with the argument.
    this.name = table.name;
    this.project = table.project;
    this.tableId = table.tableId;
    this.owner = table.owner;
    this.comment = table.comment;
    this.category = table.category;
    this.schema = table.schema;
    this.storageDescriptor = table.storageDescriptor;
    this.parameters = table.parameters;
    this.creationTime = table.creationTime;
    this.lastModifiedTime = table.lastModifiedTime;
    this.viewText = table.viewText;
    this.viewExpandedText = table.viewExpandedText;
    this.shard = table.shard;
    this.userStats = table.userStats;
    this.statisticCounterValues = table.statisticCounterValues;
    this.metaData = table.metaData;
    this.cluster = table.cluster;
    this.materializedViewInfo = table.materializedViewInfo;
    this.objectId = table.objectId;
    this.txId = table.txId;
    this.externalTableLocation4Write = table.externalTableLocation4Write;
    // Taken from the source so the flag matches the inner-table fields just copied; lsn, location,
    // partitions, allPartitionLoaded, networkLinks, isValidData and parent are left as they were.
    this.isLoaded = table.isLoaded;
  }

  @Override
  public String toString() {
    return "TableModel{" + project + "." + name + "}";
  }
}
