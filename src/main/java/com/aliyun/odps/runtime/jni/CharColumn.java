/*
 * Converts CHAR column bytes to Char objects, optionally wrapped in a CharWritable, and back.
 * Decoding and encoding use the inherited defaultCharSet, and the maximum length comes from the
 * column's CharType.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.io.CharWritable;

public class CharColumn extends VarStringColumn {
  /**
   * Package-visible and created only when writableReused is set; every read replaces its content.
   */
  CharWritable reusedWritable;
  CharColumn(CharType charType,
             boolean preferWritable,
             boolean writableReused,
             long columnPtr,
             int batchRowCount,
             boolean ownsMemory) {
    super(charType, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
    if (writableReused) {
      reusedWritable = new CharWritable();
    }
  }

  @Override
  protected Object getObjectFromBytes(byte[] bytes) {
    String value = new String(bytes, 0, bytes.length, defaultCharSet);
    // The constructor only accepts a CharType, so this cast holds.
    int maxLength = (int) ((CharType) type).getMaxLength();
    Char obj = new Char(value, maxLength);
    if (preferWritable){
      if(writableReused){
        reusedWritable.set(obj);
        return reusedWritable;
      }
      else {
        return new CharWritable(obj);
      }
    } else {
      return obj;
    }
  }

  @Override
  protected byte[] getBytesFromObject(Object obj) {
    // The plain Char path encodes the string with defaultCharSet; the writable path takes the
    // writable's own bytes.
    return preferWritable ? ((CharWritable) obj).getBytes() : ((Char) obj).getValue().getBytes(defaultCharSet);
  }
}
