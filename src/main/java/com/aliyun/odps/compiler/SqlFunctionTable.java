/*
 * Presents a SQL-defined function as a Table: a temporary virtual view whose view text and
 * expanded text are both the FunctionDefinition's string form. Only the name, project and schema
 * come from the constructor. Storage, partitions, shard, statistics, owner, timestamps, metadata
 * and cluster are reported as null, sizes and retention as zero, and the refresh methods do
 * nothing. Callers that query those members must allow for null or empty answers.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SqlFunctionTable implements Table {

  private final TableSchema schema;
  /**
   * Used only to render the view text; the schema is supplied separately and is not derived from
   * it.
   */
  private final FunctionDefinition functionDefinition;
  private final String name;
  private final String project;

  public SqlFunctionTable(String project, String name, TableSchema schema,
                          FunctionDefinition functionDefinition) {
    this.project = project;
    this.name = name;
    this.schema = schema;
    this.functionDefinition = functionDefinition;
  }

  @Override
  public Category getCategory() {
    // Reported as TEMP regardless of the definition.
    return Category.TEMP;
  }
  @Override
  public String getComment() {
    return null;
  }

  @Override
  public String getTableId() {
    return null;
  }

  @Override
  public TableSchema getSchema() {
    return schema;
  }

  @Override
  public StorageDescriptor getStorageDescriptor() {
    return null;
  }

  @Override
  public long getSize() {
    return 0;
  }

  @Override
  public long countSize() {
    return 0;
  }

  @Override
  public int getRetention() {
    return 0;
  }

  @Override
  public Iterable<Partition> getPartitions() {
    return null;
  }

  @Override
  public Partition getPartition(PartitionSpec partitionSpec) {
    return null;
  }

  @Override
  public Shard getShard() {
    return null;
  }

  @Override
  public boolean isVirtualView() {
    // Paired with the view-text methods below, so a consumer that treats this as a view reads the
    // function definition as its text.
    return true;
  }

  @Override
  public String getViewText() {
    return functionDefinition.toString();
  }

  @Override
  public String getViewExpandedText() {
    return functionDefinition.toString();
  }

  @Override
  public Map<String, String> getParameters() {
    return null;
  }

  @Override
  public boolean isExternal() {
    return false;
  }

  @Override
  public boolean isExstorePhysical() {
    return false;
  }

  @Override
  public List<StatisticCounter> getUserStats() {
    return null;
  }

  @Override
  public String getLocation4Read() {
    return null;
  }

  @Override
  public MetaData getMetaData() {
    return null;
  }

  @Override
  public Cluster getCluster() {
    return null;
  }

  @Override
  public void checkDataVersion() {

  }

  @Override
  public void reset() {

  }

  @Override
  public Boolean updateUserStatValue(String partName, String statValue) {
    // Returns null rather than a Boolean value, so unboxing the result would throw.
    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getOwner() {
    return null;
  }

  @Override
  public Date getCreationTime() {
    return null;
  }

  @Override
  public Date getLastModifiedTime() {
    return null;
  }
}
