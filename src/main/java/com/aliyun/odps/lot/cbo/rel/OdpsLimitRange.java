package com.aliyun.odps.lot.cbo.rel;

/**
 * Where a limit holds: LOCAL limits each instance's rows, GLOBAL limits the whole output, and ANY
 * leaves it to the distribution (global when one instance sees all rows).
 */
public enum OdpsLimitRange {
  /**
   * The range OdpsLogicalSort.create uses when the caller gives none.
   */
  ANY,
  LOCAL,
  GLOBAL
}
