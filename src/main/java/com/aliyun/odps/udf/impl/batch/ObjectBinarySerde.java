/*
 * Contract for reading, writing and sizing one object in a ByteBuffer.
 */
package com.aliyun.odps.udf.impl.batch;

import java.nio.ByteBuffer;

public abstract  class ObjectBinarySerde {
    public abstract Object get(ByteBuffer buf);
    public abstract int put(ByteBuffer buf, Object obj);
    public abstract int getSize(Object obj);
}
