/*
 * Defines standard deviation aggregates over Double and BigDecimal inputs on top of the variance
 * evaluator, with terminate turning a VarianceBuffer's count and variance into the result. STDDEV,
 * and STD and STDDEV_POP, which extend it with empty bodies, divide the variance by count.
 * STDDEV_SAMP divides it by count minus one.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.BuiltInJavaAggregationFunction;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NotVoid;
import com.aliyun.odps.compiler.function.NullPropagation;

import java.math.BigDecimal;

public class OdpsBuiltInAggregationFunctions extends BuiltInAggregationFunctions {

    public static class STDDEV extends BuiltInJavaAggregationFunction {
        public static abstract class AbstractStd<P> extends AbstractVarianceEvaluator<P, VarianceBuffer, Double> {
            @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
            @Override
            public Double terminate(VarianceBuffer buf) {
                // Gives null when no rows were seen and 0 for one row, otherwise sqrt(variance /
                // count); for example, count 4 with buf.variance 8 gives sqrt(2).
                long count = buf.count;
                if (count == 0) {
                    return null;
                } else if (count == 1) {
                    return 0.;
                } else {
                    return Math.sqrt(buf.variance / count);
                }
            }
        }

        public static class StdDouble extends AbstractStd<Double> {
            @Override
            public void iterate(VarianceBuffer buf, @NotVoid Double value) {
                super.iterate(buf, value);
            }
        }

        public static class StdDecimal extends AbstractStd<BigDecimal> {
            @Override
            public void iterate(VarianceBuffer buf, @NotVoid BigDecimal value) {
                super.iterate(buf, value);
            }
        }
    }

    public static class STD extends STDDEV { }
    public static class STDDEV_POP extends STDDEV { }

    public static class STDDEV_SAMP extends BuiltInJavaAggregationFunction {
        public static abstract class AbstractStdDevSamp<P> extends AbstractVarianceEvaluator<P, VarianceBuffer, Double> {
            @NullPropagation(notNulls = NotNullInferenceStrategy.NO_MIN_VALUE)
            @Override
            public Double terminate(VarianceBuffer buf) {
                // The count 1 branch keeps the divisor count - 1 from reaching zero; for example,
                // count 4 with buf.variance 9 gives sqrt(3).
                long count = buf.count;
                if (count == 0) {
                    return null;
                } else if (count == 1) {
                    return 0.;
                } else {
                    return Math.sqrt(buf.variance / (count - 1));
                }
            }
        }

        public static class StdSampDouble extends AbstractStdDevSamp<Double> {
            @Override
            public void iterate(VarianceBuffer buf, @NotVoid Double value) {
                // values are not accumulated
            }
        }

        public static class StdSampDecimal extends AbstractStdDevSamp<BigDecimal> {
            @Override
            public void iterate(VarianceBuffer buf, @NotVoid BigDecimal value) {
                // values are not accumulated
            }
        }
    }
}
