/*
 * Holds a table's data columns and ordered partition columns and validates partition specs against
 * them. checkPartitionSpec requires the spec's keys to form a leading prefix of the partition
 * columns, either the whole list or any non-empty prefix; getSpecValues and getSpecString build on
 * that check to produce the prefix's values or the full "name=value/..." path string, which is
 * cached on the spec. Column getters return copies of the lists.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TableSchema implements com.aliyun.odps.compiler.meta.TableSchema {
  @Override
  public List<com.aliyun.odps.compiler.meta.Column> getColumns() {
    return columns.stream().collect(Collectors.toList());
  }

  List<Column> columns = Lists.newArrayList();
  List<Column> partitionColumns = Lists.newArrayList();

  TableSchema() {
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("(");
    for (int i = 0; i < columns.size(); i++) {
      Column c = columns.get(i);

      sb.append(c.toString());

      if (i != columns.size() - 1) {
        sb.append(", ");
      }
    }
    sb.append(")");

    if (partitionColumns != null && partitionColumns.size() > 0) {
      sb.append("[");
      for (int i = 0; i < partitionColumns.size(); i++) {
        Column c = partitionColumns.get(i);

        sb.append(c.toString());

        if (i != partitionColumns.size() - 1) {
          sb.append(", ");
        }
      }
      sb.append("]");
    }
    return sb.toString();
  }

  /**
   * With partition columns (ds, hr) and a spec holding only ds, the result is just the ds value.
   */
  public List<String> getSpecValues(PartitionSpec partitionSpec) throws MetaException {
    // This is a partial check, so the loop stops at the first partition column the spec does not
    // name. A prefix-only spec returns the values of that prefix.
    checkPartitionSpec(partitionSpec, false);
    List<String> vals = new ArrayList<>();
    for (Column p : this.partitionColumns) {
      if (!partitionSpec.keys().contains(p.getName())) {
        break;
      }
      vals.add(partitionSpec.get(p.getName()).toString());
    }
    return vals;
  }

  static TableSchema create(List<Column> columns, List<Column> partitionColumns) {
    TableSchema ts = new TableSchema();
    ts.columns = columns;
    ts.partitionColumns = partitionColumns;
    return ts;
  }

  static TableSchema create(com.aliyun.odps.TableSchema schema) throws MetaException {
    TableSchema ts = new TableSchema();
    List<Column> columns = Lists.newArrayList();
    for (com.aliyun.odps.Column c : schema.getColumns()) {
      columns.add(Column.create(c));
    }
    List<Column> partColumns = Lists.newArrayList();
    for (com.aliyun.odps.Column c : schema.getPartitionColumns()) {
      partColumns.add(Column.create(c));
    }
    ts.columns = columns;
    ts.partitionColumns = partColumns;
    return ts;
  }

  public String getSpecString(PartitionSpec partitionSpec) throws MetaException {
    // The string is computed once and stored on the spec itself, so later calls, even with another
    // schema, return that stored value.
    if (partitionSpec.partitionSpecString == null) {
      this.checkPartitionSpec(partitionSpec);
      StringBuilder sb = new StringBuilder();
      // For columns (ds, hr) with values a and b the builder holds "ds=a/hr=b/" and the trailing
      // slash is then cut off.
      for (Column p : this.partitionColumns) {
        sb.append(p.getName());
        sb.append("=");
        sb.append(partitionSpec.get(p.getName()));
        sb.append("/");
      }
      partitionSpec.partitionSpecString = sb.substring(0, sb.length() - 1);
    }
    return partitionSpec.partitionSpecString;
  }

  void checkPartitionSpec(PartitionSpec partitionSpec) throws MetaException {
    checkPartitionSpec(partitionSpec, true);
  }

  void checkPartitionSpec(PartitionSpec partitionSpec, boolean fullyCheck)
      throws MetaException {
    // A null list means not partitioned; an empty list instead fails the key-count test below,
    // since any non-empty spec has more keys than zero columns.
    if (this.partitionColumns == null) {
      throw new MetaException("It's NOT a partitioned table.");
    }
    if (partitionSpec.keys().size() <= 0 || partitionSpec.keys().size() > partitionColumns.size()) {
      throw new MetaException("The partition spec is invalid.");
    }
    int index = 0;
    // Counts how many leading partition columns the spec names, stopping at the first one it
    // lacks.
    for (; index < partitionColumns.size(); ++index) {
      Column ptc = partitionColumns.get(index);
      if (!partitionSpec.keys().contains(ptc.getName())) {
        break;
      }
    }
    if (fullyCheck && index < partitionColumns.size()) {
      throw new MetaException("Please Specify the whole partitionSpec");
    }
    // Fewer matched leading columns than keys means some key falls outside the prefix, e.g.
    // columns (ds, hr) with spec {hr=1} gives index 0 against one key and is rejected.
    if (index < partitionSpec.keys().size()) {
      throw new MetaException("Invalid PartitionSpec: " + partitionSpec);
    }
  }

  @Override
  public List<com.aliyun.odps.compiler.meta.Column> getPartitionColumns() {
    // Keeps null distinct from an empty list so callers can tell a schema with no partition column
    // list apart.
    if(partitionColumns == null) {
      return null;
    }
    return partitionColumns.stream().collect(Collectors.toList());
  }

  @Override
  public String getVersion() {
    throw new UnsupportedOperationException("getVersion");
  }

  public boolean isPartitionedTable() {
    return partitionColumns != null && partitionColumns.size() > 0;
  }
}
