package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.impl.NativeExecutionContext;

import java.io.IOException;

/**
 * Drives the user table function over the row window set by resetBatch. Each valid row's arguments
 * are read straight from the input columns, and output goes to a zero-copy collector built on the
 * base's output columns. With lateral view outer, an input row that emits nothing yields one
 * all-null row. init must call the base first, because the collector uses the columns the base
 * creates.
 */
public class UDTFZeroCopyEvaluatorForEE extends UDTFZeroCopyBaseForEE {
  /**
   * Stays null unless lateral view outer is on. It has one entry per return column, not counting
   * the row-number column.
   */
  private Object[] lateralViewOuterNulls;

  public UDTFZeroCopyEvaluatorForEE(UserCodeDescriptorForEE desc) {
    super(desc);

    if (desc.lateralViewOuter) {
      int returnColCount = desc.rtypes.size();
      if (hasRowNumCol) {
        returnColCount--;
      }
      lateralViewOuterNulls = new Object[returnColCount];
    }
  }

  @Override
  public void init(long object, long dumpfunc) {
    super.init(object, dumpfunc);
    // The collector is created after super.init, so outputColumns and outputRowNumColumn already
    // exist. Its view dumper is built from the native handles.
    collector = new RowsZeroCopyCollectorForEE(
        outputColumns, outputRowNumColumn, desc.jniBatchRowCount, desc.maxBufSize, desc.outputQuotaManagerPtr, JNIUtils.getViewDumper(dumpfunc, object));
    userTF.setCollector(collector);
  }

  public void resetBatch(int size) {
    // The window covers rows 0 through size-1.
    super.resetBatch(size, 0, size);
  }

  public int batchProcess() throws UDFException, IOException {
    collector.reset();
    // Per-row output deltas use getAllCount, while the value returned uses getEmittedCount.
    long lastCount = collector.getAllCount();
    setCurrentBatchStart();
    for (int rowIdx = this.nextRow; rowIdx < this.lastRow; ++rowIdx) {
      // Rows with a false validity flag are skipped. For window 0..4 with row 2 invalid, rows 0, 1
      // and 3 are processed.
      if (!isValidVector.get(rowIdx)) {
        continue;
      }
      // nextRow moves past this row before process, so after an early break the next call resumes
      // at the row that follows.
      this.nextRow = rowIdx + 1;
      // A new argument array is built for each row.
      Object[] args = new Object[inputColumns.length];
      for (int col = 0; col < inputColumns.length; ++col) {
        args[col] = inputColumns[col].get(rowIdx);
      }
      if (hasRowNumCol) {
        // The row number is the row's index within the batch, widened to long.
        collector.setRowNum((long) rowIdx);
      }

      userTF.process(args);
      NativeExecutionContext.get().claimAlive();
      addInputRecords(1);
      long recordsToAdd = collector.getAllCount() - lastCount;
      // With no rows emitted and outer lateral view on, one null row is collected and counted.
      if (recordsToAdd == 0 && lateralViewOuterNulls != null) {
        collector.collect(lateralViewOuterNulls);
        recordsToAdd = 1;
      }
      addOutputRecords(recordsToAdd);
      lastCount = collector.getAllCount();
      logRatio();
      // Stops the loop once the collector reports its output is ready, leaving nextRow at the next
      // unprocessed row.
      if (collector.getIsOutputReady()) {
        break;
      }
    }
    setCurrentBatchEnd();
    return collector.getEmittedCount();
  }

  @Override
  public void tearDown() throws UDFException {
    // Final logging runs before the base closes the user function and marks the output ready.
    logFinal();
    super.tearDown();
  }
}
