// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.ComputeSplitsBySizeRequest):
// split a table into pieces of about splitSize * splitUnitInByte bytes.
package com.mivano.openservices.tablestore.model;

public class ComputeSplitsBySizeRequest {

  private final String tableName;
  private final long splitSize;
  private final long splitUnitInByte;

  public ComputeSplitsBySizeRequest(String tableName, long splitSize, long splitUnitInByte) {
    this.tableName = tableName;
    this.splitSize = splitSize;
    this.splitUnitInByte = splitUnitInByte;
  }

  public String getTableName() {
    return tableName;
  }

  public long getSplitSize() {
    return splitSize;
  }

  public long getSplitUnitInByte() {
    return splitUnitInByte;
  }
}
