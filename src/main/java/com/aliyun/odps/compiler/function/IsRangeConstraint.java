/*
 * Checks whether a constant argument value lies inside a range between two long bounds, where each
 * bound is either inclusive or exclusive, and renders that range as readable text. Arguments whose
 * value is unknown, null, NAC or of VOID type pass, since nothing can be decided about them.
 * Integer values compare as longs, BigDecimal values as BigDecimal, and floating-point and string
 * values as doubles; any other type fails.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.value.NacValue;
import com.aliyun.odps.compiler.value.NullValue;

import java.math.BigDecimal;

public class IsRangeConstraint implements FunctionParameterConstraint {

    /**
     * Range between minValue and maxValue, bounds included according to minIncluded / maxIncluded
     */
    long minValue;
    /**
     * The constructor requires minValue <= maxValue; getName treats Long.MIN_VALUE and
     * Long.MAX_VALUE as open ends.
     */
    long maxValue;
    boolean minIncluded;
    boolean maxIncluded;

    public IsRangeConstraint(long minValue, long maxValue, boolean minIncluded, boolean maxIncluded) {
        assert minValue <= maxValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minIncluded = minIncluded;
        this.maxIncluded = maxIncluded;
    }

    @Override
    public String getName() {
        // The full long range means there is no limit, so both inclusion flags are ignored here.
        if (minValue == Long.MIN_VALUE && maxValue == Long.MAX_VALUE) {
            return "all value";
        } else if (minValue == Long.MIN_VALUE && minIncluded) {
            return "value <= " + maxValue;
        } else if (minValue == Long.MIN_VALUE) {
            return "value < " + maxValue;
        } else if (maxValue == Long.MAX_VALUE && maxIncluded) {
            return "value >= " + minValue;
        } else if (maxValue == Long.MAX_VALUE) {
            return "value > " + minValue;
        } else {
            // For example, min 0, max 10, minIncluded true and maxIncluded false yield "value in
            // [0, 10)".
            return "value in " + (minIncluded ? "[" : "(") + minValue + ", " + maxValue + (maxIncluded ? "]" : ")");
        }
    }

    @Override
    public boolean test(FunctionParameterInfo paramInfo,
            Type expectedType, FunctionArgumentInfo argInfo, TypeConversion typeConversion) {

        Object value = argInfo.getValue();
        Type argType = argInfo.getType();

        if (argInfo.getType() == PrimitiveTypes.VOID
                || value == NullValue.NUL
                || value == NacValue.NAC) {

            return true;
        }

        if (value == null) {

            // Value is unknown. Cannot infer the result
            return true;
        }

        if (argType instanceof IntegerType) {

            // Perform integer comparison to avoid rounding to double
            long argValue = ((Number)value).longValue();
            // An exclusive bound rejects equality. With min 1 exclusive and max 5, an argument of
            // 1 passes the range check but fails the minIncluded test, while 3 passes both.
            return (argValue >= minValue && argValue <= maxValue
                    && (minIncluded || argValue != minValue)
                    && (maxIncluded || maxValue != argValue));
        }

        // Convert argument to double. DOUBLE can simply be converted, STRING can be parsed.
        // In case of parse error, we return false

        if (value instanceof BigDecimal) {
            BigDecimal argValueBD = (BigDecimal)value;
            // The bounds are widened to BigDecimal so that decimals compare exactly, without
            // rounding through double.
            BigDecimal min = new BigDecimal(minValue);
            BigDecimal max = new BigDecimal(maxValue);
            return (argValueBD.compareTo(min) >= 0 && argValueBD.compareTo(max) <= 0
                    && (minIncluded || !argValueBD.equals(min))
                    && (maxIncluded || !argValueBD.equals(max)));
        }

        double argValue;
        if (argType instanceof FloatingPointType) {
            argValue = ((Number)value).doubleValue();
        } else if (argType instanceof AbstractStringType) {
            try {
                // Strings are parsed as decimal text; any parse exception makes the constraint
                // fail instead of propagating.
                argValue = Double.parseDouble(value.toString());
            } catch (Exception ex) {
                return false;
            }
        } else {

            // Argument value of other types cannot be processed
            return false;
        }
        // The long bounds are promoted to double here, so an argument of 2.5 against [0, 2] fails
        // through argValue > maxValue.
        return !(argValue < minValue || argValue > maxValue
                || (!minIncluded && argValue == minValue)
                || (!maxIncluded && maxValue == argValue));
    }

    @Override
    public boolean isValueConstraint() {
        // Marks this constraint as one that depends on the argument's value, not only on its type.
        return true;
    }
}
