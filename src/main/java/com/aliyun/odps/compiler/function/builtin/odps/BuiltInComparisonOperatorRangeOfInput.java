package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;

import java.util.List;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.Pair;

/**
 * Class that handles range of input on comparison functions:
 *      input [>, <, =, <>, >=, <=] LITERAL
 * Will convert to range of input expressions.
 */
public class BuiltInComparisonOperatorRangeOfInput {
    /**
     * class used to generate extraction on input for comparison expression
     */
    public static class Comparison_RangeOfInput extends BuiltInFunctionRangeOfInput.BasicOperator_RangeOfInput {
        /**
         * Turns "functionCall <op> literal" into a range condition on the call's input, with the
         * literal already on the right and the operator adjusted to match; returns null when the
         * call has no usable range traits or the literal is null.
         */
        Pair<RexNode, Boolean> applyComparisonCall(RexBuilder rexBuilder, RexCall functionCall, RexLiteral literal,
                                                         SqlKind compareSymbol) throws Exception {
            // check if the range Extraction is available of this call
            RangeOfInputTraits rangeOfInputTraits = getRangeOfInputOfNode.apply(functionCall);
            // check if the call is valid
            if (rangeOfInputTraits == null || !validFunction(functionCall.op.getName(), rangeOfInputTraits)) {
                // Null means no rewrite is possible, and callers keep the original comparison.
                return null;
            }
            // A fresh RangeOfInput is built per call and set up with this operator's white list,
            // black list, time zone id, Hive compatibility and strict settings before any apply
            // method runs.
            RangeOfInput rangeOfInput = (RangeOfInput) rangeOfInputTraits.value().newInstance();
            rangeOfInput.init(this.allFunctionValid, this.whiteList, this.blackList, this.tz.getID(),
                    this.isHiveCompatible, this.isStrict);
            RexNode input = null;
            List<RexNode> operands = null;
            // check if the literal's value is null
            if (literal.getValue() == null
                    || (input = rangeOfInput.getInputNode(functionCall)) == null
                    || (operands = rangeOfInput.getOperands(functionCall)) == null) {
                // A NULL literal makes the comparison NULL for every input, so no range can be
                // derived; the assignments inside the condition run only when the earlier checks
                // pass.
                return null;
            }
            switch (compareSymbol) {
                case GREATER_THAN:
                    return rangeOfInput.applyGT(rexBuilder, input, literal, operands);
                case GREATER_THAN_OR_EQUAL:
                    return rangeOfInput.applyGE(rexBuilder, input, literal, operands);
                case LESS_THAN:
                    return rangeOfInput.applyLT(rexBuilder, input, literal, operands);
                case LESS_THAN_OR_EQUAL:
                    return rangeOfInput.applyLE(rexBuilder, input, literal, operands);
                case EQUALS:
                    return rangeOfInput.applyEQ(rexBuilder, input, literal, operands);
                case NOT_EQUALS:
                    return rangeOfInput.applyNEQ(rexBuilder, input, literal, operands);
                // Any other kind is not a range comparison and gets no rewrite.
                default:
                    return null;
            }
        }

        @Override
        RexNode reverseCall(RexBuilder rexBuilder, RexNode node) {
            // reverse() flips the operator kind, for example GREATER_THAN becomes LESS_THAN, and
            // the operands are kept in the same order.
            assert node instanceof RexCall;
            return rexBuilder.makeCall(op.apply(node.getKind().reverse()),((RexCall) node).getOperands());
        }

        /**
         * Finds the literal side of a binary comparison. A literal or input ref on the other side
         * is kept as is with true, a function call is handed to applyComparisonCall, and anything
         * else gives null.
         */
        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            // get the literal index of [>, <, =, <>, >=, <=]
            int literalIndex = -1;
            // if no literal founded, return null
            if (call.getOperands().get(0) instanceof RexLiteral) {
                literalIndex = 0;
            } else if (call.getOperands().get(1) instanceof RexLiteral) {
                // Only operands 0 and 1 are checked, so the call is assumed to have two operands.
                literalIndex = 1;
            } else {
                return null;
            }
            RexNode otherNode = call.getOperands().get(1 - literalIndex);
            /*
                    Literal   >   Literal
                    input ref >	  input ref
                    input ref >   Literal
                    Literal   >	  input ref
                    etc(boolean, ...)
            */
            // can't do further optimization
            if (otherNode instanceof RexLiteral || otherNode instanceof RexInputRef) {
                return Pair.of(call, true);
            } else if (otherNode instanceof RexCall) {
                /*
                    Literal   >	  function call
                    input ref >	  function call
                 */
                RexCall functionCall = (RexCall) otherNode;
                RexLiteral literal = (RexLiteral) call.getOperands().get(literalIndex);
                SqlKind compareSymbol = call.getOperator().getKind();
                // if literal is on the left, reverse the compareSymbol
                if (literalIndex == 0) {
                    // Moving the literal to the right means flipping the operator: 5 > f(x) is
                    // rewritten as f(x) < 5.
                    compareSymbol = compareSymbol.reverse();
                }
                return applyComparisonCall(rexBuilder, functionCall, literal, compareSymbol);
            } else {
                return null;
            }
        }

        /**
         * Builds the condition under which the comparison is not null; with a non-null literal
         * this depends only on the other operand being not null, so the result is flagged false.
         */
        @Override
        public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
            int literalIndex = -1;
            // if no literal founded, return null
            if (call.getOperands().get(0) instanceof RexLiteral) {
                literalIndex = 0;
            } else if (call.getOperands().get(1) instanceof RexLiteral) {
                literalIndex = 1;
            } else {
                return null;
            }
            RexNode input = call.getOperands().get(1 - literalIndex);
            RexLiteral literal = (RexLiteral) call.getOperands().get(literalIndex);
            // a comparison with a NULL literal is never NOT NULL, so the range is empty
            if (literal.getValue() == null) {
                return Pair.of(RangeOfInput.EMPTY_RANGE_NODE, true);
            }
            // IS NOT NULL is applied to the whole non-literal operand, which can be a function
            // call and not only the raw input.
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        }

        /**
         * Builds the condition under which the comparison is null; this mirrors applyIsNotNull,
         * but a NULL literal gives the full range.
         */
        @Override
        public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
            int literalIndex = -1;
            // if no literal founded, return null
            if (call.getOperands().get(0) instanceof RexLiteral) {
                literalIndex = 0;
            } else if (call.getOperands().get(1) instanceof RexLiteral) {
                literalIndex = 1;
            } else {
                return null;
            }
            RexNode input = call.getOperands().get(1 - literalIndex);
            RexLiteral literal = (RexLiteral) call.getOperands().get(literalIndex);
            // a comparison with a NULL literal is always NULL, so the range is full
            if (literal.getValue() == null) {
                return Pair.of(RangeOfInput.FULL_RANGE_NODE, true);
            }
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NULL), input), false);
        }
    }
}
