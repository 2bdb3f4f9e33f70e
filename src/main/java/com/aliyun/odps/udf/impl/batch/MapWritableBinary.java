/*
 * Serializes a MapWritable to and from a ByteBuffer as a 4-byte entry count followed, for each
 * entry, by a key flag byte, the key bytes, a value flag byte, and the value bytes only when that
 * flag is nonzero. The key and value bytes are produced and consumed by the two WritableSerde
 * objects given to the constructor. put writes this layout and returns the byte count, getSize
 * predicts the same count without writing, and get clears the target map and rebuilds it.
 * Conversion to and from plain Java objects is refused.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.MapWritable;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;
import java.util.Map;

public class MapWritableBinary implements WritableSerde {
    MapWritableBinary(WritableSerde key, WritableSerde value) {
        keySerde = key;
        valueSerde = value;
    }

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        ((MapWritable) obj).clear();
        Writable key = null;
        Writable value = null;
        // The leading int is the entry count written by put; a count of zero leaves the cleared
        // map empty.
        int size = buf.getInt();
        for (int i = 0; i < size; i++) {
            // skip the key's null flag, keys are always written as present
            buf.get();
            // A new key Writable is created for every entry, so the entries never share one key
            // instance.
            key = keySerde.get(buf, keySerde.create());
            // A zero flag means the value was a NullWritable when written, so no value bytes
            // follow and the NullWritable singleton is stored instead.
            byte valueIsNull = buf.get();
            if (valueIsNull != 0)
                value = valueSerde.get(buf, valueSerde.create());
            else
                value = NullWritable.get();
            ((MapWritable) obj).put(key, value);
        }
        return obj;
    }

    @Override
    public Writable create() {
        return new MapWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        MapWritable arg = (MapWritable) obj;
        int size;
        buf.putInt(arg.size());
        // The entry count takes 4 bytes; each entry then adds its flag bytes plus whatever the key
        // and value serdes report.
        size = 4;
        for (Map.Entry<Writable, Writable> entry : arg.entrySet()) {
            buf.put((byte) 1);
            size += 1;
            size += keySerde.put(buf, entry.getKey());

            if (entry.getValue() instanceof NullWritable) {
                buf.put((byte) 0);
            } else {
                buf.put((byte) 1);
                size += valueSerde.put(buf, entry.getValue());
            }
            // The value flag byte is counted once here for both branches, whether or not value
            // bytes followed.
            size += 1;
        }
        return size;
    }

    @Override
    public int getSize(Writable obj) {
        int size = 4;
        for (Map.Entry<Writable, Writable> entry : ((MapWritable)obj).entrySet()) {
            // Each entry costs two flag bytes plus its key; e.g. two entries with 4-byte keys, one
            // value a NullWritable and one value 8 bytes long, give 4 + (2+4) + (2+4+8) = 24.
            size += 2;
            size += keySerde.getSize(entry.getKey());
            if (!(entry.getValue() instanceof NullWritable))
                size += valueSerde.getSize(entry.getValue());
        }
        return size;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        throw new com.aliyun.odps.InternalError("Map type only support writable object");
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        throw new com.aliyun.odps.InternalError("Map type only support writable object");
    }

    private WritableSerde keySerde;
    private WritableSerde valueSerde;
}
