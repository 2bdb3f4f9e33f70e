/*
 * Supplies input rows to a standalone UDTF that pulls them itself. getNextRow blocks on the shared
 * lock while the current batch is used up, waking the evaluator thread to load more input. It
 * returns null only once setLastBatch has been called and no rows remain. Each row is decoded from
 * the base class's per-column row buffers.
 */
package com.aliyun.odps.udf.impl.batch;

import java.util.List;

public class StandalonePullerForEE extends DataPullerBaseForEE {

  private Object[] args;
  private Object lock;
  private boolean isLastBatch;

  public StandalonePullerForEE(List<Integer> bufSizes, ObjectBinarySerde[] serdes, Object lock,
      long inputQuotaManagerPtr) {
    super(bufSizes, serdes, inputQuotaManagerPtr);
    // One array is reused for every row, so a returned row is overwritten by the next getNextRow
    // call.
    args = new Object[serdes.length];
    this.lock = lock;
    this.isLastBatch = false;
    this.size = 0;
  }

  @Override
  public Object[] getNextRow() {

    // Rechecks size after each wakeup, since notifyAll may wake this thread before setBatchSize or
    // setLastBatch has run.
    while(this.size == 0) {
      if (isLastBatch) {
        return null;
      } else {
        lock.notifyAll();
        try {
          lock.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }

    }

    for (int i = 0; i < this.serdes.length; ++i) {
      args[i] = this.serdes[i].get(this.rowBuffer.get(i));
    }

    --this.size;

    return args;
  }

  public void setBatchSize(int size) {
    this.size = size;
  }

  public void setLastBatch() {
    this.isLastBatch = true;
  }
}
