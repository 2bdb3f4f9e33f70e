/*
 * Collects rows that a standalone UDTF emits on its user thread into one ByteBuffer per output
 * column, and hands control back to the evaluator thread when a batch is full. collect serializes
 * each argument and adds the bytes written to a per-column total. Once any column passes 70% of
 * its buffer size, it sets isOutputReady, then notifies and waits on the shared lock until reset
 * clears the flag. collect and growBuffer must run while the caller holds that lock, because
 * notifyAll and wait require it. On overflow a buffer is replaced by a larger one, and the extra
 * bytes are reported to the output quota manager.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.udf.UDTFCollector;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class StandaloneCollectorForEE implements UDTFCollector {

  ArrayList<ByteBuffer> buf;
  ObjectBinarySerde[] out;

  int emittedCount;
  /**
   * Volatile because collect spins on it while reset, called from the evaluator thread, clears it.
   */
  volatile boolean isOutputReady;
  private Object lock;

  /**
   * This is the caller's list, updated in place when a buffer grows.
   */
  ArrayList<Integer> bufSize;
  ArrayList<Integer> batchSizeThreshold;
  ArrayList<Integer> emittedSize;
  boolean hasRowNumCol;

  // for output quota manager control
  long outputQuotaManagerPtr;

  public StandaloneCollectorForEE(ArrayList<Integer> bufSizes,
      ObjectBinarySerde[] out, Object lock, boolean hasRowNumCol,
      long outputQuotaManagerPtr) {
    this.emittedCount = 0;
    this.bufSize = bufSizes;
    this.out = out;
    this.lock = lock;
    this.isOutputReady = false;
    this.buf = new ArrayList<ByteBuffer>();
    this.emittedSize = new ArrayList<Integer>();
    this.batchSizeThreshold = new ArrayList<Integer>();
    this.hasRowNumCol = hasRowNumCol;

    this.outputQuotaManagerPtr = outputQuotaManagerPtr;

    for(int i = 0; i < out.length; i++){
      buf.add(BatchUtils.getByteBuffer(bufSizes.get(i)));
      emittedSize.add(new Integer(0));
      // Example: a 1000-byte buffer gets a threshold of 700, so the batch is handed off once a
      // column holds more than 700 bytes.
      batchSizeThreshold.add(new Integer((int)(bufSizes.get(i) * 0.7)));
      JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, bufSizes.get(i));
    }
  }

  @Override
  public void collect(Object[] args) {

    emittedCount++;

    // With a row-number column, that last output column is not written here; only the user's
    // values are.
    int length = hasRowNumCol ? out.length - 1 : out.length;
    for (int i = 0; i < length; ++i) {
      try {
        // The mark records where this value starts, so growBuffer can reset to it and drop a
        // partially written value before copying.
        buf.get(i).mark();
        emittedSize.set(i, emittedSize.get(i) + out[i].put(buf.get(i), args[i]));
      } catch (BufferOverflowException e) {
        System.err.println("Warning: buffer overflow, emittedSize: " + emittedSize
            + " reqSize : " + out[i].getSize(args[i]) + " buf limit : " + buf.get(i).limit());
        // automatic grow buffer
        growBuffer(emittedSize.get(i) + out[i].getSize(args[i]), i);
        emittedSize.set(i, emittedSize.get(i) + out[i].put(buf.get(i), args[i]));
      }
      if(emittedSize.get(i) > batchSizeThreshold.get(i)) {
        isOutputReady = true;
      }
    }

    boolean interrupted = false;
    // wait releases the lock so the evaluator can copy the batch. The loop ends only after reset
    // clears isOutputReady, so spurious wakeups wait again.
    while (isOutputReady) {
      lock.notifyAll();
      try {
        lock.wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    // The interrupt is remembered and restored after the loop, so an interrupt cannot end the wait
    // early.
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

  public int getEmittedCount() {
    return emittedCount;
  }

  /**
   * Called by the evaluator under the lock. Rewinding each buffer to position 0 and zeroing the
   * counts starts a new batch, and clearing isOutputReady releases collect's wait loop.
   */
  public void reset(){
    emittedCount = 0;
    isOutputReady = false;
    for (int i = 0; i < out.length; ++i) {
      buf.get(i).rewind();
      emittedSize.set(i, 0);
    }
  }

  public ByteBuffer getOutBuffer(int index) {
    return buf.get(index);
  }

  /**
   * Copies only the bytes before the mark, that is the complete values, into a buffer of twice
   * reqSize. Example: 900 counted bytes plus a 200-byte value give reqSize 1100, a new size of
   * 2200, and a threshold of 1540. The new buffer is positioned and marked at the old write point,
   * and only newSize minus the old size is recorded as extra memory.
   */
  private void growBuffer(int reqSize, int index) {
    ByteBuffer buffer = buf.get(index);
    buffer.reset();
    int oldPos = buffer.position();

    // grow to twice the required size
    int newSize = reqSize * 2;

    ByteBuffer newBuf = BatchUtils.getByteBuffer(newSize);
    byte[] temp = new byte[oldPos];
    buffer.rewind();
    buffer.get(temp, 0, oldPos);
    newBuf.put(temp, 0, oldPos);
    newBuf.position(oldPos);
    newBuf.mark();
    buf.set(index, newBuf);

    // UDTF write output we need to record newBufSize - oldBufSize for memory
    // control
    JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, newSize - bufSize.get(index));

    bufSize.set(index, newSize);
    batchSizeThreshold.set(index, new Integer((int)(newSize * 0.7)));
  }

}
