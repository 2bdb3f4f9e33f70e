package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.StorageDescriptor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A partition declared in a DDL file or created by a statement of the script. Unless given its
 * own storage descriptor it shares the table's.
 */
public class DdlPartition implements Partition {
  private final PartitionSpec partitionSpec;
  private final StorageDescriptor sd;
  private long size;
  private Map<String, String> parameters = new HashMap<>();
  /**
   * Taken when the object is built, so it is fixed per instance and is what getLastModifiedTime
   * falls back to.
   */
  private final Date creationTime = new Date();
  private DdlTable table;

  public DdlPartition(DdlTable table, PartitionSpec partitionSpec) {
    // Only this constructor sets the table; a partition built with its own storage descriptor
    // keeps table null, which getCluster relies on.
    this(partitionSpec, table.getStorageDescriptor());
    this.table = table;
  }

  public DdlPartition(PartitionSpec partitionSpec, StorageDescriptor sd) {
    this.partitionSpec = partitionSpec;
    this.sd = sd;
  }

  public void setSize(long size) {
    this.size = size;
  }

  /**
   * Replaces all parameters of the partition.
   */
  public void setParameter(Map<String, String> parameters) {
    // The map is stored as given, not copied, so later changes by the caller show through; a null
    // map leaves getLastModifiedTime on the creation time.
    this.parameters = parameters;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public long countSize() {
    // Nothing is counted; this is the value from setSize, 0 until it is called.
    return size;
  }

  @Override
  public PartitionSpec getPartitionSpec() {
    return partitionSpec;
  }

  @Override
  public String getPartSpecStr() {
    return partitionSpec.toString();
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    return sd;
  }

  @Override
  public Map<String, String> getParameters() {
    return parameters;
  }

  @Override
  public Date getCreationTime() {
    return creationTime;
  }

  /**
   * Like a table, the "last_modified_time" parameter holds seconds; without it the creation time
   * is used.
   */
  @Override
  public Date getLastModifiedTime() {
    String lastModified = parameters == null ? null : parameters.get("last_modified_time");
    if (lastModified != null) {
      // Seconds times 1000 gives milliseconds, e.g. "60" becomes 60000 ms after the epoch; a value
      // that is not a number throws NumberFormatException.
      return new Date(Long.parseLong(lastModified) * 1000L);
    }
    return creationTime;
  }

  @Override
  public MetaData getMetaData() {
    return new DdlMetaData(getParameters());
  }

  /**
   * A partition laid out by its table's storage descriptor is clustered as the table is; one
   * with a storage descriptor of its own has no cluster (null, as a new partition).
   */
  @Override
  public Cluster getCluster() {
    return table == null ? null : table.getCluster();
  }

  @Override
  public String getLocation4Read() {
    return sd == null ? null : sd.getLocation();
  }

  @Override
  public void checkDataVersion() {
  }

  @Override
  public boolean isLoaded() {
    return true;
  }

  @Override
  public void reset() {
  }

  @Override
  public String toString() {
    return String.valueOf(partitionSpec);
  }
}
