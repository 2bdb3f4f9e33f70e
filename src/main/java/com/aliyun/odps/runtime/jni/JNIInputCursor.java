/*
 * Input cursor contract in which column data and validity flags are supplied by address, and
 * serialize buffers are obtained and grown by column index and buffer ordinal. The default method
 * sets the process-wide variable-length decimal flag, which decimal columns read when they are
 * created.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

import java.nio.ByteBuffer;

public interface JNIInputCursor {

  void setColumnAddress(int idx, long address);

  void setIsValidVectorAddress(long address);

  default void setEnableVariableLengthDecimal(boolean enableVariableLengthDecimal) {
    ExecutionEngineFlags.setEnableVariableLengthDecimal(enableVariableLengthDecimal);
  }

  ByteBuffer getSerializeBuffer(int idx);

  ByteBuffer growBuffer(int idx, int ordinal, int newSize);
}
