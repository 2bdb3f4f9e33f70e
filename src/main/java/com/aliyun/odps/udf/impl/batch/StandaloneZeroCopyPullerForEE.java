/*
 * Pulls argument rows for a table function straight from shared input columns, skipping rows whose
 * validity bit is off, and blocks on a shared lock between batches. getNextRow, resetBatch and
 * setLastBatch share the row window and the last-batch flag, so a refill must happen under that
 * same lock.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.IsValidVector;
import com.aliyun.odps.udf.UDTFPuller;

public class StandaloneZeroCopyPullerForEE implements UDTFPuller {

    private Object lock;
    private HybridColumn[] inputColumns;
    private IsValidVector isValidVector;
    private Object[] args;
    private boolean isLastBatch;
    private int nextRow;
    private int lastRow;

    public StandaloneZeroCopyPullerForEE(Object lock, HybridColumn[] inputColumns, IsValidVector isValidVector) {
        this.lock = lock;
        this.inputColumns = inputColumns;
        this.isValidVector = isValidVector;
        args = new Object[inputColumns.length];
        isLastBatch = false;
        nextRow = 0;
        lastRow = 0;
    }

    public Object[] getNextRow() {
        // When the window has no valid row left, either end the stream or wake the other party and
        // wait for resetBatch or setLastBatch; wait and notifyAll require the caller to hold the
        // lock's monitor.
        while (!fillNextRow()) {
            if (isLastBatch) {
                return null;
            }
            lock.notifyAll();
            try {
                lock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return args;
    }

    public void resetBatch(IsValidVector isValidVector, int startRow, int lastRow) {
        this.isValidVector = isValidVector;
        this.nextRow = startRow;
        this.lastRow = lastRow;
    }

    public void setLastBatch() {
        isLastBatch = true;
    }

    private boolean fillNextRow() {
        for (int rowIdx = nextRow; rowIdx < lastRow; rowIdx++) {
            if (isValidVector.get(rowIdx)) {
                nextRow = rowIdx + 1;
                // A fresh array per row, so a row already returned is not overwritten by the next
                // one.
                args = new Object[inputColumns.length];
                for (int col = 0; col < inputColumns.length; col++) {
                    args[col] = inputColumns[col].get(rowIdx);
                }
                return true;
            }
        }
        return false;
    }
}
