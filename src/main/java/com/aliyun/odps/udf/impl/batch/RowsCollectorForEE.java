/*
 * Collects output rows into one ByteBuffer per output column, encoding each value with that
 * column's serde and tracking the bytes written per column. When a write overflows, the buffer is
 * grown to twice the needed size if the total stays within the quota. Otherwise the buffered rows
 * go to the native _dump with the forward and object pointers, and the row is written again from
 * its first column into emptied buffers. Output is marked ready once a column passes 70% of its
 * buffer, unless processWholeBatch is set. An optional row-number column, filled from rowNum[0],
 * follows the data columns.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.udf.DataCollector;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class RowsCollectorForEE implements DataCollector {

    ArrayList<ByteBuffer> buf;
    ObjectBinarySerde[] out;
    int emittedCount = 0;
    ArrayList<Integer> batchSizeThreshold;
    ArrayList<Integer> emittedSize;
    ArrayList<Integer> bufSize;
    Integer maxBufSize;
    boolean isOutputReady = false;
    boolean isDump = false;
    Object[] rowNum;
    boolean hasRowNumCol;
    int quotaBufSize;
    long outputQuotaManagerPtr;
    boolean processWholeBatch = false;

    long forwardPtr;
    long objectPtr;

    public RowsCollectorForEE(ArrayList<Integer> bufSizes, Integer maxBufSize, ObjectBinarySerde[] out,
                              boolean hasRowNumCol, long outputQuotaManagerPtr) {
        this.out = out;
        this.buf = new ArrayList<ByteBuffer>();
        emittedSize = new ArrayList<>();
        batchSizeThreshold = new ArrayList<>();
        this.hasRowNumCol = hasRowNumCol;
        this.outputQuotaManagerPtr = outputQuotaManagerPtr;
        for (int i = 0; i < out.length; i++) {
            buf.add(BatchUtils.getByteBuffer(bufSizes.get(i)));
            emittedSize.add(new Integer(0));
            // The readiness threshold is 70% of each buffer's capacity, truncated to int.
            batchSizeThreshold.add(new Integer((int) (bufSizes.get(i) * 0.7)));
            // The initial capacity of every buffer is charged to the output quota manager.
            JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, bufSizes.get(i));
        }
        this.bufSize = bufSizes;
        this.maxBufSize = maxBufSize;
        // The quota starts equal to maxBufSize until setQuotaBufSize replaces it.
        this.quotaBufSize = maxBufSize;
    }

    public void setQuotaBufSize(int quotaBufSize) {
        this.quotaBufSize = quotaBufSize;
    }

    public void collect(Object arg, int idx) {
        try {
            // The mark records where this value starts, so growBuffer can reset to it and drop a
            // partly written value before copying.
            buf.get(idx).mark();
            emittedSize.set(idx, emittedSize.get(idx) + out[idx].put(buf.get(idx), arg));
        } catch (BufferOverflowException e) {
            // The size needed is the bytes already written for this column plus this value's
            // encoded size; false means growing would break the quota, so rows are dumped and
            // isDump tells the caller to retry the row.
            if (!growBuffer(emittedSize.get(idx) + out[idx].getSize(arg), idx)) {
                dumpBuffer();
                isDump = true;
                return;
            }
            // The value is written again from the marked position into the enlarged buffer.
            emittedSize.set(idx, emittedSize.get(idx) + out[idx].put(buf.get(idx), arg));
        }
        if (!isOutputReady && !processWholeBatch) {
            if (emittedSize.get(idx) > batchSizeThreshold.get(idx)) {
                setOutputReady(true);
            }
        }
    }

    public void collect(Object arg) {
        collect(arg, 0);
        // isDump means buffers were emptied partway through a row, so the flag is cleared and the
        // value is written again from column 0.
        if (isDump) {
            reset();
            collect(arg);
            return;
        }
        if (hasRowNumCol && rowNum != null) {
            collect(rowNum[0], 1);
            if (isDump) {
                reset();
                collect(arg);
                return;
            }
        }
        // emittedCount rises only after every column of the row is written, so a dump never
        // includes a partial row.
        emittedCount++;
    }

    @Override
    public void collect(Object[] args) {
        // The row-number column, when present, is the last buffer and is filled from rowNum rather
        // than args.
        int length = hasRowNumCol ? out.length - 1 : out.length;
        for (int i = 0; i < length; i++) {
            collect(args[i], i);
            if (isDump) {
                reset();
                collect(args);
                return;
            }
        }
        if (hasRowNumCol && rowNum != null) {
            collect(rowNum[0], length);
            if (isDump) {
                reset();
                collect(args);
                return;
            }
        }
        emittedCount++;
    }

    public void reset() {
        emittedCount = 0;
        isOutputReady = false;
        isDump = false;
        for (int i = 0; i < out.length; i++) {
            // rewind moves the position to 0 and discards the mark, so later writes overwrite the
            // old bytes.
            buf.get(i).rewind();
            emittedSize.set(i, 0);
        }
    }

    private void dumpBuffer() {
        // A dump needs both native pointers and at least one complete row; without them a
        // BufferOverflowException is thrown to the caller.
        if (forwardPtr == 0 || objectPtr == 0 || emittedCount == 0)
            throw new BufferOverflowException();
        System.err.println("[INFO] : Buffer Overflow, Dump buffer data to disk. Row Count " + emittedCount);
        _dump(forwardPtr, objectPtr, emittedCount);
        reset();
    }

    private boolean growBuffer(int reqSize, int index) {
        // Example: two buffers of 1024 bytes and reqSize 650 give newSize 1300 and a total of
        // 1024+1024+1300 = 3348, which is refused under a quota of 3000 once any row is complete.
        int newSize = reqSize * 2;
        int currentBufSize = 0;
        for (int i = 0; i < bufSize.size(); i++) {
            currentBufSize += bufSize.get(i);
        }
        currentBufSize += newSize;
        // With processWholeBatch set, or with no complete row to dump, the buffer grows even past
        // the quota.
        if (!processWholeBatch && currentBufSize > quotaBufSize && emittedCount > 0)
            return false;
        System.err.println("[INFO] : Buffer Overflow, Extend buffer[" + index + "] from " + bufSize.get(index) + " bytes to " + newSize + " bytes");
        ByteBuffer buffer = buf.get(index);
        // Returning to the mark leaves out the partly written value; only the bytes before it are
        // copied.
        buffer.reset();
        int oldPos = buffer.position();
        ByteBuffer newBuf = BatchUtils.getByteBuffer(newSize);
        byte[] temp = new byte[oldPos];
        buffer.rewind();
        buffer.get(temp, 0, oldPos);
        newBuf.put(temp, 0, oldPos);
        newBuf.position(oldPos);
        // The new buffer is marked at the same position, so a second overflow can again reset to
        // the value's start.
        newBuf.mark();
        buf.set(index, newBuf);
        // Only the increase over the old capacity is charged to the quota manager.
        JNIUtils.recordMemoryUsedIfNeeded(outputQuotaManagerPtr, newSize - bufSize.get(index));
        bufSize.set(index, newSize);
        batchSizeThreshold.set(index, new Integer((int) (newSize * 0.7)));
        return true;
    }

    public int getEmittedCount() {
        return emittedCount;
    }

    public void setOutputReady(boolean outputReady) {
        isOutputReady = outputReady;
    }

    public boolean getIsOutputReady() {
        return isOutputReady;
    }

    public void setRowNum(Object[] rowNum) {
        this.rowNum = rowNum;
    }

    public void setDumpPtr(long ptr) {
        this.forwardPtr = ptr;
    }

    public void setObjectPtr(long ptr) {
        this.objectPtr = ptr;
    }

    public void setProcessWholeBatch(boolean processWholeBatch) {
        this.processWholeBatch = processWholeBatch;
    }

    public ByteBuffer getOutBuffer(int index) {
        return buf.get(index);
    }

    private native void _dump(long forwardPtr, long objectPtr, int rowCount);
}
