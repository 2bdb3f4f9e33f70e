// Stand-in for the compute-service SDK's char(n) value (outside code): the value is cut to the
// declared length; values compare with trailing spaces ignored.
package com.aliyun.odps.data;

import org.apache.commons.lang3.StringUtils;

public class Char extends AbstractChar implements Comparable<Char> {

  public Char(String value) {
    this(value, -1);
  }

  /** length < 0 means no declared length. */
  public Char(String value, int length) {
    super(value, length);
  }

  private static String stripped(String s) {
    return StringUtils.stripEnd(s, " ");
  }

  @Override
  public int compareTo(Char o) {
    return stripped(value).compareTo(stripped(o.value));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Char && compareTo((Char) o) == 0;
  }

  @Override
  public int hashCode() {
    return stripped(value).hashCode();
  }
}
