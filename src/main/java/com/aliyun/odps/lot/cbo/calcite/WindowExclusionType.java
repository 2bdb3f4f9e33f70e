package com.aliyun.odps.lot.cbo.calcite;

/**
 * The EXCLUDE clause of a window frame. The names match the parser's frame exclusions and the
 * plan's frame-spec exclusions, which are converted by name.
 */
public enum WindowExclusionType {
  /**
   * Renaming a constant breaks the by-name conversion to and from the parser and plan exclusions.
   */
  CURRENT_ROW,
  GROUP,
  TIES,
  NO_OTHERS
}
