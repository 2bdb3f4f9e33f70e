/*
 * Encodes a BigDecimal into a fixed 32-byte record and decodes it back. The record holds bytes for
 * null, sign, integer-group count and fraction-group count, then six ints of nine decimal digits
 * each, then a zero int. mData[0..1] hold the 18 fraction digits, with the most significant in
 * index 1. mData[2..5] hold up to 36 integer digits, with the least significant in index 2.
 */
package com.aliyun.odps.udf.impl.batch;

import java.math.BigDecimal;
import java.nio.ByteBuffer;

public class JavaPrimitiveDecimalBinary {
    private static final int FRAC_CNT = 2;
    private static final int INTG_CNT = 4;
    private static final int PREC_CNT = 6; // INTG_CNT + FRAC_CNT
    private static final int DIG_NUMS = 9; // how many decimal digits in one int

    public Object get(ByteBuffer buf) {
        byte mNull = buf.get();
        byte mSign = buf.get();
        byte mIntg = buf.get();
        byte mFrac = buf.get();
        int[] mData = new int[PREC_CNT];
        for (int i = 0; i < PREC_CNT; i += 1) {
            mData[i] = buf.getInt();
        }
        // skip the trailing flag int
        buf.getInt();

        // All 32 bytes are read before the null check, so the buffer position lands after this
        // field even for null.
        if (mNull != 0) {
            return null;
        }

        if (mIntg + mFrac == 0) {
            return BigDecimal.ZERO;
        }

        StringBuilder builder = new StringBuilder();
        if (mSign != 0) {
            builder.append("-");
        }
        // intg part
        for (int k = mIntg + FRAC_CNT - 1; k >= FRAC_CNT; k--) {
            builder.append(String.format("%09d", mData[k]));
        }
        // frac-part
        builder.append(".");
        for (int k = FRAC_CNT - 1; k >= FRAC_CNT - mFrac; k--) {
            builder.append(String.format("%09d", mData[k]));
        }

        return new BigDecimal(builder.toString()).stripTrailingZeros();
    }
    public int put(ByteBuffer buf, Object arg) {
        if (arg == null) {
            byte mNull = 1;
            byte mSign = 0;
            byte mIntg = 0;
            byte mFrac = 0;
            buf.put(mNull);
            buf.put(mSign);
            buf.put(mIntg);
            buf.put(mFrac);
            for (int i = 0; i < PREC_CNT; i+=1) buf.putInt(0);
            buf.putInt(0); // hidden flag
            return getSize(arg);
        }

        BigDecimal decimal = (BigDecimal)arg;
        // Rounding to 18 places makes the fraction fit the two fraction groups. Stripping zeros
        // gives the scale and precision used for the group counts.
        decimal = decimal.setScale(18, BigDecimal.ROUND_HALF_UP);
        decimal = decimal.stripTrailingZeros();// 1000.0000 -> 1000

        //process 0
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            byte mNull = 0;
            byte mSign = 0;
            byte mIntg = 0;
            byte mFrac = 0;
            buf.put(mNull);
            buf.put(mSign);
            buf.put(mIntg);
            buf.put(mFrac);
            for (int i = 0; i < PREC_CNT; i+=1) buf.putInt(0);
            buf.putInt(0); // hidden flag
            return getSize(arg);
        }

        byte mNull = 0;
        byte mSign = (byte)(decimal.signum() < 0 ? 1 : 0);
        // Counts are ceilings of digits over nine; for 123.45 (scale 2, precision 5), mFrac=1 and
        // mIntg=(3+8)/9=1.
        byte mFrac = decimal.scale() <= 0? (byte)0 : (byte)( (decimal.scale() + DIG_NUMS - 1) / DIG_NUMS);
        int digitNumberOfintegerPart = decimal.precision() - decimal.scale();
        if (digitNumberOfintegerPart < 0) digitNumberOfintegerPart = 0; // for adjust small number
        byte mIntg = (byte)((digitNumberOfintegerPart + DIG_NUMS - 1) / DIG_NUMS);
        int[] mData = new int[PREC_CNT];

        if (mIntg > INTG_CNT) throw new IllegalArgumentException(
                String.format("Convert from %s to decimal overflow", decimal));
        if (mIntg < 0 || mFrac < 0) throw new IllegalArgumentException(
                String.format("Convert from %s to decimal internal error, intg <0 or frac < 0", decimal));

        decimal = decimal.abs();
        // Shifting left 36 digits puts the value below one. Each pass moves nine digits before the
        // point and takes them as the next group, filling mData from index 5 down to 0.
        decimal = decimal.movePointLeft(36);
        for (int i = 1;i <= PREC_CNT;i++) {
            decimal = decimal.movePointRight(DIG_NUMS);
            mData[PREC_CNT - i] = decimal.intValue();
            decimal = decimal.subtract(BigDecimal.valueOf(mData[PREC_CNT - i]));
        }

        buf.put(mNull);
        buf.put(mSign);
        buf.put(mIntg);
        buf.put(mFrac);
        for (int i = 0; i < PREC_CNT; i+=1) buf.putInt(mData[i]);
        buf.putInt(0); // hidden flag
        return getSize(arg);
    }
    public int getSize(Object arg) {
        return 4 + PREC_CNT * 4 + 4;
    }

}
