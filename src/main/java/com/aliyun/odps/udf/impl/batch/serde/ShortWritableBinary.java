/*
 * Serializes a ShortWritable to and from a ByteBuffer as a 16-bit value in the buffer's byte
 * order, and converts between the writable and a boxed Short. The single instance holds no state,
 * so every caller can share it.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.ShortWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class ShortWritableBinary implements WritableSerde {
  // Stateless, so use a singleton
  static final ShortWritableBinary INSTANCE = new ShortWritableBinary();

  private ShortWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((ShortWritable) obj).set(buf.getShort());
    return obj;
  }

  @Override
  public Writable create() {
    return new ShortWritable();
  }


  @Override
  public int put(ByteBuffer buf, Writable obj) {
    buf.putShort(((ShortWritable) obj).get());
    // Short.SIZE is 16 bits, so each value takes 16 / 8 = 2 bytes, the same figure getSize reports
    // for sizing the buffer.
    return Short.SIZE / 8;
  }

  @Override
  public int getSize(Writable obj) {
    return Short.SIZE / 8;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((ShortWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((ShortWritable) writable).set((Short)obj);
  }
}
