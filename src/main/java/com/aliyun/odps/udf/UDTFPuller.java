package com.aliyun.odps.udf;

/**
 * Gives a standalone UDTF its input rows; null after the last row.
 */
public interface UDTFPuller {

  /**
   * Null marks the end of input; StandaloneUDTF.getNextRow passes it on unchanged.
   */
  Object[] getNextRow();
}
