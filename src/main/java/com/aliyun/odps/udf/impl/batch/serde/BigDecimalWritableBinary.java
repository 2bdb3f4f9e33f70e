/*
 * Adapts the shared JavaPrimitiveDecimalBinary codec to BigDecimalWritable: get, put and getSize
 * unwrap or fill the Writable and let that codec handle the buffer format. The class is a
 * singleton reached through INSTANCE.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.JavaPrimitiveDecimalBinary;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class BigDecimalWritableBinary implements WritableSerde {

    static final BigDecimalWritableBinary INSTANCE = new BigDecimalWritableBinary();

    private BigDecimalWritableBinary() { }

    /**
     * One codec object is held statically and used by every call.
     */
    private static final JavaPrimitiveDecimalBinary primitiveBinary =
            new JavaPrimitiveDecimalBinary();

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        BigDecimal decimal = (BigDecimal) primitiveBinary.get(buf);
        // A null from the primitive codec is passed through as null instead of the supplied
        // Writable, so callers must check the result.
        if (decimal == null) {
            return null;
        }
        ((BigDecimalWritable)obj).set(decimal);
        return obj;
    }

    @Override
    public Writable create() {
        return new BigDecimalWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        return primitiveBinary.put(buf, ((BigDecimalWritable)obj).get());
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return ((BigDecimalWritable)obj).get();
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((BigDecimalWritable)writable).set((BigDecimal) obj);
    }

    @Override
    public int getSize(Writable obj) {
        // Passes the BigDecimal held by the Writable to the primitive size calculation.
        return primitiveBinary.getSize(((BigDecimalWritable)obj).get());
    }
}
