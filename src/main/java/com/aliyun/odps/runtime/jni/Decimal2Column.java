/*
 * Maps a DECIMAL column to BigDecimal or BigDecimalWritable and back, using the precision and
 * scale of the DecimalType. Each row holds a little-endian two's-complement unscaled integer. With
 * enableVariableLength off, each row takes 32 bytes: 16 for the value, then a precision byte and a
 * scale byte. With it on, each row is only the value, 2, 4, 8 or 16 bytes wide depending on
 * precision.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.io.BigDecimalWritable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

public class Decimal2Column extends FixedSizeColumn {
  /**
   * Highest precision that fits each value width; getValueSize picks the smallest width whose
   * limit is not exceeded.
   */
  public static final int MAX_DECIMAL2_PRECISION = 4;
  public static final int MAX_DECIMAL4_PRECISION = 9;
  public static final int MAX_DECIMAL8_PRECISION = 18;
  public static final int MAX_DECIMAL16_PRECISION = 38;

  private boolean enableVariableLength;
  private int valueSize;
  private int precision;
  private int scale;
  /**
   * Rounds read values to the column precision with HALF_UP.
   */
  private MathContext context;
  private BigDecimalWritable reusedWritable;

  public Decimal2Column(DecimalType decimalType,
                        boolean enableVariableLength,
                        boolean preferWritable,
                        boolean writableReused,
                        long columnPtr,
                        int batchRowCount,
                        boolean ownsMemory) {
    super(decimalType, Decimal2Column.getFixedSize(decimalType, enableVariableLength),
          preferWritable, writableReused, columnPtr,
          batchRowCount, ownsMemory);
    this.enableVariableLength = enableVariableLength;
    this.valueSize = Decimal2Column.getValueSize(decimalType, enableVariableLength);
    this.precision = decimalType.getPrecision();
    this.scale = decimalType.getScale();
    context = new MathContext(precision, RoundingMode.HALF_UP);
    if (writableReused) {
      reusedWritable = new BigDecimalWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    long startAddr = dataAddr + rowIdx * fixedSize;
    byte[] values = new byte[valueSize];
    for (int i = 0; i < valueSize; ++i) {
      // Native bytes are little-endian while BigInteger expects big-endian, so the read reverses
      // them. With valueSize 2 and native bytes 0x39, 0x30, the array becomes 0x30, 0x39, giving
      // 12345, which scale 2 turns into 123.45. The top byte's sign bit makes the value negative.
      values[i] = Bits.getByte(startAddr + valueSize - 1 - i);
    }
    BigInteger bigInteger = new BigInteger(values);
    BigDecimal bigDecimal = new BigDecimal(bigInteger, scale, context).stripTrailingZeros();
    // stripTrailingZeros turns 100 into 1E+2 with scale -2; resetting to scale 0 restores the
    // plain form 100.
    if (bigDecimal.scale() < 0) {
      bigDecimal = bigDecimal.setScale(0);
    }
    if (this.preferWritable) {
      if (this.writableReused) {
        reusedWritable.set(bigDecimal);
        return reusedWritable;
      } else {
        return new BigDecimalWritable(bigDecimal);
      }
    } else {
      return bigDecimal;
    }

  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    BigDecimal decimal;
    if (this.preferWritable) {
      decimal = ((BigDecimalWritable) obj).get();
    } else {
      decimal = (BigDecimal) obj;
    }
    // Rounds to the column scale before the check. For DECIMAL(4,2), 12.345 becomes 12.35
    // (precision 4) and is stored, while 123.456 becomes 123.46 (precision 5) and throws.
    decimal = decimal.setScale(scale, RoundingMode.HALF_UP);
    if (decimal.precision() > precision) {
      throw new IllegalArgumentException(
          String.format("Convert from %s to decimal overflow", decimal));
    }
    // write the unscaled value little-endian at startAddr, sign-extended to valueSize
    long startAddr = dataAddr + rowIdx * fixedSize;
    BigInteger bigInteger = decimal.unscaledValue();
    byte[] values = bigInteger.toByteArray();
    for (int i = 0; i < values.length; ++i) {
      Bits.putByte(startAddr + i, values[values.length - 1 - i]);
    }
    for (int i = values.length; i < valueSize; ++i) {
      // Fills the remaining bytes with 0xFF for negative values and 0 otherwise, so the wider
      // field keeps the same two's-complement value. For example, -1 is the single byte 0xFF,
      // extended to all 0xFF.
      Bits.putByte(startAddr + i, bigInteger.signum() < 0 ? (byte) 0xFF : (byte) 0);
    }
    if (!enableVariableLength) {
      // precision and scale follow the value bytes
      Bits.putByte(startAddr + valueSize, (byte) precision);
      Bits.putByte(startAddr + valueSize + 1, (byte) scale);
    }
  }

  /**
   * Rows take 32 bytes in the fixed layout; otherwise the row size equals the value width.
   */
  public static int getFixedSize(DecimalType decimalType, boolean enableVariableLength) {
    if (!enableVariableLength) {
      return 32;
    } else {
      return getValueSize(decimalType, true);
    }
  }

  /**
   * Precision 4 gives 2 bytes, up to 9 gives 4, 10 through 18 give 8, and anything larger gives
   * 16. The fixed layout always uses 16.
   */
  public static int getValueSize(DecimalType decimalType, boolean enableVariableLength) {
    if (enableVariableLength) {
      if (decimalType.getPrecision() <= MAX_DECIMAL2_PRECISION) {
        return 2;
      } else if (decimalType.getPrecision() <= MAX_DECIMAL4_PRECISION) {
        return 4;
      } else if (decimalType.getPrecision() <= MAX_DECIMAL8_PRECISION) {
        return 8;
      } else {
        return 16;
      }
    } else {
      return 16;
    }
  }
}
