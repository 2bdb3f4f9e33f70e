// Stand-in for the compute-service SDK's char(n) Writable (outside code): a Text holding the
// value's UTF-8 bytes (the serdes read and write it with the Text layout).
package com.aliyun.odps.io;

import com.aliyun.odps.data.Char;

public class CharWritable extends Text {

  public CharWritable() {
  }

  public CharWritable(Char value) {
    set(value);
  }

  public void set(Char value) {
    set(value.getValue());
  }

  public Char get() {
    return new Char(toString());
  }
}
