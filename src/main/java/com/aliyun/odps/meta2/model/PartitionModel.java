/*
 * Represents one table partition whose details are read lazily. Getters for the storage
 * descriptor, parameters, metadata, cluster and timestamps first call the @Load-annotated
 * getInnerPartition, and statistic counters go through getStatCounters, so each annotation names
 * the field and load type an access depends on. The partition spec and its string form are derived
 * from each other on demand. update() merges a fetched partition in only while isLoaded is still
 * null. copy() produces a new model with its metadata and cluster cloned through SerDeUtil.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StatisticCounterValue;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.aliyun.odps.meta2.aop.Load;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.hive.metastore.api.ClusterVersion;

public class PartitionModel implements Partition, Model<PartitionModel>, Updatable<PartitionModel> {

  private StorageDescriptor storageDescriptor;

  private Map<String, String> parameters;

  // 会根据 partSpec 自动 load
  private String partSpecStr;

  private Date creationTime;

  private Date lastModifiedTime;

  @Deprecated
  private String projectName;

  @Deprecated
  private String tableName;

  private MetaData metaData;

  private Cluster cluster;

  private String location;

  private String externalTableLocation4Write;

  private Iterable<StatisticCounterValue> statisticCounterValueList;

  private Boolean isValidData;

  /**
   * Parsed spec, rebuilt from partSpecStr on demand; like table it is transient and not carried by
   * copy().
   */
  private transient PartitionSpec spec;

  private transient Table table;
  /**
   * A null value means not yet merged. update() sets it to true, and isLoaded() tests only for
   * non-null.
   */
  private Boolean isLoaded;

  /**
   * Set once counters are read through getStatisticCounterValues, or when a non-null list is
   * supplied.
   */
  private Boolean isLoadedStatCounters;

  private String id;
  private String txId;

  private ClusterVersion clusterVersion;

  public ClusterVersion getClusterVersion() {
    return clusterVersion;
  }

  public void setClusterVersion(ClusterVersion clusterVersion) {
    this.clusterVersion = clusterVersion;
  }

  public Table getTable() {
    return table;
  }

  public void setTable(Table table) {
    this.table = table;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public String getTxId() {
    return txId;
  }

  public void setTxId(String txId) {
    this.txId = txId;
  }

  public void setLoaded(Boolean loaded) {
    isLoaded = loaded;
  }

  public void setParameters(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  public void setStorageDescriptor(StorageDescriptor storageDescriptor) {
    this.storageDescriptor = storageDescriptor;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  /**
   * True once a location is present, whether set directly or carried over by copy().
   */
  public boolean hasChecked() {
    return location != null;
  }

  @Override
  public Cluster getCluster() {
    // Called only for its @Load annotation; its return value is ignored.
    getInnerPartition();
    return cluster;
  }

  public void setCluster(Cluster cluster) {
    this.cluster = cluster;
  }

  @Override
  public MetaData getMetaData() {
    getInnerPartition();
    return metaData;
  }

  @Override
  public Iterable<StatisticCounterValue> getStatisticCounterValues() {
    // Marks counters as loaded after the lookup, even when the list is still null.
    getStatCounters();
    isLoadedStatCounters = true;
    return statisticCounterValueList;
  }

  public Iterable<StatisticCounterValue> getStatisticCounterValuesWithoutLoading() {
    return statisticCounterValueList;
  }

  public void setStatisticCounterValues(Iterable<StatisticCounterValue> statisticCounterValueList) {
    this.statisticCounterValueList = statisticCounterValueList;
    // A null list leaves the flag unchanged, so the counters can still be looked up later.
    if (statisticCounterValueList != null) {
      isLoadedStatCounters = true;
    }
  }

  public void setMetaData(MetaData metaData) {
    this.metaData = metaData;
  }

  @Override
  public Date getCreationTime() {
    getInnerPartition();
    return creationTime;
  }

  public void setCreationTime(Date creationTime) {
    this.creationTime = creationTime;
  }

  @Override
  public Date getLastModifiedTime() {
    getInnerPartition();
    return lastModifiedTime;
  }

  public void setLastModifiedTime(Date lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }

  @Override
  public String getPartSpecStr() {
    // Derived from spec when only the spec was provided; the assert states that one of the two
    // must be set.
    if (partSpecStr == null) {
      assert spec != null;
      partSpecStr = PartitionUtils.getPartSpecStr(spec);
    }
    return partSpecStr;
  }

  public void setPartSpecStr(String partSpecStr) {
    this.partSpecStr = partSpecStr;
  }

  @Override
  public long getSize() {
    // Both size getters report -1 when the metadata holds no number; getMetaData() runs the inner
    // lookup first and its result is dereferenced directly.
    Long bytes = getMetaData().getByteNumber();
    return bytes == null ? -1 : bytes;
  }

  @Override
  public long countSize() {
    Long size = getMetaData().getPanguByteNumber();
    return size == null ? -1 : size;
  }

  @Override
  public PartitionSpec getPartitionSpec() {
    // Parsed lazily from partSpecStr, so a partition built from its string form gets its spec
    // object only on first request.
    if (spec == null) {
      spec = PartitionUtils.getPartitionSpec(partSpecStr);
    }
    return spec;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    getInnerPartition();
    return storageDescriptor;
  }

  @Override
  public Map<String, String> getParameters() {
    getInnerPartition();
    // Never returns null. An absent map is replaced by an empty HashMap that is stored on the
    // model, so later puts on the returned map persist.
    if (parameters == null) {
      parameters = Maps.newHashMap();
    }
    return parameters;
  }

  @Override
  @Load(field = "location", type = "partition.location")
  public String getLocation4Read() {
    return location;
  }

  @Override
  public String getExternalTableLocation4Write() {
    // The write location differs from the read location only when ODPS_IS_EXTERNAL_PROJECT equals
    // TRUE (in any case) and a non-empty write location was set. For example, with the flag "true"
    // and a write location of "", the read location is returned.
    if ("TRUE".equalsIgnoreCase(getParameters().get("ODPS_IS_EXTERNAL_PROJECT"))
        && StringUtils.isNotEmpty(externalTableLocation4Write)) {
      return externalTableLocation4Write;
    }
    return getLocation4Read();
  }

  public void setExternalTableLocation4Write(String externalTableLocation4Write) {
    this.externalTableLocation4Write = externalTableLocation4Write;
  }

  @Override
  public void checkDataVersion() {
    Boolean isValid = getIsValidData();
    // Only an explicit FALSE fails; a null (unknown) result passes. The message takes the project
    // and name from table.
    if (Boolean.FALSE.equals(isValid)) {
      throw new MetaException(
          "Data Version is invalid: " + table.getProject() + "." + table.getName() + "/"
          + partSpecStr);
    }
  }

  @Load(field = "isValidData", type = "partition.data")
  protected Boolean getIsValidData() {
    return isValidData;
  }

  @Load(field = "isLoaded", type = "partition.inner")
  public Boolean getInnerPartition() {
    return isLoaded;
  }

  @Load(field = "isLoadedStatCounters", type = "partition.inner")
  public Boolean getStatCounters() {
    return isLoadedStatCounters;
  }

  @Override
  public PartitionModel copy() {
    // Storage descriptor, parameters and the statistics list are shared by reference. isLoaded,
    // table, spec, clusterVersion, externalTableLocation4Write and isValidData are not carried
    // over, so the copy reports isLoaded() false and accepts the next update().
    PartitionModel n = new PartitionModel();
    n.storageDescriptor = storageDescriptor;
    n.parameters = parameters;
    n.partSpecStr = partSpecStr;
    n.creationTime = creationTime;
    n.lastModifiedTime = lastModifiedTime;
    n.location = location;
    n.statisticCounterValueList = statisticCounterValueList;
    n.isLoadedStatCounters = isLoadedStatCounters;
    n.id = id;
    n.txId = txId;
    n.metaData = SerDeUtil.cloneValue((MetaDataModel) metaData);
    n.cluster = SerDeUtil.cloneValue((ClusterModel) cluster);
    return n;
  }

  @Override
  public void update(PartitionModel partition) {
    // Only the first update applies, because afterwards isLoaded is set and later calls are
    // ignored. Location, statistics and isValidData are never taken from the argument.
    if (this.isLoaded == null) {
      this.storageDescriptor = partition.storageDescriptor;
      this.parameters = partition.parameters;
      this.partSpecStr = partition.partSpecStr;
      this.creationTime = partition.creationTime;
      this.lastModifiedTime = partition.lastModifiedTime;
      this.metaData = partition.metaData;
      this.cluster = partition.cluster;
      this.isLoaded = true;
      this.id = partition.id;
      this.txId = partition.txId;
      this.externalTableLocation4Write = partition.externalTableLocation4Write;
    }
  }

  @Override
  public boolean isLoaded() {
    return this.isLoaded != null;
  }
}
