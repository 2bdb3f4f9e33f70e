/*
 * Stores SMALLINT values as 2-byte entries in native memory and converts them to and from Short or
 * ShortWritable.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.io.ShortWritable;

public class SmallintColumn extends FixedSizeColumn {

    public static final int SIZE = 2;

    private ShortWritable reusedWritable;

    SmallintColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
        super(IntegerType.SMALLINT, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
        // A reused writable is one instance overwritten by each getNotNull, so a caller must copy
        // it before reading the next row.
        if (writableReused) {
            reusedWritable = new ShortWritable();
        }
    }

    @Override
    public Object getNotNull(int rowIdx) {
        // Row offset is rowIdx times 2; row 3 is read at dataAddr plus 6.
        short value = Bits.getShort(dataAddr + rowIdx * SIZE);
        if (preferWritable) {
            if (writableReused) {
                reusedWritable.set(value);
                return reusedWritable;
            } else {
                return new ShortWritable(value);
            }
        } else {
            return value;
        }
    }

    @Override
    public void putNotNull(int rowIdx, Object obj) {
        // Expects a ShortWritable when writables are preferred and a Short otherwise; any other
        // type fails the cast.
        short value = preferWritable ? ((ShortWritable) obj).get() : (Short) obj;
        Bits.putShort(dataAddr + rowIdx * SIZE, value);
    }
}
