// Stand-in for the compute-service SDK's varchar(n) Writable (outside code): a Text holding the
// value's UTF-8 bytes (the serdes read and write it with the Text layout).
package com.aliyun.odps.io;

import com.aliyun.odps.data.Varchar;

public class VarcharWritable extends Text {

  public VarcharWritable() {
  }

  public VarcharWritable(Varchar value) {
    set(value);
  }

  public void set(Varchar value) {
    set(value.getValue());
  }

  public Varchar get() {
    return new Varchar(toString());
  }
}
