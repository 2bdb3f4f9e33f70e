package com.aliyun.odps.runtime;

import com.aliyun.odps.runtime.vectorization.VectorizedObject;

/**
 * Walks the valid rows of a batch and hands out their values as object arrays. One instance is
 * reused: reset it with each new batch.
 */
class RowBatchObjectsIterator {

  private RowBatch batch;
  private int row;

  void reset(RowBatch batch) {
    this.batch = batch;
    this.row = 0;
    // Leading invalid rows are skipped here, so hasNext is true only when a valid row is at hand.
    skipInvalid();
  }

  boolean hasNext() {
    // Before the first reset there are no rows.
    return batch != null && row < batch.size();
  }

  /**
   * Puts column k of the current row into args[positions[k]], then moves to the next valid row.
   */
  void next(Object[] args, int[] positions) {
    VectorizedObject[] columns = batch.get();
    for (int k = 0; k < positions.length; k++) {
      // Column k goes to args[positions[k]]. For example, positions {2, 0} put column 0 into
      // args[2] and column 1 into args[0]. positions must not be longer than the batch's column
      // count.
      args[positions[k]] = columns[k].isNull(row) ? null : columns[k].get(row);
    }
    row++;
    skipInvalid();
  }

  private void skipInvalid() {
    while (batch != null && row < batch.size() && !batch.isValid(row)) {
      row++;
    }
  }
}
