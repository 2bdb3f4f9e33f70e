/*
 * Copies year-month intervals as a count of total months between a ByteBuffer and a reusable
 * IntervalYearMonthWritable. INSTANCE holds no state and is shared.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.io.IntervalYearMonthWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class IntervalYearMonthWritableBinary implements WritableSerde {

  static final IntervalYearMonthWritableBinary INSTANCE = new IntervalYearMonthWritableBinary();

  private IntervalYearMonthWritableBinary() {}

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    ((IntervalYearMonthWritable) obj).set((int) buf.getLong());
    return obj;
  }

  @Override
  public Writable create() {
    return new IntervalYearMonthWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    // The month count is widened to an 8-byte long on write, and get narrows it back with an int
    // cast, so the slot takes 8 bytes although the value fits an int.
    buf.putLong(((IntervalYearMonthWritable) arg).getTotalMonths());
    return 8;
  }

  @Override
  public int getSize(Writable obj) {
    return 8;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return ((IntervalYearMonthWritable) obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((IntervalYearMonthWritable) writable).set(((IntervalYearMonth) obj).getTotalMonths());
  }
}
