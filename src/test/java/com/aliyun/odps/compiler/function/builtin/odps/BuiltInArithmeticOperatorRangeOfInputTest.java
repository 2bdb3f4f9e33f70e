/*
 * Checks how the range-of-input classes for ADD and multiply turn a comparison on an operator's
 * result into a predicate on its input. Each test builds an OdpsRexBuilder and first constructs a
 * ComputePushDownInputRangeVisitor for its set-up. It then calls an apply method with the builder,
 * the input reference, the compared literal and the other operand as a one-item list. The
 * predicate is read from the left of the returned pair. The cases cover a zero factor, a NULL in
 * an IN list, a float bound past the float range, and an integer division that does not come out
 * even.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;
import org.junit.Test;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.optimizer.OptimizerConfig;

/** Ranges of the input of arithmetic operators, derived from a comparison of their result. */
public class BuiltInArithmeticOperatorRangeOfInputTest {

  /** 0 * x <> r keeps every non-null x for a non-zero r and none for a zero r. */
  @Test
  public void zeroTimesInputNotEqualTo() {
    OdpsRexBuilder rex = new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE);
    // the optimizer's range visitor sets up the operators and range markers
    new OdpsRelOptUtils.ComputePushDownInputRangeVisitor(rex, n -> true, new OptimizerConfig());
    // The input and all literals are BIGINT, matching the Long variant of the multiply class.
    RelDataType bigint = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT);
    RexNode x = rex.makeInputRef(bigint, 0);
    RexLiteral zero = (RexLiteral) rex.makeLiteral(0L, bigint, false);
    RexLiteral one = (RexLiteral) rex.makeLiteral(1L, bigint, false);
    BuiltInArithmeticOperatorRangeOfInput.Multiply_RangeOfInput_Long mul =
        new BuiltInArithmeticOperatorRangeOfInput.Multiply_RangeOfInput_Long();

    // 0 * x <> 1: the product is 0 for every x and 0 differs from 1, so any non-null x qualifies
    // and the range reduces to IS NOT NULL.
    Pair<RexNode, Boolean> nonZero = mul.applyNEQ(rex, x, one, Collections.singletonList(zero));
    assertEquals(SqlKind.IS_NOT_NULL, nonZero.left.getKind());
    // 0 * x <> 0: the product equals 0 for every x, so no input qualifies and the shared empty
    // range node comes back.
    assertEquals(RangeOfInput.EMPTY_RANGE_NODE, mul.applyNEQ(rex, x, zero, Collections.singletonList(zero)).left);
  }

  /** A NULL in the IN list of x + c matches nothing, and the other items still give the range. */
  @Test
  public void inListWithNullAfterAddition() {
    OdpsRexBuilder rex = new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE);
    new OdpsRelOptUtils.ComputePushDownInputRangeVisitor(rex, n -> true, new OptimizerConfig());
    RelDataType bigint = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT);
    RexNode x = rex.makeInputRef(bigint, 0);
    RexLiteral one = (RexLiteral) rex.makeLiteral(1L, bigint, false);
    // x + 1 IN (3, NULL): the item 3 maps to 3 - 1 = 2, and the NULL item is dropped because no
    // sum can equal NULL.
    Pair<RexNode, Boolean> in = new BuiltInArithmeticOperatorRangeOfInput.ADD_RangeOfInput_Long().applyIN(rex, x,
        Arrays.asList((RexLiteral) rex.makeLiteral(3L, bigint, false), rex.makeNullLiteral(bigint)),
        Collections.singletonList(one));
    // Only the value from the non-null item is left, still printed as an IN.
    assertEquals("IN($0, 2L)", in.left.toString());

    // The same list on a DOUBLE input, with the Double variant of ADD.
    RelDataType dbl = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.DOUBLE);
    RexNode y = rex.makeInputRef(dbl, 1);
    Pair<RexNode, Boolean> near = new BuiltInArithmeticOperatorRangeOfInput.ADD_RangeOfInput_Double().applyIN(rex, y,
        Arrays.asList((RexLiteral) rex.makeLiteral(3.0, dbl, false), rex.makeNullLiteral(dbl)),
        Collections.singletonList(rex.makeLiteral(1.0, dbl, false)));
    // For doubles the kept item is not turned into an exact IN value; the result is an AND of
    // conditions around 3.0 - 1.0.
    assertEquals(SqlKind.AND, near.left.getKind());
  }

  /** x + MAX > -MAX has a lower bound below every float, so x keeps its negative values. */
  @Test
  public void floatSumAboveAnOverflowingBoundKeepsNegativeInputs() {
    OdpsRexBuilder rex = new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE);
    new OdpsRelOptUtils.ComputePushDownInputRangeVisitor(rex, n -> true, new OptimizerConfig());
    RelDataType flt = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.FLOAT);
    RexNode x = rex.makeInputRef(flt, 0);
    // x + MAX > -MAX gives x > -MAX - MAX, a bound below the lowest finite float, so no negative x
    // may be cut off.
    Pair<RexNode, Boolean> gt = new BuiltInArithmeticOperatorRangeOfInput.ADD_RangeOfInput_Float().applyGT(rex, x,
        (RexLiteral) rex.makeLiteral(-Float.MAX_VALUE, flt, false),
        Collections.singletonList(rex.makeLiteral(Float.MAX_VALUE, flt, false)));
    // The bound is the second operand of the returned comparison call.
    RexLiteral bound = (RexLiteral) ((RexCall) gt.left).getOperands().get(1);
    // The bound comes back as -Float.MAX_VALUE exactly (delta 0), the lowest finite float, instead
    // of a value past the float range.
    assertEquals(-Float.MAX_VALUE, bound.getValueAs(Float.class), 0f);
  }

  /** 2 * x < -7 and 2 * x >= -7 split at x = -4 and x = -3; -2 * x < -7 needs x >= 4. */
  @Test
  public void productComparedWithANegativeNonMultiple() {
    OdpsRexBuilder rex = new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE);
    new OdpsRelOptUtils.ComputePushDownInputRangeVisitor(rex, n -> true, new OptimizerConfig());
    RelDataType bigint = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT);
    RexNode x = rex.makeInputRef(bigint, 0);
    RexLiteral minusSeven = (RexLiteral) rex.makeLiteral(-7L, bigint, false);
    BuiltInArithmeticOperatorRangeOfInput.Multiply_RangeOfInput_Long mul =
        new BuiltInArithmeticOperatorRangeOfInput.Multiply_RangeOfInput_Long();
    // 2 * x < -7: -7 / 2 is -3.5, and the largest integer below it is -4 (2 * -4 = -8 < -7, while
    // 2 * -3 = -6 is not), so the range is x <= -4.
    assertEquals("LE($0, -4)",
        mul.applyLT(rex, x, minusSeven, Collections.singletonList(rex.makeLiteral(2L, bigint, false))).left.toString());
    // 2 * x >= -7 is the complement of the case above: x = -3 gives -6, which qualifies, so the
    // range is x > -4.
    assertEquals("GT($0, -4)",
        mul.applyGE(rex, x, minusSeven, Collections.singletonList(rex.makeLiteral(2L, bigint, false))).left.toString());
    // -2 * x < -7 divides by a negative factor, which flips the comparison to x > 3.5; the
    // smallest integer above it is 4 (-2 * 4 = -8), so the range is x >= 4.
    assertEquals("GE($0, 4)",
        mul.applyLT(rex, x, minusSeven, Collections.singletonList(rex.makeLiteral(-2L, bigint, false))).left.toString());
  }
}
