/*
 * Copies INT values as 4 bytes between a ByteBuffer and a reusable IntWritable, in the buffer's
 * current byte order. INSTANCE holds no state and is shared; get overwrites the caller's writable
 * and returns it, and put returns 4, matching getSize, so composite serdes can sum sizes.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.IntWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class IntWritableBinary implements WritableSerde {

  static final IntWritableBinary INSTANCE = new IntWritableBinary();

  private IntWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((IntWritable) obj).set(buf.getInt());
    return obj;
  }

  @Override
  public Writable create() {
    return new IntWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable obj) {
    buf.putInt(((IntWritable) obj).get());
    return 4;
  }

  @Override
  public int getSize(Writable obj) {
    return 4;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((IntWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((IntWritable) writable).set(((Integer) obj).intValue());
  }
}
