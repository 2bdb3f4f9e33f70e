/*
 * Writes output rows straight into HybridColumn objects, one per output column plus an optional
 * row-number column, using emittedCount as the row index. When a value does not fit, the column
 * estimates its grown memory. If that plus every other column's owned memory exceeds the quota
 * while rows are buffered, the rows go to viewDumper, the columns are reset and the caller retries
 * the whole row. Otherwise the column grows and the extra memory is reported to the quota manager.
 * Output becomes ready when the row count reaches batchRowCount or a growth estimate passes 75% of
 * maxBufSize.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.ViewDumper;
import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.udf.UDTFCollector;

import java.nio.BufferOverflowException;

public class RowsZeroCopyCollectorForEE implements UDTFCollector {
    HybridColumn[] outputColumns;
    HybridColumn outputRowNumColumn;
    int batchRowCount;
    int quotaBufSize;
    /**
     * Fixed at construction from maxBufSize; setQuotaBufSize does not change it. E.g. maxBufSize
     * 4000 gives 3000.
     */
    int bufThreshold;
    long outputQuotaManagerPtr;
    ViewDumper viewDumper;

    Object rowNum;

    int emittedCount = 0;
    /**
     * reset does not clear allCount, so it counts rows across all batches.
     */
    long allCount = 0;
    /**
     * Volatile, so a change made here is seen by other threads that call getIsOutputReady.
     */
    volatile boolean isOutputReady = false;

    public RowsZeroCopyCollectorForEE(HybridColumn[] hybridColumns, HybridColumn outputRowNumColumn,
                                      int batchRowCount, int maxBufSize,
                                      long outputQuotaManagerPtr, ViewDumper viewDumper) {
        this.outputColumns = hybridColumns;
        this.outputRowNumColumn = outputRowNumColumn;
        this.batchRowCount = batchRowCount;
        this.quotaBufSize = maxBufSize;
        /* we use this value to judge whether to mark output ready early. */
        this.bufThreshold = (int) (maxBufSize * 0.75);
        this.outputQuotaManagerPtr = outputQuotaManagerPtr;
        this.viewDumper = viewDumper;
        for (HybridColumn outputColumn : hybridColumns) {
            // The memory each column already owns is charged to the quota manager at the start.
            JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, outputColumn.getOwnedMemory());
        }
        if (outputRowNumColumn != null)
            JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, outputRowNumColumn.getOwnedMemory());
    }

    @Override
    public void collect(Object[] args) {
        for (int i = 0; i < outputColumns.length; ++i) {
            // A false result means the buffered rows were dumped and the columns emptied; the
            // whole row is then written again from column 0.
            boolean success = collect(outputColumns[i], args[i]);
            if (!success) {
                reset();
                collect(args);
                return;
            }
        }
        if (outputRowNumColumn != null && rowNum != null) {
            boolean success = collect(outputRowNumColumn, rowNum);
            if (!success) {
                reset();
                collect(args);
                return;
            }
        }
        // The counter rises only after every column takes its value, so all columns of a row share
        // one index.
        emittedCount++;
        allCount++;
    }

    public void collect(Object arg) {
        boolean success = collect(outputColumns[0], arg);
        if (!success) {
            reset();
            collect(arg);
            return;
        }
        if (outputRowNumColumn != null && rowNum != null) {
            success = collect(outputRowNumColumn, rowNum);
            if (!success) {
                reset();
                collect(arg);
                return;
            }
        }
        emittedCount++;
        allCount++;
    }

    private boolean collect(HybridColumn column, Object arg) {
        // tryPut writes at index emittedCount and returns false when the column's current memory
        // is too small.
        boolean success = column.tryPut(emittedCount, arg);
        int newSize = 0;
        if (!success) {
            /* not only need count column growth, but also sum up all other column memory owned for judge. */
            newSize = column.calcGrowMemory(emittedCount, arg);
            // Example: a growth estimate of 2000 and two other columns owning 1500 each give 5000;
            // under a quota of 4000 with rows buffered, the rows are dumped.
            for (HybridColumn outputColumn : outputColumns) {
                if (outputColumn != column) {
                    newSize += outputColumn.getOwnedMemory();
                }
            }
            if (outputRowNumColumn != null && outputRowNumColumn != column)
                newSize += outputRowNumColumn.getOwnedMemory();
            /* dump if cross quota and there are buffered rows to dump */
            if (newSize > quotaBufSize && emittedCount > 0) {
                System.err.println(String.format("[INFO]:Buffer Overflow, will dump buffer data to disk. needSize: %d, quotaSize: %d, emmitCount: %d",
                        newSize, quotaBufSize, emittedCount));
                // Returning false makes the public collect reset and retry the row.
                dumpBuffer();
                success = false;
            } else {
                // With no buffered rows there is nothing to dump, so the column grows even past
                // the quota.
                int oldMemory = column.getOwnedMemory();
                column.growAndPut(emittedCount, arg);
                int newMemory = column.getOwnedMemory();
                // Only the change in owned memory is charged to the quota manager.
                JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, newMemory - oldMemory);
                success = true;
            }
        }
        // newSize stays 0 when tryPut succeeds, so only a growth attempt can trigger the memory
        // rule.
        if (!isOutputReady && (
                /* normal, we have to output when emitted number is big enough */
                emittedCount >= batchRowCount || newSize > bufThreshold)) {
            setOutputReady(true);
        }
        return success;
    }

    public void reset() {
        for (HybridColumn column : outputColumns) {
            // Each column's reset is given the number of rows written in this batch.
            column.reset(null, emittedCount);
        }
        if (outputRowNumColumn != null) {
            outputRowNumColumn.reset(null, emittedCount);
        }
        emittedCount = 0;
        isOutputReady = false;
    }

    private void dumpBuffer() {
        // Without a dumper an overflow cannot be relieved, so a BufferOverflowException is thrown.
        if (viewDumper == null)
            throw new BufferOverflowException();
        viewDumper.dump(emittedCount);
        reset();
    }

    public int getEmittedCount() {
        return emittedCount;
    }

    public long getAllCount() {
        return allCount;
    }

    public void setOutputReady(boolean outputReady) {
        isOutputReady = outputReady;
    }

    public boolean getIsOutputReady() {
        return isOutputReady;
    }

    public void setRowNum(Object rowNum) {
        this.rowNum = rowNum;
    }

    public void setQuotaBufSize(int quotaBufSize) {
        this.quotaBufSize = quotaBufSize;
    }
}
