/*
 * Serializes Text as a 4-byte int length followed by that many raw bytes, and converts to and from
 * a Java String. The shared instance is stateless, and the protected constructor lets
 * VarcharWritableBinary reuse the same byte format.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class TextBinary implements WritableSerde {
  // Stateless, so use a singleton
  static final TextBinary INSTANCE = new TextBinary();
  
  protected TextBinary() {
  }

  @Override
  public Writable get(ByteBuffer buf, Writable arg) {
    Text obj = (Text) arg;
    obj.readFields(buf);
    return obj;
  }

  @Override
  public Writable create() {
    return new Text();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    Text t = (Text) arg;
    final int len = t.getLength();
    buf.putInt(len);
    buf.put(t.getBytes(), 0, len);
    // Returns the bytes written, the prefix plus the content: a 5-byte string takes 4 + 5 = 9.
    return len + 4;
  }

  @Override
  public int getSize(Writable arg) {
    Text t = (Text) arg;
    return t.getLength() + 4; // Containing the length
  }

  @Override
  public Object getJavaObject(Writable obj) {
    return obj.toString();
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    ((Text)writable).set((String)obj);
  }

}
