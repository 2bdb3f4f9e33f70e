/*
 * Runs a user table function one row at a time. Decoded argument rows are pulled from buffers the
 * native side fills and sizes by index, and the collector counts the rows each input produces.
 * When the descriptor has a row-number column, the last argument comes from a separate puller and
 * is set on the collector before each process call. With lateral view outer, an input row that
 * emits nothing still yields one all-null output row. The native side calls resetBatch with the
 * row count, then calls batchProcess.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.impl.NativeExecutionContext;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UDTFEvaluatorForEE extends UDTFBaseForEE {
  private PullerAdapterForEE puller;
  private PullerAdapterForEE pullerRowNum;
  private boolean hasRowNumCol;
  /**
   * Stays null unless lateral view outer is on. Its length excludes the row-number column, so
   * three return types with a row number give two nulls.
   */
  private Object[] lateralViewOuterNulls;
  private boolean preferWritable;

  public UDTFEvaluatorForEE(UserCodeDescriptorForEE desc) {
    super(desc);
    hasRowNumCol = desc.hasRowNumCol;
    if (desc.lateralViewOuter) {
      int returnColCount = desc.rtypes.size();
      if (hasRowNumCol) {
        returnColCount--;
      }
      lateralViewOuterNulls = new Object[returnColCount];
    }
    preferWritable = desc.prefer_writable;
    setUdfName(className);
    if (!hasRowNumCol) {
      ObjectBinarySerde[] inBinaries = UdfObjectBinarySerdeFactory.create(
          desc.argtypes, preferWritable, isWritableReused, desc.nullParams, desc.constantParams);
      puller = new PullerAdapterForEE(desc.argBufSizes, inBinaries, desc.inputQuotaManagerPtr);
      pullerRowNum = null;
    } else {
      // The last argument type and the last buffer size go to the row-number puller. The remaining
      // n-1 of each go to the main puller, so argument indices below n-1 map to the main puller
      // unchanged.
      ArrayList<String> rowNumType = new ArrayList<>();
      rowNumType.add(desc.argtypes.get(desc.argtypes.size() - 1));
      ArrayList<Integer> rowNumBufSize = new ArrayList<>();
      rowNumBufSize.add(desc.argBufSizes.get(desc.argBufSizes.size() - 1));
      List<String> argTypes = new ArrayList<>(desc.argtypes.subList(0, desc.argtypes.size() - 1));

      ObjectBinarySerde[] inBinaries = UdfObjectBinarySerdeFactory.create(argTypes, preferWritable, isWritableReused,
          desc.nullParams, desc.constantParams);
      puller = new PullerAdapterForEE(new ArrayList<>(desc.argBufSizes.subList(0, desc.argBufSizes.size() - 1)),
                                      inBinaries,
                                      desc.inputQuotaManagerPtr);

      ObjectBinarySerde[] inRowNum = BatchUtils.createBinarySerdes(preferWritable, rowNumType, isWritableReused);
      pullerRowNum = new PullerAdapterForEE(rowNumBufSize, inRowNum, desc.inputQuotaManagerPtr);
    }
  }

  public int getNullIndicatorPolicy() {
    return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
  }

  /**
   * Sets the batch size on each puller and resets each of its buffers, so the next batch is read
   * from the start.
   */
  public void resetBatch(int size) {
    puller.setBatchSize(size);
    for (int i = 0; i < puller.rowBuffer.size(); i++) {
      puller.getRowBuffer(i).reset();
    }
    if (hasRowNumCol) {
      pullerRowNum.setBatchSize(size);
      pullerRowNum.getRowBuffer(0).reset();
    }
  }

  @Override
  public void setQuotaBufSize(int quotaBufSize) throws UDFException, IOException {
    collector.setQuotaBufSize(quotaBufSize);
  }

  @Override
  public int batchProcess() throws UDFException, IOException {
    Object[] args = null;
    // The collector is reset per batch, so its emitted count, and the value returned below, cover
    // only this call.
    collector.reset();
    long lastEmittedCount = 0;
    // sampling
    setCurrentBatchStart();
    while ((args = puller.getNextRow()) != null) {
      if (hasRowNumCol) {
        // The row number is set before process, so every row the function emits for this input
        // carries it.
        collector.setRowNum(pullerRowNum.getNextRow());
      }
      userTF.process(args);
      NativeExecutionContext.get().claimAlive();
      addInputRecords(1);
      // The per-row output count is the change in the emitted count. For example, 5 before and 7
      // after counts 2. A change of 0 with outer lateral view collects the null row and counts 1.
      long recordsToAdd = collector.getEmittedCount() - lastEmittedCount;
      if (recordsToAdd == 0 && lateralViewOuterNulls != null) {
        collector.collect(lateralViewOuterNulls);
        recordsToAdd = 1;
      }
      addOutputRecords(recordsToAdd);
      lastEmittedCount = collector.getEmittedCount();
      logRatio();
      // Stops pulling further input rows once the collector reports its output is ready.
      if (collector.isOutputReady) {
        // ready to output
        break;
      }
    }
    // sampling
    setCurrentBatchEnd();
    return collector.getEmittedCount();
  }

  @Override
  public void tearDown() throws UDFException {
    // Final logging runs before the base tearDown closes the user function.
    logFinal();
    super.tearDown();
  }

  @Override
  public ByteBuffer getArgBuffer(int index) {
    if (!hasRowNumCol) {
      return puller.getRowBuffer(index);
    } else {
      // The last argument index goes to buffer 0 of the row-number puller. Every other index reads
      // the main puller directly.
      if (index == desc.argtypes.size()-1) {
        return pullerRowNum.getRowBuffer(0);
      } else {
        return puller.getRowBuffer(index);
      }
    }
  }

  @Override
  public ByteBuffer growArgBuffer(int index, int size, int copySize) {
    // Growth requests are routed by index in the same way as getArgBuffer.
    if (hasRowNumCol && index == desc.argtypes.size() - 1) {
      return pullerRowNum.growBuffer(0, size, copySize);
    }
    return puller.growBuffer(index, size, copySize);
  }
}
