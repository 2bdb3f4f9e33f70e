package com.aliyun.odps.udf;

/**
 * Receives each output row a UDTF forwards.
 */
public interface UDTFCollector {

  /**
   * Called once per forwarded row, with the array handed to forward.
   */
  void collect(Object[] args);
}
