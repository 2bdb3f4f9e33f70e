/*
 * Rewrites a comparison between a function call and a literal, such as f(x) > c, into a condition
 * on the function's input, such as x > c'. Each nested rule overrides the inherited applyEQ,
 * applyNEQ, applyGT, applyGE, applyLT, applyLE and applyIN hooks. These hooks receive a
 * RexBuilder, the input node, the literal or literals and the call's remaining operands. They
 * return the new condition paired with a Boolean flag, or null to decline. The IN, IS NULL and IS
 * NOT NULL rules look up the wrapped function's rule through getRangeOfInputOfNode, instantiate
 * and init it with their own settings, then delegate to it.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;

/**
 * Groups static nested rules. Each returned Pair holds the new condition and a Boolean. The rules
 * set it to true when they treat the condition as selecting the same rows as the original
 * comparison, and to false when it may admit more, for example a band widened for double
 * precision. RangeOfInput.EMPTY_RANGE_NODE is returned where the code finds the comparison can
 * never hold, and FULL_RANGE_NODE where it always holds. Every emitted operator comes from the
 * shared op function, which maps a SqlKind to an operator.
 */
public class BuiltInFunctionRangeOfInput {

    /**
     * Base for functions whose result rises with the input. Every operator maps to the same
     * operator on the input, with getValue turning the literal into the input-side bound, so f(x)
     * >= c becomes x >= getValue(c). The optional bound checks short-cut comparisons that the
     * function's result range cannot satisfy, before getValue is ever called.
     */
    public static abstract class IncreaseFunctionRangeOfInput<R> extends RangeOfInput {
        /**
         * Sign of the literal against the highest result the function can produce: a positive
         * value means the literal lies above it. Null disables every check that uses it.
         */
        Function<RexLiteral, Integer> compareToUpper;
        /**
         * Sign of the literal against the lowest possible result: a negative value means the
         * literal lies below it. Null disables every check that uses it.
         */
        Function<RexLiteral, Integer> compareToLower;

        /**
         * Read only by applyNEQ when the literal is out of range: true yields input IS NOT NULL
         * flagged false, false yields the full range flagged true.
         */
        protected Boolean mayReturnNull() {
            return true;
        }

        /**
         * Maps a literal on the function's result side to the matching literal for the input;
         * rexNodes are the call's other operands. Returning null makes the calling apply method
         * return null.
         */
        protected abstract R getValue(RexLiteral literal, List<RexNode> rexNodes);

        /**
         * Flag attached to the GE, GT, LE, LT and IN results; EQ and NEQ pass true regardless, so
         * overriding this affects only the range and list rewrites.
         */
        protected Boolean isEquivalentInUNEExp() {
            return true;
        }

        /**
         * Setting this enables the empty-range short cuts in applyEQ, applyGE and applyGT and the
         * out-of-range branch of applyNEQ.
         */
        protected void setCompareToUpper(Function<RexLiteral, Integer> compareToUpper) {
            this.compareToUpper = compareToUpper;
        }

