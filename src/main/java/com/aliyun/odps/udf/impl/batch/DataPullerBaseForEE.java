/*
 * Keeps one reusable byte buffer per column serde for pulled rows, and grows a buffer on demand
 * while keeping its written prefix. Each allocation and each growth is reported to
 * JNIUtils.recordMemoryUsedIfNeeded against the quota pointer. bufSizes tracks each buffer's
 * allocated size.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.udf.UDTFPuller;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class DataPullerBaseForEE implements UDTFPuller {
    protected ArrayList<ByteBuffer> rowBuffer;

    // rowBuffer allocation size
    protected List<Integer> bufSizes;
    protected ObjectBinarySerde[] serdes;
    protected int size = 0;
    protected long inputQuotaManagerPtr;

    /**
     * bufSizes needs at least serdes.length entries and is stored, not copied, so growBuffer's
     * updates show in the caller's list.
     */
    public DataPullerBaseForEE(List<Integer> bufSizes, ObjectBinarySerde[] serdes, long inputQuotaManagerPtr) {
        this.rowBuffer = new ArrayList<>();
        for (int i = 0;i< serdes.length;i++) {
            this.rowBuffer.add(BatchUtils.getByteBuffer(bufSizes.get(i)));
            JNIUtils.recordMemoryUsedIfNeeded(inputQuotaManagerPtr, bufSizes.get(i));
        }
        this.bufSizes = bufSizes;
        this.serdes = serdes;
        this.inputQuotaManagerPtr = inputQuotaManagerPtr;
    }

    public ByteBuffer growBuffer(int index, int size, int copySize) {
        // Only grows: a request no larger than the current size returns the existing buffer
        // untouched.
        if (this.bufSizes.get(index) >= size) return this.rowBuffer.get(index);

        ByteBuffer buffer = this.rowBuffer.get(index);
        // allocate exactly the requested size and copy over the first copySize bytes
        ByteBuffer newBuf = BatchUtils.getByteBuffer(size);
        byte[] temp = new byte[copySize];
        buffer.rewind();
        buffer.get(temp, 0, copySize);
        newBuf.put(temp, 0, copySize);

        this.rowBuffer.set(index, newBuf);
        // Reports only the added bytes; growing from 64 to 256 reports 192. newBuf's position is
        // left at copySize, after the preserved bytes.
        JNIUtils.recordMemoryUsedIfNeeded(inputQuotaManagerPtr, size - this.bufSizes.get(index));
        this.bufSizes.set(index, size);
        return newBuf;
    }

    public ByteBuffer getRowBuffer(int index) {
        return this.rowBuffer.get(index);
    }
}
