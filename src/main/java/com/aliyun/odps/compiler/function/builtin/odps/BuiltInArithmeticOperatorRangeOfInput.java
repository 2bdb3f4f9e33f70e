/*
 * Rewrites a comparison whose one side is an arithmetic call on an input expression and a literal,
 * such as input + l > r, into a condition on the input alone, for addition and subtraction over
 * byte, short, int, long, float and double and for multiplication over the four integer types. The
 * caller first uses getInputNode and getOperands to split the call into the input (a column
 * reference or nested call) and the constant l, then invokes one apply method with the compared
 * literal r. Each apply method returns the new condition paired with a flag, or null when it makes
 * no rewrite. Integer types solve for the input directly, and long adds overflow checks; float and
 * double widen the solution by a delta into open intervals and flag every result false.
 * getInputNode records in inputIsFirstNode whether the input was the second operand, and
 * subtraction reads that later to reverse the operator, so it must run before the apply methods on
 * the same instance.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.Pair;

/**
 * Holds no members of its own; it only groups the solvers as nested static classes.
 */
public class BuiltInArithmeticOperatorRangeOfInput {

  /**
   * Base for integer addition and subtraction. It solves for the input from the constant l and the
   * compared value r through inputValue. lessThanMin and greaterThanMax report when that solution
   * falls outside the type's range, so the comparison becomes the empty range or IS NOT NULL
   * rather than a comparison with a literal.
   */
  public static abstract class BasicCalculateOperatorRangeOfInput<R extends Number> extends RangeOfInput {

    /**
     * Reports that the exact solution for the input would fall below the type's minimum. The
     * default says it never does; only the long subclasses override this and greaterThanMax.
     */
    protected boolean lessThanMin(R l, R r) {
      return false;
    }

    protected boolean greaterThanMax(R l, R r) {
      return false;
    }

    /**
     * Solves the arithmetic for the input given constant l and compared value r; for addition,
     * input + 3 = 10 gives 7.
     */
    protected abstract R inputValue(R l, R r);

    /**
     * Reads a literal as R; the apply methods pass both the compared literal and the constant
     * operand through it.
     */
    protected abstract R getValue(RexLiteral l);

    /**
     * Starts true and is set to false by getInputNode when the input is the second operand.
     * Subtraction's inputValue and needRevertOperator read it, so it carries state from
     * getInputNode into later apply calls on the same instance.
     */
    protected boolean inputIsFirstNode = true;

    /**
     * Tells the ordered comparisons to flip direction. Subtraction returns true when the input is
     * subtracted from the constant, since l - input > r means input < l - r.
     */
    protected boolean needRevertOperator() {
      return false;
    }

    /**
     * Takes operand 0 as the input if it is a column reference or a call, so operand 0 wins when
     * both are calls. Otherwise it tests operand 1 the same way, and returns null when neither
     * qualifies, as with two literals.
     */
    @Override
    public RexNode getInputNode(RexCall call) {
      if (call.getOperands().get(0) instanceof RexInputRef
          || (call.getOperands().get(0) instanceof RexCall)) {
        return call.getOperands().get(0);
      } else if (call.getOperands().get(1) instanceof RexInputRef
          || (call.getOperands().get(1) instanceof RexCall)) {
        inputIsFirstNode = false;
        return call.getOperands().get(1);
      } else {
        return null;
      }
    }

    /**
     * Returns the constant side as a one-element list, checking operand 0 first; the apply methods
     * read it back as operands.get(0). Returns null when neither operand is a literal.
     */
    @Override
    public List<RexNode> getOperands(RexCall call) {
      if (call.getOperands().get(0) instanceof RexLiteral) {
        return Lists.newArrayList(call.getOperands().get(0));
      } else if (call.getOperands().get(1) instanceof RexLiteral) {
        return Lists.newArrayList(call.getOperands().get(1));
      } else {
        return null;
      }
    }

