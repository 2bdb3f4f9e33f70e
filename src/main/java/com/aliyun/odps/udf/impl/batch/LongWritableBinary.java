/*
 * Writes a long writable as a fixed 8-byte value and reads it back, with Long.MIN_VALUE standing
 * for null in both directions.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

public class LongWritableBinary implements WritableSerde {
    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        long v = buf.getLong();
        // The marker makes get return null without touching the caller's writable; any other value
        // is set into that writable, which is returned.
        if (v == Long.MIN_VALUE) {
            return null;
        } else {
            ((LongWritable) obj).set(v);
            return obj;
        }
    }

    @Override
    public int put(ByteBuffer buf, Writable arg) {
        if (arg == null) {
            buf.putLong(Long.MIN_VALUE);
        } else {
            buf.putLong(((LongWritable) arg).get());
        }
        return 8;
    }

    @Override
    public int getSize(Writable arg) {
        return 8;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return new Long(((LongWritable)obj).get());
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((LongWritable)writable).set((Long)obj);
    }

    @Override
    public Writable create() {
        return new LongWritable();
    }
}
