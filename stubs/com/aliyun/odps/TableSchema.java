// Stand-in for the compute-service SDK's table schema (outside code): ordered data columns and
// partition columns.
package com.aliyun.odps;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the two column lists. Getters return copies, so changes go through the add and set
 * methods.
 */
public class TableSchema {

  private List<Column> columns = new ArrayList<Column>();
  private List<Column> partitionColumns = new ArrayList<Column>();

  public void addColumn(Column c) {
    columns.add(c);
  }

  public void addPartitionColumn(Column c) {
    partitionColumns.add(c);
  }

  public List<Column> getColumns() {
    return new ArrayList<Column>(columns);
  }

  public void setColumns(List<Column> columns) {
    this.columns = new ArrayList<Column>(columns);
  }

  public List<Column> getPartitionColumns() {
    return new ArrayList<Column>(partitionColumns);
  }

  public void setPartitionColumns(List<Column> partitionColumns) {
    this.partitionColumns = new ArrayList<Column>(partitionColumns);
  }
}
