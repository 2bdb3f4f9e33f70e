/*
 * Copies DOUBLE values as 8 bytes between a ByteBuffer and a reusable DoubleWritable, in the
 * buffer's current byte order. INSTANCE holds no state and is shared; get overwrites the caller's
 * writable and returns it, and put advances the buffer position and returns 8, matching getSize.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class DoubleWritableBinary implements WritableSerde {

  static final DoubleWritableBinary INSTANCE = new DoubleWritableBinary();

  private DoubleWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((DoubleWritable) obj).set(buf.getDouble());
    return obj;
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    buf.putDouble(((DoubleWritable) arg).get());
    return 8;
  }

  @Override
  public Writable create() {
    return new DoubleWritable();
  }

  @Override
  public int getSize(Writable obj) {
    return 8;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((DoubleWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((DoubleWritable) writable).set(((Double) obj).doubleValue());
  }
}
