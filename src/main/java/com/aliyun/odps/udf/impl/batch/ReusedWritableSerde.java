/*
 * Decodes every value into the one Writable made at construction, so each call to get overwrites
 * and returns the same object.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

class ReusedWritableSerde extends BaseWritableSerde{
    public ReusedWritableSerde(WritableSerde serde) {
        super(serde);
        writable = serde.create();
    }

    public Object get(ByteBuffer buf) {
        return serde.get(buf, writable);
    }

    private Writable writable;
}
