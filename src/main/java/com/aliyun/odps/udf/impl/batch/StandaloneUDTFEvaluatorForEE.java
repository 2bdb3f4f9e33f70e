/*
 * Runs a StandaloneUDTF on its own thread and trades control with the calling thread through one
 * shared lock, so only one side runs at a time. init splits off a trailing row-number column into
 * its own puller and builds a blocking puller for input and a collector for output. setup then
 * starts the user thread. Each batchProcess resets the collector, wakes the user thread, and waits
 * until it fills a batch, runs out of input or ends; it then returns the number of rows emitted.
 * tearDown marks the input as final so a pending getNextRow can return null.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.StandaloneUDTF;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class StandaloneUDTFEvaluatorForEE extends UDTFBaseForEE implements
    StandaloneUDTFEvaluator {
  private StandaloneUDTF tf;

  private StandalonePullerForEE puller;
  private PullerAdapterForEE pullerRowNum;
  private StandaloneCollectorForEE collector;
  /**
   * The single monitor shared by the puller, the collector and the user thread; every handoff is a
   * notifyAll followed by wait on it.
   */
  private Object lock = new Object();
  private StandaloneUserThreadForEE userThread;

  /**
   * The user thread starts in setup and may emit rows before the first batchProcess. Those rows
   * are returned once, without resetting the collector.
   */
  private boolean isFirstBatch = true;
  private volatile boolean isOutputFinished = false;

  private boolean hasRowNumCol;
  private boolean preferWritable;

  public StandaloneUDTFEvaluatorForEE(UserCodeDescriptorForEE desc) {
    super(desc);
    this.hasRowNumCol = desc.hasRowNumCol;
    this.preferWritable = desc.prefer_writable;
  }

  @Override
  public void init(long funcPtr, long taskPtr) {
    super.init(funcPtr, taskPtr);
    if (!(userTF instanceof StandaloneUDTF)) {
      throw new UnretryableInternalError(userTF.getClass()
          + " is not a StandaloneUDTF.");
    }
    tf = (StandaloneUDTF) userTF;

    // puller prepare
    List<String> types = desc.argtypes;
    List<Integer> bufSizes = desc.argBufSizes;
    pullerRowNum = null;

    // Example: argtypes [string, bigint, bigint] gives the user puller [string, bigint], while the
    // last bigint goes to pullerRowNum. The UDTF therefore never sees the row-number argument.
    if (hasRowNumCol) {
      types = new ArrayList<String>(desc.argtypes.subList(0, desc.argtypes.size() - 1));
      bufSizes = new ArrayList<Integer>(desc.argBufSizes.subList(0, desc.argBufSizes.size() - 1));

      ArrayList<String> rowNumType = new ArrayList<String>();
      rowNumType.add(desc.argtypes.get(desc.argtypes.size() - 1));
      ArrayList<Integer> rowNumBufSize = new ArrayList<Integer>();
      rowNumBufSize.add(desc.argBufSizes.get(desc.argBufSizes.size() - 1));
      // Row-number serdes come from BatchUtils and honour preferWritable; the user columns below
      // always use UdfObjectBinarySerdeFactory with true.
      ObjectBinarySerde[] inRowNum = BatchUtils.createBinarySerdes(preferWritable, rowNumType, isWritableReused);
      pullerRowNum = new PullerAdapterForEE(rowNumBufSize, inRowNum, desc.inputQuotaManagerPtr);
    }

    ObjectBinarySerde[] inBinaries = UdfObjectBinarySerdeFactory.create(types,
        true, isWritableReused);
    ObjectBinarySerde[] outBinaries = UdfObjectBinarySerdeFactory.create(
        desc.rtypes, true, isWritableReused);

    puller = new StandalonePullerForEE(bufSizes, inBinaries,
        lock, desc.inputQuotaManagerPtr);
    collector = new StandaloneCollectorForEE(desc.rtnBufSizes,
        outBinaries, lock, hasRowNumCol, desc.outputQuotaManagerPtr);
    // The collector is set before tf.init, so init can already emit rows.
    tf.setCollector(collector);
    tf.init(puller);

    userThread = new StandaloneUserThreadForEE(this, tf, lock);
  }

  public int getNullIndicatorPolicy() {
    return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
  }

  /**
   * Sets the new row count and resets each input buffer to its mark, so the next reads start from
   * the freshly filled data.
   */
  public void resetBatch(int size) {
    puller.setBatchSize(size);
    for(int i = 0; i < puller.rowBuffer.size(); i++){
      puller.getRowBuffer(i).reset();
    }
    if (hasRowNumCol) {
      pullerRowNum.setBatchSize(size);
      pullerRowNum.getRowBuffer(0).reset();
    }
  }

  @Override
  public void setup() throws UDFException {
    super.setup();
    userThread.start();
  }

  @Override
  public int batchProcess() throws UDFException, IOException {
    // The whole exchange holds the lock, so the user thread can only run while this thread is
    // inside wait.
    synchronized (lock) {
      if (isFirstBatch) {
        isFirstBatch = false;
        if (collector.getEmittedCount() > 0) {
          return collector.getEmittedCount();
        }
      }
      // Clearing isOutputReady ends the collector's wait loop when the user thread is woken.
      collector.reset();

      lock.notifyAll();
      try {
        // Waiting is skipped when the user thread has finished, because nothing would notify again
        // and the call would hang.
        if (!isOutputFinished && userThread.getState() != Thread.State.TERMINATED) {
          lock.wait();
        }
        // A failure on the user thread is rethrown here: UDFException and IOException unchanged,
        // anything else wrapped in RuntimeException.
        if (userThread.getException() != null) {
          if (userThread.getException() instanceof UDFException) {
            throw (UDFException) userThread.getException();
          } else if (userThread.getException() instanceof IOException) {
            throw (IOException) userThread.getException();
          } else {
            throw new RuntimeException(userThread.getException());
          }
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      return collector.getEmittedCount();
    }
  }

  @Override
  public synchronized boolean isOutputFinished() {
    return isOutputFinished;
  }

  @Override
  public synchronized void setOutputFinished(boolean isOutputFinished) {
    this.isOutputFinished = isOutputFinished;
  }

  @Override
  public void tearDown() throws UDFException {
    // Sets the flag under the lock without notifying; the puller sees it the next time it wakes
    // and rechecks.
    synchronized (lock) {
      puller.setLastBatch();
    }
  }

  @Override
  public ByteBuffer getArgBuffer(int index) {
    if (!hasRowNumCol) {
      return puller.getRowBuffer(index);
    } else {
      // The last argument index refers to the row-number column, which lives in its own puller at
      // index 0.
      if (index == desc.argtypes.size() - 1) {
        return pullerRowNum.getRowBuffer(0);
      } else {
        return puller.getRowBuffer(index);
      }
    }
  }

  @Override
  public ByteBuffer getJniBuffer(int index) {
    return collector.getOutBuffer(index);
  }

  @Override
  public ByteBuffer growArgBuffer(int index, int size, int copySize) {
    if (hasRowNumCol && index == desc.argtypes.size() - 1) {
      return pullerRowNum.growBuffer(0, size, copySize);
    }
    return puller.growBuffer(index, size, copySize);
  }
}
