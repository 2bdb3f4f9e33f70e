/*
 * Copies day-time intervals as 12 bytes, a long of total seconds followed by an int of
 * nanoseconds, between a ByteBuffer and a reusable IntervalDayTimeWritable. INSTANCE holds no
 * state and is shared.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.io.IntervalDayTimeWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class IntervalDayTimeWritableBinary implements WritableSerde {

  static final IntervalDayTimeWritableBinary INSTANCE = new IntervalDayTimeWritableBinary();

  private IntervalDayTimeWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((IntervalDayTimeWritable) obj).set(buf.getLong(), buf.getInt());
    return obj;
  }

  @Override
  public Writable create() {
    return new IntervalDayTimeWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    // The seconds-then-nanos order must match get, which reads the long before the int; 8 + 4
    // gives the 12 returned here and by getSize.
    buf.putLong(((IntervalDayTimeWritable) arg).getTotalSeconds());
    buf.putInt(((IntervalDayTimeWritable) arg).getNanos());
    return 12;
  }

  @Override
  public int getSize(Writable obj) {
    return 12;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((IntervalDayTimeWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((IntervalDayTimeWritable) writable).set((IntervalDayTime) obj);
  }
}
