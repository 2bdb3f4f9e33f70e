/*
 * Encodes BooleanWritable values as one byte: 1 for true, 0 for false and -1 for null, so every
 * value, null included, takes exactly one byte.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

public class BooleanWritableBinary implements WritableSerde{

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    byte v = buf.get();
    // Only -1 means null; any other nonzero byte decodes as true.
    if (v == -1) {
      return null;
    }
    
    ((BooleanWritable)obj).set(v == 0 ?  false : true);
    return obj;
  }

  @Override
  public Writable create() {
    return new BooleanWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    if (arg == null) {
      buf.put((byte)-1);
    } else {
      boolean v = ((BooleanWritable)arg).get();
      buf.put((byte)(v ? 1 : 0));
    }
    
    return 1;
  }

  @Override
  public int getSize(Writable obj) {
    return 1;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    // Boxes the held value into a Boolean.
    return new Boolean(((BooleanWritable)obj).get());
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((BooleanWritable)writable).set((Boolean)obj);
  }

}
