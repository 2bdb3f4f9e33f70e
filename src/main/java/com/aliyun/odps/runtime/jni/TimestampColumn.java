/*
 * Stores TIMESTAMP values in 16-byte native entries, the seconds as a long at offset 0 and the
 * nanoseconds as an int at offset 8, converting to and from TimestampWritable or Timestamp.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.io.TimestampWritable;

import java.sql.Timestamp;

public class TimestampColumn extends FixedSizeColumn {
    public static final int SIZE = 16;
    public static final int NANO_OFFSET = 8;
    /**
     * Scratch writable reused by putNotNull to split a Timestamp into seconds and nanos.
     */
    private TimestampWritable temp = new TimestampWritable();
    private TimestampWritable reusedWritable;

    TimestampColumn(boolean preferWritable, boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
        super(TimestampType.TIMESTAMP, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);
        if (writableReused) {
            reusedWritable = new TimestampWritable();
        }
    }

    @Override
    public Object getNotNull(int rowIdx) {
        // Row 2 reads its seconds at dataAddr plus 32 and its nanos at dataAddr plus 40.
        long seconds = Bits.getLong(dataAddr + rowIdx * SIZE);
        int nanos = Bits.getInt(dataAddr + rowIdx * SIZE + NANO_OFFSET);
        if (preferWritable) {
            if (writableReused) {
                reusedWritable.set(seconds, nanos);
                return reusedWritable;
            } else {
                return new TimestampWritable(seconds, nanos);
            }
        } else {
            // Without writables, each read builds a new Timestamp from the stored seconds and
            // nanos.
            return new TimestampWritable(seconds, nanos).getTimestamp();
        }
    }

    @Override
    public void putNotNull(int rowIdx, Object obj) {
        TimestampWritable timestampWritable;
        if (preferWritable) {
            timestampWritable = (TimestampWritable)obj;
        } else {
            timestampWritable = temp;
            timestampWritable.setTimestamp((Timestamp) obj);
        }

        // Only the first 12 of the 16 bytes are written: 8 for seconds and 4 for nanos.
        Bits.putLong(dataAddr + rowIdx * SIZE, timestampWritable.getTotalSeconds());
        Bits.putInt(dataAddr + rowIdx*SIZE + NANO_OFFSET, timestampWritable.getNanos());
    }
}
