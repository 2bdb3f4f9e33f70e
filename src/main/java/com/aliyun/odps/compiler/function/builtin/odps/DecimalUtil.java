/*
 * Holds BigDecimal helpers for a decimal precision/scale model. trim gives each value a canonical
 * form. normalize and enforcePrecisionScale fit a value to limits by rounding HALF_UP or throwing
 * when integer digits overflow. A one-argument type resolver returns its argument's type
 * unchanged.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.type.Type;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Function;

public class DecimalUtil {

    /**
     * BigDecimal.precision counts only the unscaled digits, so 0.05 has precision 1 and scale 2;
     * returning the larger value, 2, counts the fractional digits a decimal column needs.
     */
    public static int precision(BigDecimal bd) {
        int precision = bd.precision();
        int scale = bd.scale();
        return precision < scale ? scale : precision;
    }

    public static int scale(BigDecimal bd) {
        return bd.scale();
    }

    /**
     * Any zero becomes BigDecimal.ZERO. Other values lose trailing zeros, and a negative scale is
     * reset to 0 exactly: 1200 strips to 1.2E+3 and comes back as 1200 with scale 0.
     */
    public static BigDecimal trim(BigDecimal d) {
        if (d.compareTo(BigDecimal.ZERO) == 0) {
            d = BigDecimal.ZERO;
        } else {
            d = d.stripTrailingZeros();
            if (d.scale() < 0) {
                d = d.setScale(0);
            }
        }
        return d;
    }

    public static class DecimalOverflowException extends RuntimeException {

        public enum Part {
            PRECISION, SCALE
        }

        private Part part;
        private int actual;
        private int limit;

        DecimalOverflowException(Part part, int actual, int limit) {
            this.part = part;
            this.actual = actual;
            this.limit = limit;
        }

        public Part getPart() {
            return part;
        }

        public int getActual() {
            return actual;
        }

        public int getLimit() {
            return limit;
        }

        public String getMessageKey() {
            return part == Part.PRECISION ? "decimal.precision.invalid" : "decimal.scale.invalid";
        }
    }

    /**
     * Trims first, then rejects values with too many integer digits, then cuts the scale to fit.
     * Example: 123.456789 with precisionLimit 5, scaleLimit 4 and minScale 0 gives intDigits 3 and
     * maxScale min(4, 2, 6) = 2, so it becomes 123.46. It throws a SCALE overflow instead when
     * rounding is not allowed.
     */
    public static BigDecimal normalize(BigDecimal bd,
                                       boolean allowRounding,
                                       int precisionLimit,
                                       int scaleLimit,
                                       int minScale) {
        if (bd == null) {
            return null;
        }

        bd = trim(bd);

        int intDigits = bd.precision() - bd.scale();
        int maxIntDigits = precisionLimit - minScale;

        if (intDigits > maxIntDigits) {
            throw new DecimalOverflowException(DecimalOverflowException.Part.PRECISION, bd.precision(), maxIntDigits);
        }

        int maxScale = Math.min(scaleLimit, Math.min(precisionLimit - intDigits, bd.scale()));

        if (bd.scale() > maxScale) {
            if (allowRounding) {
                bd = bd.setScale(maxScale, RoundingMode.HALF_UP);
                // Rounding can carry into a new integer digit: 99.995 with precisionLimit 4 and
                // minScale 2 rounds to 100.00, which exceeds the 2 integer digits allowed.
                if (bd.precision() - bd.scale() > maxIntDigits) {
                    throw new DecimalOverflowException(DecimalOverflowException.Part.PRECISION, bd.precision(), maxIntDigits);
                }
                bd = trim(bd);
            } else {
                throw new DecimalOverflowException(DecimalOverflowException.Part.SCALE, bd.scale(), maxScale);
            }
        }

        return bd;
    }


    /**
     * 检查整数位是否超过 maxPrecision - maxScale，超过时抛出 ArithmeticException；<br>
     * 否则将 scale 调整为 maxScale，小数部分按 HALF_UP 舍入。
     */
    public static BigDecimal enforcePrecisionScale(BigDecimal bd, int maxPrecision, int maxScale) {
        if (bd == null) {
            return null;
        }

        // Uses the helper precision, so a value below 1 counts 0 integer digits rather than a
        // negative number.
        int precision = precision(bd);
        int scale = scale(bd);
        int maxIntDigits = maxPrecision - maxScale;
        int intDigits = precision - scale;

        if (intDigits > maxIntDigits) {
            throw new ArithmeticException(
                    "Data overflow - result decimal require precision " + precision + " while max precision is " + maxPrecision);
        }

        if (scale == maxScale) {
            return bd;
        } else if (maxPrecision == maxScale && scale == 0 && bd.compareTo(BigDecimal.ZERO) == 0) {
            return bd.setScale(maxScale);
        } else {
            if (scale > maxScale) {
                // Trailing zeros are dropped before rounding, so 1.2300 with maxScale 2 becomes
                // 1.23 without any real rounding.
                bd = trim(bd);
            }
            BigDecimal result = bd.setScale(maxScale, RoundingMode.HALF_UP);
            // HALF_UP can carry over: 9.995 under (3, 2) becomes 10.00, whose precision 4 exceeds
            // 3.
            if (precision(result) > maxPrecision) {
                throw new ArithmeticException(
                        "Data overflow - result decimal require precision " + precision(result) + " while max precision is " + maxPrecision);
            }
            return result;
        }
    }

    /**
     * Returns the type of its single argument unchanged; the size check is an assert, so it only
     * runs when assertions are enabled.
     */
    public static class PassThoughArgumentTypeResolver implements Function<FunctionArgumentsInfo, Type> {
        @Override
        public Type apply(FunctionArgumentsInfo argsInfo) {
            assert argsInfo.getArguments().size() == 1;
            return argsInfo.getArguments().get(0).getType();
        }
    }
}
