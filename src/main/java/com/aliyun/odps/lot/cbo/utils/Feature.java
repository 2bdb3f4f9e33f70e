/*
 * Lists optimizer features, each with a resolved flag and a description fixed at declaration.
 * isResolved exposes the flag, and exactly one constant is declared with it set to true.
 */
package com.aliyun.odps.lot.cbo.utils;

public enum Feature {

  /**
   * Several constants carry an empty description, and the flag is the only value read through this
   * enum.
   */
  ODPS_43002(
          false,
          ""
  ),

  ODPS_44595(
          false,
          ""
  ),

  ODPS_44264(
          false,
          "User defined aggregate function is deemed to perform 2 or 3 pass aggregate, so as to avoid data error."
  ),

  ODPS_44583(
          false,
          ""
  ),

  ODPS_47043(
          false,
          "Filter with non-deterministic function shouldn't push down aggregate, apply and join"
  ),

  ODPS_47481(
          false,
          "Optimizer set the task instance."
  ),

  ODPS_47487(
          false,
          "Streamline randomly shuffle when without shuffle keys."
  ),

  ODPS_48263(
          true,
          "The inputs of Join in Runtime must be shuffle or tableScan(8935963)"
  ),

  UNNECESSARY_EXCHANGE(
          false,
          "Unnecessary exchange should be removed, see bug-11182685"
  ),

  ODPS_53311(
          false,
          "Unknown as false in Filter"
  ),

  ODPS_53764(
          false,
          "Meta Service do not support the chinese column name for the column statistic"
  ),

  ODPS_55273(
          false,
          "Support outer cartesian join"
  ),

  ODPS_57630(
          false,
          "Support odps.sql.outerjoin.supports.filters"
  ),

  ODPS_68518(
          false,
          "Filter push down OdpsMultiJoin"
  )

  ;
  private final boolean resolved;
  private final String description;

  Feature(boolean resolved, String description) {
    this.resolved = resolved;
    this.description = description;
  }

  /**
   * Returns the constant's declared flag; no code here changes it after construction.
   */
  public boolean isResolved() {
    return this.resolved;
  }
}
