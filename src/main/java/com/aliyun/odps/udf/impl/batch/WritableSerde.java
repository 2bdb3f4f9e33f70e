package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

/**
 * Moves a Writable to and from a ByteBuffer and converts it to and from a plain Java object.
 */
public interface WritableSerde {

    /**
     * Read value from buffer.
     * The position of buf will always be increased by the bytes it has read.
     *
     * @param input Existing writable to reuse
     * @return Same with Reuse existing writable or new writable
     */
    Writable get(ByteBuffer buf, Writable input);

    Writable create();

    /**
     * Write value to buffer.
     * The position of buf will always be increased by the bytes it has written.
     *
     * @return bytes number write to buffer
     */
    int put(ByteBuffer buf, Writable writable);

    /**
     * Bytes put would write for arg, used to size buffers before writing.
     */
    int getSize(Writable arg);

    Object getJavaObject(Writable value);

    void setByJavaObject(Writable writable, Object obj);
}
