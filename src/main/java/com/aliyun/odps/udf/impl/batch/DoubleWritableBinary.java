/*
 * Stores a double writable in a fixed 8-byte slot, using -Double.MAX_VALUE as the null marker when
 * writing and when reading.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

public class DoubleWritableBinary implements WritableSerde {
    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        double v = buf.getDouble();
        // Reading the marker yields null whatever was written. Otherwise the caller's writable is
        // set and handed back, so the returned object is the one supplied.
        if (v == -Double.MAX_VALUE) {
            return null;
        } else {
            ((DoubleWritable) obj).set(v);
            return obj;
        }
    }

    @Override
    public int put(ByteBuffer buf, Writable arg) {
        if (arg == null) {
            buf.putDouble(-Double.MAX_VALUE);
        } else {
            buf.putDouble(((DoubleWritable) arg).get());
        }
        return 8;
    }

    @Override
    public Writable create() {
        return new DoubleWritable();
    }

    @Override
    public int getSize(Writable obj) {
        return 8;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return new Double(((DoubleWritable)obj).get());
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((DoubleWritable)writable).set((Double)obj);
    }
}
