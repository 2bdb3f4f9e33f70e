/*
 * Implements SQL bitwise NOT, AND, OR and XOR as static overloads for boxed Byte, Short, Integer
 * and Long, so Java's overload resolution picks the width from the argument types. Every method
 * returns null as soon as any operand is null and otherwise applies the Java operator. Byte and
 * Short operands are unboxed and promoted to int before the operator runs, then cast back, which
 * keeps just their low 8 or 16 bits.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;

public class BuiltInBitOperators {
    public static Byte BITNOT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a) {
        // A null input gives a null result rather than an exception, the same rule every method
        // here follows for each of its operands.
        if (a == null) {
            return null;
        }
        // ~ acts on the int-promoted value, so the cast is needed to return a Byte; for a = 5 the
        // int result is -6, and (byte) -6 is the 8-bit complement 0b11111010.
        return (byte) (~a);
    }

    public static Short BITNOT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a) {
        if (a == null) {
            return null;
        }
        // Same as the Byte case at 16 bits: for a = 0 the int complement is -1, and the cast
        // yields (short) -1 with all sixteen bits set.
        return (short) (~a);
    }

    public static Integer BITNOT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a) {
        if (a == null) {
            return null;
        }
        // No cast is needed because int is the width the operator works in; ~a equals -a - 1, e.g.
        // ~7 = -8.
        return ~a;
    }

    public static Long BITNOT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long a) {
        if (a == null) {
            return null;
        }
        return ~a;
    }

    public static Byte BITAND(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
        if (a == null || b == null) {
            return null;
        }
        // Both bytes are sign-extended to int before &, and the cast drops the upper 24 bits; the
        // low 8 bits equal a plain byte AND, e.g. (byte) 0x80 & (byte) 0xFF is -128 & -1 = -128.
        return (byte) (a & b);
    }

    public static Short BITAND(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
        if (a == null || b == null) {
            return null;
        }
        return (short) (a & b);
    }

    public static Integer BITAND(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
        if (a == null || b == null) {
            return null;
        }
        return a & b;
    }

    public static Long BITAND(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long b) {
        if (a == null || b == null) {
            return null;
        }
        return a & b;
    }

    public static Byte BITOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
        if (a == null || b == null) {
            return null;
        }
        // For 15 | -16 the int result is -1, and the cast keeps that as (byte) -1, all eight bits
        // set.
        return (byte) (a | b);
    }

    public static Short BITOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
        if (a == null || b == null) {
            return null;
        }
        return (short) (a | b);
    }

    public static Integer BITOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
        if (a == null || b == null) {
            return null;
        }
        return a | b;
    }

    public static Long BITOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long b) {
        if (a == null || b == null) {
            return null;
        }
        return a | b;
    }

    public static Byte BITXOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
        if (a == null || b == null) {
            return null;
        }
        // When both signs agree the high bits cancel, so (byte) -1 ^ (byte) -1 is 0 both as an int
        // and after the cast.
        return (byte) (a ^ b);
    }

    public static Short BITXOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
        if (a == null || b == null) {
            return null;
        }
        return (short) (a ^ b);
    }

    public static Integer BITXOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
        if (a == null || b == null) {
            return null;
        }
        return a ^ b;
    }

    public static Long BITXOR(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long a, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion Long b) {
        if (a == null || b == null) {
            return null;
        }
        return a ^ b;
    }
}
