/*
 * Wraps another serde with a one-byte null flag: 1 means null with no payload, and 0 means the
 * wrapped serde's bytes follow. Reads, writes and sizes all count that extra byte, and create
 * delegates to the inner serde.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class NullableWritableSerde implements WritableSerde {

  public static NullableWritableSerde of(WritableSerde serde) {
    return new NullableWritableSerde(serde);
  }

  private NullableWritableSerde(WritableSerde serde) {
    this.serde = serde;
  }

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    // Any non-zero flag reads as null and leaves the passed writable untouched.
    return buf.get() != 0 ? null : this.serde.get(buf, obj);
  }

  @Override
  public Writable create() {
    return this.serde.create();
  }

  @Override
  public int put(ByteBuffer buf, Writable obj) {
    if (obj == null) {
      buf.put((byte) 1);
      return 1;
    } else {
      buf.put((byte) 0);
      return 1 + this.serde.put(buf, obj);
    }
  }

  @Override
  public int getSize(Writable obj) {
    // A null costs 1 byte; a non-null int costs 1 + 4 = 5.
    return obj == null ? 1 : 1 + this.serde.getSize(obj);
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return obj == null ? null : this.serde.getJavaObject(obj);
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    // The caller must pass a non-null object; the assertion checks this only when assertions are
    // enabled.
    assert (obj != null);
    this.serde.setByJavaObject(writable, obj);
  }

  private WritableSerde serde;
}
