/*
 * Wraps an SDK table schema and converts both its data and partition column lists into SdkColumn
 * objects once, in the constructor. The getters then return those same list instances on every
 * call, so a caller that modifies a returned list changes what later callers see.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.TableSchema;

import java.util.ArrayList;
import java.util.List;

public class SdkTableSchema implements TableSchema {
  SdkOdps odps;
  com.aliyun.odps.TableSchema imp;
  List<Column> columns;
  List<Column> partitionColumns;

  SdkTableSchema(SdkOdps odps, com.aliyun.odps.TableSchema imp) {
    this.odps = odps;
    this.imp = imp;
    this.columns = imp2ColumnList(imp.getColumns());
    this.partitionColumns = imp2ColumnList(imp.getPartitionColumns());
  }

  /**
   * Keeps the SDK column order; a null input list throws NullPointerException, so the SDK schema
   * must supply both lists.
   */
  List<Column> imp2ColumnList(List<com.aliyun.odps.Column> impCols) {
    final List<Column> columns = new ArrayList<Column>(impCols.size());
    for (com.aliyun.odps.Column impCol : impCols) {
      columns.add(new SdkColumn(odps, impCol));
    }
    return columns;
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
    throw new UnsupportedOperationException("getVersion");
  }
}
