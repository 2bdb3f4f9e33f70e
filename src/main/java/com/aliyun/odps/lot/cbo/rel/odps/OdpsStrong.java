/*
 * Decides, by walking the expression tree, whether a predicate can never be true when a given set
 * of input columns is null. isNotTrue is the entry point, falseStrong tells whether an expression
 * cannot evaluate to true, and nullStrong tells whether it must evaluate to null. Both return
 * false for node kinds they do not handle, so unknown shapes are not claimed strong.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import java.util.List;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsStrong {

  private final ImmutableBitSet nullColumns;

  private OdpsStrong(ImmutableBitSet nullColumns) {
    this.nullColumns = nullColumns;
  }

  public static OdpsStrong of(ImmutableBitSet nullColumns) {
    return new OdpsStrong(nullColumns);
  }

  public static boolean is(RexNode node, ImmutableBitSet nullColumns) {
    return of(nullColumns).isNotTrue(node);
  }

  private boolean isNotTrue(RexNode node) {
    // IS NOT NULL(x) cannot be true when any operand is null-strong; every other predicate goes
    // through falseStrong.
    switch (node.getKind()) {
      case IS_NOT_NULL:
        return anyNullStrong(((RexCall) node).getOperands());
      default:
        // TODO: to support IS_NULL
        return falseStrong(node);
    }
  }

  private boolean nullStrong(RexNode node) {

    if (OdpsRelOptUtils.isCastRexCall(node)) {
      return anyNullStrong(((RexCall) node).getOperands());
    }

    // Example with nullColumns {1}: $1 > 5 is null-strong through any of its operands, and $1 IN
    // (3, 4) is null-strong through its first operand, while $0 IN (3, 4) is not.
    switch (node.getKind()) {
      case IN:
      case NOT_IN:
        List<RexNode> operands = ((RexCall) node).getOperands();
        assert operands.size() > 1;

        if (this.nullStrong(operands.get(0))) {
          return true;
        }
        return allNullStrong(operands.subList(1, operands.size()));


      // AND and OR count as null only when every operand does, because one non-null operand can
      // decide the result; for example, TRUE OR NULL is TRUE.
      case OR:
      case AND:
        return allNullStrong(((RexCall) node).getOperands());

      case NOT:
      case EQUALS:
      case NOT_EQUALS:
      case LESS_THAN:
      case LESS_THAN_OR_EQUAL:
      case GREATER_THAN:
      case GREATER_THAN_OR_EQUAL:
        return anyNullStrong(((RexCall) node).getOperands());
      case LITERAL:
        return (((RexLiteral) node).getValue() == null);
      case INPUT_REF:
        return nullColumns.get(((RexInputRef) node).getIndex());
      default:
        return false;
    }
  }

  private boolean allNullStrong(List<RexNode> operands) {
    for (RexNode operand : operands) {
      if (!nullStrong(operand)) {
        return false;
      }
    }
    return true;
  }

  private boolean anyNullStrong(List<RexNode> operands) {
    for (RexNode operand : operands) {
      if (nullStrong(operand)) {
        return true;
      }
    }
    return false;
  }

  private boolean falseStrong(RexNode node) {
    if (OdpsRelOptUtils.isCastRexCall(node)) {
      return falseStrong(((RexCall) node).getOperands().get(0));
    }

    // Example with nullColumns {1}: $1 > 5 AND $0 = 3 cannot be true because one conjunct cannot.
    // $1 > 5 OR $0 = 3 needs both disjuncts to fail, so it does not qualify.
    switch (node.getKind()) {
      case OR:
        return allFalseStrong(((RexCall) node).getOperands());
      case AND:
        return anyFalseStrong(((RexCall) node).getOperands());
      case IS_NOT_NULL:
        return nullStrong(((RexCall) node).getOperands().get(0));
      default:
        // A null result is not true, so every null-strong expression is also false-strong.
        return nullStrong(node);
    }
  }

  private boolean anyFalseStrong(List<RexNode> operands) {
    for (RexNode operand : operands) {
      if (falseStrong(operand)) {
        return true;
      }
    }
    return false;
  }

  private boolean allFalseStrong(List<RexNode> operands) {
    for (RexNode operand : operands) {
      if (!falseStrong(operand)) {
        return false;
      }
    }
    return true;
  }
}
