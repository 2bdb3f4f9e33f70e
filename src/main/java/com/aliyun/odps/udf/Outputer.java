/*
 * Abstract sink for records: subclasses set up with an execution context, output streams and data
 * attributes, take records one at a time, and close.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.data.Record;
import com.aliyun.odps.io.OutputStreamSet;

import java.io.IOException;

/**
 * 输出数据的基类
 * 
 */
public abstract class Outputer {

  public abstract void setup(ExecutionContext ctx, OutputStreamSet o, DataAttributes attributes) throws IOException;

  public abstract void output(Record r) throws IOException;

  public abstract void close() throws IOException;
}
