// Stand-in for the compute-service SDK's varchar(n) value (outside code): the value is cut to the
// declared length; values compare as strings.
package com.aliyun.odps.data;

public class Varchar extends AbstractChar implements Comparable<Varchar> {

  public Varchar(String value) {
    this(value, -1);
  }

  /** length < 0 means no declared length. */
  public Varchar(String value, int length) {
    super(value, length);
  }

  @Override
  public int compareTo(Varchar o) {
    return value.compareTo(o.value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Varchar && value.equals(((Varchar) o).value);
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }
}
