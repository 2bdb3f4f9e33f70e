/*
 * Read-only Tables view that forwards name lookups to a SchemaModel; iteration, create and delete
 * throw UnsupportedOperationException.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;

import java.util.Iterator;

public class TablesModel implements Tables {
  private final SchemaModel schemaModel;

  public TablesModel(SchemaModel schemaModel) {
    this.schemaModel = schemaModel;
  }

  @Override
  public Iterator<Table> iterator() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Table get(String name) {
    return schemaModel.getTable(name);
  }

  @Override
  public Table getLatest(String name) {
    // Goes to getLatestTable rather than getTable, so the two lookups may return different objects
    // for the same name.
    return schemaModel.getLatestTable(name);
  }

  @Override
  public boolean exists(String name) {
    // True exactly when get finds a table, so it follows SchemaModel.getTable.
    return get(name) != null;
  }

  @Override
  public void create(Table entity) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(String name) {
    throw new UnsupportedOperationException();
  }
}
