/*
 * Reuses TextBinary's length-prefixed byte format for varchar values and differs only in the
 * writable it creates and in building Varchar objects that carry the column's maximum length.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.io.VarcharWritable;
import com.aliyun.odps.io.Writable;

public class VarcharWritableBinary extends TextBinary {
    private int maxLength;

    static final VarcharWritableBinary of(int maxLength) {
        return new VarcharWritableBinary(maxLength);
    }

    private VarcharWritableBinary(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public Writable create() {
        return new VarcharWritable();
    }

    @Override
    public Object getJavaObject(Writable obj) {
        // maxLength is only attached to the returned Varchar here; the inherited get and put do
        // not check it.
        return new Varchar(obj.toString(), maxLength);
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((VarcharWritable)writable).set((Varchar)obj);
    }
}
