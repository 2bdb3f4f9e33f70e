/*
 * Stores a decimal as text: one length byte, then the plain string form, with a length of 0 read
 * back as null. put rounds to the column scale, strips trailing zeros and rejects values whose
 * digits exceed the declared precision; get parses the text back into the supplied
 * BigDecimalWritable.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

public class BigDecimal2WritableBinary implements WritableSerde {

    private int precision;
    private int scale;

    public BigDecimal2WritableBinary(int precision, int scale) {
        this.precision = precision;
        this.scale = scale;
    }

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        byte length = buf.get();
        // A zero length marks null, so get returns null instead of the passed Writable, and
        // callers must check for it.
        if (length == 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            buf.get(bytes, 0, length);
            // The bytes are decoded with the platform default charset, matching text.getBytes() in
            // put.
            BigDecimal decimal = new BigDecimal(new String(bytes));
            ((BigDecimalWritable) obj).set(decimal);
            return obj;

        }
    }

    @Override
    public Writable create() {
        return new BigDecimalWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        BigDecimal decimal = ((BigDecimalWritable)obj).get();
        // setScale rounds half up when fraction digits beyond the scale would be lost.
        // For example, 1.50 at scale 2 becomes 1.5 after stripping.
        decimal = decimal.setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros();
        // Any zero, whatever its scale, is replaced by BigDecimal.ZERO so that its text is always
        // 0.
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            decimal = BigDecimal.ZERO;
        }
        // Precision is checked at the full scale: with precision 5 and scale 2, 1234.567 rounds to
        // 1234.57, which has 6 digits and throws.
        if (decimal.setScale(scale).precision() > precision) {
            throw new IllegalArgumentException(
                String.format("Convert from %s to decimal internal error, "
                    + "precision overflow.", decimal));
        }
        String text = decimal.toPlainString();
        // The text holds only digits, a sign and a dot, so its character count equals its byte
        // count and the returned size matches what was written.
        buf.put((byte)text.length());
        buf.put(text.getBytes());
        return 1 + text.length();
    }

    @Override
    public Object getJavaObject(Writable obj) {
        return ((BigDecimalWritable)obj).get();

    }

    @Override
    public void setByJavaObject(Writable writable, Object obj) {
        ((BigDecimalWritable)writable).set((BigDecimal) obj);
    }

    @Override
    public int getSize(Writable obj) {
        // length char * precision byte + toPlan String length 1 byte + dot 1 byte + sign 1 byte
        return 1 + precision + 3;
    }
}
