/*
 * Writes call arguments into a byte buffer with one ObjectBinarySerde per argument position, and
 * reads them back in the same order. When a write overflows, the written bytes are copied into a
 * larger buffer. The new buffer goes with the native pointer to updateNativePointer, and the added
 * bytes are recorded against the quota manager pointer.
 */
package com.aliyun.odps.udf.impl.argpass;

import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.udf.impl.batch.BatchUtils;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.List;

public class ArgumentsBuffer {
  private ObjectBinarySerde[] sd;
  // The byte buf
  private java.nio.ByteBuffer buf;
  private Object[] args;
  private int size;
  private long ptr;
  private long quotaManagerPtr;

  public ArgumentsBuffer(
      boolean preferWritable, List<String> types, int size, long ptr, long quotaManagerPtr) {
    this(BatchUtils.createBinarySerdes(preferWritable, types, true), size, ptr, quotaManagerPtr);
  }

  public ArgumentsBuffer(ObjectBinarySerde[] sd, int size, long ptr, long quotaManagerPtr) {
    this.sd = sd;
    this.buf = BatchUtils.getByteBuffer(size);
    this.quotaManagerPtr = quotaManagerPtr;
    JNIUtils.recordMemoryUsedIfNeeded(quotaManagerPtr, size);
    this.args = new Object[sd.length];
    this.size = size;
    this.ptr = ptr;
  }

  // Get the first argument
  public Object getArg() {
    return sd[0].get(buf);
  }

  // Get all arguments
  public Object[] getArgs() {
    for (int i = 0; i < args.length; i++) {
      args[i] = sd[i].get(buf);
    }
    return args;
  }

  public void pushArg(Object arg, int idx) {
    try {
      // The mark lets growArgBuffer drop a partly written value before it is retried in the larger
      // buffer.
      buf.mark();
      sd[idx].put(buf, arg);
    } catch (java.nio.BufferOverflowException e) {
      growArgBuffer(sd[idx].getSize(arg));
      sd[idx].put(buf, arg);
    }
  }

  public void pushArgs(Object[] args) {
    for (int i = 0; i < args.length; i++) {
      pushArg(args[i], i);
    }
  }

  public ByteBuffer getBuffer() {
    return buf;
  }

  public void reset() {
    buf.position(0);
  }

  /**
   * Requires the mark set by pushArg. The new size is twice the larger of the current size and
   * position plus reqSize. For example, size 1024, position 1000 and reqSize 100 give 2200, and
   * 1176 more bytes are recorded.
   */
  public int growArgBuffer(int reqSize) {
    // drop the partially written argument by going back to the mark set in pushArg
    buf.reset();
    int oldPos = buf.position();
    int totalReqSize = oldPos + reqSize;
    totalReqSize = size > totalReqSize ? size : totalReqSize;
    int newSize = totalReqSize * 2;
    java.nio.ByteBuffer newBuf = BatchUtils.getByteBuffer(newSize);
    byte[] temp = new byte[oldPos];
    buf.rewind();
    buf.get(temp, 0, oldPos);
    newBuf.put(temp, 0, oldPos);
    newBuf.position(oldPos);
    newBuf.mark();

    updateNativePointer(newBuf, size, newSize, ptr);
    JNIUtils.recordMemoryUsedIfNeeded(quotaManagerPtr, newSize - size);
    size = newSize;
    buf = newBuf;
    return newSize;
  }

  public native void updateNativePointer(ByteBuffer buf, int oldSize, int newSize, long nativeptr);
}
