/*
 * Copies FLOAT values as 4 bytes between a ByteBuffer and a reusable FloatWritable, in the
 * buffer's current byte order. INSTANCE holds no state and is shared; get overwrites the caller's
 * writable and returns it, and put advances the buffer position and returns 4, matching getSize.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.FloatWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class FloatWritableBinary implements WritableSerde {

  static final FloatWritableBinary INSTANCE = new FloatWritableBinary();

  private FloatWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((FloatWritable) obj).set(buf.getFloat());
    return obj;
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    buf.putFloat(((FloatWritable) arg).get());
    return 4;
  }

  @Override
  public Writable create() {
    return new FloatWritable();
  }

  @Override
  public int getSize(Writable obj) {
    return 4;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((FloatWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((FloatWritable) writable).set(((Float) obj).floatValue());
  }
}
