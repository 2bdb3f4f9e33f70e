/*
 * Writes a byte array as a 4-byte length in the buffer's byte order, followed by the bytes, and
 * reads it back into a BytesWritable. The stored size is length + 4, so 10 bytes take 14.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.io.BytesWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class BinaryWritableBinary implements WritableSerde {

    static final BinaryWritableBinary INSTANCE = new BinaryWritableBinary();

    private BinaryWritableBinary() { }

    @Override
    public Writable get(ByteBuffer buf, Writable ori) {
        BytesWritable obj = (BytesWritable) ori;
        int len = buf.getInt();
        obj.setSize(0);
        obj.setSize(len);
        // Reads exactly len bytes into the resized backing array, reusing the caller's
        // BytesWritable.
        buf.get(obj.getBytes(), 0, len);
        return obj;
    }

    @Override
    public Writable create() {
        return new BytesWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        BytesWritable b = (BytesWritable) obj;
        int len = b.getLength();
        buf.putInt(len);
        buf.put(b.getBytes(), 0, len);
        return len + 4;
    }

    @Override
    public int getSize(Writable obj) {
        return ((BytesWritable) obj).getLength() + 4;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        BytesWritable writable = (BytesWritable) obj;
        // Only the first getLength() bytes are copied, since the array returned by getBytes() can
        // be longer than the valid data.
        return new Binary(Arrays.copyOfRange(writable.getBytes(), 0, writable.getLength()));
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        byte[] bytes = ((Binary) obj).data();
        ((BytesWritable)writable).set(bytes, 0, bytes.length);
    }
}
