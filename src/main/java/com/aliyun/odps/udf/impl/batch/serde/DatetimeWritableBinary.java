/*
 * Copies DATETIME values as one 8-byte long of epoch milliseconds between a ByteBuffer and a
 * reusable DatetimeWritable, with no time-zone handling. The single INSTANCE holds no state, so it
 * can be shared; put returns the same 8 bytes that getSize reports, and setByJavaObject takes the
 * millis of a java.util.Date.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.util.Date;

public class DatetimeWritableBinary implements WritableSerde {

  static final DatetimeWritableBinary INSTANCE = new DatetimeWritableBinary();

  private DatetimeWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((DatetimeWritable) obj).set(buf.getLong());
    return obj;
  }

  @Override
  public Writable create() {
    return new DatetimeWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    buf.putLong(((DatetimeWritable) arg).get());
    return 8;
  }

  @Override
  public int getSize(Writable obj) {
    return 8;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((DatetimeWritable) obj).getDatetime();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((DatetimeWritable) writable).set(((Date) obj).getTime());
  }
}
