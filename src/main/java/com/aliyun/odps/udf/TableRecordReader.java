package com.aliyun.odps.udf;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads the rows of a table resource one by one.
 */
public abstract class TableRecordReader implements Closeable {

  /**
   * The next row's values, or null after the last row.
   */
  public abstract Object[] read() throws IOException;
}
