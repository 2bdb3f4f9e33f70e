/*
 * Reads and writes BytesWritable values as a 4-byte length followed by that many bytes, with
 * length -1 standing for null.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.BytesWritable;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * refer to the memory layout in {@link com.aliyun.odps.io.BytesWritable}
 *
 */
public class BinaryBytes implements WritableSerde{

  private static int INT_SIZE = 4;
  
  @Override
  public Writable get(ByteBuffer buf, Writable arg) {
    BytesWritable obj = (BytesWritable)arg;
    int len = buf.getInt();
    
    // Any negative length decodes as null, and the passed writable is left as it was.
    if (len < 0) {
      return null;
    }
    
    // Sizes the writable first so its backing array can take len bytes.
    obj.setSize(len);
    buf.get(obj.getBytes(), 0, len);
    return obj;
  }

  @Override
  public Writable create() {
    return new BytesWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable arg) {
    if (arg == null) {
      buf.putInt(-1);
      return INT_SIZE;
    }
    
    BytesWritable b = (BytesWritable)arg;
    int len = b.getLength();
    buf.putInt(len);
    buf.put(b.getBytes(), 0, len);
    // Total bytes written; 10 bytes of data give 14.
    return len + INT_SIZE;
  }

  @Override
  public int getSize(Writable arg) {
    int bytesLen = 0;
    
    if (arg != null) {
      bytesLen = ((BytesWritable)arg).getLength();
    }
    return bytesLen + INT_SIZE;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    BytesWritable bytes = (BytesWritable) obj;
    // Copies only the valid length, since the backing array can be longer than the value.
    return Arrays.copyOf(bytes.getBytes(), bytes.getLength());
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    byte[] bytes = (byte[]) obj;
    ((BytesWritable)writable).set(bytes, 0, bytes.length);
    
  }

}