    /**
     * A NULL compared value gives no rewrite. Otherwise equality becomes input = inputValue(l, r),
     * flagged true. A solution outside the type's range means no input can match, so the result is
     * the empty range.
     */
    @Override
    public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      // r is the compared value and l the arithmetic constant from getOperands; every apply method
      // below uses this order.
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (lessThanMin(l, r) || greaterThanMax(l, r)) {
        return Pair.of(EMPTY_RANGE_NODE, false);
      } else {
        R newValue = inputValue(l, r);
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true);
      }
    }

    /**
     * When the solution lies outside the range, every non-null input differs from it, so the
     * condition reduces to IS NOT NULL; otherwise it becomes input <> solution.
     */
    @Override
    public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (lessThanMin(l, r) || greaterThanMax(l, r)) {
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
      } else {
        R newValue = inputValue(l, r);
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true);
      }
    }

    /**
     * A solution above the maximum leaves no input greater than it, giving the empty range; one
     * below the minimum is exceeded by every input, giving IS NOT NULL. Otherwise the result is
     * input > solution, or input < solution when reverted; for example, 10 - input > 4 gives input
     * < 6.
     */
    @Override
    public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));

      if (greaterThanMax(l, r)) { // input value would exceed the maximum
        return Pair.of(EMPTY_RANGE_NODE, false);
      } else if (lessThanMin(l, r)) {
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
      } else {
        R newValue = inputValue(l, r);
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true): Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true);
      }
    }

    /**
     * Same case split as applyGT, producing >= or, when reverted, <=.
     */
    @Override
    public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (greaterThanMax(l, r)) { // input value would exceed the maximum
        return Pair.of(EMPTY_RANGE_NODE, false);
      } else if (lessThanMin(l, r)) {
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
      } else {
        R newValue = inputValue(l, r);
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true): Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true);
      }
    }

    /**
     * The overflow cases swap relative to applyGT: every input lies below a solution past the
     * maximum, and none lies below one past the minimum.
     */
    @Override
    public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (greaterThanMax(l, r)) { // input value would exceed the maximum
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
      } else if (lessThanMin(l, r)) {
        return Pair.of(EMPTY_RANGE_NODE, false);
      } else {
        R newValue = inputValue(l, r);
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true): Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true);
      }
    }

    /**
     * Mirrors applyLE with strict <, or > when reverted.
     */
    @Override
    public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (greaterThanMax(l, r)) { // input value would exceed the maximum
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
      } else if (lessThanMin(l, r)) {
        return Pair.of(EMPTY_RANGE_NODE, false);
      } else {
        R newValue = inputValue(l, r);
        return (needRevertOperator()) ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true): Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
            input, rexBuilder.makeLiteral(newValue,
                input.getType(), false)), true);
      }
    }

    @Override
    public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
      // Literals whose solution overflows are dropped, and so are NULL literals, which never
      // match (the caller marks such a range not exact). Only the input itself left in the list
      // (size 1) means no literal survived, so the range is empty.
      R l = getValue((RexLiteral) operands.get(0));
      List<RexNode> newValues = Lists.newArrayList();
      // The input is placed first so the list can serve directly as the operands of IN; for
      // example, input + 2 IN (5, 9) yields input IN (3, 7).
      newValues.add(input);
      for (RexLiteral literal : value) {
        R r = getValue(literal);
        if (r == null) {
          continue;
        }

        // Each surviving literal is solved and range-checked the same way as in applyEQ.
        if (!lessThanMin(l, r) && !greaterThanMax(l, r)) {
          R newValue = inputValue(l, r);
          newValues.add(rexBuilder.makeLiteral(newValue,
                  input.getType(), false));
        }
      }
      return newValues.size() <= 1
              ? Pair.of(EMPTY_RANGE_NODE, false)
              : Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IN),
                  newValues), true);
    }
  }


  /**
   * Base for float and double addition and subtraction, where rounding keeps the input from being
   * solved exactly. inputValueBoundary gives an open interval around the solution widened by a
   * delta, and every result here is flagged false.
   */
  public static abstract class EstimateBasicOperatorRangeOfInput<R extends Number> extends RangeOfInput {

    /**
     * Returns the open interval (left, right) that must hold the input, with a side set to null
     * when it fails isValidNumber. Returning a null pair makes the apply methods return null.
     */
    protected abstract Pair<R, R> inputValueBoundary(R l, R r);

    /**
     * Checks both the literals and the computed bounds; an invalid constant or compared value
     * makes the apply methods return null.
     */
    protected abstract boolean isValidNumber(R n);

    /**
     * Used as the bound in applyLE when the interval has no valid upper end.
     */
    protected abstract R maxValue();

    /**
     * Used as the bound in applyGT when the interval has no valid lower end.
     */
    protected abstract R minValue();

    protected abstract R getValue(RexLiteral l);

    /**
     * Same role as in the integer base: getInputNode writes it, and subtraction reads it to pick
     * the formula and the operator direction.
     */
    protected boolean inputIsFirstNode = true;

    protected boolean needRevertOperator() {
      return false;
    }

    /**
     * Same operand selection as the integer base, including clearing inputIsFirstNode when the
     * input is second.
     */
    @Override
    public RexNode getInputNode(RexCall call) {
      if (call.getOperands().get(0) instanceof RexInputRef
          || (call.getOperands().get(0) instanceof RexCall)) {
        return call.getOperands().get(0);
      } else if (call.getOperands().get(1) instanceof RexInputRef
          || (call.getOperands().get(1) instanceof RexCall)) {
        inputIsFirstNode = false;
        return call.getOperands().get(1);
      } else {
        return null;
      }
    }

    @Override
    public List<RexNode> getOperands(RexCall call) {
      if (call.getOperands().get(0) instanceof RexLiteral) {
        return Lists.newArrayList(call.getOperands().get(0));
      } else if (call.getOperands().get(1) instanceof RexLiteral) {
        return Lists.newArrayList(call.getOperands().get(1));
      } else {
        return null;
      }
    }

    /**
     * Equality widens to the open interval around the solution. A missing side drops that bound,
     * and both missing gives the empty range. For example, input + 1.5 = 4.0 gives input > 2.5 -
     * delta AND input < 2.5 + delta.
     */
    @Override
    public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      // Invalid literals give no rewrite at all rather than a range.
      if (!isValidNumber(l) || !isValidNumber(r)) {
        return null;
      }
      Pair<R, R> boundary = inputValueBoundary(l, r);
      if (boundary == null) {
        return null;
      }
      if (boundary.left == null && boundary.right == null) {
        return Pair.of(EMPTY_RANGE_NODE, false);
      } else if (boundary.left == null) {
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
            input, rexBuilder.makeLiteral(boundary.right, input.getType(), false)), false);
      } else if (boundary.right == null) {
        return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
            input, rexBuilder.makeLiteral(boundary.left, input.getType(), false)), false);
      } else {
        return Pair.of(rexBuilder.makeCall(
            SqlStdOperatorTable.AND,
            rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                input, rexBuilder.makeLiteral(boundary.left, input.getType(), false)),
            rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                input, rexBuilder.makeLiteral(boundary.right, input.getType(), false))), false);
      }
    }

    /**
     * Uses only the interval's lower end. For input + l > r the result is input > r - l - delta,
     * which also admits input = r - l, so applyGE reuses this method. When reverted, the same
     * lower end becomes input < bound.
     */
    @Override
    public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (!isValidNumber(l) || !isValidNumber(r)) {
        return null;
      }
      Pair<R, R> boundary = inputValueBoundary(l, r);
      if (boundary == null) {
        return null;
      }
      // A missing lower bound falls back to minValue(), the most negative finite value.
      if (boundary.left == null) {
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
            input, rexBuilder.makeLiteral(minValue(), input.getType(), false)), false)
            : Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                input, rexBuilder.makeLiteral(minValue(), input.getType(), false)), false);
      } else {
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
            input, rexBuilder.makeLiteral(boundary.left, input.getType(), false)), false)
            : Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                input, rexBuilder.makeLiteral(boundary.left, input.getType(), false)), false);
      }
    }

    /**
     * Delegates to applyGT, so > and >= produce the same condition here.
     */
    @Override
    public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      return applyGT(rexBuilder, input, value, operands);
    }

    /**
     * Uses only the interval's upper end: input < r - l + delta for addition, or input > bound
     * when reverted. With no valid upper end it falls back to maxValue() with <= (>= when
     * reverted); applyLT reuses this method.
     */
    @Override
    public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      R r = getValue(value);
      R l = getValue((RexLiteral) operands.get(0));
      if (!isValidNumber(l) || !isValidNumber(r)) {
        return null;
      }
      Pair<R, R> boundary = inputValueBoundary(l, r);
      if (boundary == null) {
        return null;
      }
      if (boundary.right == null) {
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
            input, rexBuilder.makeLiteral(maxValue(), input.getType(), false)), false)
            : Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                input, rexBuilder.makeLiteral(maxValue(), input.getType(), false)), false);
      } else {
        return needRevertOperator() ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
            input, rexBuilder.makeLiteral(boundary.right, input.getType(), false)), false)
            : Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                input, rexBuilder.makeLiteral(boundary.right, input.getType(), false)), false);
      }
    }

    @Override
    public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      return applyLE(rexBuilder, input, value, operands);
    }

    @Override
    public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
      // A constant that fails isValidNumber abandons the whole IN before any literal is read.
      R l = getValue((RexLiteral) operands.get(0));
      if (!isValidNumber(l)) {
        return null;
      }
      List<RexNode> newOperands = Lists.newArrayList();

      // Each literal contributes its own open interval, and the results are ORed together; a NULL
      // literal never matches and adds none. A single invalid literal or null boundary abandons
      // the whole rewrite. When both sides are null, the else branch builds input < null.
      for (RexLiteral literal: value) {
        R r = getValue(literal);
        if (r == null) {
          continue;
        }
        if (!isValidNumber(r)) {
          return null;
        }
        Pair<R, R> boundary = inputValueBoundary(l, r);
        if (boundary == null) {
          return null;
        }
        // For example, input + 1 IN (3, 5) yields (input > 2 - delta AND input < 2 + delta) OR
        // (input > 4 - delta AND input < 4 + delta).
        if (boundary.left != null && boundary.right != null) {
          newOperands.add(rexBuilder.makeCall(
              SqlStdOperatorTable.AND,
              rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                  input, rexBuilder.makeLiteral(boundary.left, input.getType(), false)),
              rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                  input, rexBuilder.makeLiteral(boundary.right, input.getType(), false))));
        } else if (boundary.left != null) {
          newOperands.add(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
              input, rexBuilder.makeLiteral(boundary.left, input.getType(), false)));
        } else {
          newOperands.add(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
              input, rexBuilder.makeLiteral(boundary.right, input.getType(), false)));
        }
      }
      // An empty list means no non-NULL literal was given, so the range is empty; a single
      // interval is used directly without wrapping it in OR.
      return newOperands.isEmpty() ? Pair.of(EMPTY_RANGE_NODE, false)
          : newOperands.size() == 1 ? Pair.of(newOperands.get(0), false)
          : Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, newOperands), false);
    }
  }

  /**
   * Solves input + l = r as r - l. Java promotes byte arithmetic to int, so the result is cast
   * back to byte; the base's range checks stay at their default of false.
   */
  public static class ADD_RangeOfInput_Byte extends BasicCalculateOperatorRangeOfInput<Byte> {
    @Override
    protected Byte inputValue(Byte l, Byte r) {
      return (byte)(r - l);
    }
    @Override
    protected Byte getValue(RexLiteral l) {
      return l.getValueAs(Byte.class);
    }
  }

  /**
   * Same as the byte case with short: input = r - l, narrowed back from int.
   */
  public static class ADD_RangeOfInput_Short extends BasicCalculateOperatorRangeOfInput<Short> {
    @Override
    protected Short inputValue(Short l, Short r) {
      return (short)(r - l);
    }
    @Override
    protected Short getValue(RexLiteral l) {
      return l.getValueAs(Short.class);
    }
  }


  /**
   * Computes input = r - l in int arithmetic; for example, input + 7 < 20 becomes input < 13.
   */
  public static class ADD_RangeOfInput_Integer extends BasicCalculateOperatorRangeOfInput<Integer> {
    @Override
    protected Integer inputValue(Integer l, Integer r) {
      return r - l;
    }
    @Override
    protected Integer getValue(RexLiteral l) {
      return l.getValueAs(Integer.class);
    }
  }


  /**
   * Computes input = r - l with range checks, so a solution beyond the long range gives the empty
   * range or IS NOT NULL. Both checks are off when isHiveCompatible is set.
   */
  public static class ADD_RangeOfInput_Long extends BasicCalculateOperatorRangeOfInput<Long> {
    @Override
    protected Long inputValue(Long l, Long r) {
      return r - l;
    }

    @Override
    protected boolean greaterThanMax(Long l, Long r) {
      // r - l can exceed Long.MAX_VALUE only when l is negative, and MAX_VALUE + l cannot overflow
      // then. For example, l = -5 and r = MAX_VALUE - 2 give the limit MAX_VALUE - 5; r is above
      // it, and the solution would be MAX_VALUE + 3.
      return !isHiveCompatible && l < 0 && (r > (Long.MAX_VALUE + l));
    }

    @Override
    protected boolean lessThanMin(Long l, Long r) {
      // Mirror check: with l positive, r - l drops below Long.MIN_VALUE exactly when r < MIN_VALUE
      // + l, and that sum stays in range.
      return !isHiveCompatible && l > 0 && r < (Long.MIN_VALUE + l);
    }

    @Override
    protected Long getValue(RexLiteral l) {
      return l.getValueAs(Long.class);
    }
  }

  public static class ADD_RangeOfInput_Float extends EstimateBasicOperatorRangeOfInput<Float> {
    // r = l + (f)i; r - l - f < i < r -l + f; error (f) < real_i

    @Override
    protected Pair<Float, Float> inputValueBoundary(Float l, Float r) {
      // For example, input + 1.5 = 4.0 gives lower 2.5 - FLOAT_DELTA and upper 2.5 + FLOAT_DELTA;
      // a side that fails isValidFloat becomes null.
      Float lower = r- l- FLOAT_DELTA;
      Float upper = r - l+FLOAT_DELTA;
      return Pair.of(!isValidNumber(lower) ? null: lower, !isValidNumber(upper) ? null: upper);
    }

    @Override
    protected boolean isValidNumber(Float n) {
      return isValidFloat(n);
    }

    @Override
    protected Float maxValue() {
      return Float.MAX_VALUE;
    }

    /**
     * Float.MIN_VALUE is the smallest positive float, so the most negative finite float is
     * -Float.MAX_VALUE.
     */
    @Override
    protected Float minValue() {
      return -Float.MAX_VALUE;
    }

    @Override
    protected Float getValue(RexLiteral l) {
      return l.getValueAs(Float.class);
    }
  }


  public static class ADD_RangeOfInput_Double extends EstimateBasicOperatorRangeOfInput<Double> {

    @Override
    protected Pair<Double, Double> inputValueBoundary(Double l, Double r) {
      // Returning null in Hive-compatible mode makes EQ, the ordered comparisons and IN all return
      // null, so no rewrite is made.
      if (isHiveCompatible) {
        return null;
      } else {
        Double lower = r- l- DOUBLE_DELTA;
        Double upper = r - l + DOUBLE_DELTA;
        return Pair.of(!isValidNumber(lower) ? null: lower, !isValidNumber(upper) ? null: upper);
      }
    }

    @Override
    protected boolean isValidNumber(Double n) {
      return isValidDouble(n);
    }

    @Override
    protected Double minValue() {
      return -Double.MAX_VALUE;
    }

    @Override
    protected Double maxValue() {
      return Double.MAX_VALUE;
    }

    @Override
    protected Double getValue(RexLiteral l) {
      return l.getValueAs(Double.class);
    }
  }


  /**
   * For byte subtraction, input - l = r gives l + r when the input is first, and l - input = r
   * gives l - r when it is second; the second case also reverses ordered comparisons.
   */
  public static class SUB_RangeOfInput_Byte extends BasicCalculateOperatorRangeOfInput<Byte> {

    @Override
    protected Byte inputValue(Byte l, Byte r) {
      // For example, input - 3 = 4 gives 7, and 10 - input = 4 gives 6.
      return inputIsFirstNode ? (byte)(l + r) : (byte)(l - r);
    }

    @Override
    protected boolean needRevertOperator() {
      return !inputIsFirstNode;
    }

    @Override
    protected Byte getValue(RexLiteral l) {
      return l.getValueAs(Byte.class);
    }
  }

  /**
   * Short version of the byte subtraction, narrowing the int result back to short.
   */
  public static class SUB_RangeOfInput_Short extends BasicCalculateOperatorRangeOfInput<Short> {

    @Override
    protected Short inputValue(Short l, Short r) {
      return inputIsFirstNode ? (short) (l + r) : (short)(l - r);
    }

    @Override
    protected boolean needRevertOperator() {
      return !inputIsFirstNode;
    }

    @Override
    protected Short getValue(RexLiteral l) {
      return l.getValueAs(Short.class);
    }
  }

  /**
   * Subtraction in int arithmetic; for example, 10 - input >= 4 becomes input <= 6 through
   * needRevertOperator.
   */
  public static class SUB_RangeOfInput_Integer extends BasicCalculateOperatorRangeOfInput<Integer> {

    @Override
    protected Integer inputValue(Integer l, Integer r) {
      return inputIsFirstNode ? l + r : l - r;
    }

    @Override
    protected boolean needRevertOperator() {
      return !inputIsFirstNode;
    }

    @Override
    protected Integer getValue(RexLiteral l) {
      return l.getValueAs(Integer.class);
    }
  }


  /**
   * Long subtraction with range checks that apply only when isStrict is set and isHiveCompatible
   * is not.
   */
  public static class SUB_RangeOfInput_Long extends BasicCalculateOperatorRangeOfInput<Long> {

    @Override
    protected boolean lessThanMin(Long l, Long r) {
      // Detects l + r below Long.MIN_VALUE, which is possible only for negative r, where MIN_VALUE
      // - r cannot overflow. For example, l = MIN_VALUE + 1 and r = -2 give the limit MIN_VALUE +
      // 2; l is below it, since l + r would be MIN_VALUE - 1.
      return !isHiveCompatible && isStrict && r < 0 && l < (Long.MIN_VALUE - r);
    }

    @Override
    protected boolean greaterThanMax(Long l, Long r) {
      // Detects l + r above Long.MAX_VALUE, which is possible only for positive r, where MAX_VALUE
      // - r cannot overflow.
      return !isHiveCompatible && isStrict && r > 0 && l > (Long.MAX_VALUE - r);
    }

    @Override
    protected boolean needRevertOperator() {
      return !inputIsFirstNode;
    }

    @Override
    protected Long inputValue(Long l, Long r) {
      return inputIsFirstNode ? l + r : l - r;
    }

    @Override
    protected Long getValue(RexLiteral l) {
      return l.getValueAs(Long.class);
    }
  }

  /**
   * Float subtraction: the interval centres on l + r or l - r depending on operand order and is
   * widened by FLOAT_DELTA.
   */
  public static class SUB_RangeOfInput_Float extends EstimateBasicOperatorRangeOfInput<Float> {

    @Override
    protected Float maxValue() {
      return Float.MAX_VALUE;
    }

    @Override
    protected Float minValue() {
      return -Float.MAX_VALUE;
    }

    @Override
    protected boolean isValidNumber(Float n) {
      return isValidFloat(n);
    }

    @Override
    protected boolean needRevertOperator() {
      return !inputIsFirstNode;
    }

    /**
     * For example, input - 2.0 = 5.0 gives the interval around 7.0, while 10.0 - input = 4.0 gives
     * the interval around 6.0 with ordered comparisons reversed.
     */
    @Override
    protected Pair<Float, Float> inputValueBoundary(Float l, Float r) {
      // r = (f) i - l; r + l - f < i < r + l + f
      // or r = l - (f) i; l - r - f < i < l - r + f; error (- f) < -real_i
      Float lower = inputIsFirstNode ? r + l - FLOAT_DELTA : l - r - FLOAT_DELTA;
      Float upper = inputIsFirstNode ? r + l + FLOAT_DELTA : l - r + FLOAT_DELTA;
      return Pair.of(!isValidNumber(lower) ? null: lower, !isValidNumber(upper) ? null: upper);
    }

    @Override
    protected Float getValue(RexLiteral l) {
      return l.getValueAs(Float.class);
    }
  }


  public static class SUB_RangeOfInput_Double extends EstimateBasicOperatorRangeOfInput<Double> {

    @Override
    protected Double minValue() {
      return -Double.MAX_VALUE;
    }

    @Override
    protected Double maxValue() {
      return Double.MAX_VALUE;
    }

    @Override
    protected boolean isValidNumber(Double n) {
      return isValidDouble(n);
    }

    @Override
    protected boolean needRevertOperator() {
      return !inputIsFirstNode;
    }

    @Override
    protected Pair<Double, Double> inputValueBoundary(Double l, Double r) {
      // r = (f) i - l; r + l - f < i < r + l + f
      // or r = l - (f) i; l - r - f < i < l - r + f; error (- f) < -real_i
      if (isHiveCompatible) {
        return null;
      }
      Double lower = inputIsFirstNode ? r + l - DOUBLE_DELTA : l - r - DOUBLE_DELTA;
      Double upper = inputIsFirstNode ? r + l + DOUBLE_DELTA : l - r + DOUBLE_DELTA;
      return Pair.of(!isValidNumber(lower) ? null: lower, !isValidNumber(upper) ? null: upper);
    }

    @Override
    protected Double getValue(RexLiteral l) {
      return l.getValueAs(Double.class);
    }
  }

  /**
   * Integer multiplication, l * input compared with r. inputValue divides r by l and reports
   * whether the division is exact, and each comparison picks its operator from the sign of l and
   * that flag. Operand order does not change the product, so getInputNode records nothing here.
   */
  private static abstract class Multiply_RangeOfInput<T extends Number> extends RangeOfInput {
    /**
     * Returns -1, 0 or 1 for the sign of n; each comparison handles a zero l before any division.
     */
    protected abstract int compareToZero(T n);

    /**
     * Returns r / l with a flag that is true only when l divides r exactly; the apply methods
     * depend on how inexact quotients are rounded.
     */
    protected abstract Pair<T, Boolean> inputValue(T l, T r);

    protected abstract T getValue(RexLiteral l);

    // l = constant operand, r = compared value
    @Override
    public RexNode getInputNode(RexCall call) {
      if (call.getOperands().get(0) instanceof RexInputRef
          || (call.getOperands().get(0) instanceof RexCall)) {
        return call.getOperands().get(0);
      } else if (call.getOperands().get(1) instanceof RexInputRef
          || (call.getOperands().get(1) instanceof RexCall)) {
        return call.getOperands().get(1);
      } else {
        return null;
      }
    }

    @Override
    public List<RexNode> getOperands(RexCall call) {
      if (call.getOperands().get(0) instanceof RexLiteral) {
        return Lists.newArrayList(call.getOperands().get(0));
      } else if (call.getOperands().get(1) instanceof RexLiteral) {
        return Lists.newArrayList(call.getOperands().get(1));
      } else {
        return null;
      }
    }

    @Override
    public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      T r = getValue(value);
      T l = getValue((RexLiteral) operands.get(0));
      // With l = 0 the product is 0 for every input, so 0 < r decides between all non-null inputs
      // and none.
      if (compareToZero(l) == 0) {
        //l < r
        if (compareToZero(r) > 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(EMPTY_RANGE_NODE, false);
        }
      } else {
        Pair<T, Boolean> newValue = inputValue(l, r);
        // An inexact quotient changes which comparison is needed; e.g. l = 2, r = 7 gives q = 3,
        // and 2 * i < 7 holds for i <= 3, while r = -7 gives q = -4. A negative l reverses the
        // direction.
        if (!newValue.right) { // can not accurate calculate input value
          if (compareToZero(l) < 0) { // find accurate range
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          } else {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          }
        } else {
          // With an exact quotient, 2 * i < 8 means i < 4, and -2 * i < 8 means i > -4.
          if (compareToZero(l) < 0) {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          } else {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          }
        }
      }
    }

    /**
     * No exactness branch is needed here. Rounding down for positive l makes i <= q right in both
     * cases: 2 * i <= 7 gives q = 3, and 2 * i <= 8 gives q = 4. For negative l, -2 * i <= 7 gives
     * q = -3 and i >= -3.
     */
    @Override
    public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      T r = getValue(value);
      T l = getValue((RexLiteral) operands.get(0));

      // For l = 0, 0 <= r decides between all non-null inputs and none.
      if (compareToZero(l) == 0) {
        if (compareToZero(r) >= 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(EMPTY_RANGE_NODE, false);
        }
      } else {
        Pair<T, Boolean> newValue = inputValue(l, r);
        if (compareToZero(l) < 0) { // find accurate range
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
              input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
        } else {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
              input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
        }
      }
    }

    /**
     * An inexact quotient turns >= into a strict comparison: 2 * i >= 7 gives q = 3 and i > 3,
     * while -2 * i >= 7 gives q = -3 and i < -3.
     */
    @Override
    public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      T r = getValue(value);
      T l = getValue((RexLiteral) operands.get(0));
      if (compareToZero(l) == 0) {
        if (compareToZero(r) <= 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(EMPTY_RANGE_NODE, false);
        }
      } else {
        Pair<T, Boolean> newValue = inputValue(l, r);
        if (!newValue.right) { // can not accurate calculate input value
          if (compareToZero(l) < 0) { // find accurate range
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          } else {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          }
        } else {
          // With an exact quotient, 2 * i >= 8 gives i >= 4, and -2 * i >= 8 gives i <= -4.
          if (compareToZero(l) < 0) {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          } else {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
          }
        }
      }
    }

    /**
     * As in applyLE, one form serves both cases: 2 * i > 7 gives q = 3 and i > 3, and 2 * i > 8
     * gives q = 4 and i > 4. For negative l, -2 * i > 7 gives q = -3 and i < -3.
     */
    @Override
    public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      T r = getValue(value);
      T l = getValue((RexLiteral) operands.get(0));

      // For l = 0, 0 > r decides between all non-null inputs and none.
      if (compareToZero(l) == 0) {
        if (compareToZero(r) < 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(EMPTY_RANGE_NODE, false);
        }
      } else {
        Pair<T, Boolean> newValue = inputValue(l, r);
        if (compareToZero(l) < 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
              input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
        } else {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN),
              input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
        }
      }
    }

    /**
     * An inexact quotient means no integer input satisfies the equality: 3 * i = 10 gives the
     * empty range, while 3 * i = 12 gives i = 4.
     */
    @Override
    public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      T r = getValue(value);
      T l = getValue((RexLiteral) operands.get(0));
      // With l = 0 the product is always 0, so it matches every non-null input only when r is 0.
      if (compareToZero(l) == 0) {
        if (compareToZero(r) == 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(EMPTY_RANGE_NODE, false);
        }
      } else {
        Pair<T, Boolean> newValue = inputValue(l, r);
        if (!newValue.right) {
          return Pair.of(EMPTY_RANGE_NODE, false);
        } else {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS),
              input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
        }
      }
    }

    @Override
    public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
      if (value.getValue2() == null) {
        return null;
      }
      T r = getValue(value);
      T l = getValue((RexLiteral) operands.get(0));
      // With l = 0, 0 != r holds for every input only when r is non-zero, so a non-zero r gives IS
      // NOT NULL and a zero r gives the empty range, the reverse of EQ's mapping.
      if (compareToZero(l) == 0) {
        if (compareToZero(r) != 0) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(EMPTY_RANGE_NODE, false);
        }
      } else {
        Pair<T, Boolean> newValue = inputValue(l, r);
        // When l does not divide r, no input makes the product equal r, so every non-null input
        // satisfies <>.
        if (!newValue.right) {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
        } else {
          return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS),
              input, rexBuilder.makeLiteral(newValue.left, input.getType(), false)), true);
        }
      }
    }

    /**
     * Solves each literal as applyEQ does and collects the exact quotients after the input as IN
     * operands; for example, 2 * i IN (4, 5, 6) gives i IN (2, 3). A literal that reads as null
     * makes the whole call return null.
     */
    @Override
    public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
      T l = getValue((RexLiteral) operands.get(0));
      List<RexNode> newOperands = Lists.newArrayList();
      newOperands.add(input);

      for (RexLiteral value: literals) {
        T r = getValue(value);
        if (r == null) {
          return null;
        }
        // With l = 0, any zero literal makes every non-null input match. Non-zero literals add
        // nothing, so a list with no zero literal ends as the empty range.
        if (compareToZero(l) == 0) {
          if (compareToZero(r) == 0) {
            return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IS_NOT_NULL), input), false);
          }
        } else {
          Pair<T, Boolean> newValue = inputValue(l, r);
          // No integer input can produce an inexact quotient, so those literals are skipped.
          if (!newValue.right) {
            continue;
          } else {
            newOperands.add(rexBuilder.makeLiteral(newValue.left, input.getType(), false));
          }
        }
      }
      // If only the input is left in the list, no literal had an integer solution.
      return newOperands.size() == 1 ? Pair.of(EMPTY_RANGE_NODE, false)
          : Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.IN, newOperands), true);
    }
  }

  public static class Multiply_RangeOfInput_Byte extends Multiply_RangeOfInput<Byte> {

      @Override
      protected Pair<Byte, Boolean> inputValue(Byte l, Byte r) {
        // The caller guarantees l != 0, and the remainder test reports exactness. An inexact
        // quotient is rounded down for a positive l and up for a negative l. The byte cast wraps
        // only for -128 / -1.
        if (r % l == 0) {
          return Pair.of((byte)(r / l), true);
        } else {
          return Pair.of((byte)(r / l - (r < 0 ? Integer.signum(l) : 0)), false);
        }
      }

      @Override
      protected int compareToZero(Byte n) {
       return n == 0 ? 0 : (n > 0 ? 1 : -1);
      }

      @Override
      protected Byte getValue(RexLiteral l) {
        return l.getValueAs(Byte.class);
      }

  }

  /**
   * Short version of the byte solver with the same rounding; the cast narrows the int arithmetic
   * back to short.
   */
  public static class Multiply_RangeOfInput_Short extends Multiply_RangeOfInput<Short> {

    @Override
    protected Pair<Short, Boolean> inputValue(Short l, Short r) {
      if (r % l == 0) {
        return Pair.of((short)(r / l), true);
      } else {
        // For example, l = 3 and r = -10: r / l truncates to -3, and r is negative, so signum 1 is
        // subtracted, giving the floor -4.
        return Pair.of((short)(r / l - (r < 0 ? Integer.signum(l) : 0)), false);
      }
    }

    @Override
    protected int compareToZero(Short n) {
      return n == 0 ? 0 : (n > 0 ? 1 : -1);
    }

    @Override
    protected Short getValue(RexLiteral l) {
      return l.getValueAs(Short.class);
    }
  }

  public static class Multiply_RangeOfInput_Integer extends Multiply_RangeOfInput<Integer> {


    @Override
    protected Pair<Integer, Boolean> inputValue(Integer l, Integer r) {
      if (r % l == 0) {
        return Pair.of((r / l), true);
      } else {
        // For example, l = -3 and r = -10: the quotient truncates to 3, and subtracting signum -1
        // gives 4, the ceiling of 3.33. For positive r, truncation already rounds the needed way,
        // so no adjustment is made.
        return Pair.of(r / l - (r < 0 ? Integer.signum(l) : 0), false);
      }
    }

    @Override
    protected int compareToZero(Integer n) {
      return n == 0 ? 0 : (n > 0 ? 1 : -1);
    }

    @Override
    protected Integer getValue(RexLiteral l) {
      return l.getValueAs(Integer.class);
    }
  }


  /**
   * Long version, using Long.signum for the same rounding as the narrower types.
   */
  public static class Multiply_RangeOfInput_Long extends Multiply_RangeOfInput<Long> {

    @Override
    protected Pair<Long, Boolean> inputValue(Long l, Long r) {
      if (r % l == 0) {
        return Pair.of((r / l), true);
      } else {
        return Pair.of(r / l - (r < 0 ? Long.signum(l) : 0), false);
      }
    }

    @Override
    protected int compareToZero(Long n) {
      return n == 0 ? 0 : (n > 0 ? 1 : -1);
    }

    @Override
    protected Long getValue(RexLiteral l) {
      return l.getValueAs(Long.class);
    }
  }
}
