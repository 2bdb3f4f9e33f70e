/*
 * Stores decimals in 32-byte native slots, one per row: a header of null, sign and word counts,
 * then base-10^9 words. putNotNull rounds the value to 18 fraction digits and splits it into up to
 * four integer words and two fraction words. getNotNull rebuilds the value through a long when at
 * most two words are used, and through a digit string otherwise. Results pass through wrapResult,
 * so their Java type follows the writable flags.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.io.BigDecimalWritable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

public class DecimalColumn extends FixedSizeColumn {
  /*
   * The decimal number layout (SIZE bytes per element)
   * 0 : Null
   * 1 : Negative
   * 2 : Integer word count
   * 3 : Fraction word count
   * 4.. : PREC_CNT ints of DIG_NUMS decimal digits each,
   *       fraction words at 0 .. FRAC_CNT - 1, integer words from FRAC_CNT,
   *       least significant first
   * */
  private static final int FRAC_CNT = 2;
  private static final int INTG_CNT = 4;
  private static final int PREC_CNT = FRAC_CNT + INTG_CNT;
  private static final int DIG_NUMS = 9;
  private static final int DIG_BASE = 1000000000;
  public static final int SIZE = 32;
  /**
   * Eighteen digits fit any two full words combined into a long, so the fast path never rounds.
   */
  private MathContext longRangeContext = new MathContext(18, RoundingMode.HALF_UP);
  /**
   * Created only when writableReused; each get then overwrites and returns this one object, so a
   * held result changes on the next read.
   */
  private BigDecimalWritable reusedWritable;

  public DecimalColumn(DecimalType type, boolean preferWritable, boolean writableReused,
                       long columnPtr, int batchRowCount, boolean ownsMemory) {
    super(type, SIZE, preferWritable, writableReused, columnPtr, batchRowCount, ownsMemory);

    if (writableReused) {
      reusedWritable = new BigDecimalWritable();
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    long startAddr = dataAddr + rowIdx * SIZE;

    byte mNull = Bits.getByte(startAddr);
    byte mSign = Bits.getByte(startAddr + 1);
    byte mIntg = Bits.getByte(startAddr + 2);
    byte mFrac = Bits.getByte(startAddr + 3);

    if (mNull != 0)
      return null;

    if (mIntg + mFrac == 0)
      return wrapResult(BigDecimal.ZERO);
    int mData[] = new int[PREC_CNT];
    for (int i = 0; i < PREC_CNT; ++i) {
      mData[i] = Bits.getInt(startAddr + 4 + i * 4);
    }

    if (mIntg + mFrac <= 2) {
      long value;
      int scale;
      // Can be bound by long
      if (mIntg == 2) {
        value = mData[FRAC_CNT + 1] * 1000000000L + mData[FRAC_CNT];
        scale = 0;
      } else if (mFrac == 2) {
        value = mData[FRAC_CNT - 1] * 1000000000L + mData[FRAC_CNT - 2];
        scale = 18;
      } else {
        value = mData[FRAC_CNT] * 1000000000L + mData[FRAC_CNT - 1];
        scale = 9;
      }
      if (mSign != 0)
        value = -value;
      BigInteger bigInteger = BigInteger.valueOf(value);
      BigDecimal bigDecimal = new BigDecimal(bigInteger, scale, longRangeContext).stripTrailingZeros();

      return wrapResult(bigDecimal);
    }

    // Builds the integer words, then the point, then the fraction words, each padded to nine
    // digits. With no integer words the string starts at the point, a form BigDecimal accepts.
    StringBuilder builder = new StringBuilder();
    if (mSign != 0) {
      builder.append("-");
    }
    for (int i = mIntg + FRAC_CNT - 1; i >= FRAC_CNT; --i) {
      builder.append(String.format("%09d", mData[i]));
    }
    builder.append(".");
    for (int i = FRAC_CNT - 1; i >= FRAC_CNT - mFrac; --i) {
      builder.append(String.format("%09d", mData[i]));
    }

    BigDecimal decimal = new BigDecimal(builder.toString()).stripTrailingZeros();
    return wrapResult(decimal);
  }

  @Override
  public void put(int rowIdx, Object obj) {
    // A null row also gets its slot's null byte set and its words zeroed, and getNotNull checks
    // that byte.
    if (obj == null) {
      Bits.putByte(nullVectorAddr + rowIdx, (byte) 0x1);
      long startAddr = dataAddr + rowIdx * SIZE;
      Bits.putByte(startAddr, (byte) 1);
      Bits.putByte(startAddr + 1, (byte) 0);
      Bits.putByte(startAddr + 2, (byte) 0);
      Bits.putByte(startAddr + 3, (byte) 0);
      for (int i = 0; i < PREC_CNT; ++i) {
        Bits.putInt(startAddr + 4 + i * 4, 0);
      }
    } else {
      Bits.putByte(nullVectorAddr + rowIdx, (byte) 0x0);
      putNotNull(rowIdx, obj);
    }
  }

  @Override
  public void putNotNull(int rowIdx, Object obj) {
    BigDecimal decimal = preferWritable ? ((BigDecimalWritable) obj).get()
        : ((BigDecimal) obj);

    // Rounds half up to the 18 digits the two fraction words can hold; stripping trailing zeros
    // then makes scale count only significant fraction digits.
    decimal = decimal.setScale(FRAC_CNT * DIG_NUMS, BigDecimal.ROUND_HALF_UP);
    decimal = decimal.stripTrailingZeros();
    long startAddr = dataAddr + rowIdx * SIZE;
    if (decimal.compareTo(BigDecimal.ZERO) == 0) {
      // putNotNull decimal zero
      Bits.putByte(startAddr, (byte) 0); // null = 0
      Bits.putByte(startAddr + 1, (byte) 0); // sign = 0
      Bits.putByte(startAddr + 2, (byte) 0); // intg = 0
      Bits.putByte(startAddr + 3, (byte) 0); // frac = 0
      for (int i = 0; i < PREC_CNT; ++i) {
        Bits.putInt(startAddr + i * Integer.BYTES + 4, 0);
      }
      return;
    }

    byte mNull = 0;
    byte mSign = (byte) (decimal.signum() < 0 ? 1 : 0);
    // The scale rounded up to whole words: scale 1 gives 1 word and scale 10 gives 2, while a
    // negative scale, as in 1E+3, gives 0.
    byte mFrac = (byte) (decimal.scale() <= 0 ? 0 : ((decimal.scale() + DIG_NUMS - 1) / DIG_NUMS));
    // This is the count of integer digits, for example 4 for 1E+3; for 0.05 it is -1 and is
    // clamped to 0.
    int digitNumberOfintegerPart = decimal.precision() - decimal.scale();
    digitNumberOfintegerPart = digitNumberOfintegerPart < 0 ? 0 : digitNumberOfintegerPart;
    byte mIntg = (byte) ((digitNumberOfintegerPart + DIG_NUMS - 1) / DIG_NUMS);
    if (mIntg > INTG_CNT) {
      throw new IllegalArgumentException(String.format("Convert from %s to decimal overflow", decimal));
    }
    if (mIntg < 0 || mFrac < 0) {
      throw new IllegalArgumentException(String.format("Convert from %s to decimal internal error, intg < 0 or frac < 0", decimal));
    }
    int mData[] = new int[PREC_CNT];
    decimal = decimal.abs();
    if (mIntg > 0) {
      // Moving the point left past all the integer words, then right nine digits per step, lets
      // each step take one word and subtract it, filling from the most significant index down.
      // Example: 12.5 becomes 0.0000000125, then 12.5, giving word 2 = 12 and leaving 0.5 for the
      // fraction loop.
      decimal = decimal.movePointLeft(mIntg * DIG_NUMS);
      for (int i = mIntg + FRAC_CNT - 1; i >= FRAC_CNT; --i) {
        decimal = decimal.movePointRight(DIG_NUMS);
        mData[i] = decimal.intValue();
        decimal = decimal.subtract(BigDecimal.valueOf(mData[i]));
      }
    }
    if (mFrac > 0) {
      for (int i = FRAC_CNT - 1; i >= FRAC_CNT - mFrac; --i) {
        decimal = decimal.movePointRight(DIG_NUMS);
        mData[i] = decimal.intValue();
        decimal = decimal.subtract(BigDecimal.valueOf(mData[i]));
      }
    }

    Bits.putByte(startAddr, mNull);
    Bits.putByte(startAddr + 1, mSign);
    Bits.putByte(startAddr + 2, mIntg);
    Bits.putByte(startAddr + 3, mFrac);
    for (int i = 0; i < PREC_CNT; ++i) {
      Bits.putInt(startAddr + i * Integer.BYTES + 4, mData[i]);
    }
  }

  private Object wrapResult(BigDecimal result) {
    if (preferWritable) {
      if (writableReused) {
        reusedWritable.set(result);
        return reusedWritable;
      } else {
        return new BigDecimalWritable(result);
      }
    } else {
      return result;
    }
  }
}
