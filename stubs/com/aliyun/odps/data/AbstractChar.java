// Stand-in for the compute-service SDK's common base of the char(n) and varchar(n) values
// (outside code): a string value cut to a declared length.
package com.aliyun.odps.data;

public abstract class AbstractChar {

  protected final String value;

  /** length < 0 means no declared length. */
  protected AbstractChar(String value, int length) {
    if (value == null) {
      throw new IllegalArgumentException("value is null");
    }
    if (length >= 0 && value.codePointCount(0, value.length()) > length) {
      value = value.substring(0, value.offsetByCodePoints(0, length));
    }
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public int length() {
    return value.codePointCount(0, value.length());
  }

  @Override
  public String toString() {
    return value;
  }
}
