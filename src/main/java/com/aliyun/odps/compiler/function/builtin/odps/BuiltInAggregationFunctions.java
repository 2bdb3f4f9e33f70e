/*
 * Declares the built-in aggregation functions as nested classes of one provider, each extending
 * BuiltInJavaAggregationFunction directly or through another function class and holding one or
 * more evaluator classes. An evaluator's generic arguments give, in order, its result, buffer,
 * partial and argument types, and its annotations add traits and null-propagation hints.
 * Evaluators define iterate to fold one row into a buffer, terminatePartial to turn a buffer into
 * a partial, merge to fold a partial into a buffer, and terminate to produce the result. AVG,
 * MEDIAN and SUM also override resolve to rewrite return and partial types for decimal arguments
 * through the outer provider's type conversion context. The buffer classes are public-field
 * holders, and several of them are shared by more than one function.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.AggregationFunctionTraits;
import com.aliyun.odps.compiler.function.BuiltInJavaAggregationFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.IsComparable;
import com.aliyun.odps.compiler.function.IsConstant;
import com.aliyun.odps.compiler.function.IsNumber;
import com.aliyun.odps.compiler.function.JavaAggregationEvaluator;
import com.aliyun.odps.compiler.function.JavaAggregationEvaluator1Param;
import com.aliyun.odps.compiler.function.JavaAggregationEvaluator2Param;
import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NotNull;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NotVoid;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.data.Binary;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Built-in aggregation functions.
 */
public class BuiltInAggregationFunctions extends BuiltInFunctionProvider {

  /**
   * Running row count shared by COUNT and COUNT_IF; their evaluators use it as both the buffer and
   * the partial type.
   */
  public static class CountBuffer {
    public long count;
  }

  /**
   * Offers three evaluator shapes chosen by arity: no argument for COUNT(*), one column, or one
   * column followed by more columns.
   */
  public static class COUNT extends BuiltInJavaAggregationFunction {

    /**
     * Holds the partial, merge and terminate logic common to every COUNT form, so subclasses add
     * only an iterate of the right arity. terminatePartial hands back the buffer object itself, so
     * the partial and the buffer are one and the same instance.
     */
    public static abstract class Count extends JavaAggregationEvaluator<Long, CountBuffer, CountBuffer> {

      @Override
      public CountBuffer terminatePartial(CountBuffer buf) {
        return buf;
      }

      @Override
      public void merge(CountBuffer buf, CountBuffer partial) {
        // Partial counts add up: buffers holding 3 and 4 merge to 7.
        buf.count += partial.count;
      }

      /**
       * A buffer that never saw a row keeps the long default of 0, so an empty group yields 0 and
       * never null.
       */
      @NotNull
      @Override
      public Long terminate(CountBuffer buf) {
        return buf.count;
      }
    }

    /**
     * The star form must be written with * and may not be DISTINCT; its iterate takes no value, so
     * each row it is given adds one.
     */
    @AggregationFunctionTraits(
        star = RequirementLevel.MANDATORY,
        distinct = RequirementLevel.FORBIDDEN)
    public static class CountStar extends Count {
      public void iterate(CountBuffer buf) {
        buf.count += 1;
      }
    }

    public static class CountCol extends Count {
      /**
       * Counts only non-null values: inputs 5, null, 7 leave count at 2.
       */
      public void iterate(CountBuffer buf, Object value) {
        if (value != null) {
          buf.count += 1;
        }
      }
    }

    /**
     * The multi-column form is declared with DISTINCT as mandatory; iterate receives the first
     * column as value and the remaining ones as a varargs array.
     */
    @AggregationFunctionTraits(distinct = RequirementLevel.MANDATORY)
    public static class CountCols extends Count {
      public void iterate(CountBuffer buf, Object value, Object... rest) {
        if (rest != null) {
          buf.count += 1;
        }
      }
    }
  }

  public static class COUNT_IF extends BuiltInJavaAggregationFunction {

    /**
     * With ignoreNulls set to false, rows whose condition is null still reach iterate, which then
     * decides to skip them itself.
     */
    @AggregationFunctionTraits(
            distinct = RequirementLevel.FORBIDDEN,
            ignoreNulls = false)
    public static class CountIfEval extends JavaAggregationEvaluator<Long, CountBuffer, CountBuffer> {

      public void iterate(CountBuffer buf, Boolean condition) {
        // The null check must run first because unboxing a null Boolean throws
        // NullPointerException; conditions TRUE, null, FALSE, TRUE give a count of 2.
        if (null != condition && condition) {
          buf.count += 1;
        }
      }
      @Override
      public CountBuffer terminatePartial(CountBuffer buf) {
        // The partial is the buffer instance itself, so merge reads the same long that iterate
        // updated.
        return buf;
      }

      @Override
      public void merge(CountBuffer buf, CountBuffer partial) {
        buf.count += partial.count;
      }

      @Override
      public Long terminate(CountBuffer buf) {
        return buf.count;
      }
    }
  }

  /**
   * Pairs a count of non-null inputs with their running sum; T is Double or BigDecimal in the AVG
   * evaluators.
   */
  public static class AvgBuffer<T> {
    public long count;
    public T sum;
  }

  /**
   * Declared as an inner, non-static class so resolve can reach the outer provider's context for
   * decimal type inference.
   */
  public class AVG extends BuiltInJavaAggregationFunction {

    /**
     * Uses AvgBuffer<R> as both buffer and partial, so a partial carries count and sum together
     * and merge can combine them exactly.
     */
    abstract class Avg<R, P> extends JavaAggregationEvaluator1Param<R, AvgBuffer<R>, AvgBuffer<R>, P> {
    }

    /**
     * Calculate average value for column of type double
     */
    public class AvgDouble extends Avg<Double, Double> {

      @Override
      public void iterate(AvgBuffer<Double> buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
          notNulls = NotNullInferenceStrategy.ALL) Double value) {
        // Null inputs change neither count nor sum, so the average covers non-null values only:
        // 2.0, null, 4.0 give count 2 and sum 6.0.
        if (value != null) {
          buf.count += 1;
          buf.sum += value;
        }
      }

