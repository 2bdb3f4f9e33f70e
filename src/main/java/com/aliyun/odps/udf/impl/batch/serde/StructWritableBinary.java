/*
 * Serializes a struct by running each field's serde in field order, so a struct of a short and a
 * string is written as the short's 2 bytes followed directly by the string's bytes, with no header
 * of its own. Reading, writing, sizing and Java conversion all walk the writable's field list by
 * index against subTypeSerdes. The list must therefore hold exactly one slot per serde, which the
 * asserts check only when assertions are enabled. The StructTypeInfo is used only to build
 * SimpleStruct values.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.io.StructWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.type.StructTypeInfo;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Binary serde for StructWritable, delegating each field to its own serde
 */
public class StructWritableBinary implements WritableSerde {

    private StructTypeInfo typeInfo;
    /**
     * One serde per field in declaration order; slot i of the StructWritable's list is always
     * handled by subTypeSerdes[i].
     */
    private WritableSerde[] subTypeSerdes;

    static StructWritableBinary of(StructTypeInfo typeInfo, WritableSerde[] subTypeSerdes) {
        return new StructWritableBinary(typeInfo, subTypeSerdes);
    }

    private StructWritableBinary(StructTypeInfo typeInfo, WritableSerde[] subTypeSerdes) {
        this.typeInfo = typeInfo;
        this.subTypeSerdes = subTypeSerdes;
    }

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        List<Writable> writables = ((StructWritable) obj).get();

        assert (writables.size() == subTypeSerdes.length);

        // Read each field and write it to the StructWritable
        for (int i = 0; i < subTypeSerdes.length; i++) {
            // A null slot gets a fresh writable from that field's serde before reading, and the
            // returned writable is stored back so the new one is kept in the struct.
            writables.set(
                i,
                subTypeSerdes[i].get(
                    buf,
                    writables.get(i) == null ? subTypeSerdes[i].create() : writables.get(i)));
        }
        return obj;
    }

    @Override
    public Writable create() {
        // Create each sub writable and add it to the struct
        List<Writable> writables = new ArrayList<Writable>(subTypeSerdes.length);
        for (WritableSerde subTypeSerde : subTypeSerdes) {
            writables.add(subTypeSerde.create());
        }

        return new StructWritable(writables);
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        int size = 0;

        // Put each field of the StructWritable to the buffer
        List<Writable> writables = ((StructWritable) obj).get();

        assert (writables.size() == subTypeSerdes.length);

        for (int i = 0; i < subTypeSerdes.length; i++) {
            // The total is the sum of each field's reported byte count, for example a short field
            // (2) plus a 3-byte string (4-byte length prefix plus 3) gives 9.
            size += subTypeSerdes[i].put(buf, writables.get(i));
        }

        return size;
    }

    @Override
    public int getSize(Writable obj) {
        int size = 0;

        // Sum the size of each field of StructWritable
        List<Writable> writables = ((StructWritable) obj).get();

        assert (writables.size() == subTypeSerdes.length);

        for (int i = 0; i < subTypeSerdes.length; i++) {
            // Must agree with put's total for the same struct, because both sum the same per-field
            // serdes.
            size += subTypeSerdes[i].getSize(writables.get(i));
        }

        return size;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        List<Writable> writables = ((StructWritable) obj).get();
        List<Object> elements = new ArrayList<>(writables.size());

        assert (writables.size() == subTypeSerdes.length);

        for (int i = 0; i < subTypeSerdes.length; i++) {
            elements.add(subTypeSerdes[i].getJavaObject(writables.get(i)));
        }

        // Converted field values keep the field order of typeInfo.
        return new SimpleStruct(typeInfo, elements);
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        List<Object> fieldValues = ((SimpleStruct) obj).getFieldValues();
        List<Writable> writables = ((StructWritable) writable).get();

        assert (writables.size() == subTypeSerdes.length);

        for (int i = 0; i < subTypeSerdes.length; i++) {
            Object field = fieldValues.get(i);

            // A null Java field clears the slot instead of writing into the old writable, so a
            // later put hands null to that field's serde.
            if (field == null) {
                writables.set(i, null);
            } else {
                Writable fw = writables.get(i);
                // A slot left null by an earlier null value is refilled with a fresh writable
                // before the value is set.
                if (fw == null) {
                    fw = subTypeSerdes[i].create();
                    writables.set(i, fw);
                }

                subTypeSerdes[i].setByJavaObject(fw, field);
            }
        }

        ((StructWritable) writable).set(writables);
    }
}
