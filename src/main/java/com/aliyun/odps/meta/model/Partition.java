/*
 * Partition model that implements the compiler's partition interface and loads its details lazily.
 * A partition is identified by project, table and spec string, and the getters for detail fields
 * call load() while isLoaded is false. load() fetches the same partition through the context's
 * meta client and copies that partition's fields in through update. When no context is set, load()
 * does nothing and the getters return whatever fields are already present. Partitions from
 * create(ctx, HivePartition) and Builder.clone start out loaded. Partitions from the other create
 * methods, or from a Builder without clone, start unloaded. reset() forces the next getter to
 * fetch again.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.meta.exception.ConcurrentModificationException;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class Partition implements com.aliyun.odps.compiler.meta.Partition {

  /**
   * -1 is used when no time was recorded. The Date getters fall back to these values only when no
   * Date was set directly; for example, new Date(-1L) is one millisecond before the epoch.
   */
  private long createTime = -1L;
  private long lastModifyTime = -1L;

  private transient Date creationTime;
  private transient Date lastModifiedTime;
  private ClusterDesc cluster = null;
  private transient boolean isLoaded = false;

  transient PartitionSpec spec;
  transient MetaManagerContext metaManagerContext;
  transient String projectName;
  transient String tableName;
  /**
   * Caches the read location; hasChecked() reports whether it has been resolved.
   */
  transient String location4Read;
  transient org.apache.hadoop.hive.metastore.api.Partition innerPartition;


  String partSpecStr;
  MetaData metaData;
  StorageDescriptor storageDescriptor;


  @Override
  public Date getCreationTime() {
    if (!isLoaded) {
      load();
    }
    if (creationTime == null) {
      creationTime = new Date(createTime);
    }
    return creationTime;
  }

  @Override
  public Date getLastModifiedTime() {
    if (!isLoaded) {
      load();
    }
    if (lastModifiedTime == null) {
      lastModifiedTime = new Date(lastModifyTime);
    }
    return lastModifiedTime;
  }

  public String getProjectName() {
    return projectName;
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * The spec is parsed from partSpecStr on first use and shares its cache with getPartitionSpec.
   */
  public PartitionSpec getSpec() {
    if (spec == null) {
      spec = PartitionSpec.create(partSpecStr);
    }
    return spec;
  }

  public org.apache.hadoop.hive.metastore.api.Partition getInnerPartition() {
    if (!isLoaded) {
      load();
    }
    return innerPartition;
  }

  Map<String, String> parameters = null;

  /**
   * Every setter changes one Partition instance, and build() returns that same object without
   * copying. No setter sets a context, so a built partition cannot load itself unless update or a
   * context change supplies data later.
   */
  public static class Builder {
    private Partition pt = new Partition();

    public Builder setPartSpecStr(String partSpecStr) {
      pt.partSpecStr = partSpecStr;
      return this;
    }

    public Builder setMetaData(MetaData metaData) {
      pt.metaData = metaData;
      return this;
    }

    public Builder setParameters(Map<String, String> parameters) {
      pt.parameters = parameters;
      return this;
    }

    public Builder setProjectName(String projectName) {
      pt.projectName = projectName;
      return this;
    }

    public Builder setTableName(String tableName) {
      pt.tableName = tableName;
      return this;
    }

    public Builder setStorageDescriptor(StorageDescriptor storageDescriptor) {
      pt.storageDescriptor = storageDescriptor;
      return this;
    }

    public Builder setSpec(PartitionSpec partitionSpec) {
      pt.spec = partitionSpec;
      return this;
    }

    public Builder setCluster(ClusterDesc cluster) {
      pt.cluster = cluster;
      return this;
    }

    public Partition build() {
      return pt;
    }

    /**
     * Copies references, so the clone shares metaData, parameters and the cluster with the source.
     * The spec, innerPartition, location4Read and context are not copied. Marking the clone loaded
     * stops its getters from fetching.
     */
    public Builder clone(Partition part) {
      pt.projectName = part.projectName;

      pt.tableName = part.tableName;
      pt.cluster = part.cluster;
      pt.creationTime = part.creationTime;
      pt.lastModifiedTime = part.lastModifiedTime;
      pt.isLoaded = true;
      pt.partSpecStr = part.partSpecStr;
      pt.metaData = part.metaData;
      pt.storageDescriptor = part.storageDescriptor;
      pt.parameters = part.parameters;
      return this;
    }
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Map<String, String> getParameters() {
    if (!isLoaded) {
      load();
    }
    return parameters;
  }

  @Override
  public long getSize() {
    if (!isLoaded) {
      load();
    }
    // A missing byte count is reported as -1.
    Long bytes = getMetaData().getByteNumber();
    return bytes == null ? -1 : bytes;
  }

  @Override
  public long countSize() {
    throw new UnsupportedOperationException();
  }

  @Override
  public com.aliyun.odps.PartitionSpec getPartitionSpec() {
    if (spec == null) {
      spec = PartitionSpec.create(partSpecStr);
    }
    return spec;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    if (!isLoaded) {
      load();
    }
    return this.storageDescriptor;
  }

  /**
   * Builds a fully loaded partition from a Hive partition. The escaped partition name is unescaped
   * into partSpecStr, and metadata, storage descriptor and cluster are all derived from that same
   * spec string.
   */
  static Partition create(MetaManagerContext ctx, org.apache.hadoop.hive.metastore.api.Partition part) throws MetaException {

    Partition partition = new Partition(ctx);

    partition.innerPartition = part;
    partition.projectName = part.getDbName();
    partition.tableName = part.getTableName();
    partition.partSpecStr = PartitionUtils.unescapePartName(part.getPartitionName());
    partition.metaData = MetaData.create(part.getDbName(),part.getTableName(), PartitionSpec.create(partition.partSpecStr), part.getParameters());
    partition.storageDescriptor = StorageDescriptor.create(part.sd);
    partition.cluster = ClusterDesc.create(partition.projectName, partition.tableName, partition.partSpecStr, partition.storageDescriptor);
    partition.parameters = part.getParameters();
    partition.creationTime = new Date(part.getCreateTime());
    // last_modified_time is read as epoch milliseconds. When it is absent or empty,
    // lastModifiedTime stays null and the getter falls back to lastModifyTime. A non-numeric value
    // throws NumberFormatException.
    String lastModifyTime = part.getParameters().get("last_modified_time");
    if (!StringUtils.isEmpty(lastModifyTime)) {
      partition.lastModifiedTime = new Date(Long.parseLong(lastModifyTime));
    }
    partition.isLoaded = true;
    return partition;
  }

  /**
   * A partition built only from a spec derives its string here once and keeps it. The assert is
   * only checked when assertions are enabled.
   */
  @Override
  public String getPartSpecStr() {
    if (partSpecStr == null) {
      assert spec != null;
      partSpecStr = PartitionUtils.getPartSpecStr(spec);
    }
    return partSpecStr;
  }

  Partition(MetaManagerContext ctx) {
    metaManagerContext = ctx;
  }

  // used by create.
  Partition() {

  }

  @Override
  public MetaData getMetaData() throws MetaException {
    if (!isLoaded) {
      load();
    }
    return metaData;
  }

  @Override
  public void checkDataVersion() throws MetaException {
    metaManagerContext.metaClient.checkDataVersion(this);
  }

  /**
   * The value is resolved once and then cached. getInnerPartition may trigger load(), and the
   * version check needs a context with a meta client. The location comes from the inner
   * partition's storage descriptor. When that is absent, it falls back to this partition's own
   * descriptor only in offline mode; otherwise it stays null and is resolved again on the next
   * call.
   */
  @Override
  public String getLocation4Read() {
    if (location4Read == null) {
      org.apache.hadoop.hive.metastore.api.Partition partition4Read = getInnerPartition();
      checkDataVersion();
      if (partition4Read != null && partition4Read.getSd() != null) {
        location4Read = partition4Read.getSd().getLocation();
      } else {
        if (metaManagerContext.isOffLine()) {
          location4Read = getStorageDescriptor() == null ? null : getStorageDescriptor().getLocation();
        }
      }
    }
    return location4Read;
  }

  /**
   * Presetting the location makes later getLocation4Read calls skip both the load and the data
   * version check.
   */
  public void setLocation4Read(String location) {
    location4Read = location;
  }

  public boolean hasChecked() {
    return location4Read != null;
  }

  @Override
  public String toString() {
    return "Partition{" +
      "spec=" + spec +
      ", partSpecStr='" + partSpecStr + '\'' +
      ", storageDescriptor=" + storageDescriptor +
      ", metaData=" + metaData +
      ", projectName='" + projectName + '\'' +
      ", tableName='" + tableName + '\'' +
      '}';
  }

  public static Partition create(String projectName, String tableName, String partSpecStr) {
    Partition pt = new Partition();
    pt.projectName = projectName;
    pt.tableName = tableName;
    pt.partSpecStr = partSpecStr;
    pt.spec = PartitionSpec.create(partSpecStr);
    return pt;
  }

  /**
   * Both the parsed spec and its string form are stored, so neither getSpec nor getPartSpecStr
   * needs to derive them later.
   */
  public static Partition create(String projectName, String tableName, com.aliyun.odps.PartitionSpec partitionSpec) {
    Partition pt = new Partition();
    pt.projectName = projectName;
    pt.tableName = tableName;
    pt.spec = PartitionSpec.create(partitionSpec);
    pt.partSpecStr = PartitionUtils.getPartSpecStr(partitionSpec);
    return pt;
  }

  /**
   * Pushes the context down to the metadata and cluster so that their own lazy lookups use the
   * same context as this partition.
   */
  void updateMetaManagerContext(MetaManagerContext metaManagerContext) {
    this.metaManagerContext = metaManagerContext;
    if (metaData != null) {
      metaData.updateMetaManagerContext(metaManagerContext);
    }
    if (cluster != null) {
      cluster.updateMetaManagerContext(metaManagerContext);
    }
  }

  /**
   * Acts only while unloaded, so a loaded partition ignores later updates until reset(). Project,
   * table, spec string and context keep their own values; only the detail fields are taken from
   * pt.
   */
  public void update(Partition pt) {
    if (!isLoaded && pt != null) {
      this.storageDescriptor = pt.storageDescriptor;
      this.creationTime = pt.creationTime;
      this.lastModifiedTime = pt.lastModifiedTime;
      this.innerPartition = pt.innerPartition;
      this.parameters = pt.parameters;
      this.metaData = pt.metaData;
      // Defaults to empty metadata, so getMetaData does not return null after a successful update.
      if (metaData == null) {
        metaData = MetaData.create(projectName, tableName, PartitionSpec.create(partSpecStr), Maps.newHashMap());
      }

      this.cluster = pt.cluster;
      // The copied metadata and cluster may carry pt's context, so this partition's own context is
      // pushed back into them.
      updateMetaManagerContext(metaManagerContext);
      isLoaded = true;
    }
  }

  /**
   * Without a context this returns quietly and isLoaded stays false, so every getter calls it
   * again.
   */
  private void load() {
    if (metaManagerContext != null) {
      Partition pt = metaManagerContext.getMetaClient().getPartition(projectName, tableName, partSpecStr);
      if (pt == null) {
        // The partition was known to exist but is now missing, so this is reported as a concurrent
        // modification rather than as a plain lookup miss.
        throw new ConcurrentModificationException("Partition " + projectName + "."
                            + tableName + "(" + partSpecStr + ") does NOT exist. There is a concurrent modification.");
      }
      update(pt);
    }
  }

  /**
   * The cluster is built from the storage descriptor when one exists. Otherwise it is NONE_CLUSTER
   * when there is no context or the context is offline. In the remaining case, online with no
   * descriptor, it stays null.
   */
  @Override
  public Cluster getCluster() {
    if (!isLoaded) {
      load();
    }
    if (cluster == null) {
      if (storageDescriptor != null) {
        cluster = ClusterDesc.create(projectName, tableName, partSpecStr, storageDescriptor);
        cluster.updateMetaManagerContext(metaManagerContext);
      } else if (metaManagerContext == null || metaManagerContext.isOffLine()) {
        // in offline mode, projectName and tablename and partSpec cannot change at runtime.
        // when update storage descriptor, partSpece... , table and projectName would and should not
        // change
        cluster = ClusterDesc.NONE_CLUSTER;
      }
    }
    return cluster;
  }

  /**
   * Only the flag is cleared; the fields stay until the next getter's load() overwrites them
   * through update.
   */
  @Override
  public void reset() {
    isLoaded = false;
  }

  @Override
  public boolean isLoaded() {
    return isLoaded;
  }
}