        /**
         * Setting this enables the empty-range short cuts in applyEQ, applyLE and applyLT and the
         * out-of-range branch of applyNEQ.
         */
        protected void setCompareToLower(Function<RexLiteral, Integer> compareToLower) {
            this.compareToLower = compareToLower;
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // A literal above the maximum or below the minimum can never equal the result, so the
            // rewrite is the empty range marked exact.
            if (compareToUpper != null && compareToUpper.apply(value) > 0
                    || compareToLower != null && compareToLower.apply(value) < 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            // Reached only when the literal lies within every bound that is set; the converted
            // value is typed as the input's own type so the new literal compares directly with the
            // input.
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Only the upper bound matters for >=: a literal above the maximum leaves no result
            // that reaches it, while a literal below the minimum still produces an ordinary
            // condition.
            if (compareToUpper != null && compareToUpper.apply(value) > 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(v, input.getType(), false)), isEquivalentInUNEExp());
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Uses >= 0 rather than > 0 because a literal equal to the maximum cannot be strictly
            // exceeded; if the maximum were 100, f(x) > 100 would be empty.
            if (compareToUpper != null && compareToUpper.apply(value) >= 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, rexBuilder.makeLiteral(v, input.getType(), false)), isEquivalentInUNEExp());
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Mirror of applyGE: only a literal below the minimum makes f(x) <= c impossible.
            if (compareToLower != null && compareToLower.apply(value) < 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(v, input.getType(), false)), isEquivalentInUNEExp());
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // When the literal lies outside the result range every non-null result differs from
            // it, so the code reduces the test to input IS NOT NULL, or to the full range when
            // mayReturnNull reports that the function never yields null.
            if (compareToUpper != null && compareToUpper.apply(value) > 0
                    || compareToLower != null && compareToLower.apply(value) < 0) {
                return mayReturnNull() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false) : Pair.of(RangeOfInput.FULL_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Uses <= 0 since a literal equal to the minimum cannot be strictly undercut.
            if (compareToLower != null && compareToLower.apply(value) <= 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, rexBuilder.makeLiteral(v, input.getType(), false)), isEquivalentInUNEExp());
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            // Builds the IN argument list with the input first, followed by each converted
            // literal. No bound checks run here, and a single literal that getValue cannot convert
            // makes the whole rewrite return null.
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v : value) {
                R newV = getValue(v, operands);
                if (newV == null) {
                    return null;
                }
                newValue.add(rexBuilder.makeLiteral(newV, input.getType(), false));
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IN), newValue), isEquivalentInUNEExp());
        }
    }

    /**
     * Base for functions whose result falls as the input rises. Bound checks are keyed by the
     * original operator exactly as in the increasing base, but the emitted operator is mirrored
     * (GE to LE, GT to LT, LE to GE, LT to GT), and every result is flagged true. With negation as
     * the function, -x >= 5 becomes x <= -5.
     */
    public static abstract class DecreaseFunctionRangeOfInput<R> extends RangeOfInput {
        Function<RexLiteral, Integer> compareToUpper;
        Function<RexLiteral, Integer> compareToLower;
        /**
         * Same role as in the increasing base: chooses between IS NOT NULL and the full range for
         * an out-of-range applyNEQ.
         */
        protected Boolean mayReturnNull() {
            return true;
        }

        protected abstract R getValue(RexLiteral literal, List<RexNode> rexNodes);

        protected void setCompareToUpper(Function<RexLiteral, Integer> compareToUpper) {
            this.compareToUpper = compareToUpper;
        }

        protected void setCompareToLower(Function<RexLiteral, Integer> compareToLower) {
            this.compareToLower = compareToLower;
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (compareToUpper != null && compareToUpper.apply(value) > 0
                    || compareToLower != null && compareToLower.apply(value) < 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // f(x) >= c is impossible only when c exceeds the maximum; otherwise the converted
            // literal becomes an upper bound on the input.
            if (compareToUpper != null && compareToUpper.apply(value) > 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // A literal at or above the maximum cannot be exceeded; otherwise f(x) > c turns into
            // input < getValue(c), so -x > 3 becomes x < -3.
            if (compareToUpper != null && compareToUpper.apply(value) >= 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Only a literal below the minimum rules out f(x) <= c; every other literal becomes a
            // lower bound on the input.
            if (compareToLower != null && compareToLower.apply(value) < 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (compareToUpper != null && compareToUpper.apply(value) > 0
                    || compareToLower != null && compareToLower.apply(value) < 0) {
                return mayReturnNull() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false) : Pair.of(RangeOfInput.FULL_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // A literal at or below the minimum cannot be undercut; otherwise f(x) < c becomes
            // input > getValue(c).
            if (compareToLower != null && compareToLower.apply(value) <= 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            R v = getValue(value, operands);
            if (v == null) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            // Equality does not depend on order, so IN keeps its operator and only converts each
            // literal; any literal that cannot be converted cancels the rewrite.
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v : value) {
                R newV = getValue(v, operands);
                if (newV == null) {
                    return null;
                }
                newValue.add(rexBuilder.makeLiteral(newV, input.getType(), false));
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IN), newValue), true);
        }
    }

    /**
     * Identity mapping: the literal's value is reused unchanged, so each comparison on the result
     * becomes the same comparison on the input.
     */
    public static class POSITIVERangeOfInput_Number extends IncreaseFunctionRangeOfInput<Number> {

        @Override
        public Number getValue(RexLiteral literal, List<RexNode> rexNodes) {
            return (Number) literal.getValue();
        }
    }

    /**
     * Negation for BigDecimal literals: the decreasing base mirrors the operator and this method
     * negates the bound, so -x <= 2.5 becomes x >= -2.5.
     */
    public static class NEGATIVERangeOfInput_BigDecimal extends DecreaseFunctionRangeOfInput<BigDecimal> {

        @Override
        public BigDecimal getValue(RexLiteral literal, List<RexNode> rexNodes) {
            return ((BigDecimal) literal.getValue()).negate();
        }
    }

    /**
     * Negation for boxed primitive literals read through getValue2; a type that getOppositeValue
     * does not handle yields null, so the rewrite declines.
     */
    public static class NEGATIVERangeOfInput_Number extends DecreaseFunctionRangeOfInput<Number> {

        @Override
        public Number getValue(RexLiteral literal, List<RexNode> rexNodes) {
            return this.getOppositeValue((Number) literal.getValue2());
        }

        /**
         * Negates by boxed type. Unary minus promotes short and byte to int, so Short and Byte
         * inputs come back as Integer; any other Number type, such as BigDecimal, returns null.
         */
        private Number  getOppositeValue(Number n) {
            if (n instanceof Integer)
                return -n.intValue();
            if (n instanceof Short)
                return -n.shortValue();
            if (n instanceof Byte)
                return -n.byteValue();
            if (n instanceof Double)
                return -n.doubleValue();
            if (n instanceof Float)
                return -n.floatValue();
            if (n instanceof Long)
                return -n.longValue();
            return null;
        }
    }

    /**
     * The sign function yields only -1, 0 or 1, so each comparison becomes a comparison of the
     * input with 0.0. The literal is read with getValue and cast to Double.
     */
    public static class SIGNUMRangeOfInput extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = (Double) value.getValue();
            // Compares by unboxing the Double; sign = 1 maps to input > 0 and sign = -1 to input <
            // 0.
            if (v == 0.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v == 1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v == -1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            }
            // Any literal other than -1, 0 or 1 is reached here and matches nothing.
            return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // sign(x) != 1 becomes x <= 0 and sign(x) != -1 becomes x >= 0; a literal other than
            // the three signs differs from every result, leaving only input IS NOT NULL, flagged
            // true.
            Double v = (Double) value.getValue();
            if (v == 0.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v == 1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v == -1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), true);
        }


        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Cases depend on where the literal falls among the three signs. Above 1 every sign
            // qualifies (IS NOT NULL, flagged false). In (0, 1] signs -1 and 0 qualify, giving x
            // <= 0. In (-1, 0] only -1 qualifies, giving x < 0. At or below -1 nothing qualifies.
            // For example sign(x) < 0.5 becomes x <= 0.
            Double v = (Double) value.getValue();
            if (v > 1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
            } else if (v > 0.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v > -1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            }
            return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Like applyLT with inclusive edges: at or above 1 every sign qualifies; in [0, 1) the
            // result is x <= 0; in [-1, 0) it is x < 0, so sign(x) <= -0.5 becomes x < 0; below -1
            // nothing qualifies.
            Double v = (Double) value.getValue();
            if (v >= 1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
            } else if (v >= 0.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v >= -1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            }
            return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // At or above 1 no sign exceeds the literal, giving the empty range flagged false. In
            // [0, 1) only sign 1 qualifies (x > 0). In [-1, 0) signs 0 and 1 qualify (x >= 0).
            // Below -1 every non-null input qualifies.
            Double v = (Double) value.getValue();
            if (v >= 1.0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false);
            } else if (v >= 0.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v >= -1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Above 1 nothing qualifies. In (0, 1] only sign 1 qualifies (x > 0), so sign(x) >=
            // 0.3 becomes x > 0. In (-1, 0] signs 0 and 1 qualify (x >= 0). At or below -1 every
            // non-null input qualifies.
            Double v = (Double) value.getValue();
            if (v > 1.0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false);
            } else if (v > 0.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            } else if (v > -1.0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(0.0, input.getType(), false)), true);
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), true);
        }
    }

    /**
     * Supplies BigDecimal negation and zero to the shared absolute-value rewrite.
     */
    public static class ABSRangeOfInput_BigDecimal extends ABSRangeOfInput<BigDecimal> {
        @Override
        Comparable<BigDecimal> negtive(BigDecimal input) {
            return input.negate();
        }

        @Override
        BigDecimal zero() {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Double variant of the absolute-value rule. It reads literals with getValue2. When
     * overDoublePrecision reports the value, it replaces exact bounds with bands built from
     * cutDouble and the increase and decrease precision helpers, and marks those results false.
     */
    public static class ABSRangeOfInput_Double extends ABSRangeOfInput<Double> {
        @Override
        Double zero() {
            return 0.0;
        }

        @Override
        Comparable<Double> negtive(Double input) {
            return -input;
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // The literal is read via getValue2 and cast to Double; isSafeConvert against BIGINT
            // must accept it before any condition is built.
            Double v = (Double) literal.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            // Values within precision use the generic symmetric rewrite of the base class, which
            // reads the literal again through getValueAs(Double).
            if (!overDoublePrecision(v)) {
                return super.applyEQ(rexBuilder, input, literal, operands);
            } else {
                // |x| = v becomes a band around v, from decreaseDoublePrecision(v) to
                // increaseDoublePrecision(v), OR the mirrored band around -v with the two helpers
                // swapped. The flag is false because a band can hold values other than plus or
                // minus v.
                v = cutDouble(v);
                RexNode or1 = rexBuilder.makeCall(SqlStdOperatorTable.AND, rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                        input, rexBuilder.makeLiteral(decreaseDoublePrecision(v), input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                                input, rexBuilder.makeLiteral(increaseDoublePrecision(v), input.getType(), false)));
                RexNode or2 = rexBuilder.makeCall(SqlStdOperatorTable.AND, rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                        input, rexBuilder.makeLiteral(increaseDoublePrecision(-v), input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                                input, rexBuilder.makeLiteral(decreaseDoublePrecision(-v), input.getType(), false)));
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, or1, or2), false);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Every |x| != v comparison on doubles is declined.
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Beyond precision, v is widened with increaseDoublePrecision and |x| < v becomes -v <
            // x < v on the widened value, flagged false.
            Double v = (Double) literal.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            if (!overDoublePrecision(v)) {
                return super.applyLT(rexBuilder, input, literal, operands);
            } else {
                v = increaseDoublePrecision(v);
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                        input, rexBuilder.makeLiteral(v, input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                                input, rexBuilder.makeLiteral(-v, input.getType(), false))), false);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Shares the wide-bound form of applyLT: both emit strict bounds on the widened value,
            // so only the in-precision path through the base class keeps <= exact.
            Double v = (Double) literal.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            if (!overDoublePrecision(v)) {
                return super.applyLE(rexBuilder, input, literal, operands);
            } else {
                v = increaseDoublePrecision(v);
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                        input, rexBuilder.makeLiteral(v, input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                                input, rexBuilder.makeLiteral(-v, input.getType(), false))), false);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Beyond precision the threshold is adjusted with decreaseDoublePrecision, and |x| > v
            // becomes x < -v OR x > v, flagged false.
            Double v = (Double) literal.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            if (!overDoublePrecision(v)) {
                return super.applyGT(rexBuilder, input, literal, operands);
            } else {
                v = decreaseDoublePrecision(v);
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                        input, rexBuilder.makeLiteral(-v, input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                                input, rexBuilder.makeLiteral(v, input.getType(), false))), false);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Same adjusted form as applyGT, with strict comparisons on the adjusted value.
            Double v = (Double) literal.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            if (!overDoublePrecision(v)) {
                return super.applyGE(rexBuilder, input, literal, operands);
            } else {
                v = decreaseDoublePrecision(v);
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                        input, rexBuilder.makeLiteral(-v, input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                                input, rexBuilder.makeLiteral(v, input.getType(), false))), false);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            // Collects one OR branch per literal rather than an IN list, because values beyond
            // precision need ranges rather than points.
            List<RexNode> orOperands = Lists.newArrayList();
            boolean containEstimate = false;
            for (RexLiteral value:literals) {
                Double v = (Double) value.getValue2();
                if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                    return null;
                }
                // Absolute values are never negative, so a negative literal matches nothing and is
                // dropped.
                if (v < 0) {
                    continue;
                }
                // Example: IN (2.0, -1.0) yields x = 2.0 OR x = -2.0, since -1.0 is skipped.
                if (!overDoublePrecision(v)) {
                    orOperands.add(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input, rexBuilder.makeLiteral(v, input.getType(), false)));
                    orOperands.add(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input, rexBuilder.makeLiteral(-v, input.getType(), false)));
                } else {
                    // Any band makes the whole result approximate, so containEstimate turns the
                    // final flag false.
                    containEstimate = true;
                    v = cutDouble(v);
                    orOperands.add(rexBuilder.makeCall(SqlStdOperatorTable.AND,
                            rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                                    rexBuilder.makeLiteral(decreaseDoublePrecision(v), input.getType(), false)),
                            rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                                    rexBuilder.makeLiteral(increaseDoublePrecision(v), input.getType(), false))
                    ));
                    orOperands.add(rexBuilder.makeCall(SqlStdOperatorTable.AND,
                            rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                                    rexBuilder.makeLiteral(increaseDoublePrecision(-v), input.getType(), false)),
                            rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                                    rexBuilder.makeLiteral(decreaseDoublePrecision(-v), input.getType(), false))
                    ));
                }
            }
            // No usable literal left means no input can match; this branch is flagged false.
            return orOperands.isEmpty() ? Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false) : Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, orOperands), !containEstimate);
        }
    }

    /**
     * Long zero and negation for the shared absolute-value rewrite.
     */
    public static class ABSRangeOfInput_Long extends ABSRangeOfInput<Long> {

        @Override
        Long zero() {
            return 0L;
        }

        @Override
        Comparable<Long> negtive(Long input) {
            return -input;
        }
    }

    /**
     * Integer zero and negation for the shared absolute-value rewrite.
     */
    public static class ABSRangeOfInput_Integer extends ABSRangeOfInput<Integer> {

        @Override
        Integer zero() {
            return 0;
        }

        @Override
        Comparable<Integer> negtive(Integer input) {
            return -input;
        }
    }

    /**
     * Shared absolute-value rewrite: |x| op v becomes a condition symmetric about zero. The
     * literal is read with getValueAs(zero().getClass()), so the subclass's zero fixes the Java
     * type compared, and negtive supplies the mirrored bound. Negative and zero literals are
     * handled first because |x| is never below zero.
     */
    private static abstract class ABSRangeOfInput<T extends Comparable<T>> extends RangeOfInput {
        abstract Comparable<T> negtive(T input);

        abstract T zero();

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // A threshold at or below zero is met by every non-null input, so the result is IS NOT
            // NULL flagged false. For v = 3 the result is x >= 3 OR x <= -3.
            T inputValue = (T) value.getValueAs(zero().getClass());
            if (inputValue.compareTo(zero()) <= 0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
            }
            // input >= value or input <= -value
            RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                    input, rexBuilder.makeLiteral(inputValue, input.getType(), false));
            RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                    input, rexBuilder.makeLiteral(negtive(inputValue), input.getType(), false));
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, ge, le), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Negative v can never bound |x| from above, so the range is empty; v = 0 admits only
            // x = 0. For v = 4 the input must lie in [-4, 4].
            T inputValue = (T) literal.getValueAs(zero().getClass());
            if (inputValue.compareTo(zero()) < 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false);
            }
            if (inputValue.compareTo(zero()) == 0) {
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.EQUALS, input, rexBuilder.makeLiteral(zero(), input.getType(), false)), true);
            }
            // input >= -value and input <= value
            RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                    input, rexBuilder.makeLiteral(negtive(inputValue), input.getType(), false));
            RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                    input, rexBuilder.makeLiteral(inputValue, input.getType(), false));
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Negative v is exceeded by every |x|. Zero falls through to the general path: |x| > 0
            // becomes x > 0 OR x < 0. For v = 2 the result is x > 2 OR x < -2.
            T inputValue = (T) literal.getValueAs(zero().getClass());
            if (inputValue.compareTo(zero()) < 0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
            }
            // input > value or input < -value
            RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                    input, rexBuilder.makeLiteral(inputValue, input.getType(), false));
            RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                    input, rexBuilder.makeLiteral(negtive(inputValue), input.getType(), false));
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, ge, le), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // |x| < v needs v > 0; for v = 5 the result is -5 < x < 5.
            T inputValue = (T) literal.getValueAs(zero().getClass());
            if (inputValue.compareTo(zero()) <= 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false);
            }
            // input > -value and input < value
            RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                    input, rexBuilder.makeLiteral(negtive(inputValue), input.getType(), false));
            RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                    input, rexBuilder.makeLiteral(inputValue, input.getType(), false));
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Negative v matches nothing. Zero has a single preimage, so only x = 0 is emitted
            // rather than a duplicated pair.
            T inputValue = (T) literal.getValueAs(zero().getClass());
            if (inputValue.compareTo(zero()) < 0) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false);
            }
            if (inputValue.compareTo(zero()) == 0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input, rexBuilder.makeLiteral(zero(), input.getType(), false)), true);
            }
            // input == -value or input == value
            RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.EQUALS),
                    input, rexBuilder.makeLiteral(negtive(inputValue), input.getType(), false));
            RexNode le = rexBuilder.makeCall(op.apply(SqlKind.EQUALS),
                    input, rexBuilder.makeLiteral(inputValue, input.getType(), false));
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, ge, le), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral literal, List<RexNode> operands) {
            // Negative v differs from every result, leaving IS NOT NULL flagged false; zero gives
            // x != 0; otherwise x must differ from both v and -v.
            T inputValue = (T) literal.getValueAs(zero().getClass());
            if (inputValue.compareTo(zero()) < 0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
            }
            if (inputValue.compareTo(zero()) == 0) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS), input, rexBuilder.makeLiteral(zero(), input.getType(), false)), true);
            }
            // input != -value and input != value
            RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS),
                    input, rexBuilder.makeLiteral(negtive(inputValue), input.getType(), false));
            RexNode le = rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS),
                    input, rexBuilder.makeLiteral(inputValue, input.getType(), false));
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            // Builds one IN list: negative literals are dropped, zero is added once, and each
            // positive value is added with its negation. For IN (3, -2, 0) the result is x IN (3,
            // -3, 0).
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v:value) {
                T i = (T) v.getValueAs(zero().getClass());
                if (i.compareTo(zero()) < 0) {
                    continue;
                }
                if (i.compareTo(zero()) == 0) {
                    newValue.add(rexBuilder.makeLiteral(i, input.getType(), false));
                } else {
                    newValue.add(rexBuilder.makeLiteral(i, input.getType(), false));
                    newValue.add(rexBuilder.makeLiteral(negtive(i), input.getType(), false));
                }
            }
            // A list holding only the input means every literal was negative, so nothing can
            // match.
            return newValue.size() <= 1 ? Pair.of(RangeOfInput.EMPTY_RANGE_NODE, false)
                    : Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.IN, newValue), true);
        }
    }

    /**
     * Cube-root comparisons become comparisons of the input with the cube of the literal, since
     * cubing keeps order. The literal passes through cutDouble, then through
     * decreaseDoublePrecision for lower bounds (GT, GE) or increaseDoublePrecision for upper
     * bounds (LT, LE), before Math.pow. Every result is flagged false, and only GT, LT, LE and GE
     * are handled.
     */
    public static class CBRTRangeOfInput_Double extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = (Double) value.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            // For cbrt(x) > 2 the bound is the cube of the adjusted 2. A NaN or infinite cube, for
            // example from overflow, declines.
            v = Math.pow(decreaseDoublePrecision(cutDouble(v)), 3);
            if (v.isNaN() || v.isInfinite())
                return null;
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, rexBuilder.makeLiteral(v, input.getType(), false)), false);
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = (Double) value.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            // Upper bounds use increaseDoublePrecision before cubing, the opposite helper to the
            // lower-bound methods.
            v = Math.pow(increaseDoublePrecision(cutDouble(v)), 3);
            if (v.isNaN() || v.isInfinite())
                return null;
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, rexBuilder.makeLiteral(v, input.getType(), false)), false);
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = (Double) value.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            v = Math.pow(increaseDoublePrecision(cutDouble(v)), 3);
            if (v.isNaN() || v.isInfinite())
                return null;
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(v, input.getType(), false)), false);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = (Double) value.getValue2();
            if (!isSafeConvert(v, SqlTypeName.BIGINT)) {
                return null;
            }
            v = Math.pow(decreaseDoublePrecision(cutDouble(v)), 3);
            if (v.isNaN() || v.isInfinite())
                return null;
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, rexBuilder.makeLiteral(v, input.getType(), false)), false);
        }
    }

    /**
     * Floor comparisons become half-open intervals on the input: floor(x) = n holds exactly for n
     * <= x < n + 1, so only integral literals can match equality. Literals are read with getValue2
     * as any Number and widened to double.
     */
    public static class FLOORRangeOfInput_Double extends RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            List<RexNode> orOperands = Lists.newArrayList();
            for (RexLiteral value : literals) {
                // Non-integral literals are skipped because floor never yields them; a single
                // remaining branch is returned without an OR wrapper.
                double v = ((Number) value.getValue2()).doubleValue();
                if (!isInteger(v)) {
                    continue;
                }
                orOperands.add(rexBuilder.makeCall(SqlStdOperatorTable.AND,
                        rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                                rexBuilder.makeLiteral(v, input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                                rexBuilder.makeLiteral(v + 1.0, input.getType(), false))));
            }
            return orOperands.isEmpty() ? Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true) :
                    orOperands.size() == 1 ? Pair.of(orOperands.get(0), true) :
                    Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, orOperands), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // floor(x) = 3 becomes x >= 3 AND x < 4; floor(x) = 3.5 gives the empty range.
            double v = ((Number) value.getValue2()).doubleValue();
            if (!isInteger(v)) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND,
                    rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                            rexBuilder.makeLiteral(v, input.getType(), false)),
                    rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                            rexBuilder.makeLiteral(v + 1.0, input.getType(), false))), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // A non-integral literal differs from every floor result, leaving IS NOT NULL flagged
            // true.
            double v = ((Number) value.getValue2()).doubleValue();
            if (!isInteger(v)) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), true);
            }
            // input < value or input >= value + 1.0
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR,
                    rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                            rexBuilder.makeLiteral(v, input.getType(), false)),
                    rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                            rexBuilder.makeLiteral(v + 1.0, input.getType(), false))), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // floor(x) >= c holds exactly when x >= ceil(c): c = 2.3 gives x >= 3, and c = 3 also
            // gives x >= 3. NaN or infinite bounds decline.
            Double v = Math.ceil(((Number) value.getValue2()).doubleValue());
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                    rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // floor(x) > c holds exactly when x >= floor(c) + 1: c = 2.3 gives x >= 3, and c = 3
            // gives x >= 4.
            Double v = Math.floor(((Number) value.getValue2()).doubleValue()) + 1.0;
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                    rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // floor(x) <= c holds exactly when x < floor(c) + 1, so c = 2.7 gives x < 3.
            Double v = Math.floor(((Number) value.getValue2()).doubleValue()) + 1.0;
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                    rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // floor(x) < c: an integral c gives x < c directly; otherwise the result is x <
            // ceil(c), so c = 2.3 gives x < 3.
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            if (isInteger(v)) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                        rexBuilder.makeLiteral(v, input.getType(), false)), true);
            } else {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                        rexBuilder.makeLiteral(Math.ceil(v), input.getType(), false)), true);
            }
        }
    }

    /**
     * Ceiling comparisons become intervals on the input: ceil(x) = n holds exactly for n - 1 < x
     * <= n. NaN or infinite literals decline in every method except applyIN, which skips NaN
     * literals.
     */
    public static class CEILRangeOfInput_Double extends RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // ceil(x) <= c holds exactly when x <= floor(c): c = 2.7 gives x <= 2, and c = 3 gives
            // x <= 3.
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            v = Math.floor(v);
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                    rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // ceil(x) > c holds exactly when x > floor(c): c = 2.7 gives x > 2, and c = 3 gives x
            // > 3.
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            v = Math.floor(v);
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                    rexBuilder.makeLiteral(v, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // ceil(x) < c: an integral c gives x <= c - 1 (c = 3 gives x <= 2); otherwise the
            // result is x <= floor(c) (c = 2.5 gives x <= 2).
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            if (isInteger(v)) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(v - 1.0, input.getType(), false)), true);
            } else {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(Math.floor(v), input.getType(), false)), true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // A non-integral literal differs from every ceiling, leaving IS NOT NULL flagged
            // false; ceil(x) != 3 becomes x <= 2 OR x > 3.
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            if (!isInteger(v)) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
            }
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR,
                    rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                            rexBuilder.makeLiteral(v - 1.0, input.getType(), false)),
                    rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                            rexBuilder.makeLiteral(v, input.getType(), false))), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // ceil(x) = 3 becomes x > 2 AND x <= 3; a non-integral literal gives the empty range.
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            if (!isInteger(v)) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND,
                    rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                            rexBuilder.makeLiteral(v - 1.0, input.getType(), false)),
                    rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                            rexBuilder.makeLiteral(v, input.getType(), false))), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // ceil(x) >= c: a non-integral c = 2.5 gives x > 2, and an integral c = 3 also gives x
            // > 2.
            Double v = ((Number) value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            if (!isInteger(v)) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                        rexBuilder.makeLiteral(Math.floor(v), input.getType(), false)), true);
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                    rexBuilder.makeLiteral(v - 1.0, input.getType(), false)), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            // One OR branch is built per integral literal; a single branch is returned alone, and
            // no branch at all gives the empty range flagged true.
            List<RexNode> orOperands = Lists.newArrayList();
            for (RexLiteral value : literals) {
                Double v = ((Number) value.getValue2()).doubleValue();
                if (v.isNaN() || !isInteger(v)) {
                    continue;
                }
                orOperands.add(rexBuilder.makeCall(SqlStdOperatorTable.AND,
                        rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                                rexBuilder.makeLiteral(v - 1.0, input.getType(), false)),
                        rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                                rexBuilder.makeLiteral(v, input.getType(), false))));
            }
            return orOperands.isEmpty() ? Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true) :
                    orOperands.size() == 1 ? Pair.of(orOperands.get(0), true) :
                    Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, orOperands), true);
        }
    }

    /**
     * Handles substring comparisons where the substring starts at the first character. Start must
     * be 0 when isHiveCompatible is set and 1 otherwise, and length must be positive, or the
     * rewrite declines. The protected overloads take start and length explicitly, and the two
     * subclasses read them from the call's literal operands. A comparison on the prefix becomes a
     * bound on the whole string, mostly flagged false.
     */
    protected static class SUBSTR_RangeOfInput extends RangeOfInput {

        /**
         * Turns the string into one that, in Java char order, is greater than every string
         * starting with the original. It finds the last char below Character.MAX_VALUE, increments
         * it and drops what follows. 'ab' becomes 'ac' and returns 1; 'a' followed by MAX_VALUE
         * becomes 'b' and returns 0. Returns -1 and leaves sb unchanged when the string is empty
         * or holds only MAX_VALUE chars.
         */
        private static int addOne(StringBuilder sb) {
            int needToAdd = -1;
            for (int i = sb.length() - 1; i >= 0; i--) {
                if (sb.charAt(i) != Character.MAX_VALUE) {
                    needToAdd = i;
                    break;
                }
            }
            if (needToAdd != -1) {
                char add = (char) (sb.charAt(needToAdd) + 1);
                sb.delete(needToAdd, sb.length());
                sb.append(add);
                return needToAdd;
            }
            return -1;
        }

        protected Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, Function<SqlKind, SqlOperator> op, RexNode input, RexLiteral value, Long start, Long length) {
            // Declines unless the substring begins at the first character and has a positive
            // length.
            if (length <= 0 || (isHiveCompatible && start != 0) || (!isHiveCompatible && start != 1)) {
                return null;
            }
            String v = value.getValueAs(String.class);
            // String.substring takes an int, so lengths beyond Integer.MAX_VALUE decline.
            if (length > Integer.MAX_VALUE) {
                return null;
            }
            // If c is longer than the length n, substr(x) < c holds when the first n chars of x
            // are at most c's first n chars, so the bound becomes x < increment(prefix): n = 2 and
            // c = 'abc' give x < 'ac'. Otherwise x < c is used directly.
            if (length < v.length()) {
                v = v.substring(0, length.intValue());
                StringBuilder sb = new StringBuilder(v);
                int add = addOne(sb);
                if (add >= 0) {
                    return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                            rexBuilder.makeLiteral(sb.toString(), input.getType(), false)), false);
                }
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input, value), false);
        }

        /**
         * substr(x) <= c becomes x <= increment(c), or x < increment(prefix) when c is longer than
         * the length; with length 5, c = 'ab' gives x <= 'ac'.
         */
        protected Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, Function<SqlKind, SqlOperator> op, RexNode input, RexLiteral value, Long start, Long length) {

            if (length <= 0
                    || (isHiveCompatible && start != 0)
                    || (!isHiveCompatible && start != 1)) {
                return null;
            }
            String v = value.getValueAs(String.class);
            SqlKind kind = SqlKind.LESS_THAN_OR_EQUAL;
            if (length > Integer.MAX_VALUE) {
                return null;
            }
            if (length < v.length()) {
                v = v.substring(0, length.intValue());
                kind = SqlKind.LESS_THAN;
            }
            StringBuilder sb = new StringBuilder(v);
            int add = addOne(sb);
            if (add >= 0) {
                return Pair.of(rexBuilder.makeCall(op.apply(kind), input,
                        rexBuilder.makeLiteral(sb.toString(), input.getType(), false)), false);
            }
            return null;
        }

        /**
         * A string is never below its own prefix, so substr(x) >= c implies x >= c; this necessary
         * condition is flagged false.
         */
        protected Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, Function<SqlKind, SqlOperator> op, RexNode input, RexLiteral value, Long start, Long length) {

            if (length <= 0
                    || (isHiveCompatible && start != 0)
                    || (!isHiveCompatible && start != 1)) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, value), false);
        }

        /**
         * substr(x) > c implies x > c for the same reason: x is never below its own prefix.
         */
        protected Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, Function<SqlKind, SqlOperator> op, RexNode input, RexLiteral value, Long start, Long length) {

            if (length <= 0
                    || (isHiveCompatible && start != 0)
                    || (!isHiveCompatible && start != 1)) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input, value), false);
        }

        /**
         * substr(x) = c becomes x >= c AND x < increment(c), and a literal longer than the length
         * gives the empty range. The flag is true only when the increment hit c's last char and
         * the length equals c's length. Length 2 and c = 'ab' give the exact band ['ab', 'ac'),
         * while length 5 would also admit 'abzz', whose substring is not 'ab'.
         */
        protected Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, Function<SqlKind, SqlOperator> op, RexNode input, RexLiteral value, Long start, Long length) {
            if (length <= 0 || (isHiveCompatible && start != 0) || (!isHiveCompatible && start != 1)) {
                return null;
            }
            String v = value.getValueAs(String.class);
            if (length < v.length()) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            StringBuilder sb = new StringBuilder(v);
            int add = addOne(sb);
            RexNode min = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input, value);
            if (add >= 0) {
                RexNode max = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                        rexBuilder.makeLiteral(sb.toString(), input.getType(), false));
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, min, max), add == v.length() - 1 && length == v.length());
            }
            // Without an increment there is no upper bound, so only x >= c remains, flagged false.
            return Pair.of(min, false);
        }

        /**
         * Rewrites each non-null literal through this class's applyEQ and joins the results with
         * OR. A declined literal adds no branch, and the flag stays true only if every branch was
         * exact. No branch at all declines.
         */
        protected Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, Function<SqlKind, SqlOperator> op, RexNode input, List<RexLiteral> value, Long start, Long length) {
            if (length <= 0
                    || (isHiveCompatible && start != 0)
                    || (!isHiveCompatible && start != 1)) {
                return null;
            }
            List<RexNode> operands = Lists.newArrayList();
            boolean isEquivalent = true;
            for (RexLiteral l : value) {
                if (l.getValue() == null) {
                    continue;
                }
                Pair<RexNode, Boolean> r = applyEQ(rexBuilder, op, input, l, start, length);
                if (r != null) {
                    operands.add(r.left);
                    isEquivalent = (isEquivalent && r.right);
                }
            }
            if (operands.isEmpty()) {
                return null;
            } else if (operands.size() > 1) {
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, operands), isEquivalent);
            } else {
                return Pair.of(operands.get(0), isEquivalent);
            }
        }
    }

    /**
     * Two-argument form: operand 0 must be a literal start, read as Long via getValue2, and the
     * length is taken as Integer.MAX_VALUE. A missing or non-literal start declines.
     */
    public static class SUBSTR_RangeOfInput_Start extends SUBSTR_RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 1 || !(operands.get(0) instanceof RexLiteral)) {
                return null;
            }
            return super.applyLT(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), Long.valueOf(Integer.MAX_VALUE));
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 1 || !(operands.get(0) instanceof RexLiteral)) {
                return null;
            }
            return super.applyGT(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), Long.valueOf(Integer.MAX_VALUE));
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 1 || !(operands.get(0) instanceof RexLiteral)) {
                return null;
            }
            return super.applyGE(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), Long.valueOf(Integer.MAX_VALUE));
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 1 || !(operands.get(0) instanceof RexLiteral)) {
                return null;
            }
            return super.applyLE(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), Long.valueOf(Integer.MAX_VALUE));
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 1 || !(operands.get(0) instanceof RexLiteral)) {
                return null;
            }
            return super.applyEQ(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), Long.valueOf(Integer.MAX_VALUE));
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            if (operands.size() < 1 || !(operands.get(0) instanceof RexLiteral)) {
                return null;
            }
            return super.applyIN(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), Long.valueOf(Integer.MAX_VALUE));
        }
    }

    /**
     * Three-argument form: operands 0 and 1 must be a literal start and a literal length, both
     * read as Long via getValue2; otherwise every method declines.
     */
    public static class SUBSTR_RangeOfInput_Length extends SUBSTR_RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 2 || !(operands.get(0) instanceof RexLiteral) || !(operands.get(1) instanceof RexLiteral)) {
                return null;
            }
            return super.applyLT(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), (Long) ((RexLiteral) operands.get(1)).getValue2());
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 2 || !(operands.get(0) instanceof RexLiteral) || !(operands.get(1) instanceof RexLiteral)) {
                return null;
            }
            return super.applyLE(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), (Long) ((RexLiteral) operands.get(1)).getValue2());
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 2 || !(operands.get(0) instanceof RexLiteral) || !(operands.get(1) instanceof RexLiteral)) {
                return null;
            }
            return super.applyGT(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), (Long) ((RexLiteral) operands.get(1)).getValue2());
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 2 || !(operands.get(0) instanceof RexLiteral) || !(operands.get(1) instanceof RexLiteral)) {
                return null;
            }
            return super.applyGE(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), (Long) ((RexLiteral) operands.get(1)).getValue2());
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (operands.size() < 2 || !(operands.get(0) instanceof RexLiteral) || !(operands.get(1) instanceof RexLiteral)) {
                return null;
            }
            return super.applyEQ(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), (Long) ((RexLiteral) operands.get(1)).getValue2());
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            if (operands.size() < 2 || !(operands.get(0) instanceof RexLiteral) || !(operands.get(1) instanceof RexLiteral)) {
                return null;
            }
            return super.applyIN(rexBuilder, op, input, value,
                    (Long) ((RexLiteral) operands.get(0)).getValue2(), (Long) ((RexLiteral) operands.get(1)).getValue2());
        }
    }

    /**
     * Lowercase comparisons become bounds on the original string, built from the uppercase and
     * lowercase forms of the literal. For ASCII letters each uppercase letter sorts before its
     * lowercase form, so an input whose lowercase equals c lies between c.toUpperCase() and c.
     * Because such a bound may admit other strings, rewrites are flagged false, except the empty
     * range.
     */
    public static class TOLOWER_RangeOfInput extends RangeOfInput {

        // Values a lowercased result can take: no uppercase letters.
        static Pattern valuePattern = Pattern.compile("[^A-Z]*");

        // Values made only of lowercase letters, usable for range comparisons.
        static Pattern lowerPattern = Pattern.compile("[a-z]*");

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            // Literals that are null or contain an uppercase letter cannot be lowercase results
            // and are skipped; each other literal contributes the band from its uppercase form to
            // itself.
            List<RexNode> orOperands = Lists.newArrayList();
            for (RexLiteral value : literals) {
                String lower = value.getValueAs(String.class);
                if (lower == null || !valuePattern.matcher(lower).matches()) {
                    continue;
                }
                // input >= value.toUpperCase() and input <= value
                RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(lower.toUpperCase(), input.getType(), false));
                RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(lower, input.getType(), false));
                orOperands.add(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le));
            }
            return orOperands.isEmpty() ? Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true) :
                    orOperands.size() == 1 ? Pair.of(orOperands.get(0), false) :
                            Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, orOperands), false);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String lower = value.getValueAs(String.class);
            // lower(x) = 'ab1' becomes x >= 'AB1' AND x <= 'ab1'. A literal with an uppercase
            // letter can never be produced, giving the empty range flagged true.
            if (valuePattern.matcher(lower).matches()) {
                RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(lower.toUpperCase(), input.getType(), false));
                RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(lower, input.getType(), false));
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le), false);
            }
            return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String lower = value.getValueAs(String.class);
            // Range rewrites require a literal made only of lowercase letters; other literals
            // decline. lower(x) >= 'ab' becomes x >= 'AB'.
            if (lowerPattern.matcher(lower).matches()) {
                RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(lower.toUpperCase(), input.getType(), false));
                return Pair.of(ge, false);
            }
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String lower = value.getValueAs(String.class);
            // lower(x) > c becomes x > c.toUpperCase(), flagged false.
            if (lowerPattern.matcher(lower).matches()) {
                RexNode gt = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                        rexBuilder.makeLiteral(lower.toUpperCase(), input.getType(), false));
                return Pair.of(gt, false);
            }
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String lower = value.getValueAs(String.class);
            // lower(x) <= c becomes x <= c, with the literal kept as it is.
            if (lowerPattern.matcher(lower).matches()) {
                RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(lower, input.getType(), false));
                return Pair.of(le, false);
            }
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String lower = value.getValueAs(String.class);
            // lower(x) < c becomes x < c, with the literal kept as it is.
            if (lowerPattern.matcher(lower).matches()) {
                RexNode lt = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                        rexBuilder.makeLiteral(lower, input.getType(), false));
                return Pair.of(lt, false);
            }
            return null;
        }
    }

    /**
     * Uppercase counterpart of the lowercase rule: bands run from the literal up to its lowercase
     * form.
     */
    public static class TOUPPER_RangeOfInput extends RangeOfInput {
        /**
         * A literal with no lowercase letter can be an uppercase result, while upperPattern,
         * uppercase letters only, gates the range rewrites.
         */
        static Pattern valuePattern = Pattern.compile("[^a-z]*");
        static Pattern upperPattern = Pattern.compile("[A-Z]*");

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            List<RexNode> orOperands = Lists.newArrayList();
            for (RexLiteral value : literals) {
                String upper = value.getValueAs(String.class);
                // Null literals and literals containing a lowercase letter are skipped; each other
                // literal adds the band from itself to its lowercase form.
                if (upper == null || !valuePattern.matcher(upper).matches()) {
                    continue;
                }
                // input >= value and input <= value.toLowerCase()
                RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(upper, input.getType(), false));
                RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(upper.toLowerCase(), input.getType(), false));
                orOperands.add(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le));
            }
            return orOperands.isEmpty() ? Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true) :
                    orOperands.size() == 1 ? Pair.of(orOperands.get(0), false) :
                            Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, orOperands), false);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String upper = value.getValueAs(String.class);
            // upper(x) = 'AB1' becomes x >= 'AB1' AND x <= 'ab1'; a literal containing a lowercase
            // letter gives the empty range.
            if (valuePattern.matcher(upper).matches()) {
                RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(upper, input.getType(), false));
                RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(upper.toLowerCase(), input.getType(), false));
                return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, ge, le), false);
            }
            return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String upper = value.getValueAs(String.class);
            // upper(x) >= 'AB' becomes x >= 'AB'; literals holding anything but uppercase letters
            // decline.
            if (upperPattern.matcher(upper).matches()) {
                RexNode ge = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(upper, input.getType(), false));
                return Pair.of(ge, false);
            }
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String upper = value.getValueAs(String.class);
            // upper(x) > c becomes x > c, flagged false.
            if (upperPattern.matcher(upper).matches()) {
                RexNode gt = rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                        rexBuilder.makeLiteral(upper, input.getType(), false));
                return Pair.of(gt, false);
            }
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String upper = value.getValueAs(String.class);
            // upper(x) <= c becomes x <= c.toLowerCase(), flagged false.
            if (upperPattern.matcher(upper).matches()) {
                RexNode le = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL), input,
                        rexBuilder.makeLiteral(upper.toLowerCase(), input.getType(), false));
                return Pair.of(le, false);
            }
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String upper = value.getValueAs(String.class);
            // upper(x) < c becomes x < c.toLowerCase(), flagged false.
            if (upperPattern.matcher(upper).matches()) {
                RexNode lt = rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN), input,
                        rexBuilder.makeLiteral(upper.toLowerCase(), input.getType(), false));
                return Pair.of(lt, false);
            }
            return null;
        }
    }

    /**
     * COALESCE returns its first non-null operand, so a comparison on it becomes an OR over the
     * operands. Each branch requires all earlier non-literal operands to be null and the current
     * one to pass the test. A non-null literal operand ends the chain, and the rewrite decides
     * whether the case where every operand before it is null also matches.
     */
    public static class COALESCE_RangeOfInput extends RangeOfInput {
        /**
         * Exposes every operand of the call, so the apply methods see literals as well as columns.
         */
        @Override
        public List<RexNode> getOperands(RexCall call) {
            return call.getOperands();
        }

        /**
         * Called by applyEQ, applyNEQ and applyIN; applyIN checks only its first literal.
         */
        public boolean operandTypeCanApply(RexLiteral literal) {
            // only integer and string literals are handled
            if (!SqlTypeName.INT_TYPES.contains(literal.getTypeName())
                    && !SqlTypeName.STRING_TYPES.contains(literal.getTypeName())) {
                return false;
            }
            return true;
        }

        /**
         * Builds the OR chain for the given operands; literal operands add neither a branch nor an
         * IS NULL term. For coalesce(a, b, 5) = 5 it produces a = 5 OR (a IS NULL AND b = 5) OR (a
         * IS NULL AND b IS NULL), and with needAllNull false the last branch is omitted. With IS
         * NOT NULL as op the literals are ignored and a unary call is built.
         */
        private RexNode buildParam(RexBuilder rexBuilder, List<RexNode> inputs, SqlOperator op, List<RexLiteral> literals, boolean needAllNull) {
            if (inputs.isEmpty()) {
                // An empty operand list means the literal is the first operand and alone decides
                // the result: the full range when it matches, empty otherwise.
                return needAllNull ? RangeOfInput.FULL_RANGE_NODE : RangeOfInput.EMPTY_RANGE_NODE;
            }
            List<RexNode> isNullNode = Lists.newArrayList();
            List<RexNode> orOperands = Lists.newArrayList();
            for (RexNode input : inputs) {
                if (input instanceof RexLiteral) {
                    continue;
                }
                // Copies the IS NULL terms gathered so far, so each branch carries the null tests
                // of all earlier non-literal operands.
                List<RexNode> andOperands = Lists.newArrayList(isNullNode);
                if (!op.getKind().equals(SqlKind.IS_NOT_NULL)) {
                    List<RexNode> newExpr = Lists.newArrayList();
                    newExpr.add(input);
                    newExpr.addAll(literals);
                    andOperands.add(rexBuilder.makeCall(op, newExpr));
                } else {
                    andOperands.add(rexBuilder.makeCall(op, input));
                }
                RexNode expr = andOperands.size() > 1 ? rexBuilder.makeCall(SqlStdOperatorTable.AND, andOperands) : andOperands.get(0);
                orOperands.add(expr);
                isNullNode.add(rexBuilder.makeCall(RangeOfInput.op.apply(SqlKind.IS_NULL), input));
            }
            // With needAllNull, the chain gains the branch where every non-literal operand is
            // null; if there are none, that branch is the full range.
            if (needAllNull) {
                RexNode r = isNullNode.isEmpty() ? RangeOfInput.FULL_RANGE_NODE
                        : isNullNode.size() > 1 ? rexBuilder.makeCall(SqlStdOperatorTable.AND, isNullNode) : isNullNode.get(0);
                orOperands.add(r);
            }
            if (orOperands.isEmpty()) {
                return RangeOfInput.EMPTY_RANGE_NODE;
            }
            return orOperands.size() > 1 ? rexBuilder.makeCall(SqlStdOperatorTable.OR, orOperands) : orOperands.get(0);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (!operandTypeCanApply(value)) {
                return null;
            }
            RexLiteral paramLiteral = null;
            int paramLiteralIndex = -1;
            // Finds the first non-null literal; null literals are passed over just like columns.
            for (int i = 0; i < operands.size(); i++) {
                RexNode r = operands.get(i);
                if (! (r instanceof RexLiteral && ((RexLiteral) r).getValue() != null)) {
                    continue;
                }
                paramLiteral = (RexLiteral) r;
                paramLiteralIndex = i;
                break;
            }
            // Only operands before the first non-null literal matter; if that literal equals value,
            // all of them being null also matches.
            if (paramLiteralIndex == -1) {
                // No non-null literal: when every operand is null the coalesce is null and equals
                // nothing, so no all-null branch is added.
                RexNode r = buildParam(rexBuilder, operands, op.apply(SqlKind.EQUALS), ImmutableList.of(value), false);
                return Pair.of(r, true);
            } else {
                // When the first non-null literal equals the compared value, the all-null prefix
                // also matches: coalesce(a, 5) = 5 becomes a = 5 OR a IS NULL.
                if (paramLiteral.getValue().equals(value.getValue())) {
                    return Pair.of(buildParam(rexBuilder, operands.subList(0, paramLiteralIndex), op.apply(SqlKind.EQUALS), ImmutableList.of((value)), true), true);
                }
                // Otherwise the literal can never match and only the earlier operands can, so
                // coalesce(a, 5) = 3 becomes a = 3.
                RexNode r = buildParam(rexBuilder, operands.subList(0, paramLiteralIndex), op.apply(SqlKind.EQUALS), ImmutableList.of((value)), false);
                return Pair.of(r, true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (!operandTypeCanApply(value)) {
                return null;
            }
            RexLiteral paramLiteral = null;
            int paramLiteralIndex = -1;
            for (int i = 0; i < operands.size(); i++) {
                RexNode r = operands.get(i);
                if (!(r instanceof RexLiteral && ((RexLiteral) r).getValue() != null)) {
                    continue;
                }
                paramLiteral = (RexLiteral) r;
                paramLiteralIndex = i;
                break;
            }
            // If the first non-null literal differs from value, all preceding operands being null also matches.
            if (paramLiteralIndex == -1) {
                // No non-null literal: an all-null coalesce is null and never satisfies !=, so no
                // all-null branch is added.
                RexNode r = buildParam(rexBuilder, operands, op.apply(SqlKind.NOT_EQUALS), ImmutableList.of(value), false);
                return Pair.of(r, true);
            } else {
                // A literal that differs from the value satisfies != when all earlier operands are
                // null, so the all-null branch is added: coalesce(a, 5) != 3 becomes a != 3 OR a
                // IS NULL.
                if (!paramLiteral.getValue().equals(value.getValue())) {
                    return Pair.of(buildParam(rexBuilder, operands.subList(0, paramLiteralIndex), op.apply(SqlKind.NOT_EQUALS), ImmutableList.of(value), true), true);
                } else {
                    // An equal literal fails !=, so only the earlier operands can satisfy it.
                    RexNode r = buildParam(rexBuilder, operands.subList(0, paramLiteralIndex), op.apply(SqlKind.NOT_EQUALS), ImmutableList.of(value), false);
                    return Pair.of(r, true);
                }
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            // Only the first literal's type is checked against the supported integer and string
            // types.
            if (!operandTypeCanApply(value.get(0))) {
                return null;
            }
            RexLiteral paramLiteral = null;
            int paramLiteralIndex = -1;
            for (int i = 0; i < operands.size(); i++) {
                RexNode r = operands.get(i);
                if (!(r instanceof RexLiteral && ((RexLiteral) r).getValue() != null)) {
                    continue;
                }
                paramLiteral = (RexLiteral) r;
                paramLiteralIndex = i;
                break;
            }
            // No non-null literal: IN is applied to each operand in turn. Every IN result from
            // this method is flagged false.
            if (paramLiteralIndex == -1) {
                RexNode r = buildParam(rexBuilder, operands, SqlStdOperatorTable.IN, value, false);
                return Pair.of(r, false);
            } else {
                boolean paramInValue = false;
                for (RexLiteral literal : value) {
                    // A null among the IN literals declines once a non-null literal operand
                    // exists. The scan stops at the first literal equal to that operand, so nulls
                    // after it are not seen.
                    if (literal.getValue() == null) {
                        return null;
                    }
                    if (paramLiteral.getValue().equals(literal.getValue())) {
                        paramInValue = true;
                        break;
                    }
                }
                // If the operand literal is in the list, the all-null prefix also matches.
                if (paramInValue) {
                    return Pair.of(buildParam(rexBuilder, operands.subList(0, paramLiteralIndex), SqlStdOperatorTable.IN, value, true), false);
                }
                RexNode r = buildParam(rexBuilder, operands.subList(0, paramLiteralIndex), SqlStdOperatorTable.IN, value, false);
                return Pair.of(r, false);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
            // A non-null literal operand means the coalesce is never null, so IS NULL becomes the
            // empty range; otherwise every non-literal operand must be null.
            List<RexNode> input = Lists.newArrayList();
            for (RexNode r : call.getOperands()) {
                if (r instanceof RexLiteral && ((RexLiteral) r).getValue() != null) {
                    return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
                }
                if (!(r instanceof RexLiteral)) {
                    input.add(rexBuilder.makeCall(op.apply(SqlKind.IS_NULL), r));
                }
            }
            // Operands that are only null literals leave no term to build, so the rewrite
            // declines.
            if (input.isEmpty()) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, input), true);
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
            // A non-null literal makes the coalesce always non-null, giving the full range;
            // otherwise at least one non-literal operand must be non-null.
            List<RexNode> input = Lists.newArrayList();
            for (RexNode r : call.getOperands()) {
                if (r instanceof RexLiteral && ((RexLiteral) r).getValue() != null) {
                    return Pair.of(RangeOfInput.FULL_RANGE_NODE, true);
                }
                if (!(r instanceof RexLiteral)) {
                    input.add(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), r));
                }
            }
            if (input.isEmpty()) {
                return null;
            }
            return Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, input), true);
        }
    }

    /**
     * Base for boolean-valued calls compared with a TRUE or FALSE literal. The call itself is the
     * input and has no extra operands. Comparisons therefore reduce to the call, its negation from
     * reverseCall, IS NOT NULL, or the empty range, following the order FALSE < TRUE. A null
     * literal declines in every method.
     */
    public static abstract class BasicOperator_RangeOfInput extends RangeOfInput {

        // Builds the negated form of the given call.
        abstract RexNode reverseCall(RexBuilder rexBuilder, RexNode node);

        @Override
        public RexNode getInputNode(RexCall call) {
            // Returns the call itself, so the condition is built on the boolean expression rather
            // than on one of its operands.
            return call;
        }

        @Override
        public List<RexNode> getOperands(RexCall call) {
            // Returns a fresh empty list, since these rules need no extra operands.
            return Lists.newArrayList();
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (value.getValue() == null) {
                return null;
            }
            // p = TRUE is p itself; p = FALSE is the negation built by reverseCall.
            if (value.getValueAs(Boolean.class)) {
                return Pair.of(input, true);
            } else {
                return Pair.of(reverseCall(rexBuilder, input), true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (value.getValue() == null) {
                return null;
            }
            // p != TRUE is the negation; p != FALSE is p itself.
            if (value.getValueAs(Boolean.class)) {
                return Pair.of(reverseCall(rexBuilder, input), true);
            } else {
                return Pair.of(input, true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (value.getValue() == null) {
                return null;
            }
            // p >= TRUE holds only when p is true; every non-null p is >= FALSE, giving IS NOT
            // NULL.
            if (value.getValueAs(Boolean.class)) {
                return Pair.of(input, true);
            } else {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (value.getValue() == null) {
                return null;
            }
            // Nothing exceeds TRUE; p > FALSE holds only when p is true.
            if (value.getValueAs(Boolean.class)) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            } else {
                return Pair.of(input, true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (value.getValue() == null) {
                return null;
            }
            // p < TRUE holds when p is false, which the negation expresses; nothing is below
            // FALSE.
            if (value.getValueAs(Boolean.class)) {
                return Pair.of(reverseCall(rexBuilder, input), true);
            } else {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            if (value.getValue() == null) {
                return null;
            }
            // Every non-null p is <= TRUE; p <= FALSE holds only when p is false.
            if (value.getValueAs(Boolean.class)) {
                return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), true);
            } else {
                return Pair.of(reverseCall(rexBuilder, input), true);
            }
        }
    }

    /**
     * Handles IN predicates whose first operand is a function call by handing the literal list to
     * that function's own rule through applyIN. When the whole IN call is itself compared with a
     * boolean, reverseCall wraps it in NOT.
     */
    public static class IN_RangeOfInput extends BasicOperator_RangeOfInput {

        @Override
        RexNode reverseCall(RexBuilder rexBuilder, RexNode node) {
            return rexBuilder.makeCall(SqlStdOperatorTable.NOT, node);
        }

        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            // An IN on a plain column reference is already a condition on the input and is
            // returned unchanged, flagged true.
            if (call.getOperands().get(0) instanceof RexInputRef) {
                return Pair.of(call, true);
            }
            boolean hasNull = false;
            List<RexLiteral> literals = Lists.newArrayList();
            // Operand 0 must be a call and every later operand a literal, or the rewrite declines;
            // null literals are kept in the list but remembered.
            for (Ord<RexNode> ord:Ord.zip(call.getOperands())) {
                if (ord.getKey() == 0) {
                    if (!(ord.getValue() instanceof RexCall)) {
                        return null;
                    }
                    continue;
                }
                if (!(ord.getValue() instanceof RexLiteral)) {
                    return null;
                }
                if (((RexLiteral) ord.getValue()).getValue() == null) {
                    hasNull = true;
                }
                literals.add((RexLiteral) ord.getValue());
            }
            RexCall functionCall = (RexCall) call.getOperands().get(0);
            RangeOfInputTraits rangeOfInputTraits = getRangeOfInputOfNode.apply(functionCall);
            // Declines when no rule is registered for the function or when validFunction rejects
            // its name.
            if (rangeOfInputTraits == null || !validFunction(functionCall.getOperator().getName(), rangeOfInputTraits)) {
                return null;
            }
            // Creates a fresh rule from the class held by the traits. Before use, init passes on
            // this rule's settings: the function lists, tz's id, Hive compatibility and
            // strictness.
            RangeOfInput rangeOfInput = (RangeOfInput) rangeOfInputTraits.value().newInstance();
            rangeOfInput.init(allFunctionValid, whiteList, blackList, tz.getID(), isHiveCompatible, isStrict);
            RexNode input = rangeOfInput.getInputNode(functionCall);
            List<RexNode> operands = rangeOfInput.getOperands(functionCall);
            if (input == null || operands == null) {
                return null;
            }
            Pair<RexNode, Boolean> range = rangeOfInput.applyIN(rexBuilder, input, literals, operands);
            // A null in the IN list forces the flag to false while keeping the condition built by
            // the function's rule.
            return range == null ? null : hasNull ? Pair.of(range.left, false) : range;
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
            return null;
        }
    }

    /**
     * Handles IS NULL on a function call by delegating to the function rule's applyIsNull. When
     * used as a boolean input, its negation is IS NOT NULL over the same operands, which requires
     * the node to be a RexCall.
     */
    public static class ISNULL_RangeOfInput extends BasicOperator_RangeOfInput {
        @Override
        RexNode reverseCall(RexBuilder rexBuilder, RexNode node) {
            return rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), ((RexCall) node).getOperands());
        }

        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            // IS NULL on a column reference is returned unchanged, flagged true; any other operand
            // that is not a call declines.
            if (call.getOperands().get(0) instanceof RexInputRef) {
                return Pair.of(call, true);
            }
            if (!(call.getOperands().get(0) instanceof RexCall)) {
                return null;
            }
            RexCall input = (RexCall) call.getOperands().get(0);
            RangeOfInputTraits rangeOfInputTraits = getRangeOfInputOfNode.apply(input);
            if (rangeOfInputTraits == null || !validFunction(input.getOperator().getName(), rangeOfInputTraits)) {
                return null;
            }
            // The function rule is created and initialized just as in the IN rule, and its
            // applyIsNull result, null included, is returned as it is.
            RangeOfInput rangeOfInput = (RangeOfInput) rangeOfInputTraits.value().newInstance();
            rangeOfInput.init(allFunctionValid, whiteList, blackList, tz.getID(), isHiveCompatible, isStrict);
            return rangeOfInput.applyIsNull(rexBuilder, input);
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
            return null;
        }
    }

    /**
     * Mirror of the IS NULL rule: delegates to applyIsNotNull, and its negation is IS NULL over
     * the same operands.
     */
    public static class ISNOTNULL_RangeOfInput extends BasicOperator_RangeOfInput {
        @Override
        RexNode reverseCall(RexBuilder rexBuilder, RexNode node) {
            return rexBuilder.makeCall(op.apply(SqlKind.IS_NULL), ((RexCall) node).getOperands());
        }

        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            // A column reference is returned unchanged, flagged true; an operand that is not a
            // call declines.
            if (call.getOperands().get(0) instanceof RexInputRef) {
                return Pair.of(call, true);
            }
            if (!(call.getOperands().get(0) instanceof RexCall)) {
                return null;
            }
            RexCall input = (RexCall) call.getOperands().get(0);
            RangeOfInputTraits rangeOfInputTraits = getRangeOfInputOfNode.apply(input);
            if (rangeOfInputTraits == null || !validFunction(input.getOperator().getName(), rangeOfInputTraits)) {
                return null;
            }
            // Fresh, initialized function rule; its applyIsNotNull result is returned as it is,
            // null included.
            RangeOfInput rangeOfInput = (RangeOfInput) rangeOfInputTraits.value().newInstance();
            rangeOfInput.init(allFunctionValid, whiteList, blackList, tz.getID(), isHiveCompatible, isStrict);
            return rangeOfInput.applyIsNotNull(rexBuilder, input);
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
            return null;
        }

        @Override
        public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
            return null;
        }
    }
}
