/*
 * Converts STRING values between bytes and Text or String, leaving native storage to the base
 * class.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.io.Text;

import java.util.Arrays;

public class StringColumn extends VarStringColumn {

  private Text reusedWritable;

  StringColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
    super(StringType.STRING, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
    if (writableReused) {
      reusedWritable = new Text();
    }
  }

  @Override
  protected Object getObjectFromBytes(byte[] bytes) {
    if (preferWritable) {
      if (writableReused) {
        reusedWritable.set(bytes);
        return reusedWritable;
      } else {
        return new Text(bytes);
      }
    } else {
      // Bytes are decoded with the runtime's default charset, matching the encoding used in
      // getBytesFromObject.
      return new String(bytes, 0, bytes.length, defaultCharSet);
    }
  }

  @Override
  protected byte[] getBytesFromObject(Object obj) {
    if (preferWritable) {
      Text t = (Text)obj;
      int length = t.getLength();
      byte[] bytes = t.getBytes();
      // A Text backing array can be longer than its content, so only the first getLength bytes are
      // kept; for a 16-byte array holding 5 bytes, a 5-byte copy is returned.
      if (length == bytes.length) {
        return bytes;
      } else {
        return Arrays.copyOfRange(bytes, 0, length);
      }
    } else {
      // Without writables, a String is encoded with the default charset and any other value must
      // already be a byte array.
      if (obj instanceof String) {
        return ((String)obj).getBytes(defaultCharSet);
      } else {
        return (byte[])obj;
      }
    }
  }
}
