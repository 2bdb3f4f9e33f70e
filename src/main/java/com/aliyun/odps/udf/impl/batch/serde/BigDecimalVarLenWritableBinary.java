/*
 * Stores a decimal as its unscaled value in a fixed-width two's-complement integer, least
 * significant byte first, with the width taken from Decimal2Column for the declared type. put
 * rounds to the type's scale and checks precision before writing; get rebuilds the value at that
 * scale and normalizes trailing zeros.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.runtime.jni.Decimal2Column;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

public class BigDecimalVarLenWritableBinary implements WritableSerde {

    private int precision;
    private int scale;
    private int valueSize;
    private MathContext context;

    public BigDecimalVarLenWritableBinary(DecimalType decimalType) {
        precision = decimalType.getPrecision();
        scale = decimalType.getScale();
        valueSize = Decimal2Column.getValueSize(decimalType, true);
        context = new MathContext(precision, RoundingMode.HALF_UP);
    }

    @Override
    public Writable get(ByteBuffer buf, Writable obj) {
        byte[] values = new byte[valueSize];
        for (int i = 0; i < valueSize; i++) {
            // Bytes arrive least significant first, so they are stored in reverse to give
            // BigInteger the big-endian order it expects.
            values[valueSize - 1 - i] = buf.get();
        }
        BigInteger bigInteger = new BigInteger(values);
        BigDecimal bigDecimal = new BigDecimal(bigInteger, scale, context).stripTrailingZeros();
        // stripTrailingZeros can leave a negative scale: unscaled 100000 at scale 2 is 1000.00,
        // which strips to 1E+3, and setScale(0) turns it back into 1000.
        if (bigDecimal.scale() < 0) {
            bigDecimal = bigDecimal.setScale(0);
        }
        ((BigDecimalWritable) obj).set(bigDecimal);
        return obj;
    }

    @Override
    public Writable create() {
        return new BigDecimalWritable();
    }

    @Override
    public int put(ByteBuffer buf, Writable obj) {
        BigDecimal decimal = ((BigDecimalWritable)obj).get();
        decimal = decimal.setScale(scale, RoundingMode.HALF_UP);
        if (decimal.precision() > precision) {
            throw new IllegalArgumentException(
                String.format("Convert from %s to decimal internal error, "
                    + "precision overflow.", decimal));
        }
        BigInteger bigInteger = decimal.unscaledValue();
        byte[] values = bigInteger.toByteArray();
        for (int i = 0; i < values.length; i++) {
            buf.put(values[values.length - 1 - i]);
        }
        // Shorter values are sign-extended to the fixed width, with 0xFF bytes for negatives and 0
        // otherwise, so -1 becomes all 0xFF bytes.
        for (int i = values.length; i < valueSize; i++) {
            buf.put(bigInteger.signum() < 0 ? (byte)-1 : 0);
        }
        return valueSize;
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
        return valueSize;
    }
}
