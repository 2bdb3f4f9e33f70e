/*
 * Holds a distinct-value count for a group of columns taken together; -1 stays in place when no
 * count is supplied, and the column list is kept by reference.
 */
package com.aliyun.odps.lot.cbo.plan;

import java.util.List;

public class OdpsCorrelativeColMetaData {
  List<String> columns;
  private double countDistinct = -1;

  public OdpsCorrelativeColMetaData(List<String> colList) {
    columns = colList;
  }

  public OdpsCorrelativeColMetaData(List<String> colList, double countDistinct) {
    columns = colList;
    this.countDistinct = countDistinct;
  }

  public void setColumns(List<String> cols) {
    columns = cols;
  }

  public void setCountDistinct(double cd) {
    countDistinct = cd;
  }

  public double getCountDistinct() {
    return countDistinct;
  }

  public List<String> getColumns() {
    return columns;
  }
}
