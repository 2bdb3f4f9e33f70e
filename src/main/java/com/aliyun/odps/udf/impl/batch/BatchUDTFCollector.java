/*
 * Buffers rows collected by a UDTF in a direct byte buffer, one serde per output column, and hands
 * batches to native code through _emit. A batch is emitted once its encoded size passes 70% of the
 * buffer capacity, or after every row when noBatch is set. A field that overflows the buffer
 * triggers growBuffer, which copies the complete fields into a larger buffer and tells native code
 * through updateNativePointer.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.UDTFCollector;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class BatchUDTFCollector implements UDTFCollector{

  ByteBuffer buf;
  ObjectBinarySerde[] out;
  int batchSize = 0;
  /**
   * 70% of batchSize; with 1000 bytes a batch is emitted once more than 700 bytes are written.
   */
  int batchSizeThreshold = 0;
  int emittedCount = 0;
  int emittedSize = 0;
  boolean noBatch = false;
  long forwardPtr;
  long taskPtr;
  long updateBufferPtr;
  
  public BatchUDTFCollector(int batchSize, ObjectBinarySerde[] out,
      boolean noBatch) {
    this.batchSize = batchSize;
    this.batchSizeThreshold = (int)(batchSize * 0.7);
    this.out = out;
    this.noBatch = noBatch;
    buf = BatchUtils.getByteBuffer(batchSize);

  }

  @Override
  public void collect(Object[] args) {
    // put it to the buffer
    // if full emit

    for (int i= 0 ; i < out.length; i ++) {
      try {
        // Marks the start of this field so growBuffer can drop a partly written value before it is
        // written again.
        buf.mark();
        emittedSize += out[i].put(buf, args[i]);
      } catch (BufferOverflowException e) {
        System.err.println("Warning: buffer overflow, emittedSize: "
            + emittedSize + " reqSize : "
            + out[i].getSize(args[i]) + " buf limit : " + buf.limit());
        growBuffer(out[i].getSize(args[i]));
        emittedSize += out[i].put(buf, args[i]);
      }
    }
    emittedCount ++;
    // Counters and position are cleared only after a batch is emitted.
    if (emittedSize > batchSizeThreshold || noBatch) {
      emit();
      reset();
    }
  }
  
  public void emit() {
    _emit(forwardPtr, taskPtr, emittedCount, emittedSize);
  }
  
  private native void _emit(long forwardPtr, long taskPtr, int emittedCount,
      int emittedSize);
  
  protected native void updateNativePointer(int oldSize, int newSize, int flag,
      long updateBufferPtr, long taskPtr);

  private void reset() {
    emittedCount = 0;
    emittedSize = 0;
    buf.reset();
    buf.position(0);
  }
  
  /**
   * New capacity is twice the larger of the old capacity and kept bytes plus reqSize: capacity
   * 100, 80 bytes kept and reqSize 50 give 260, with threshold 182.
   */
  void growBuffer(int reqSize) {
    // Rewinds to the mark set before the failed field, so oldPos counts only complete fields.
    buf.reset();

    int oldSize = batchSize;
    int oldPos = buf.position();
    int totalReqSize = oldPos + reqSize;
    
    totalReqSize = batchSize > totalReqSize ? batchSize : totalReqSize;

    int newSize = totalReqSize * 2;
    ByteBuffer newBuf = BatchUtils.getByteBuffer(newSize);
    byte[] temp = new byte[oldPos];
    buf.rewind();
    buf.get(temp, 0, oldPos);
    newBuf.put(temp, 0, oldPos);

    newBuf.position(oldPos);
    // Keeps a mark at the field start in the new buffer, as the old one had, so later reset calls
    // find a defined mark.
    newBuf.mark();
    buf = newBuf;
    batchSize = newSize;
    batchSizeThreshold = (int)(batchSize * 0.7);
    updateNativePointer(oldSize, newSize, 1, updateBufferPtr, taskPtr);

  }
  
  public ByteBuffer getOutBuffer() {
    return buf;
  }
  
  public void setForwardPtr(long ptr) {
    this.forwardPtr = ptr;
  }
  
  public void setTaskPtr(long ptr) {
    this.taskPtr = ptr;
  }
  
  public void setUpdateBufferPtr(long ptr) {
    this.updateBufferPtr = ptr;
  }
  

}
