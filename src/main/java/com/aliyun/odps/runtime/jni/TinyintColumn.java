/*
 * Stores TINYINT values one byte per row in native memory and converts them to and from Byte or
 * ByteWritable.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.io.ByteWritable;

public class TinyintColumn extends FixedSizeColumn {
    public static final int SIZE = 1;

    private ByteWritable reusedWritable;

    TinyintColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
        super(IntegerType.TINYINT, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
        if (writableReused) {
            reusedWritable = new ByteWritable();
        }
    }

    @Override
    public Object getNotNull(int rowIdx) {
        // With a 1-byte element, the row index is the byte offset itself.
        byte value = Bits.getByte(dataAddr + rowIdx);
        if (preferWritable) {
            if (writableReused) {
                reusedWritable.set(value);
                return reusedWritable;
            } else {
                return new ByteWritable(value);
            }
        } else {
            return value;
        }
    }

    @Override
    public void putNotNull(int rowIdx, Object obj) {
        // Expects a ByteWritable when writables are preferred and a Byte otherwise.
        byte value = preferWritable ? ((ByteWritable) obj).get() : (Byte) obj;
        Bits.putByte(dataAddr + rowIdx, value);
    }
}
