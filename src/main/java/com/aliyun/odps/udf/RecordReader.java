/*
 * Interface for reading records: createRecord supplies a Writable that next takes to read each
 * record, and close ends reading.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.io.Writable;

import java.io.IOException;

/**
 * Reads records as {@link Writable}s.
 */
public interface RecordReader {
  public Writable createRecord();

  public boolean next(Writable w) throws IOException;

  public void close() throws IOException;
}
