/*
 * Holds the sentinel values that stand for null in each primitive encoding, and tests text for the
 * string marker.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.io.Text;

public class TypeValueDef {
    public static final long BIGINT_NULL = Long.MIN_VALUE;
    public static final double DOUBLE_NULL = -Double.MAX_VALUE;
    public static final long DATETIME_NULL = Long.MIN_VALUE;

    public static final byte BOOLEAN_NULL = (byte) -1;
    public static final byte BOOLEAN_TRUE = (byte) 1;
    public static final byte BOOLEAN_FALSE = (byte) 0;

    public final static byte[] STRING_NULL = {(byte) 165, (byte) 154, (byte) 179, (byte) 179};

    public static boolean isNull(byte[] v, int len) {
        // An empty value is never null; otherwise only the first min(len, 4) bytes are compared,
        // so a two-byte value equal to the marker's first two bytes counts as null.
        if (len == 0) {
            return false;
        }

        for (int i = 0; i < len && i < STRING_NULL.length; ++i) {
            if (v[i] != STRING_NULL[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNull(Text t) {
        return t.compareTo(STRING_NULL, 0, STRING_NULL.length) == 0;
    }
}
