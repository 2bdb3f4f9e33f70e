/*
 * Implements the legacy standard-deviation aggregations. Each is a class whose nested evaluators
 * handle Double input with VarianceBuffer and BigDecimal input with StdDecimalBuffer. terminate
 * turns a buffer's count and variance into the result: null for no rows, zero for one row,
 * otherwise a square root. STD and STDDEV_POP add nothing to STDDEV, which divides by count, while
 * STDDEV_SAMP divides by count minus one.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.BuiltInJavaAggregationFunction;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NotVoid;
import com.aliyun.odps.compiler.function.NullPropagation;

import java.math.BigDecimal;
import java.math.MathContext;

public class OdpsBuiltInLegacyAggregationFunctions extends BuiltInAggregationFunctions {

    /**
     * Running state for the decimal evaluators; terminate divides variance by count or count minus
     * one before the root, so the field is read as an accumulated sum of squared deviations rather
     * than a finished variance.
     */
    public static class StdDecimalBuffer {
        public long count;
        public BigDecimal sum;
        public BigDecimal variance;
    }

    /**
     * Another name for STDDEV with no members of its own.
     */
    public static class STD extends STDDEV {
    }

    public static class STDDEV_POP extends STDDEV {
    }

    public static class STDDEV_SAMP extends BuiltInJavaAggregationFunction {

        abstract static class AbstractStdDevSamp<P, B, R> extends AbstractVarianceEvaluator<P, B, R> {
        }

        public static class StdSampDouble extends AbstractStdDevSamp<Double, VarianceBuffer, Double> {
            @Override
            public void iterate(VarianceBuffer buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) @NotVoid Double v) {

            }

            @Override
            @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
            public Double terminate(VarianceBuffer buf) {
                // One row returns 0 because count - 1 would be zero; with count 3 and variance 8
                // the result is sqrt(8 / 2) = 2.
                if (buf.count == 0) {
                    return null;
                } else if (buf.count == 1) {
                    return Double.valueOf(0.0);
                }
                return Math.sqrt(buf.variance / (buf.count - 1));
            }
        }

        public static class StdSampDecimal extends AbstractStdDevSamp<BigDecimal, StdDecimalBuffer, BigDecimal> {
            @Override
            public void iterate(StdDecimalBuffer buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) @NotVoid BigDecimal v) {

            }

            @Override
            @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
            public BigDecimal terminate(StdDecimalBuffer buf) {
                if (buf.count == 0) {
                    return null;
                } else if (buf.count == 1) {
                    // Returning early also keeps the divide below from dividing by zero, which
                    // would throw ArithmeticException for BigDecimal.
                    return new BigDecimal(0);
                }
                // The divide rounds to DECIMAL128 precision, so a non-terminating quotient does
                // not throw. The square root is taken in double
                // precision.
                return new BigDecimal(Math.sqrt(buf.variance.divide(new BigDecimal(buf.count - 1), MathContext.DECIMAL128).doubleValue()));
            }
        }
    }

    public static class STDDEV extends BuiltInJavaAggregationFunction {

        abstract static class AbstractStd<P, B, R> extends AbstractVarianceEvaluator<P, B, R> {
        }

        public static class StdDouble extends AbstractStd<Double, VarianceBuffer, Double> {
            @Override
            public void iterate(VarianceBuffer buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) @NotVoid Double value) {
                // Accumulation is left entirely to AbstractVarianceEvaluator.iterate.
                super.iterate(buf, value);
            }

            @Override
            @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
            public Double terminate(VarianceBuffer buf) {
                if (buf.count == 0) {
                    return null;
                } else if (buf.count == 1) {
                    return Double.valueOf(0.0);
                }
                // The population form divides by count: count 3 with variance 12 gives sqrt(4) =
                // 2.
                return Math.sqrt(buf.variance / buf.count);
            }
        }

        public static class StdDecimal extends AbstractStd<BigDecimal, StdDecimalBuffer, BigDecimal> {
            @Override
            public void iterate(StdDecimalBuffer buf, @NullPropagation(nulls = NotNullInferenceStrategy.NONE, notNulls = NotNullInferenceStrategy.ALL) @NotVoid BigDecimal value) {
                super.iterate(buf, value);
            }

            @Override
            @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
            public BigDecimal terminate(StdDecimalBuffer buf) {
                // new BigDecimal(double) keeps the double's exact binary value, so the result
                // carries far more digits than the square root's real precision, e.g. a root of 2
                // expands to dozens of decimal places.
                if (buf.count == 0) {
                    return null;
                } else if (buf.count == 1) {
                    return new BigDecimal(0);
                }
                // As with the sample version, the divide rounds to DECIMAL128 precision when the
                // quotient has a non-terminating decimal expansion.
                return new BigDecimal(Math.sqrt(buf.variance.divide(new BigDecimal(buf.count), MathContext.DECIMAL128).doubleValue()));
            }
        }
    }
}
