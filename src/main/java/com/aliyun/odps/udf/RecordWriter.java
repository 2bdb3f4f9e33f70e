package com.aliyun.odps.udf;

import com.aliyun.odps.io.Writable;

import java.io.IOException;

/**
 * Writes records as {@link Writable}s.
 */
public interface RecordWriter {

  /**
   * Writes one serialized record.
   */
  public void write(Writable w) throws IOException;

  public void close() throws IOException;
}
