// Stand-in for the compute-service SDK's array Writable (outside code): elements of one Writable
// class; written as a four-byte count, then per element a presence byte and its bytes.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ArrayWritable implements Writable {

  private final Class<? extends Writable> valueClass;
  private Writable[] values;

  public ArrayWritable(Class<? extends Writable> valueClass) {
    if (valueClass == null) {
      throw new IllegalArgumentException("null valueClass");
    }
    this.valueClass = valueClass;
  }

  public ArrayWritable(Class<? extends Writable> valueClass, Writable[] values) {
    this(valueClass);
    this.values = values;
  }

  public Writable[] get() {
    return values;
  }

  public void set(Writable[] values) {
    this.values = values;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeInt(values.length);
    for (Writable w : values) {
      out.writeBoolean(w != null);
      if (w != null) {
        w.write(out);
      }
    }
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    values = new Writable[in.readInt()];
    for (int i = 0; i < values.length; i++) {
      if (in.readBoolean()) {
        Writable w = WritableUtils.newInstance(valueClass.getName());
        w.readFields(in);
        values[i] = w;
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ArrayWritable && Arrays.equals(values, ((ArrayWritable) o).values);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(values);
  }

  @Override
  public String toString() {
    return Arrays.toString(values);
  }
}
