package com.aliyun.odps.udf;

import java.util.Iterator;

import com.aliyun.odps.Yieldable;
import com.aliyun.odps.data.Record;

/**
 * Base class of user-defined joins: {@link #join} is called once per join key with the rows of
 * both sides that carry that key (one side may be empty) and yields the output rows.
 */
public abstract class UDJ {

  /**
   * Does nothing by default; it receives the context and the schema attributes before the first
   * join.
   */
  public void setup(ExecutionContext executionContext, DataAttributes dataAttributes) {
  }

  /**
   * Either iterator may yield no rows, and output rows leave only through output.
   */
  public abstract void join(Record key, Iterator<Record> left, Iterator<Record> right,
                            Yieldable<Record> output);

  public void close() {
  }
}
