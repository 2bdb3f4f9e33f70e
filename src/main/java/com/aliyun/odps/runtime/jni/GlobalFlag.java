/*
 * Shared integer constants: batch size, string and data type sizes, recursion limit.
 */
package com.aliyun.odps.runtime.jni;

public class GlobalFlag {
  public static final int BATCH_SIZE = 1024;
  public static final int AVG_STRING_SIZE = 256;
  public static final int DEFAULT_DATA_TYPE_SIZE = 128;
  public static final int PB_RECURSION_LIMIT = 10240;
}
