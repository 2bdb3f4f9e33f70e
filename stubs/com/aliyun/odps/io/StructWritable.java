// Stand-in for the compute-service SDK's struct Writable (outside code): the field values in
// order; written as a four-byte count, then per field its class name and bytes.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructWritable implements Writable {

  private List<Writable> values;

  public StructWritable() {
    this(new ArrayList<Writable>());
  }

  public StructWritable(List<Writable> values) {
    this.values = values;
  }

  public List<Writable> get() {
    return values;
  }

  public void set(List<Writable> values) {
    this.values = values;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeInt(values.size());
    for (Writable w : values) {
      WritableUtils.writeTagged(out, w);
    }
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    int n = in.readInt();
    List<Writable> list = new ArrayList<Writable>(n);
    for (int i = 0; i < n; i++) {
      list.add(WritableUtils.readTagged(in));
    }
    values = list;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StructWritable && values.equals(((StructWritable) o).values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
