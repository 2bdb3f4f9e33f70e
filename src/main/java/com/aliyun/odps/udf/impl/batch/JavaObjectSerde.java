/*
 * Adapts a WritableSerde to plain Java objects by routing every value through one writable created
 * at construction, so that writable's state carries over between calls. get reads into it and
 * converts with getJavaObject. put and getSize first load the argument into it, while null goes
 * straight to the wrapped serde, which handles its own null form.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

class JavaObjectSerde extends ObjectBinarySerde {
    private WritableSerde serde;
    private Writable writable;

    public JavaObjectSerde(WritableSerde serde) {
        this.serde = serde;
        this.writable = serde.create();
    }

    @Override
    public Object get(ByteBuffer buf) {
        Writable obj = serde.get(buf, writable);
        if (obj == null) {
            return null;
        } else {
            return serde.getJavaObject(obj);
        }
    }

    @Override
    public int put(ByteBuffer buf, Object arg) {
        if (arg == null) {
            return serde.put(buf, null);
        } else {
            serde.setByJavaObject(writable, arg);
            return serde.put(buf, writable);
        }
    }

    @Override
    public int getSize(Object arg) {
        if (arg == null) {
            return serde.getSize(null);
        } else {
            serde.setByJavaObject(writable, arg);
            return serde.getSize(writable);
        }
    }
}
