/*
 * Writes a datetime writable as one 8-byte long and reads it back, with Long.MIN_VALUE reserved as
 * the null marker, so null and non-null values alike take exactly 8 bytes.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

public class DatetimeWritableBinary implements WritableSerde {

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        long v = buf.getLong();
        // Fills and returns the writable the caller passed rather than a new one; reading the
        // marker returns null and leaves that writable unchanged.
        if (v == Long.MIN_VALUE) {
            return null;
        } else {
            ((DatetimeWritable) obj).set(v);
            return obj;
        }
    }

    @Override
    public Writable create() {
        return new DatetimeWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable arg) {
        if (arg == null) {
            buf.putLong(Long.MIN_VALUE);
        } else {
            buf.putLong(((DatetimeWritable) arg).get());
        }
        return 8;
    }

    @Override
    public int getSize(Writable obj) {
        return 8;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return new Long(((DatetimeWritable) obj).get());
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((DatetimeWritable) writable).set((Long) obj);
    }
}
