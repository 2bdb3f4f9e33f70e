/*
 * Serializes text values as a 4-byte length followed by the bytes, writes null as the TypeValueDef
 * null marker with its length, and reads values back into a reused Text object, turning the marker
 * back into null.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;

import java.nio.ByteBuffer;

public class TextBinary implements WritableSerde {
    @Override
    public Writable get(ByteBuffer buf, Writable arg) {

        Text obj = (Text) arg;

        obj.readFields(buf);

        if (TypeValueDef.isNull(obj)) {
            return null;
        }

        return obj;
    }

    @Override
    public Writable create() {
        return new Text();
    }

    @Override
    public int put(ByteBuffer buf, Writable arg) {
        if (arg == null) {
            byte[] snull = TypeValueDef.STRING_NULL;
            buf.putInt(snull.length);
            buf.put(snull);
            // Bytes written are the marker plus its 4-byte length, matching getSize for null.
            return snull.length + 4;
        }

        Text t = (Text) arg;
        int len = t.getLength();
        buf.putInt(len);
        buf.put(t.getBytes(), 0, len);
        // For "abc", putInt writes 3 and then three bytes follow, so 7 is returned, as getSize
        // reports.
        return len + 4;
    }

    @Override
    public int getSize(Writable arg) {
        if (arg == null) {
            return TypeValueDef.STRING_NULL.length + 4;
        }

        Text t = (Text) arg;
        int len = t.getLength();
        return len + 4;
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return ((Text) obj).toString();
    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((Text) writable).set((String) obj);
    }
}
