/*
 * Serializes a TimestampWritable as a fixed 12-byte record, an 8-byte total-seconds count followed
 * by a 4-byte nanoseconds field, and converts to and from java.sql.Timestamp. One stateless
 * instance is shared.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.TimestampWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.sql.Timestamp;

public class TimestampWritableBinary implements WritableSerde {
  // Stateless, so use a singleton
  static final TimestampWritableBinary INSTANCE = new TimestampWritableBinary();

  private TimestampWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((TimestampWritable) obj).set(buf.getLong(), buf.getInt());
    return obj;
  }

  @Override
  public Writable create() {
    return new TimestampWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {

    buf.putLong(((TimestampWritable) arg).getTotalSeconds());
    buf.putInt(((TimestampWritable) arg).getNanos());
    // 8 bytes of seconds plus 4 of nanos makes 12, the same figure getSize returns.
    return Long.SIZE / 8 + Integer.SIZE / 8;
  }

  @Override
  public int getSize(Writable obj) {
    return Long.SIZE / 8 + Integer.SIZE / 8; // TotalSeconds + Nanos
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((TimestampWritable) obj).getTimestamp();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((TimestampWritable)writable).setTimestamp((Timestamp)obj);
  }

}
