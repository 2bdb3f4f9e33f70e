/*
 * Implements the SQL arithmetic operators ADD, SUBTRACT, MULTIPLY, DIVIDE, MOD, PMOD, DIV, NEG and
 * PLUS as overloads per boxed numeric type, and every overload but the generic PLUS returns null
 * when any operand is null. The byte, short, int and float overloads are static and use plain Java
 * arithmetic. The long and double overloads are instance methods that read the inherited
 * hiveCompatible flag; in most of them, when the flag is false, overflow, infinity, NaN or a zero
 * divisor is reported through the inherited handleBadData or by throwing ArithmeticException. Each
 * decimal overload takes a DecimalType result type, which an inner resolver class computes from
 * both argument types through context.getTypeConversion(). Each binary decimal overload then
 * passes its BigDecimal result through normalizeDecimal with that type's precision and scale.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.IsNumber;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.compiler.function.TypeResolver;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.Type;

import java.math.BigDecimal;
import java.util.function.Function;

public class BuiltInArithmeticOperators extends IntervalOperators {

  /** result = a + b **/
  public static Byte ADD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
    if (a == null || b == null) {
      return null;
    }
    // The sum is computed in int and cast back, so out-of-range results wrap instead of failing:
    // 100 + 100 = 200 becomes -56.
    return (byte) (a.byteValue() + b.byteValue());
  }

  /** result = a + b **/
  public static Short ADD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
    if (a == null || b == null) {
      return null;
    }
    return (short) (a.shortValue() + b.shortValue());
  }

  /** result = a + b **/
  public static Integer ADD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
    if (a == null || b == null) {
      return null;
    }
    // int addition wraps silently on overflow; unlike the long overload, nothing here checks it.
    return a.intValue() + b.intValue();
  }

  /** result = a + b **/
  public Long ADD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long b) {
    if (a == null || b == null) {
      return null;
    }
    // The check runs only outside hive-compatible mode and compares b against the headroom left by
    // a, so the test itself cannot overflow: maxBigint() - a is safe when a is positive, and
    // minBigint() - a is safe when a is zero or negative. Example: a = 5 is flagged only when b
    // exceeds maxBigint() - 5.
    if (!hiveCompatible) {
      long maxValue = maxBigint();
      long minValue = minBigint();
      boolean isOverflow = false;
      if (a > 0) {
        isOverflow = b > maxValue - a;
      } else {
        isOverflow = b < minValue - a;
      }
      if (isOverflow) {
        handleBadData(String.format("ADD func result overflow, two params are %d and %d", a, b));
      }
    }
    // If handleBadData returns instead of throwing, execution still reaches this line and Java's
    // wrapped long sum is returned.
    return a + b;
  }

  /** result = a + b **/
  public static Float ADD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float b) {
    if (a == null || b == null) {
      return null;
    }
    // Float addition is unchecked; a sum beyond the float range becomes Infinity.
    return a + b;
  }

  /** result = a + b **/
  public Double ADD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
    if (a == null || b == null) {
      return null;
    }
    double result = a + b;
    // Only infinity is tested, so a NaN result such as Infinity + -Infinity passes through, and an
    // infinite sum is still returned whenever handleBadData returns.
    if (!hiveCompatible && Double.isInfinite(result)) {
      handleBadData(
          String.format("ADD func result overflow, two params are %f and %f", a, b));
    }
    return result;
  }

  /** return type of two decimals a + b **/
  public class DecimalAddTypeResolver implements Function<FunctionArgumentsInfo, Type> {
    /**
     * This is a non-static inner class so that it can reach the enclosing operator's context. It
     * casts the types of the first two arguments to DecimalType, so a non-decimal argument would
     * raise ClassCastException. SUBTRACT reuses this resolver, so a - b gets the same inferred
     * type as a + b.
     */
    public Type apply (FunctionArgumentsInfo argsInfo) {
      DecimalType lhsType = (DecimalType) argsInfo.getArguments().get(0).getType();
      DecimalType rhsType = (DecimalType) argsInfo.getArguments().get(1).getType();
      return context.getTypeConversion().inferAddDecimalType(lhsType, rhsType);
    }
  }

  /** result = a + b Decimal type **/
  @TypeResolver(DecimalAddTypeResolver.class)
  public BigDecimal ADD(
      DecimalType returnType,
      @NullPropagation BigDecimal a,
      @NullPropagation BigDecimal b) {
    if (a == null || b == null) {
      return null;
    }
    // a.add(b) is exact and carries the larger of the two scales (1.5 + 2.25 = 3.75);
    // normalizeDecimal then applies the precision and scale that the resolver chose.
    return normalizeDecimal(a.add(b), returnType.getPrecision(), returnType.getScale());
  }

  /** result = a - b **/
  public static Byte SUBTRACT(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
    if (a == null || b == null) {
      return null;
    }
    // As with ADD, the int result is cast back and wraps: -100 - 100 = -200 becomes 56.
    return (byte) (a.byteValue() - b.byteValue());
  }

  /** result = a - b **/
  public static Short SUBTRACT(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
    if (a == null || b == null) {
      return null;
    }
    return (short) (a.shortValue() - b.shortValue());
  }

  /** result = a - b **/
  public static Integer SUBTRACT(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
    if (a == null || b == null) {
      return null;
    }
    return a.intValue() - b.intValue();
  }

  /** result = a - b **/
  public Long SUBTRACT(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long b) {
    if (a == null || b == null) {
      return null;
    }
    // This mirrors the ADD headroom test with -b in place of b, since a - b = a + (-b); with a =
    // -5, overflow is flagged when -b falls below minBigint() + 5.
    if (!hiveCompatible) {
      long maxValue = maxBigint();
      long minValue = minBigint();
      boolean isOverflow = false;
      if (a > 0) {
        isOverflow = -b > maxValue - a;
      } else {
        isOverflow = -b < minValue - a;
      }
      if (isOverflow) {
        handleBadData(
            String.format("SUBTRACT func result overflow, two params are %d and %d", a, b));
      }
    }
    return a - b;
  }

  /** result = a - b **/
  public static Float SUBTRACT(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float b) {
    if (a == null || b == null) {
      return null;
    }
    return a - b;
  }

  /** result = a - b **/
  public Double SUBTRACT(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
    if (a == null || b == null) {
      return null;
    }
    double result = a - b;
    // As in the double ADD, only infinity is tested, and the infinite result is returned whenever
    // handleBadData returns.
    if (!hiveCompatible && Double.isInfinite(result)) {
      handleBadData(
          String.format("SUBTRACT func result overflow, two params are %f and %f", a, b));
    }
    return result;
  }

  /** result = a - b Decimal Type **/
  @TypeResolver(DecimalAddTypeResolver.class)
  public BigDecimal SUBTRACT(
      DecimalType returnType,
      @NullPropagation BigDecimal a,
      @NullPropagation BigDecimal b) {
    if (a == null || b == null) {
      return null;
    }
    // a.subtract(b) is exact; its target type comes from DecimalAddTypeResolver, which is shared
    // with ADD.
    return normalizeDecimal(a.subtract(b), returnType.getPrecision(), returnType.getScale());
  }

  /** result = a * b **/
  public static Byte MULTIPLY(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
    if (a == null || b == null) {
      return null;
    }
    // The product is computed in int and truncated to a byte: 16 * 16 = 256 becomes 0.
    return (byte) (a.byteValue() * b.byteValue());
  }

  /** result = a * b **/
  public static Short MULTIPLY(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
    if (a == null || b == null) {
      return null;
    }
    return (short) (a.shortValue() * b.shortValue());
  }

  /** result = a * b **/
  public static Integer MULTIPLY(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
    if (a == null || b == null) {
      return null;
    }
    // int multiplication wraps silently; there is no bad-data check at this width.
    return a.intValue() * b.intValue();
  }

  /** result = a * b **/
  public Long MULTIPLY(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long b) {
    if (a == null || b == null) {
      return null;
    }
    // Zero short-circuits before the overflow test, which divides by a and would otherwise throw
    // when a = 0; it also lets the sign flags below treat "not positive" as negative.
    if (a == 0 || b == 0) {
      return 0L;
    }
    if (!hiveCompatible) {
      long maxValue = maxBigint();
      long minValue = minBigint();
      boolean asign = (a > 0);
      boolean bsign = (b > 0);
      boolean isOverflow = false;
      // Same signs give a positive product, so b is compared with maxBigint() / a; mixed signs
      // give a negative product, compared with minBigint() / a. A negative a flips the inequality,
      // hence the reversed comparisons. Example: a = 2, b = -7 takes the mixed branch and is
      // flagged only if b < minBigint() / 2.
      if (asign == bsign) {
        isOverflow = asign ? (b > maxValue / a) : (b < maxValue / a);
      } else {
        isOverflow = asign ? (b < minValue / a) : (b > minValue / a);
      }
      if (isOverflow) {
        handleBadData(
            String.format("MULTIPLY func result overflow, two params are %d and %d", a, b));
      }
    }
    return a * b;
  }

  /** result = a * b  **/
  public static Float MULTIPLY(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float b) {
    if (a == null || b == null) {
      return null;
    }
    // Float multiplication is unchecked and may yield Infinity or NaN.
    return a * b;
  }

  /** result = a * b **/
  public Double MULTIPLY(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
    if (a == null || b == null) {
      return null;
    }
    double result = a * b;
    // Unlike the double ADD and SUBTRACT, an infinite product yields null once handleBadData
    // returns. A NaN product such as 0 * Infinity is not tested.
    if (!hiveCompatible && Double.isInfinite(result)) {
      handleBadData(
          String.format("MULTIPLY func result overflow, two params are %f and %f", a, b));
      return null;
    }
    return result;
  }

  /** decimalMultiply type inference**/
  public class DecimalMultiplyTypeResolver implements Function<FunctionArgumentsInfo, Type> {
    public Type apply (FunctionArgumentsInfo argTypes) {
      DecimalType lhsType = (DecimalType) argTypes.getArguments().get(0).getType();
      DecimalType rhsType = (DecimalType) argTypes.getArguments().get(1).getType();
      // This resolver follows the same pattern as DecimalAddTypeResolver but asks for the
      // multiplication type.
      return context.getTypeConversion().inferMultiplyDecimalType(lhsType, rhsType);
    }
  }

  /** result = a * b Decimal type**/
  @TypeResolver(DecimalMultiplyTypeResolver.class)
  public BigDecimal MULTIPLY(
      DecimalType returnType,
      @NullPropagation BigDecimal a,
      @NullPropagation BigDecimal b) {
    if (a == null || b == null) {
      return null;
    }
    // a.multiply(b) is exact with the sum of the operand scales (1.5 * 2.25 = 3.375, scale 3)
    // before normalizeDecimal applies the resolved type.
    return normalizeDecimal(a.multiply(b), returnType.getPrecision(), returnType.getScale());
  }

  /** result = a / b; in hive compatible mode, if b is 0, return null **/
  public Double DIVIDE(
      @NullPropagation Double a,
      @NullPropagation Double b) {
    if (a == null || b == null) {
      return null;
    }
    // Hive mode maps a zero divisor to null before dividing; the unboxed comparison is numeric, so
    // -0.0 counts as zero too.
    if (hiveCompatible && b == 0) {
      return null;
    }
    double result = a / b;
    // Outside hive mode, a zero divisor produces Infinity (1.0 / 0) or NaN (0.0 / 0), and either
    // one is thrown as ArithmeticException rather than passed to handleBadData. A large finite
    // quotient such as 1e308 / 1e-10 also falls in the infinite case.
    if (!hiveCompatible) {
      if (Double.isInfinite(result)) {
        throw new ArithmeticException(String.format(
            "DIVIDE func result overflow, two params are %f and %f", a, b));
      }
      if (Double.isNaN(result)) {
        throw new ArithmeticException(String.format("DIVIDE func result NaN, two params are %f and %f", a, b));
      }
    }
    return result;
  }

  /** divide type inference**/
  public class DecimalDivideTypeResolver implements Function<FunctionArgumentsInfo, Type> {
    public Type apply (FunctionArgumentsInfo argsInfo) {
      DecimalType lhsType = (DecimalType) argsInfo.getArguments().get(0).getType();
      DecimalType rhsType = (DecimalType) argsInfo.getArguments().get(1).getType();
      // The DecimalType returned here supplies the scale that DIVIDE uses both for the division
      // itself and for normalizeDecimal.
      return context.getTypeConversion().inferDivideDecimalType(lhsType, rhsType);
    }
  }

  /** result = a / b; in hive compatible mode, if b is 0, return null **/
  @TypeResolver(DecimalDivideTypeResolver.class)
  public BigDecimal DIVIDE(
      DecimalType returnType,
      @NullPropagation BigDecimal a,
      @NullPropagation BigDecimal b) {
    if (a == null || b == null) {
      return null;
    }
    // compareTo is used instead of equals so that zero at any scale, such as 0.00, counts as zero.
    // Outside hive mode a zero divisor reaches BigDecimal.divide, which throws
    // ArithmeticException.
    if (hiveCompatible && b.compareTo(new BigDecimal(0)) == 0) {
      return null;
    }
    // Dividing at the resolved scale with HALF_UP avoids the exception that an exact divide throws
    // for non-terminating quotients: at scale 4, 1 / 3 gives 0.3333 and 2 / 3 gives 0.6667.
    return normalizeDecimal(a.divide(b, returnType.getScale(), BigDecimal.ROUND_HALF_UP), returnType.getPrecision(), returnType.getScale());
  }

  /** result = -a **/
  public static Byte NEG(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a) {
    if (a == null) {
      return null;
    }
    // -(-128) is 128 as an int and wraps back to -128 after the cast.
    return (byte) (-a.byteValue());
  }

  /** result = a % b **/
  public static Byte MOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Byte b) {
    if (a == null || b == null) {
      return null;
    }
    // Java's remainder takes the sign of the dividend (-7 % 3 = -1), and for integral types a zero
    // divisor throws ArithmeticException.
    return (byte) (a % b);
  }

  /** result = a % b **/
  public static Short MOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short b) {
    if (a == null || b == null) {
      return null;
    }
    return (short) (a % b);
  }

  /** result = a % b **/
  public static Integer MOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer b) {
    if (a == null || b == null) {
      return null;
    }
    // There is no zero check at this width either, so b = 0 throws ArithmeticException.
    return a % b;
  }

  /** result = a % b **/
  @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
  public Long MOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long b) {
    if (a == null || b == null) {
      return null;
    }
    // Outside hive mode a zero divisor is reported and mapped to null; in hive mode it reaches a %
    // b, where Java throws ArithmeticException.
    if (!hiveCompatible && b == 0) {
      handleBadData(
          String.format("MOD func result overflow, two params are %d and %d", a, b));
      return null;
    }
    return a % b;
  }

  /** result = a % b **/
  public static Float MOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float b) {
    if (a == null || b == null) {
      return null;
    }
    // A float remainder by zero yields NaN rather than throwing, and nothing here checks for it.
    return a % b;
  }

  /** result = a % b **/
  @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
  public Double MOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
    if (a == null || b == null) {
      return null;
    }
    // The quotient is computed only to classify the inputs. It is infinite when b is zero and a is
    // not, or when the quotient overflows, and NaN when both are zero or either is NaN. Unlike the
    // other double operators, these checks run in both modes, and either case yields null.
    double dividResult = (a / b);
    if (Double.isInfinite(dividResult)) {
      handleBadData(
          String.format("MOD func result overflow, two params are %f and %f", a, b));
      return null;
    }
    if (Double.isNaN(dividResult)) {
      handleBadData(
          String.format("MOD func result NaN, two params are %f and %f", a, b));
      return null;
    }
    // The double remainder keeps the dividend's sign: 7.5 % -2 = 1.5.
    return a % b;
  }

  /** boolean indicates if mod or pmod**/
  public class DecimalModTypeResolver implements Function<FunctionArgumentsInfo, Type> {
    /**
     * This flag is passed unchanged to inferModDecimalType; it stays false for MOD and is set to
     * true only by DecimalPModTypeResolver.
     */
    private boolean pMod = false;
    public DecimalModTypeResolver(){}

    public DecimalModTypeResolver(boolean pMod) {
      this.pMod = pMod;
    }
    public Type apply (FunctionArgumentsInfo argsInfo) {
      DecimalType lhsType = (DecimalType) argsInfo.getArguments().get(0).getType();
      DecimalType rhsType = (DecimalType) argsInfo.getArguments().get(1).getType();
      return context.getTypeConversion().inferModDecimalType(lhsType, rhsType, pMod);
    }
  }

  /** result = a % b **/
  @TypeResolver(DecimalModTypeResolver.class)
  public BigDecimal MOD(
      DecimalType returnType,
      @NullPropagation BigDecimal a,
      @NullPropagation BigDecimal b) {
    if (a == null || b == null) {
      return null;
    }
    // remainder follows the sign of a, like Java's %, and throws ArithmeticException when b is
    // zero.
    return normalizeDecimal(a.remainder(b), returnType.getPrecision(), returnType.getScale());
  }

  /** result = ((a % b) + b) % b **/
  @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
  public Long PMOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long b) {
    if (a == null || b == null) {
      return null;
    }
    if (!hiveCompatible && b == 0) {
      handleBadData(
          String.format("PMOD func result NaN, two params are %d and %d", a, b));
      return null;
    }
    // Adding b and taking the remainder again moves a negative remainder to the divisor's sign.
    // For a = -7, b = 3 the steps are -1, 2, 2; for a = 7, b = -3 they are 1, -2, -2.
    return ((a % b) + b) % b;
  }

  /** result = ((a % b) + b) % b **/
  @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
  public Double PMOD(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double b) {
    if (a == null || b == null) {
      return null;
    }
    // Here a zero divisor shows up as NaN in the result (x % 0.0 is NaN). The checks run only
    // outside hive mode, so in hive mode that NaN is returned.
    double result = ((a % b) + b) % b;
    if (!hiveCompatible) {
      if (Double.isInfinite(result)) {
        handleBadData(
            String.format("MOD func result overflow, two params are %f and %f", a, b));
        return null;
      }
      if (Double.isNaN(result)) {
        handleBadData(
            String.format("MOD func result NaN, two params are %f and %f", a, b));
        return null;
      }
    }
    return result;
  }

  /** pmod type inference **/
  public class DecimalPModTypeResolver extends DecimalModTypeResolver {
    /**
     * This subclass only sets the pMod flag; it inherits its apply logic.
     */
    public DecimalPModTypeResolver() {
      super(true);
    }
  }

  /** result = ((a % b) + b) % b **/
  @TypeResolver(DecimalPModTypeResolver.class)
  public BigDecimal PMOD(
      DecimalType returnType,
      @NullPropagation BigDecimal a,
      @NullPropagation BigDecimal b) {
    if (a == null || b == null) {
      return null;
    }
    // This is the same two-step remainder as the long PMOD, done exactly in BigDecimal: -7.5 pmod
    // 2 goes -1.5, then 0.5, then 0.5.
    return normalizeDecimal(a.remainder(b).add(b).remainder(b), returnType.getPrecision(), returnType.getScale());
  }

  /**
   * 整型除法 result = a / b <br>
   * Integer 除法，如 3/2 = 1，-3/2 = -1
   */
  @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
  public Long DIV(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a,
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long b)  {
    if (a == null || b == null) {
      return null;
    }
    // Outside hive mode a zero divisor throws with a fixed message instead of going through
    // handleBadData; in hive mode a / b throws Java's own ArithmeticException.
    if (!hiveCompatible && b == 0) {
      throw new ArithmeticException(String.format(
          "ODPS-0121145:Data overflow - Div func result is nan, two params are %d and %d", a, b));
    }
    return a / b;
  }

  /** result = -a **/
  public static Short NEG(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Short a) {
    if (a == null) {
      return null;
    }
    // -(-32768) wraps back to -32768 after the cast to short.
    return (short) (-a.shortValue());
  }

  /** result = -a **/
  public static Integer NEG(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Integer a) {
    if (a == null) {
      return null;
    }
    return -a.intValue();
  }

  /** result = -a **/
  public static Long NEG(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Long a) {
    if (a == null) {
      return null;
    }
    // Long.MIN_VALUE negates to itself because long negation wraps.
    return -a.longValue();
  }

  /** result = -a **/
  public static Float NEG(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Float a) {
    if (a == null) {
      return null;
    }
    return -a.floatValue();
  }

  /** result = -a **/
  public static Double NEG(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Double a) {
    if (a == null) {
      return null;
    }
    return -a.doubleValue();
  }

  /** result = -a **/
  @TypeResolver(DecimalUtil.PassThoughArgumentTypeResolver.class)
  public static BigDecimal NEG(
      @NullPropagation BigDecimal a) {
    if (a == null) {
      return null;
    }
    // negate keeps the scale and the digit count, and unlike the binary decimal operators, its
    // result is not passed through normalizeDecimal.
    return a.negate();
  }

  /** result = -a **/
  public static Void NEG(Void a) {
    // Void has no value except null, so this overload serves an argument of null type and always
    // yields null.
    return null;
  }

  /** result = +a **/
  public static <@IsNumber T extends Number> T PLUS(
      @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) T a) {
    // The argument is returned as is, including null, with no conversion; the annotation on T
    // restricts it to number types.
    return a;
  }

  /** result = +a **/
  public static Void PLUS(Void a) {
    // Like NEG on Void, this overload can receive only null and returns it.
    return null;
  }
}
