// Stand-in for the compute-service SDK's decimal Writable (outside code): written as the
// modified-UTF-8 text of the plain decimal string (DataOutput.writeUTF).
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalWritable implements Writable, Comparable<BigDecimalWritable> {

  private BigDecimal value;

  public BigDecimalWritable() {
  }

  public BigDecimalWritable(BigDecimal value) {
    this.value = value;
  }

  public BigDecimal get() {
    return value;
  }

  public void set(BigDecimal value) {
    this.value = value;
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeUTF(value.toPlainString());
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    value = new BigDecimal(in.readUTF());
  }

  @Override
  public int compareTo(BigDecimalWritable o) {
    return value.compareTo(o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BigDecimalWritable && value != null
        && value.compareTo(((BigDecimalWritable) o).value) == 0;
  }

  @Override
  public int hashCode() {
    return value == null ? 0 : value.stripTrailingZeros().hashCode();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
