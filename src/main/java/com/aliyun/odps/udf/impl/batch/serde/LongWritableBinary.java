/*
 * Copies BIGINT values as 8 bytes between a ByteBuffer and a reusable LongWritable, in the
 * buffer's current byte order. INSTANCE holds no state and is shared; get overwrites the caller's
 * writable and returns it, and put returns 8, the same as getSize, so composite serdes can sum
 * sizes.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class LongWritableBinary implements WritableSerde {

  static final LongWritableBinary INSTANCE = new LongWritableBinary();

  private LongWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((LongWritable) obj).set(buf.getLong());
    return obj;
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    buf.putLong(((LongWritable) arg).get());
    return 8;
  }

  @Override
  public int getSize(Writable arg) {
    return 8;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((LongWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((LongWritable) writable).set(((Long) obj).longValue());
  }

  @Override
  public Writable create() {
    return new LongWritable();
  }
}
