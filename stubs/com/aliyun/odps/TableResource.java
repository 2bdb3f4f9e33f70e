// Stand-in for the compute-service client's table resource (outside code): names a table
// ("table" or "project.table") and optionally one of its partitions ("a=1,b=2"), which jobs can
// read as a resource.
package com.aliyun.odps;

public class TableResource extends Resource {

  public TableResource() {
    super(Type.TABLE);
  }

  public TableResource(String tableName) {
    this(tableName, null);
  }

  public TableResource(String tableName, String partitionSpec) {
    this();
    meta.sourceTable = tableName;
    meta.sourcePartition = partitionSpec == null ? null : new PartitionSpec(partitionSpec).toString();
  }
}
