/*
 * Holds a sink table's name, partition spec and overwrite flag, all set by the constructor;
 * isOverwrite returns a Boolean that may be null.
 */
package com.aliyun.odps.meta2;

import com.aliyun.odps.PartitionSpec;

public class TableSinkInfo {
  Boolean isOverwrite;
  String tableName;
  PartitionSpec partSpec;

  public String getTableName() {
    return tableName;
  }

  public Boolean isOverwrite() {
    return isOverwrite;
  }

  public PartitionSpec getPartSpec() {
    return partSpec;
  }

  public TableSinkInfo(Boolean isOverwrite, String tableName, PartitionSpec partSpec) {
    this.isOverwrite = isOverwrite;
    this.tableName = tableName;
    this.partSpec = partSpec;
  }
}
