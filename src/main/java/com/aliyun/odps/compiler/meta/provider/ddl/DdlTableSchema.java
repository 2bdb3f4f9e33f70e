/*
 * Holds the data and partition column lists exactly as given to the constructor, with no copying
 * or checks, and reports a constant schema version.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.TableSchema;

import java.util.List;

public class DdlTableSchema implements TableSchema {

  final List<Column> columns;
  final List<Column> partitionColumns;

  public DdlTableSchema(List<Column> columns, List<Column> partitionColumns) {
    this.columns = columns;
    this.partitionColumns = partitionColumns;
  }

  @Override
  public List<Column> getColumns() {
    return columns;
  }

  @Override
  public List<Column> getPartitionColumns() {
    return partitionColumns;
  }

  @Override
  public String getVersion() {
    // The same fixed version string for every instance.
    return "DdlTableSchema.Mock";
  }
}
