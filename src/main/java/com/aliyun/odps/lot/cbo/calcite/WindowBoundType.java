package com.aliyun.odps.lot.cbo.calcite;

/**
 * Frame unit of a window group: ROWS counts rows, RANGE compares order-key values and GROUPS counts
 * peer groups. Calcite's Window.Group only knows ROWS or not; OdpsWindowGroup carries this one.
 */
public enum WindowBoundType {
  /**
   * Only ROWS maps to Calcite's isRows; RANGE and GROUPS both pass as not rows.
   */
  ROWS,
  RANGE,
  GROUPS
}
