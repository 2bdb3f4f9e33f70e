/*
 * Uses the same thread handoff as the buffer-based evaluator, but over the HybridColumn vectors of
 * the zero-copy base class. The puller reads the rows between startRow and lastRow, checked
 * against isValidVector. The collector writes output columns up to a row count and a memory limit.
 * batchProcess rethrows any Throwable from the user thread unchanged.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.StandaloneUDTF;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

public class StandaloneUDTFZeroCopyEvaluatorForEE extends
    UDTFZeroCopyBaseForEE implements StandaloneUDTFEvaluator {
  private StandaloneUDTF tf;

  private StandaloneZeroCopyPullerForEE puller;
  private Object lock = new Object();
  private StandaloneUserThreadForEE userThread;

  private boolean isFirstBatch = true;
  private volatile boolean isOutputFinished = false;

  public StandaloneUDTFZeroCopyEvaluatorForEE(UserCodeDescriptorForEE desc) {
    super(desc);
  }

  @Override
  public void init(long funcPtr, long taskPtr) {
    super.init(funcPtr, taskPtr);
    if (!(userTF instanceof StandaloneUDTF)) {
      throw new UnretryableInternalError(userTF.getClass()
          + " is not a StandaloneUDTF.");
    }
    tf = (StandaloneUDTF) userTF;

    puller = new StandaloneZeroCopyPullerForEE(lock, inputColumns, isValidVector);
    collector = new StandaloneZeroCopyCollectorForEE(lock, outputColumns,
        outputRowNumColumn, desc.jniBatchRowCount, desc.maxBufSize, desc.outputQuotaManagerPtr);
    tf.setCollector(collector);
    tf.init(puller);

    userThread = new StandaloneUserThreadForEE(this, tf, lock);
  }

  @Override
  public void setup() throws UDFException {
    super.setup();
    userThread.start();
  }

  /**
   * The single-argument form covers the whole batch, rows 0 to size.
   */
  public void resetBatch(int size) {
    resetBatch(size, 0, size);
  }

  @Override
  public void resetBatch(int size, int startRow, int lastRow) {
    super.resetBatch(size, startRow, lastRow);
    // The base class resets first, then the puller gets the same row range and validity vector.
    puller.resetBatch(isValidVector, startRow, lastRow);
  }

  public int batchProcess() throws Throwable {
    synchronized (lock) {
      if (isFirstBatch) {
        isFirstBatch = false;
        // As in the buffer-based evaluator, rows emitted before the first call are returned once,
        // without a reset.
        if (collector.getEmittedCount() > 0) {
          return collector.getEmittedCount();
        }
      }
      collector.reset();

      lock.notifyAll();
      try {
        // Skips the wait once the user thread has ended, since no further notify would come.
        if (!isOutputFinished && userThread.getState() != Thread.State.TERMINATED) {
          lock.wait();
        }
        if (userThread.getException() != null) {
          throw userThread.getException();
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
    // Sets the flag only; a waiting puller sees it after its next wakeup.
    synchronized (lock) {
      puller.setLastBatch();
    }
  }

}
