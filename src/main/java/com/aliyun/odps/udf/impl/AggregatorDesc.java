package com.aliyun.odps.udf.impl;

/**
 * AggregatorDesc
 *    1) class_name
 *    2) mode
 *    3) argument types
 *    4) return types
 *    5) prefer_writable indicator
 *
 */
public class AggregatorDesc extends BaseDesc {

  /**
   * each Aggregator class should be able to work on three different modes:
   *    PARTIAL, FINAL and COMPLETE
   */
  public enum Mode {
      /**
       * Declaration order matters: the mode field stores the ordinal, and createArgBuffers
       * compares it against ordinal().
       */
      PARTIAL, FINAL, COMPLETE
  }

  /**
   * an integer value represents the mode of the aggregator
   * a conversion from the integer value to the enum object can be achieved by:
   *    Mode mode = Mode.values()[desc.mode]
   */
  public int mode;
}
