/*
 * Copies a single signed byte between the buffer and a ByteWritable with no conversion, so every
 * value takes exactly one byte; the Java side is a Byte.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.ByteWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;

public class ByteWritableBinary implements WritableSerde {

    static final ByteWritableBinary INSTANCE = new ByteWritableBinary();

    private ByteWritableBinary() { }

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        ((ByteWritable)obj).set(buf.get());
        return obj;
    }

    @Override
    public Writable create() {
        return new ByteWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        buf.put(((ByteWritable)obj).get());
        return 1;
    }

    @Override
    public int getSize(Writable obj) {
        return 1;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return ((ByteWritable)obj).get();
    }

    /**
     * obj must be a Byte; a value of another numeric type fails the cast rather than being
     * converted.
     */
    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((ByteWritable)writable).set((Byte) obj);
    }
}
