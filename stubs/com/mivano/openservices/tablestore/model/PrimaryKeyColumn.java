// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.PrimaryKeyColumn).
package com.mivano.openservices.tablestore.model;

/**
 * Unlike the SDK class, defines no equals, hashCode or compareTo.
 */
public class PrimaryKeyColumn {

  private final String name;
  private final PrimaryKeyValue value;

  public PrimaryKeyColumn(String name, PrimaryKeyValue value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public PrimaryKeyValue getValue() {
    return value;
  }
}
