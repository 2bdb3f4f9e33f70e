/*
 * Stores a boolean as a single byte, writing 1 for true and 0 for false, and fills a
 * BooleanWritable on read; every value takes exactly one byte.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class BooleanWritableBinary implements WritableSerde {

    static final BooleanWritableBinary INSTANCE = new BooleanWritableBinary();

    private BooleanWritableBinary() { }

    /**
     * Any non-zero byte reads as true, not only 1.
     */
    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        ((BooleanWritable)obj).set(buf.get() != 0);
        return obj;
    }

    @Override
    public Writable create() {
        return new BooleanWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        buf.put(((BooleanWritable) obj).get() ? (byte)1 : (byte)0);
        return 1;
    }

    @Override
    public int getSize(Writable obj) {
        return 1;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return ((BooleanWritable)obj).get();
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((BooleanWritable)writable).set((Boolean)obj);
    }
}
