/*
 * Serializes an array column as a 4-byte element count followed by each element in the element
 * type's own format, delegating every element to the subType serde. Reads build new element
 * Writables and install them into the supplied ArrayWritable, while the Java side is a List
 * converted element by element.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.ArrayWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ArrayWritableBinary implements WritableSerde {

    private WritableSerde subType;

    static ArrayWritableBinary of(WritableSerde subType) {
        return new ArrayWritableBinary(subType);
    }

    private ArrayWritableBinary(WritableSerde subTypeSerde) {
        this.subType = subTypeSerde;
    }

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        int size = buf.getInt();
        // A fresh element Writable is created for each slot, so elements of the returned array
        // never share an object.
        Writable[] writables = new Writable[size];
        for (int i = 0; i < size; i++) {
            writables[i] = subType.get(buf, subType.create());
        }
        ((ArrayWritable) obj).set(writables);
        return obj;
    }

    @Override
    public Writable create() {
        // ArrayWritable needs the element class, which is taken from a throwaway element Writable.
        return new ArrayWritable(subType.create().getClass());
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        int size = 4; // INT int length
        Writable[] writables = ((ArrayWritable) obj).get();
        buf.putInt(writables.length);
        for (Writable writable : writables) {
            size += subType.put(buf, writable);
        }
        return size;
    }

    /**
     * Walks the same elements as put without writing, e.g. three 1-byte booleans give 4 + 3 = 7.
     */
    @Override
    public int getSize(Writable obj) {
        int size = 4; // INT int length
        Writable[] writables = ((ArrayWritable) obj).get();
        for (Writable writable : writables) {
            size += subType.getSize(writable);
        }
        return size;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        List<Object> res = new ArrayList<Object>();
        for (Writable writable : ((ArrayWritable) obj).get()) {
            res.add(subType.getJavaObject(writable));
        }
        return res;
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        List list = ((List) obj);
        Writable[] writables = new Writable[list.size()];
        for (int i = 0; i < writables.length; i++) {
            Object ele = list.get(i);
            // Null list entries stay null in the Writable array instead of being given an element
            // Writable.
            if (ele == null) {
                writables[i] = null;
            } else {
                writables[i] = subType.create();
                subType.setByJavaObject(writables[i], ele);
            }
        }
        ((ArrayWritable) writable).set(writables);
    }
}
