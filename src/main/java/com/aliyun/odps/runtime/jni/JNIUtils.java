/*
 * Static helpers between Java and native code: recording memory use against a quota manager
 * pointer, reading the address of a direct ByteBuffer, and wrapping a native dump function pointer
 * as a ViewDumper.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.runtime.ViewDumper;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import sun.nio.ch.DirectBuffer;

public class JNIUtils {

  /**
   * A zero quota manager pointer means there is nothing to record, so the native call is skipped.
   */
  public static void recordMemoryUsedIfNeeded(long quotaManagerPtr, long bytes) {
    if (quotaManagerPtr != 0) {
      recordMemoryUsed(quotaManagerPtr, bytes);
    }
  }
  /**
   * Only direct buffers have an address, so heap buffers are rejected with
   * IllegalArgumentException. The address is read through the JDK-internal sun.nio.ch.DirectBuffer
   * interface.
   */
  public static long getDirectBufferAddress(ByteBuffer buffer) {
    if (!buffer.isDirect()) {
      throw new IllegalArgumentException("not a direct buffer");
    }
    return ((DirectBuffer) buffer).address();
  }

  @SuppressWarnings("unused") public static native void dumpView(long dumpfun, long objectPtr, int count);

  /**
   * The returned dumper throws BufferOverflowException when count is 0 or either pointer is 0, and
   * otherwise forwards all three values to the native dumpView.
   */
  static public ViewDumper getViewDumper(long dumpfun, long objectPtr) {
    return count -> {
      if (count == 0 || dumpfun == 0 || objectPtr == 0)
        throw new BufferOverflowException();
      dumpView(dumpfun, objectPtr, count);
    };
  }

  static native void recordMemoryUsed(long quotaManagerPtr, long bytes);

}
