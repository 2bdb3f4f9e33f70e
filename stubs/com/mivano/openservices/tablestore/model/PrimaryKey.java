// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.PrimaryKey):
// the columns of a primary key in key order.
package com.mivano.openservices.tablestore.model;

import java.util.List;

public class PrimaryKey {

  private final PrimaryKeyColumn[] primaryKeyColumns;

  public PrimaryKey(List<PrimaryKeyColumn> columns) {
    this.primaryKeyColumns = columns.toArray(new PrimaryKeyColumn[0]);
  }

  public PrimaryKeyColumn[] getPrimaryKeyColumns() {
    return primaryKeyColumns;
  }
}
