/*
 * Implements the SQL comparison operators EQUAL, NE, GT, GE, LT and LE, plus null-safe EQUAL_NS,
 * with the rule that a null operand makes the result null. The generic EQUAL dispatches on the
 * runtime type of its first argument: Doubles go to a tolerant comparison, Structs are compared
 * field by field, Lists element by element, Maps only by identity and size, and everything else by
 * equals. The Double overloads treat values as equal when their difference is below the precision
 * of both, but only while the inherited hiveCompatible flag is false; GT, GE, LT and LE on Double
 * check that equality first, so nearly equal values order as equal.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.IsComparable;
import com.aliyun.odps.compiler.function.IsPrimitive;
import com.aliyun.odps.compiler.function.NotNull;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;
import com.aliyun.odps.data.Struct;

import java.util.List;
import java.util.Map;

public class BuiltInComparisonOperators extends BuiltInFunctionProvider {
    // if a equals to b
    // use high level Types, so we can uniform primitive and object type.
    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    @NullPropagation(notNulls = NotNullInferenceStrategy.COMPLEX_TYPE)
    public <T> Boolean EQUAL(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T b) {
        // Either operand null means the comparison is unknown, so null is returned before any type
        // dispatch.
        if (a == null || b == null) {
            return null;
        }
        // The type of a alone picks the branch, and b is cast to the same type, so both operands
        // are expected to share a runtime type.
        if (a instanceof Double) {
            return EQUAL((Double) a, (Double) b);
        }
        if (a instanceof Struct) {
            return equal((Struct) a, (Struct) b);
        }
        if (a instanceof List) {
            // The raw List cast makes overload resolution pick the List version, which recurses
            // back into this method for each element.
            return EQUAL((List) a, (List) b);
        }
        if (a instanceof Map) {
            // Maps of different sizes compare false and the same object compares true; two
            // distinct maps of equal size throw a RuntimeException.
            return equal((Map) a, (Map) b);
        }
        // Remaining types, such as strings and integers, use their own equals.
        return a.equals(b);
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    public Boolean EQUAL(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
        if (a == null || b == null) {
            return null;
        } else {
            // Double.equals compares bit patterns, so NaN equals NaN here, while 0.0 and -0.0 are
            // not equal at this step.
            if (a.equals(b)) {
                return true;
            }

            // when not Hive compatible, return true if (a - b)'s exponent value is smaller than
            // both expo(a) - 48 and expo(b) - 48, i.e. the difference between them is within
            // the range of the precision of double a and double b
            if (!hiveCompatible) {
                // Example: a = 1.0 and b = 1.0 + 2^-50 give expo1 = expo2 = 0 and expo3 = -50;
                // both differences are -50 < -48, so the values count as equal, whereas b = 1.0 +
                // 2^-40 gives -40 and falls through to false.
                int expo1 = getExponent(a), expo2 = getExponent(b), expo3 = getExponent(a - b);
                // in case all are -1023 (zero or denormalized)
                if (expo1 == -1023 && expo2 == -1023 && expo3 == -1023) {
                    return true;
                }
                // 48 = 52 mantissa bits - 4
                if (expo3 - expo1 < -48 && expo3 - expo2 < -48) {
                    return true;
                }
            }
            return false;
        }
    }

    public <T> Boolean EQUAL(@NullPropagation List<T> a, @NullPropagation List<T> b) {
        if (a == null || b == null) {
            return null;
        }
        // The same list object is equal to itself without looking at its elements.
        if (a == b) {
            return true;
        }
        int size = a.size();
        if (size != b.size()) {
            return false;
        }
        // Elements are checked in order and the first false or null decides: [1, null] versus [2,
        // null] is false, while [null, 1] versus [null, 2] is null.
        for (int i = 0; i < size; ++i) {
            T elementA = a.get(i), elementB = b.get(i);
            Boolean equals = EQUAL(elementA, elementB);
            if (equals == null) {
                return null;
            }
            if (!equals) {
                return false;
            }
        }
        return true;
    }

    public <K, V> Boolean equal(Map<K, V> a, Map<K, V> b) {
        if (a == null || b == null) {
            return null;
        }
        if (a == b) {
            return true;
        }
        int size = a.size();
        if (size != b.size()) {
            return false;
        }
        throw new RuntimeException("compare Map is not currently supported");
    }

    private Boolean equal(Struct a, Struct b) {
        if (a == null || b == null) {
            return null;
        }
        if (a == b) {
            return true;
        }
        int fieldCount = a.getFieldCount();
        if (fieldCount != b.getFieldCount()) {
            return false;
        }
        // Fields are matched by position, so two structs holding the same names in a different
        // order compare false.
        for (int i = 0; i < fieldCount; ++i) {
            String nameA = a.getFieldName(i), nameB = b.getFieldName(i);
            if (!nameA.equals(nameB)) {
                return false;
            }
            Object valueA = a.getFieldValue(i), valueB = b.getFieldValue(i);
            // Two Double fields go straight to the tolerant overload, which never returns null
            // once both values are non-null.
            if (valueA instanceof Double && valueB instanceof Double) {
                if (!EQUAL((Double) valueA, (Double) valueB)) {
                    return false;
                }
            } else {
                Boolean equals = EQUAL(valueA, valueB);
                if (equals == null) {
                    return null;
                }
                if (!equals) {
                    return false;
                }
            }
        }
        return true;
    }

    // unbiased binary exponent of a double
    private static int getExponent(double a) {
        // The mask keeps the 11 exponent bits and clears the sign, so the right shift cannot bring
        // in ones; for 1.0 the field is 0x3ff = 1023 and subtracting the bias gives 0, while NaN
        // and infinity give 1024.
        long longA = Double.doubleToLongBits(a);
        longA &= 0x7ff0000000000000L;
        longA >>= 52;
        return (int) (longA - 1023);
    }

    @NotNull
    // No-Null Interpretation of EQUAL
    public <@IsPrimitive T> Boolean EQUAL_NS(T a, T b) {
        // Unlike EQUAL, two nulls are equal here and a single null is unequal, so the result is
        // never null.
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }
        return EQUAL(a, b);
    }

    @NotNull
    // No-Null Interpretation of EQUAL
    public Boolean EQUAL_NS(Double a, Double b) {
        if (a == null && b == null) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }
        return EQUAL(a, b);
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    @NullPropagation(notNulls = NotNullInferenceStrategy.COMPLEX_TYPE)
    public <@IsPrimitive T> Boolean NE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T b) {
        if (a == null || b == null) {
            return null;
        }
        // Both operands are non-null at this point, and the result is the negation of EQUAL for
        // them.
        return !EQUAL(a, b);
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    public Boolean NE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
        if (a == null || b == null) {
            return null;
        }
        return !EQUAL(a, b);
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is greater than b
    public <@IsPrimitive @IsComparable T extends Comparable<T>> Boolean GT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T b) {
        if (a == null || b == null) {
            return null;
        }
        return a.compareTo(b) > 0;
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is greater than b
    public Boolean GT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
        if (a == null || b == null) {
            return null;
        }
        // Checking EQUAL first means a pair within the tolerance is not greater even if compareTo
        // would order it; Double.compareTo places NaN above every other value and -0.0 below 0.0.
        if (EQUAL(a, b)) {
            return false;
        }
        return a.compareTo(b) > 0;
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is greater than or equals to b
    public <@IsPrimitive @IsComparable T extends Comparable<T>> Boolean GE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T b) {
        if (a == null || b == null) {
            return null;
        }
        return a.compareTo(b) >= 0;
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is greater than or equals to b
    public Boolean GE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
        if (a == null || b == null) {
            return null;
        }
        // A tolerant match counts as greater-or-equal; otherwise compareTo must be strictly
        // positive.
        if (EQUAL(a, b)) {
            return true;
        }
        return a.compareTo(b) > 0;
    }

    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is less than b
    public static <@IsPrimitive @IsComparable T extends Comparable<T>> Boolean LT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T b) {
        if (a == null || b == null) {
            return null;
        }
        return a.compareTo(b) < 0;
    }

    @RangeOfInputTraits(value =  BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is less than b
    public Boolean LT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
        if (a == null || b == null) {
            return null;
        }
        // Mirrors GT: values within the tolerance are never less than each other.
        if (EQUAL(a, b)) {
            return false;
        }
        return a.compareTo(b) < 0;
    }

    @ODPSFunction
    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is less than or equals to b
    public static <@IsPrimitive @IsComparable T extends Comparable<T>> Boolean LE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T b) {
        if (a == null || b == null) {
            return null;
        }
        return a.compareTo(b) <= 0;
    }

    @ODPSFunction
    @RangeOfInputTraits(value = BuiltInComparisonOperatorRangeOfInput.Comparison_RangeOfInput.class, available = true)
    // if a is less than or equals to b
    public Boolean LE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
        if (a == null || b == null) {
            return null;
        }
        // Mirrors GE: a tolerant match counts as less-or-equal before compareTo is consulted.
        if (EQUAL(a, b)) {
            return true;
        }
        return a.compareTo(b) < 0;
    }
}
