// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.Split):
// one piece of a table, [lowerBound, upperBound) in primary-key order.
package com.mivano.openservices.tablestore.model;

public class Split {

  private final PrimaryKey lowerBound;
  private final PrimaryKey upperBound;

  public Split(PrimaryKey lowerBound, PrimaryKey upperBound) {
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public PrimaryKey getLowerBound() {
    return lowerBound;
  }

  public PrimaryKey getUpperBound() {
    return upperBound;
  }
}
