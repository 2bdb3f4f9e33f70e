/*
 * Handles fixed-length char values by inheriting TextBinary's buffer reading and writing, while
 * creating CharWritable objects and converting to and from Char.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.data.Char;
import com.aliyun.odps.io.CharWritable;
import com.aliyun.odps.io.Writable;

public class CharWritableBinary extends TextBinary {

    private int maxLength;

    static final CharWritableBinary of(int maxLength) {
        return new CharWritableBinary(maxLength);
    }

    private CharWritableBinary(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public Writable create() {
        return new CharWritable();
    }

    @Override
    public Object getJavaObject(Writable obj) {
        // The Writable's string form is wrapped with the column's maxLength.
        return new Char(obj.toString(), maxLength);
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((CharWritable)writable).set((Char) obj);
    }
}