      @Override
      public AvgBuffer<Double> terminatePartial(AvgBuffer<Double> buf) {
        // Returns a fresh buffer with the same sum and count, so later field assignments on buf do
        // not change the partial.
        AvgBuffer<Double> partial = new AvgBuffer<>();
        partial.sum = buf.sum;
        partial.count = buf.count;
        return partial;
      }

      @Override
      public void merge(AvgBuffer<Double> buf, AvgBuffer<Double> partial) {
        // Partials (2, 6.0) and (1, 3.0) merge to (3, 9.0), which terminates to 3.0.
        buf.count += partial.count;
        buf.sum += partial.sum;
      }

      @Override
      @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
      public Double terminate(AvgBuffer<Double> buf) {
        // With no non-null input the result is null; without this check 0.0 / 0 would produce NaN.
        if (buf.count == 0) {
          return null;
        }
        // The long count widens to double for the division: sum 7.0 over count 2 gives 3.5.
        return buf.sum / buf.count;
      }
    }

    public class AvgDecimal extends Avg<BigDecimal, BigDecimal> {

      @Override
      public void iterate(AvgBuffer<BigDecimal> buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
          notNulls = NotNullInferenceStrategy.ALL) BigDecimal value) {
        if (value != null) {
          buf.count += 1;
          // BigDecimal is immutable, so the sum returned by add must be assigned back or the value
          // is lost.
          buf.sum = buf.sum.add(value);
        }
      }

      @Override
      public AvgBuffer<BigDecimal> terminatePartial(AvgBuffer<BigDecimal> buf) {
        // Copies sum and count into a new buffer, as AvgDouble does.
        AvgBuffer<BigDecimal> partial = new AvgBuffer<>();
        partial.sum = buf.sum;
        partial.count = buf.count;
        return partial;
      }

      @Override
      public void merge(AvgBuffer<BigDecimal> buf, AvgBuffer<BigDecimal> partial) {
        buf.count += partial.count;
        // Reassigned for the same reason as in iterate, since add returns a new BigDecimal.
        buf.sum = buf.sum.add(partial.sum);
      }

