/*
 * Converts between the raw bytes of a variable-length binary column and Java objects by supplying
 * the two conversion hooks overridden from VarStringColumn. Each hook chooses between a Binary, a
 * fresh BytesWritable, or one shared BytesWritable.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.io.BytesWritable;

import java.util.Arrays;

public class BinaryColumn extends VarStringColumn {
  private BytesWritable reusedWritable;

  BinaryColumn(boolean preferWritable,
               boolean writableReused,
               long columnPtr,
               int batchRowCount,
               boolean ownsMemory) {
    super(BinaryType.BINARY, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
    if (writableReused) {
      reusedWritable = new BytesWritable();
    }
  }

  @Override
  protected Object getObjectFromBytes(byte[] bytes) {
    if (preferWritable) {
      if (writableReused) {
        // The shared writable is refilled on every call, so a value returned earlier changes under
        // its holder.
        reusedWritable.set(bytes, 0, bytes.length);
        return reusedWritable;
      } else {
        return new BytesWritable(bytes);
      }
    } else {
      return new Binary(bytes);
    }
  }

  @Override
  protected byte[] getBytesFromObject(Object obj) {
    if (preferWritable) {
      BytesWritable writable = (BytesWritable) obj;
      // The writable's backing array can be longer than its valid length, so only the first
      // getLength() bytes are copied out.
      return Arrays.copyOfRange(writable.getBytes(), 0, writable.getLength());
    } else {
      return ((Binary) obj).data();
    }
  }
}
