/*
 * Collects rows in zero-copy mode by writing each value into the HybridColumn output vectors at
 * index emittedCount, plus an optional row-number column. When a column cannot take a value and
 * rows are already buffered, the collector hands the batch to the evaluator and retries the row.
 * The first row of a batch may instead grow its column, within the quota. After each row, collect
 * waits on the shared lock while isOutputReady is set.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.JNIUtils;

public class StandaloneZeroCopyCollectorForEE extends RowsZeroCopyCollectorForEE {

  private Object lock;

  public StandaloneZeroCopyCollectorForEE(Object lock,
      HybridColumn[] hybridColumns, HybridColumn outputRowNumColumn, int batchRowCount,
      int maxBufSize, long outputQuotaManagerPtr) {
    super(hybridColumns, outputRowNumColumn, batchRowCount, maxBufSize, outputQuotaManagerPtr, null);
    this.lock = lock;
  }

  @Override
  public void collect(Object[] args) {

    collectInternal(args);

    boolean interrupted = false;
    while (isOutputReady) {
      lock.notifyAll();
      try {
        lock.wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
    }
    if (interrupted) {
      Thread.currentThread().interrupt();
    }
  }

  public void collectInternal(Object[] args) {
    boolean isSuccess = true;
    // Stops at the first column that refuses the value. The retry after draining writes the whole
    // row again at the new emittedCount.
    for (int i = 0; i < outputColumns.length; i++) {
      isSuccess = collect(outputColumns[i], args[i]);
      if (!isSuccess) {
        break;
      }
    }
    // The row number is written only after every user column succeeded, so it is never written for
    // a row that fails.
    if (isSuccess && outputRowNumColumn != null && rowNum != null) {
      // collect rowNum after finish user output
      isSuccess = collect(outputRowNumColumn, rowNum);
    }
    if(isSuccess){
      emittedCount++;
      allCount++;
    } else {
      // With no rows buffered there is nothing to drain to make room, so a failure here is an
      // error.
      if (emittedCount == 0) {
        throw new RuntimeException("Collect data exception from user code.");
      }
      //should notify output thread to copy these data to jni succeed
      lock.notifyAll();
      boolean interrupted = false;
      try {
        lock.wait();
      } catch (InterruptedException e) {
        interrupted = true;
      }
      // Retries the same row after the evaluator has taken the buffered rows; the interrupt is
      // restored only after the retry.
      collectInternal(args);
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

  private boolean collect(HybridColumn column, Object arg) {
    boolean success = column.tryPut(emittedCount, arg);
    if (success) {
      if (!isOutputReady && emittedCount >= batchRowCount) {
        setOutputReady(true);
      }
      return true;
    }

    // Estimates the memory needed: this column's grown size plus the memory every other output
    // column, including the row-number column, already holds.
    int newSize = column.calcGrowMemory(emittedCount, arg);
    for (HybridColumn outputColumn : outputColumns) {
      if (outputColumn != column) {
        newSize += outputColumn.getOwnedMemory();
      }
    }
    if (outputRowNumColumn != null && outputRowNumColumn != column) {
      newSize += outputRowNumColumn.getOwnedMemory();
    }

    // Only the first row of a batch may grow a column. Example: if the quota is 1000 and the row
    // needs 1200 in total, it throws, because no later batch could hold it.
    if (emittedCount == 0) {
      if (newSize > quotaBufSize) {
        throw new RuntimeException("Output row size:" + newSize
            + " is more than quota buffer size:" + quotaBufSize);
      }

      int oldMemory = column.getOwnedMemory();
      column.growAndPut(emittedCount, arg);
      int newMemory = column.getOwnedMemory();
      JNIUtils
          .recordMemoryUsedIfNeeded(outputQuotaManagerPtr, newMemory - oldMemory);

      success = true;
    }

    // Marks the batch ready when the row limit is reached or the estimated memory passes
    // bufThreshold, so the evaluator drains before the next row.
    if (!isOutputReady &&
        (emittedCount >= batchRowCount || newSize > bufThreshold)) {
      setOutputReady(true);
    }
    return success;
  }
}