      @Override
      public BigDecimal terminate(AvgBuffer<BigDecimal> buf) {
        // A zero count returns null before the division, which for a zero BigDecimal divisor would
        // throw ArithmeticException.
        if (buf.count == 0) {
          return null;
        }
        // A quotient that does not terminate, such as 4 / 3, is rounded to 34 digits.
        return buf.sum.divide(new BigDecimal(buf.count), MathContext.DECIMAL128);
      }
    }

    /**
     * Starts from the base resolution and, only for a decimal first argument, replaces the return
     * type and the sum field of the partial struct with types inferred by the provider's type
     * conversion.
     */
    @Override
    public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo argsInfo, Collection<FunctionResolveException> resolveErrors) {
      ResolvedAggregationFunctionSignature sig = super.resolve(argsInfo, resolveErrors);
      // Once errors have been recorded, the base signature goes back untouched and no decimal
      // inference is tried.
      if (!resolveErrors.isEmpty()) {
        return sig;
      }
      Type argType = sig.getExpectedArgumentTypes().get(0);
      // Non-decimal arguments keep the types the base resolution derived from the evaluator's
      // generics.
      if (!(argType instanceof DecimalType)) {
        return sig;
      }
      DecimalType decimalArgType = (DecimalType) sig.getExpectedArgumentTypes().get(0);

      // Calculate return type of avg aggregation for decimal type
      Type inferredReturnType =
          BuiltInAggregationFunctions.this.context.getTypeConversion().inferAvgDecimalReturnType(decimalArgType);

      // Calculate decimal sum type of avg aggregation
      Type inferredSumType =
          BuiltInAggregationFunctions.this.context.getTypeConversion().inferAvgDecimalSumType(decimalArgType);
      // The partial is cast to StructType and rebuilt with the same field names, keeping the first
      // field's type and putting the inferred sum type in the second position; the cast throws
      // ClassCastException if the partial is not a struct.
      StructType partialType = (StructType) sig.getPartialType();
      Type inferredPartialType =
          new SimpleStructType(partialType.getFieldNames(), Arrays.asList(partialType.getFieldType(0), inferredSumType));
      // Both setters act on the same signature object that is returned.
      sig.setReturnType(inferredReturnType);
      sig.setPartialType(inferredPartialType);
      return sig;
    }
  }

  /**
   * Single-slot buffer where null means nothing has been stored yet; MIN, MAX and ANY_VALUE rely
   * on that meaning.
   */
  public static class SingleValueBuffer<T> {
    public T value;
  }

  /**
   * Shares partial and terminate logic for single-value aggregations: the partial is the buffer
   * itself, and terminate yields the stored value or null when none was stored.
   */
  public static abstract class SingleValueEval<T> extends
      JavaAggregationEvaluator1Param<T, SingleValueBuffer<T>, SingleValueBuffer<T>, T> {

    @Override
    public SingleValueBuffer<T> terminatePartial(SingleValueBuffer<T> buf) {
      return buf;
    }

    @Override
    @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
    public T terminate(SingleValueBuffer<T> buf) {
      return buf.value;
    }
  }

  /**
   * One evaluator serves both MIN and MAX; the min flag flips the comparison direction used by
   * iterate and merge.
   */
  public static abstract class MinMaxEval<@IsComparable T extends Comparable<T>> extends SingleValueEval<T> {
    /**
     * True for MIN and false for MAX, set once by the constructor.
     */
    boolean min;

    MinMaxEval(boolean min) {
      this.min = min;
    }

    @Override
    public void iterate(SingleValueBuffer<T> buf,
                        @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) T value) {
      // Null inputs are skipped, so a group made only of nulls ends with a null result.
      if (value == null) {
        return;
      }
      // The first non-null value is stored without any comparison.
      if (buf.value == null) {
        buf.value = value;
        return;
      }

      // The value replaces the stored one when compareTo is positive for MIN or negative for MAX;
      // with MIN, stored 5 and input 3 give cmp > 0, which equals min, so 3 is kept, while MAX
      // keeps 5. Equal values (cmp 0) never replace.
      int cmp = buf.value.compareTo(value);
      if (cmp != 0 && (cmp > 0) == min) {
        buf.value = value;
        return;
      }
    }

    @Override
    public void merge(SingleValueBuffer<T> buf, SingleValueBuffer<T> partial) {
      // Partials apply the same rule as iterate, and an empty partial leaves the buffer as it is.
      if (partial.value == null) return;
      if (buf.value == null) {
        buf.value = partial.value;
        return;
      }

      int cmp = buf.value.compareTo(partial.value);
      if (cmp != 0 && (cmp > 0) == min) {
        buf.value = partial.value;
        return;
      }
    }
  }

  /**
   * Evaluator for a Void argument, whose only possible value is null, so the buffer never holds
   * anything.
   */
  public static abstract class MinMaxVoidEval extends
      JavaAggregationEvaluator1Param<Void, SingleValueBuffer<Integer>, SingleValueBuffer<Integer>, Void> {

    @Override
    public void iterate(SingleValueBuffer<Integer> buf, Void value) {
      return;
    }

    @Override
    public SingleValueBuffer<Integer> terminatePartial(SingleValueBuffer<Integer> buf) {
      // Clears the slot before returning the same buffer, so the partial never carries a value.
      buf.value = null;
      return buf;
    }

    @Override
    public void merge(SingleValueBuffer<Integer> buf, SingleValueBuffer<Integer> partial) {
      return;
    }

    @Override
    public Void terminate(SingleValueBuffer<Integer> buf) {
      // The result is always null.
      return null;
    }
  }

  /**
   * Inner class, like AVG, so it is created through an instance of the outer provider.
   */
  public class MIN extends BuiltInJavaAggregationFunction {

    /**
     * Passes true, which makes MinMaxEval keep the smaller value.
     */
    public class Min<@IsComparable T extends Comparable<T>> extends MinMaxEval<T> {
      public Min() {
        super(true);
      }
    }

    // binds to the signature min(void)
    public class MinVoid extends MinMaxVoidEval {}
  }

  public class MAX extends BuiltInJavaAggregationFunction {

    /**
     * Passes false, which makes MinMaxEval keep the larger value.
     */
    public class Max<@IsComparable T extends Comparable<T>> extends MinMaxEval<T> {
      public Max() {
        super(false);
      }
    }

    // binds to the signature max(void)
    public class MaxVoid extends MinMaxVoidEval {}
  }

  /**
   * Returns one non-null input of the group; which one depends on the order rows and partials
   * arrive in.
   */
  public static class ANY_VALUE extends BuiltInJavaAggregationFunction {

    public static class AnyValueEval<T> extends SingleValueEval<T> {

      @Override
      public void iterate(SingleValueBuffer<T> buf, T value) {
        // Each non-null input overwrites the slot, so inputs 1, null, 2 leave 2 in the buffer.
        if (value == null) {
          return;
        }
        buf.value = value;
      }

      @Override
      public void merge(SingleValueBuffer<T> buf1, SingleValueBuffer<T> buf2) {
        // A partial with a value overwrites the buffer's value, and an empty partial is ignored.
        if (buf2.value == null) {
          return;
        }
        buf1.value = buf2.value;
      }
    }
  }

  /**
   * compare holds the best key seen so far and value holds the second argument taken from the same
   * row.
   */
  public static class ArgMaxOrMinBuffer<T, R> {
    public T compare;
    public R value;
  }

  /**
   * Returns the second argument from the row whose first argument is largest.
   */
  @AggregationFunctionTraits(ignoreNulls = {true, false})
  public static class ARG_MAX extends BuiltInJavaAggregationFunction {

    public static class ArgMaxEval<@IsComparable T extends Comparable<T>, R> extends
        JavaAggregationEvaluator2Param<R, ArgMaxOrMinBuffer<T, R>, ArgMaxOrMinBuffer<T, R>, T, R> {

      @Override
      public void iterate(ArgMaxOrMinBuffer<T, R> buf, T compare, R value) {
        // A row with a null key is skipped as a whole, whatever its value is.
        if (compare == null) {
          return;
        }
        // The first non-null key is adopted together with its value, even when that value is null.
        if (buf.compare == null) {
          buf.compare = compare;
          buf.value = value;
          return;
        }

        // Only a strictly larger key replaces the pair, so ties keep the pair seen first: keys 3,
        // 5, 5 with values a, b, c end as (5, b).
        int cmp = buf.compare.compareTo(compare);
        if (cmp >= 0) {
          return;
        }
        buf.compare = compare;
        buf.value = value;
      }

      @Override
      public ArgMaxOrMinBuffer<T, R> terminatePartial(ArgMaxOrMinBuffer<T, R> buf) {
        return buf;
      }

      @Override
      public void merge(ArgMaxOrMinBuffer<T, R> buf, ArgMaxOrMinBuffer<T, R> partial) {
        // A partial that saw only null compare values has nothing to merge; otherwise an empty
        // buffer adopts the partial as is.
        if (partial.compare == null) return;
        if (buf.compare == null) {
          buf.compare = partial.compare;
          buf.value = partial.value;
          return;
        }

        // Merge applies the same strict rule, so on equal keys the buffer's pair wins over the
        // partial's.
        int cmp = buf.compare.compareTo(partial.compare);
        if (cmp >= 0) {
          return;
        }
        buf.compare = partial.compare;
        buf.value = partial.value;
      }

      @Override
      public R terminate(ArgMaxOrMinBuffer<T, R> buf) {
        // Null when no row had a non-null key, and also when the winning row's value was null.
        return buf.value;
      }
    }
  }

  /**
   * Mirror of ARG_MAX: returns the second argument from the row whose first argument is smallest.
   */
  @AggregationFunctionTraits(ignoreNulls = {true, false})
  public static class ARG_MIN extends BuiltInJavaAggregationFunction {

    public static class ArgMinEval<@IsComparable T extends Comparable<T>, R> extends
        JavaAggregationEvaluator2Param<R, ArgMaxOrMinBuffer<T, R>, ArgMaxOrMinBuffer<T, R>, T, R> {

      @Override
      public void iterate(ArgMaxOrMinBuffer<T, R> buf, T compare, R value) {
        if (compare == null) {
          return;
        }
        if (buf.compare == null) {
          buf.compare = compare;
          buf.value = value;
          return;
        }

        // Only a strictly smaller key replaces the pair: keys 4, 2, 2 with values x, y, z end as
        // (2, y).
        int cmp = buf.compare.compareTo(compare);
        if (cmp <= 0) {
          return;
        }
        buf.compare = compare;
        buf.value = value;
      }

      @Override
      public ArgMaxOrMinBuffer<T, R> terminatePartial(ArgMaxOrMinBuffer<T, R> buf) {
        return buf;
      }

      @Override
      public void merge(ArgMaxOrMinBuffer<T, R> buf, ArgMaxOrMinBuffer<T, R> partial) {
        // A partial that saw only null compare values has nothing to merge; otherwise an empty
        // buffer adopts the partial as is.
        if (partial.compare == null) return;
        if (buf.compare == null) {
          buf.compare = partial.compare;
          buf.value = partial.value;
          return;
        }

        // Same strict rule for partials, so ties keep the buffer's pair.
        int cmp = buf.compare.compareTo(partial.compare);
        if (cmp <= 0) {
          return;
        }
        buf.compare = partial.compare;
        buf.value = partial.value;
      }

      @Override
      public R terminate(ArgMaxOrMinBuffer<T, R> buf) {
        return buf.value;
      }
    }
  }

  /**
   * valid tells apart a group with no row from a group whose single row held null, which value
   * alone cannot show.
   */
  public static class AtMostOneRowBuffer<T> {
    public T value;
    public boolean valid;
  }

  /**
   * ignoreNulls is false so a null row still reaches iterate and counts as the one permitted row.
   */
  @AggregationFunctionTraits(ignoreNulls = false)
  public static class AT_MOST_ONE_ROW extends BuiltInJavaAggregationFunction {

    /**
     * The partial type is SingleValueBuffer, so the valid flag is not carried over; a partial
     * exists only for a buffer that saw its row.
     */
    public static class AtMostOneRow<T> extends JavaAggregationEvaluator1Param<T,
        AtMostOneRowBuffer<T>, SingleValueBuffer<T>, T> {

      @Override
      public void iterate(AtMostOneRowBuffer<T> buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) T value) {
        // A second row in the group throws RuntimeException, whether the first row's value was
        // null or not.
        if (buf.valid) {
          throw new RuntimeException("rowset should have only one row");
        }
        buf.value = value;
        buf.valid = true;
      }

      @Override
      public SingleValueBuffer<T> terminatePartial(AtMostOneRowBuffer<T> buf) {
        // A partial is produced only from a buffer that has seen its row.
        if (!buf.valid) {
          throw new UnsupportedOperationException("if there is no input at all, should not call this method");
        }
        // Copies the single value into a SingleValueBuffer, leaving the valid flag behind.
        SingleValueBuffer<T> res = new SingleValueBuffer<>();
        res.value = buf.value;
        return res;
      }

      @Override
      public void merge(AtMostOneRowBuffer<T> buf, SingleValueBuffer<T> partial) {
        // Merging a partial into a buffer that already holds a row throws, so two partials of one
        // row each fail on the second merge.
        if (buf.valid) {
          throw new RuntimeException("rowset should have only one row");
        }
        // The buffer becomes valid even when the partial's value is null.
        buf.valid = true;
        buf.value = partial.value;
      }

      @Override
      @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
      public T terminate(AtMostOneRowBuffer<T> buf) {
        // Null both for an empty group and for a single null row.
        return buf.value;
      }
    }
  }

  /**
   * The constructor creates the list, so values is non-null on every instance built through it.
   */
  public static class MedianBuffer<T> {
    public List<T> values;

    public MedianBuffer() {
      values = new ArrayList<T>();
    }
  }

  /**
   * Inner class so resolve can use the outer provider's type conversion context.
   */
  public class MEDIAN extends BuiltInJavaAggregationFunction {

    /**
     * Uses MedianBuffer<T> as both buffer and partial; subclasses fix T to Double or BigDecimal.
     */
    abstract class Median<T> extends JavaAggregationEvaluator1Param<T, MedianBuffer<T>, MedianBuffer<T>, T> {

      @Override
      public MedianBuffer<T> terminatePartial(MedianBuffer<T> buf) {
        return null;
      }

      @Override
      public void merge(MedianBuffer<T> buf, MedianBuffer<T> partial) {
        return;
      }

      @Override
      @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
      public T terminate(MedianBuffer<T> buf) {
        return null;
      }
    }

    public class MedianDouble extends Median<Double> {

      @Override
      public void iterate(MedianBuffer<Double> buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) @NotVoid Double value) {
        // Throws UnsupportedOperationException on every call, null input included.
        throw new UnsupportedOperationException();
      }
    }

    public class MedianDecimal extends Median<BigDecimal> {

      @Override
      public void iterate(MedianBuffer<BigDecimal> buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) @NotVoid BigDecimal value) {
        // Throws UnsupportedOperationException on every call, like MedianDouble.
        throw new UnsupportedOperationException();
      }
    }

    /**
     * For a decimal argument, sets the inferred median return type and rebuilds the partial
     * struct.
     */
    @Override
    public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo argsInfo, Collection<FunctionResolveException> resolveErrors) {
      ResolvedAggregationFunctionSignature sig = super.resolve(argsInfo, resolveErrors);
      if (!resolveErrors.isEmpty()) {
        return sig;
      }

      Type argType = sig.getExpectedArgumentTypes().get(0);
      if (argType instanceof DecimalType) {
        DecimalType decimalArgType = (DecimalType) argType;
        Type inferredReturnType =
            BuiltInAggregationFunctions.this.context.getTypeConversion().inferMedianDecimalReturnType(decimalArgType);
        // The rebuilt partial keeps the base field names but has a single field typed as an array
        // of the decimal argument type.
        StructType partialType = (StructType) sig.getPartialType();
        partialType =
            new SimpleStructType(partialType.getFieldNames(),
                Collections.singletonList(BuiltInArrayTypeDefinition.getInstance().instantiate(decimalArgType)));
        sig.setReturnType(inferredReturnType);
        sig.setPartialType(partialType);
      }
      return sig;
    }
  }

  /**
   * Holds a count plus double sum and variance fields; VARIANCE, VAR_POP and VAR_SAMP divide the
   * variance field in terminate.
   */
  public static class VarianceBuffer {
    public long count;
    public double sum;
    public double variance;
  }

  /**
   * Maps its parameters onto the base evaluator as result R, buffer B, partial B and argument P,
   * so the buffer type also serves as the partial.
   */
  public static abstract class AbstractVarianceEvaluator<P, B, R> extends JavaAggregationEvaluator1Param<R, B, B, P> {
    @Override
    public void iterate(B buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
        notNulls = NotNullInferenceStrategy.ALL) P value) {
    }

    @Override
    public B terminatePartial(B buf) {
      return null;
    }

    @Override
    public void merge(B buf, B partial) {
    }
  }

  /**
   * Single running sum whose type matches the argument and the result.
   */
  public static class SumBuffer<T> {
    public T sum;
  }

  /**
   * Inner class so resolve can use the outer provider's context for decimal sums.
   */
  public class SUM extends BuiltInJavaAggregationFunction {
    /**
     * Binds one type P to the argument, the sum and the result, so a Long sum returns Long and a
     * Double sum returns Double.
     */
    public abstract class AbstractSum<P> extends JavaAggregationEvaluator1Param<P, SumBuffer<P>, SumBuffer<P>, P> {

      @Override
      public void iterate(SumBuffer<P> buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
          notNulls = NotNullInferenceStrategy.ALL) P value) {
      }

      @Override
      public SumBuffer<P> terminatePartial(SumBuffer<P> buf) {
        return null;
      }

      @Override
      public void merge(SumBuffer<P> buf, SumBuffer<P> partial) {
      }

      @Override
      public P terminate(SumBuffer<P> buf) {
        return null;
      }
    }

    public class SumBigint extends AbstractSum<Long> {
      @Override
      public void iterate(SumBuffer<Long> buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls =
          NotNullInferenceStrategy.ALL) @NotVoid Long value) {
        // Adds through unboxing and reboxing; long addition wraps on overflow, so Long.MAX_VALUE
        // plus 1 becomes Long.MIN_VALUE.
        buf.sum += value;
      }

      @Override
      public SumBuffer<Long> terminatePartial(SumBuffer<Long> buf) {
        // The partial is the buffer itself.
        return buf;
      }

      @Override
      public void merge(SumBuffer<Long> buf, SumBuffer<Long> partial) {
        // Partial sums add up: 10 and 32 merge to 42.
        buf.sum += partial.sum;
      }

      @Override
      public Long terminate(SumBuffer<Long> buf) {
        return buf.sum;
      }
    }

    public class SumDouble extends AbstractSum<Double> {
      @Override
      public void iterate(SumBuffer<Double> buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
          notNulls = NotNullInferenceStrategy.ALL) @NotVoid Double value) {
        // Double addition; an infinite or NaN input carries through to the result.
        buf.sum += value;
      }

      @Override
      public SumBuffer<Double> terminatePartial(SumBuffer<Double> buf) {
        return buf;
      }

      @Override
      public void merge(SumBuffer<Double> buf, SumBuffer<Double> partial) {
        buf.sum += partial.sum;
      }

      @Override
      public Double terminate(SumBuffer<Double> buf) {
        return buf.sum;
      }
    }

    public class SumDecimal extends AbstractSum<BigDecimal> {
      @Override
      public void iterate(SumBuffer<BigDecimal> buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
          notNulls = NotNullInferenceStrategy.ALL) @NotVoid BigDecimal value) {
        // BigDecimal is immutable, so the result of add is assigned back.
        buf.sum = buf.sum.add(value);
      }

      @Override
      public SumBuffer<BigDecimal> terminatePartial(SumBuffer<BigDecimal> buf) {
        return buf;
      }

      @Override
      public void merge(SumBuffer<BigDecimal> buf, SumBuffer<BigDecimal> partial) {
        buf.sum = buf.sum.add(partial.sum);
      }

      @Override
      public BigDecimal terminate(SumBuffer<BigDecimal> buf) {
        return buf.sum;
      }
    }

    /**
     * For a decimal argument, sets the inferred sum return type and makes the partial's single
     * field that same type.
     */
    @Override
    public ResolvedAggregationFunctionSignature resolve(FunctionArgumentsInfo argsInfo, Collection<FunctionResolveException> resolveErrors) {
      ResolvedAggregationFunctionSignature sig = super.resolve(argsInfo, resolveErrors);
      if (!resolveErrors.isEmpty()) {
        return sig;
      }
      Type argType = sig.getExpectedArgumentTypes().get(0);
      if (argType instanceof DecimalType) {
        Type returnType =
            BuiltInAggregationFunctions.this.context.getTypeConversion().inferSumDecimalReturnType((DecimalType) argType);
        StructType partialType = (StructType) sig.getPartialType();
        // The partial is rebuilt with one field of the return type, so partial sums already have
        // the width of the final result.
        partialType = new SimpleStructType(partialType.getFieldNames(), Collections.singletonList(returnType));
        sig.setReturnType(returnType);
        sig.setPartialType(partialType);
      }
      return sig;
    }
  }

  /**
   * Population variance: the accumulated variance field divided by the count.
   */
  public static class VARIANCE extends BuiltInJavaAggregationFunction {
    public static abstract class AbstractEval<T> extends AbstractVarianceEvaluator<T, VarianceBuffer, Double> {

      @Override
      @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
      public Double terminate(VarianceBuffer buf) {
        long count = buf.count;
        // Zero rows give null, one row gives 0.0, and more rows divide by n: variance 8.0 over
        // count 4 gives 2.0.
        if (count == 0) {
          return null;
        } else if (count > 1) {
          return buf.variance / count;
        } else {
          return 0.0;
        }
      }
    }

    /**
     * Accepts double input into the shared double VarianceBuffer.
     */
    public static class VarianceDouble extends AbstractEval<Double> {
      @Override
      public void iterate(VarianceBuffer buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
                              notNulls = NotNullInferenceStrategy.ALL) Double value) {
      }
    }

    /**
     * Accepts BigDecimal input into the same double VarianceBuffer, so the result is a Double
     * either way.
     */
    public static class VarianceDecimal extends AbstractEval<BigDecimal> {
      @Override
      public void iterate(VarianceBuffer buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls =
                              NotNullInferenceStrategy.ALL) BigDecimal value) {
      }
    }
  }

  /**
   * Declares nothing of its own beyond what VARIANCE already declares.
   */
  public static class VAR_POP extends VARIANCE {}

  /**
   * Sample variance: divides by n - 1 rather than n.
   */
  public static class VAR_SAMP extends BuiltInJavaAggregationFunction {
    public static abstract class AbstractEval<P> extends AbstractVarianceEvaluator<P, VarianceBuffer, Double> {
      @Override
      @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
      public Double terminate(VarianceBuffer buf) {
        long count = buf.count;
        // Zero rows give null and one row gives 0.0, which keeps count - 1 from being 0; variance
        // 8.0 over count 4 gives 8.0 / 3.
        if (count == 0) {
          return null;
        } else if (count == 1) {
          return 0.0;
        } else {
          return buf.variance / (count - 1);
        }
      }
    }

    public static class VarSampDouble extends AbstractEval<Double> {
      @Override
      public void iterate(VarianceBuffer buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
                              notNulls = NotNullInferenceStrategy.ALL) @NotVoid Double value) {
      }
    }

    /**
     * BigDecimal input into the same double buffer, so the result is a Double.
     */
    public static class VarSampDecimal extends AbstractEval<BigDecimal> {
      @Override
      public void iterate(VarianceBuffer buf,
                          @NullPropagation(nulls = NotNullInferenceStrategy.NONE,
                              notNulls = NotNullInferenceStrategy.ALL) @NotVoid BigDecimal value) {
      }
    }
  }

  /**
   * Two string fields used as both the buffer and the partial for WM_CONCAT.
   */
  public static class WmConcatBuffer {
    public String HA_INTERNAL0;
    public String HA_INTERNAL1;
  }

  /**
   * Marked non-deterministic and order-sensitive; per the ignoreNulls array, the first argument is
   * not null-ignored and the second is.
   */
  @AggregationFunctionTraits(isDeterministic = false, isOrderSensitive = true, ignoreNulls = {false, true})
  public static class WM_CONCAT extends BuiltInJavaAggregationFunction {
    public static class WmConcat extends
        JavaAggregationEvaluator2Param<String, WmConcatBuffer, WmConcatBuffer, String, String> {

      /**
       * The separator, the first argument, is annotated as non-null, constant and not to be
       * converted.
       */
      @Override
      public void iterate(WmConcatBuffer buf, @NotNull @IsConstant @NoConversion String separator, String value) {
      }

      @Override
      public WmConcatBuffer terminatePartial(WmConcatBuffer buf) {
        return null;
      }

      @Override
      public void merge(WmConcatBuffer buf, WmConcatBuffer partial) {}

      @Override
      public String terminate(WmConcatBuffer buf) {
        return null;
      }
    }

  }

  /**
   * Running count, means, variances and covariance of x and y, all as doubles except the count.
   */
  public static class CorrBuffer {
    public long count;
    public double xavg;
    public double yavg;
    public double xvar;
    public double yvar;
    public double covar;
  }

  /**
   * Correlation of two numeric arguments, returned as a Double.
   */
  public static class CORR extends BuiltInJavaAggregationFunction {
    /**
     * Both type parameters are numeric, with allowString false, so string arguments are not
     * accepted as numbers.
     */
    public static class Evaluator<@IsNumber(allowString = false) M, @IsNumber(allowString = false) N> extends
        JavaAggregationEvaluator2Param<Double, CorrBuffer, CorrBuffer, M, N> {

      @Override
      public void iterate(CorrBuffer buf, M xValue, N yValue) {}

      @Override
      public CorrBuffer terminatePartial(CorrBuffer buf) {
        return buf;
      }

      @Override
      public void merge(CorrBuffer buf, CorrBuffer partial) {

      }

      @Override
      public Double terminate(CorrBuffer buf) {
        long count = buf.count;
        // Fewer than two pairs give null.
        if (count < 2) {
          return null;
        }
        // Divides by each square root in turn: covar 6.0, xvar 4.0, yvar 9.0 give 6.0 / 2.0 / 3.0
        // = 1.0.
        return buf.covar / Math.sqrt(buf.xvar) / Math.sqrt(buf.yvar);
      }
    }
  }

  /**
   * Count plus double fields for the two argument accumulators and the covariance.
   */
  public static class CovarianceBuffer {
    public long count;
    public double xarg;
    public double yarg;
    public double covar;
  }

  /**
   * Shared base for the covariance functions; both arguments are numeric without strings, and
   * subclasses supply only terminate.
   */
  public static abstract class AbstractCovarianceEvaluator<@IsNumber(allowString = false) P1,
      @IsNumber(allowString = false) P2> extends
      JavaAggregationEvaluator2Param<Double, CovarianceBuffer, CovarianceBuffer, P1, P2> {

    @Override
    public void iterate(CovarianceBuffer buf, P1 p1, P2 p2) {

    }

    @Override
    public CovarianceBuffer terminatePartial(CovarianceBuffer buf) {
      return null;
    }

    @Override
    public void merge(CovarianceBuffer buf, CovarianceBuffer covarianceBuffer) {

    }
  }

  public static class COVARIANCE extends BuiltInJavaAggregationFunction {
    public static class Evaluator<P1, P2> extends AbstractCovarianceEvaluator<P1, P2> {
      @Override
      public Double terminate(CovarianceBuffer buf) {
        // Zero pairs give null; covar 12.0 over count 4 gives 3.0.
        long count = buf.count;
        if (count == 0) {
          return null;
        }
        // Population covariance divides by n, as VARIANCE does; a single pair gives 0.0.
        return buf.covar / count;
      }
    }
  }

  /**
   * Declares nothing of its own beyond what COVARIANCE already declares.
   */
  public static class COVAR_POP extends COVARIANCE {}

  /**
   * Sample covariance: divides by n - 1.
   */
  public static class COVAR_SAMP extends BuiltInJavaAggregationFunction {
    public static class Evaluator<P1, P2> extends AbstractCovarianceEvaluator<P1, P2> {
      @Override
      public Double terminate(CovarianceBuffer buf) {
        long count = buf.count;
        // Zero pairs give null and one pair gives 0.0, which keeps the divisor from being 0; covar
        // 10.0 over count 5 gives 2.5.
        if (count == 0) {
          return null;
        } else if (count == 1) {
          return 0.0;
        } else {
          return buf.covar / (count - 1);
        }
      }
    }
  }

  /**
   * A map from Long to Long plus the percentile argument, of type T, held in the buffer.
   */
  public static class PercentileBuffer<T> {
    public Map<Long, Long> counts;
    public T percentile;
  }

  /**
   * Takes a Long column and a percentile argument whose type also serves as the result type.
   */
  public static class PERCENTILE extends BuiltInJavaAggregationFunction {
    public static abstract class AbstractPercentile<P> extends
        JavaAggregationEvaluator2Param<P, PercentileBuffer<P>, PercentileBuffer<P>, Long, P> {

      @Override
      public void iterate(PercentileBuffer<P> buf, Long col, P percentile) {
      }

      @Override
      public PercentileBuffer<P> terminatePartial(PercentileBuffer<P> buf) {
        return buf;
      }

      @Override
      public void merge(PercentileBuffer<P> buf, PercentileBuffer<P> partial) {}

      @Override
      public P terminate(PercentileBuffer<P> buf) {
        return null;
      }
    }

    /**
     * A single Double percentile gives a single Double result.
     */
    public static class Percentile extends AbstractPercentile<Double> {
      @Override
      public void iterate(PercentileBuffer<Double> buf, Long col, Double percentile) {}
    }

    /**
     * A list of percentiles gives a list of results.
     */
    public static class PercentileArray extends AbstractPercentile<List<Double>> {
      @Override
      public void iterate(PercentileBuffer<List<Double>> buf, Long col, List<Double> percentile) {}
    }
  }

  /**
   * A list of doubles, the percentile argument of type T, and a Long buffer argument.
   */
  public static class PercentileApproxBuffer<T> {
    public List<Double> counts;
    public T percentile;
    public Long buffer;
  }

  public static class PERCENTILE_APPROX extends BuiltInJavaAggregationFunction {
    public static abstract class AbstractPercentileApprox<P> extends
        JavaAggregationEvaluator<P, PercentileApproxBuffer<P>, PercentileApproxBuffer<P>> {

      @Override
      public PercentileApproxBuffer<P> terminatePartial(PercentileApproxBuffer<P> buf) {
        return buf;
      }

      @Override
      public void merge(PercentileApproxBuffer<P> buf, PercentileApproxBuffer<P> partial) {}

      @Override
      public P terminate(PercentileApproxBuffer<P> buf) {
        return null;
      }
    }

    /**
     * Double column plus one Double percentile.
     */
    public static class PercentileApprox extends AbstractPercentileApprox<Double> {
      public void iterate(PercentileApproxBuffer<Double> buf, Double col, Double percentile) {}
    }

    /**
     * Adds a third Long argument to the scalar form.
     */
    public static class PercentileApproxAcc extends AbstractPercentileApprox<Double> {
      public void iterate(PercentileApproxBuffer<Double> buf, Double col, Double percentile, Long buffer) {}
    }

    /**
     * Double column plus a list of percentiles, returning a list.
     */
    public static class PercentileApproxArray extends AbstractPercentileApprox<List<Double>> {
      public void iterate(PercentileApproxBuffer<List<Double>> buf, Double col, List<Double> percentile) {}
    }

    /**
     * List form plus the third Long argument.
     */
    public static class PercentileApproxArrayAcc extends AbstractPercentileApprox<List<Double>> {
      public void iterate(PercentileApproxBuffer<List<Double>> buf, Double col, List<Double> percentile, Long buffer) {}
    }
  }

  /**
   * The list of collected values, used as both buffer and partial.
   */
  public static class CollectListBuffer<T> {
    public List<T> values;
  }

  /**
   * Result is a List<T> of the argument type T.
   */
  public static abstract class AbstractCollectListEvaluator<T> extends
      JavaAggregationEvaluator1Param<List<T>, CollectListBuffer<T>, CollectListBuffer<T>, T> {
    public void iterate(CollectListBuffer<T> buf, T value) {}

    @Override
    public CollectListBuffer<T> terminatePartial(CollectListBuffer<T> buf) {
      return null;
    }

    @Override
    public void merge(CollectListBuffer<T> buf, CollectListBuffer<T> partial) {}

    @Override
    public List<T> terminate(CollectListBuffer<T> buf) {
      return null;
    }
  }

  /**
   * Marked order-sensitive.
   */
  @AggregationFunctionTraits(isOrderSensitive = true)
  public static class COLLECT_LIST extends BuiltInJavaAggregationFunction {
    public static class Evaluator<T> extends AbstractCollectListEvaluator<T> {}
  }

  /**
   * Also order-sensitive, and it uses the same evaluator base as COLLECT_LIST.
   */
  @AggregationFunctionTraits(isOrderSensitive = true)
  public static class COLLECT_SET extends BuiltInJavaAggregationFunction {
     public static class Evaluator<T> extends AbstractCollectListEvaluator<T> {}
  }

  /**
   * Fields common to all column statistics results: column type, null count, distinct-value count
   * and a bit vector as Binary.
   */
  public static abstract class BasicStats {
    public String columnType;
    public Long countNulls;
    public Long numDistinctValues;
    public Binary ndvBitVector;
  }

  /**
   * Numeric statistics add min and max in the column's own Number type.
   */
  public static class NumericTypeStats<T extends Number> extends BasicStats {
    public T min;
    public T max;
  }

  /**
   * String statistics add maximum and total length.
   */
  public static class StringTypeStats extends BasicStats {
    public Long maxLength;
    public Long sumLength;
  }

  /**
   * Both arguments, the column and the sample rate, are declared with ignoreNulls false.
   */
  @AggregationFunctionTraits(ignoreNulls = {false, false})
  public static class COMPUTE_STATS extends BuiltInJavaAggregationFunction {
    // Result is BasicStats, the buffer and partial are R, the column is C and the second argument
    // is a Long sample rate.
    public static abstract class AbstractComputeStats<R extends BasicStats, C> extends
        JavaAggregationEvaluator2Param<BasicStats, R, R, C, Long> {
      public void iterate(R buf, C col, Long sampleRate) {}

      public R terminatePartial(R buf) { return null; }

      public void merge(R buf, R partial) {}

      public BasicStats terminate(R buf) {
        return null;
      }
    }

    // Narrows terminate's return type to NumericTypeStats, which Java allows because it is a
    // subtype of BasicStats.
    public static class ComputeStatsNumeric<T extends Number> extends AbstractComputeStats<NumericTypeStats<T>, T> {

      public void iterate(NumericTypeStats<T> buf, T col, Long sampleRate) {}

      public NumericTypeStats<T> terminate(NumericTypeStats<T> buf) {
        return null;
      }
    }

    // String columns use StringTypeStats as buffer and result.
    public static class ComputeStatsString extends AbstractComputeStats<StringTypeStats, String> {

      public void iterate(StringTypeStats buf, String col, Long sampleRate) {}

      public StringTypeStats terminate(StringTypeStats buf) {
        return null;
      }
    }

    // Binary columns share StringTypeStats with string columns.
    public static class ComputeStatsBinary extends AbstractComputeStats<StringTypeStats, Binary> {

      public void iterate(StringTypeStats buf, Binary col, Long sampleRate) {}

      public StringTypeStats terminate(StringTypeStats buf) {
        return null;
      }
    }
  }

  /**
   * Single Binary field used as both buffer and partial by NDV and APPROX_DISTINCT.
   */
  public static class NdvBuffer {
    public Binary bitVector;
  }

  /**
   * Result of NDV: a distinct-value count paired with a Binary vector.
   */
  public static class NdvResult {
    public Long numDistinctValues;
    public Binary ndvBitVector;
  }

  /**
   * Two evaluator shapes: one argument, or one argument plus a regWidth.
   */
  public static class NDV extends BuiltInJavaAggregationFunction {
    public static class Ndv<P> extends JavaAggregationEvaluator1Param<NdvResult, NdvBuffer, NdvBuffer, P> {
      public void iterate(NdvBuffer r, P value) {}
      public NdvBuffer terminatePartial(NdvBuffer r) { return null; }
      public void merge(NdvBuffer r, NdvBuffer r2) {}
      public NdvResult terminate(NdvBuffer r) {
        return null;
      }
    }

    /**
     * The second argument, regWidth, is annotated as non-null, constant and not to be converted.
     */
    public static class Ndv2<P> extends JavaAggregationEvaluator2Param<NdvResult, NdvBuffer, NdvBuffer, P, Long> {
      public void iterate(NdvBuffer buf, P value, @NotNull @IsConstant @NoConversion Long regWidth) {}
      public NdvBuffer terminatePartial(NdvBuffer r) { return null; }
      public void merge(NdvBuffer r1, NdvBuffer r2) {}
      public NdvResult terminate(NdvBuffer r) {
        return null;
      }
    }
  }

  /**
   * Returns a Long; one shape takes just the value, the other adds a stderr argument.
   */
  public static class APPROX_DISTINCT extends BuiltInJavaAggregationFunction {
    public static class DefaultStdDev<P> extends JavaAggregationEvaluator1Param<Long, NdvBuffer, NdvBuffer, P> {
      public void iterate(NdvBuffer r, P value) {}
      public NdvBuffer terminatePartial(NdvBuffer r) { return null; }
      public void merge(NdvBuffer r, NdvBuffer r2) {}
      public Long terminate(NdvBuffer r) {
        return null;
      }
    }

    /**
     * Unlike most functions here, the traits sit on the evaluator class, declaring the value
     * null-ignored and the constant stderr argument not null-ignored.
     */
    @AggregationFunctionTraits(ignoreNulls = {true, false})
    public static class SpecifiedStdDev<P> extends JavaAggregationEvaluator2Param<Long, NdvBuffer, NdvBuffer, P, Double> {
      public void iterate(NdvBuffer buf, P value, @NotNull @IsConstant @NoConversion Double stderr) {}

      public NdvBuffer terminatePartial(NdvBuffer r) { return null; }

      public void merge(NdvBuffer r1, NdvBuffer r2) {}

      public Long terminate(NdvBuffer r) {
        return null;
      }
    }
  }

  /**
   * A Long bucket count plus two parallel lists of doubles.
   */
  public static class HistogramBuffer {
    public Long buckets;
    public List<Double> data;
    public List<Double> count;
  }

  /**
   * Takes a Long bucket count and a Double value and returns a map from Double to Double.
   */
  public static class NUMERIC_HISTOGRAM extends BuiltInJavaAggregationFunction {
    public static class AutoWeight extends
        JavaAggregationEvaluator2Param<Map<Double, Double>, HistogramBuffer, HistogramBuffer, Long, Double> {
      public void iterate(HistogramBuffer r, Long buckets, Double value) {}
      public HistogramBuffer terminatePartial(HistogramBuffer r) { return null; }
      public void merge(HistogramBuffer r, HistogramBuffer r2) {}
      public Map<Double, Double> terminate(HistogramBuffer r) {
        return null;
      }
    }
  }

  /**
   * An auxiliary string plus a map from value to Long.
   */
  public static class TopKBuffer<P> {
    public String aux;
    public Map<P, Long> topK;
  }

  /**
   * Returns a map keyed by the argument type with Long values.
   */
  public static class TOPK extends BuiltInJavaAggregationFunction {
    public static class TopK<P> extends JavaAggregationEvaluator1Param<Map<P, Long> , TopKBuffer<P>, TopKBuffer<P>, P> {
      public void iterate(TopKBuffer<P> r, P value) {}
      public TopKBuffer<P> terminatePartial(TopKBuffer<P> r) { return null; }
      public void merge(TopKBuffer<P> r, TopKBuffer<P> r2) {}
      public Map<P, Long> terminate(TopKBuffer<P> r) {
        return null;
      }
    }
  }
}
