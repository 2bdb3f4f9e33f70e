// Stand-in for the compute-service SDK's null Writable (outside code): a singleton that writes nothing.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;

public final class NullWritable implements Writable {

  private static final NullWritable INSTANCE = new NullWritable();

  private NullWritable() {
  }

  public static NullWritable get() {
    return INSTANCE;
  }

  @Override
  public void write(DataOutput out) {
  }

  @Override
  public void readFields(DataInput in) {
  }

  @Override
  public String toString() {
    return "(null)";
  }
}
