/*
 * Supplies input rows to a UDTF by decoding batches that native code writes into the row buffer,
 * one serde per column.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.runtime.UnretryableInternalError;

public class BatchNativePuller extends BatchUDTFPullerBase {

  /**
   * Reused for every row, so each getNextRow call overwrites the array returned by the previous
   * one.
   */
  private Object[] row = null;
  private long upBufPtr = 0;
  private long taskPtr = 0;
  
  public BatchNativePuller(int batchSize,
      ObjectBinarySerde[] serdes, long upBufPtr, long taskPtr) {
    super(batchSize, serdes);
    row = new Object[serdes.length];
    this.upBufPtr = upBufPtr;
    this.taskPtr = taskPtr;
  }
  
  @Override
  public Object[] getNextRow() {
    // size is the number of undecoded rows left in the current batch; at zero the buffer is
    // rewound to its start mark and the next batch is fetched natively.
    if (size == 0) {
      rowBuffer.reset();
      size  = fetchRows(taskPtr);
    }
    // A negative count marks the end of input.
    if (size < 0) {
      return null;
    } else if (size == 0) {
      // A fetch that returns zero rows is treated as a record too large for the buffer.
      throw new UnretryableInternalError("Cannot read a record, possibly caused by very large record.");
    }
    
    for (int i = 0 ; i < serdes.length ; i ++ ) {
      row[i] = serdes[i].get(rowBuffer);
    }
    size --;
    return row;
  }
  
  public int growArgBuffer(int reqSize) {
    // Replaces the buffer with a new one of twice the requested size, without copying old
    // contents; reqSize 300 gives capacity and return value 600.
    this.rowBuffer = BatchUtils.getByteBuffer(reqSize * 2);
    batchSize = reqSize * 2;
    updateNativePointer(batchSize, reqSize * 2, 0, upBufPtr, taskPtr);

    return batchSize;

  }
  
  private native int fetchRows(long fetchBufPtr);
  private native void updateNativePointer(int oldSize, int newSize, int flag,
      long updateBufferPtr, long taskPtr);


}
