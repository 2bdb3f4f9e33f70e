/*
 * Encodes BigDecimalWritable values by delegating the byte format to JavaPrimitiveDecimalBinary,
 * so writable and plain decimal columns share one layout. get fills the writable it is given
 * rather than allocating, and a null Writable is written and sized as a null decimal.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.Writable;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class BigDecimalWritableBinary implements WritableSerde {

  private JavaPrimitiveDecimalBinary primitiveBinary;

  public BigDecimalWritableBinary() {
    primitiveBinary = new JavaPrimitiveDecimalBinary();
  }

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    BigDecimal decimal = (BigDecimal) primitiveBinary.get(buf);
    // A decoded null decimal yields null instead of the passed writable, leaving that writable
    // unchanged.
    if (decimal == null) {
      return null;
    }
    ((BigDecimalWritable) obj).set(decimal);
    return obj;
  }

  @Override
  public Writable create() {
    return new BigDecimalWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    BigDecimal decimal = null;
    if (arg != null) {
      decimal = ((BigDecimalWritable)arg).get();
    }
    
    return primitiveBinary.put(buf, decimal);
  }

  @Override
  public Object getJavaObject(Writable obj) {
    // Returns the BigDecimal the writable holds.
    return ((BigDecimalWritable)obj).get();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((BigDecimalWritable) writable).set((BigDecimal) obj);
  }

  @Override
  public int getSize(Writable arg) {
    // The decimal held by the Writable is passed to the primitive serde; a null Writable is a null decimal.
    return primitiveBinary.getSize(arg == null ? null : ((BigDecimalWritable) arg).get()); 
  }

}
