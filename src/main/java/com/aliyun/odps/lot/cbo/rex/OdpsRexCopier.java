/*
 * Walks an expression tree as a RexShuttle and rebuilds every node through the held builder,
 * copying each type into that builder's type factory. Calls go through builder.makeCall, and
 * literals are recreated as OdpsRexLiteral.
 */
package com.aliyun.odps.lot.cbo.rex;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexCorrelVariable;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexFieldAccess;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexRangeRef;
import org.apache.calcite.rex.RexShuttle;

/**
 * Copies an expression into the type factory of another RexBuilder, rebuilding every node and
 * every type through that builder.
 */
public class OdpsRexCopier extends RexShuttle {
  private final RexBuilder builder;

  public OdpsRexCopier(RexBuilder builder) {
    this.builder = builder;
  }

  private RelDataType copy(RelDataType type) {
    return builder.getTypeFactory().copyType(type);
  }

  @Override
  public RexNode visitCall(RexCall call) {
    // With a null update array, operand changes are not tracked, so every call is rebuilt.
    final boolean[] update = null;
    return builder.makeCall(copy(call.getType()), call.getOperator(),
        visitList(call.getOperands(), update));
  }

  @Override
  public RexNode visitFieldAccess(RexFieldAccess fieldAccess) {
    // The field index is kept, and the field type is looked up on the rebuilt reference.
    return builder.makeFieldAccess(fieldAccess.getReferenceExpr().accept(this),
        fieldAccess.getField().getIndex());
  }

  @Override
  public RexNode visitInputRef(RexInputRef inputRef) {
    return builder.makeInputRef(copy(inputRef.getType()), inputRef.getIndex());
  }

  @Override
  public RexNode visitCorrelVariable(RexCorrelVariable variable) {
    return builder.makeCorrel(copy(variable.getType()), variable.id);
  }

  @Override
  public RexNode visitDynamicParam(RexDynamicParam dynamicParam) {
    return builder.makeDynamicParam(copy(dynamicParam.getType()), dynamicParam.getIndex());
  }

  @Override
  public RexNode visitRangeRef(RexRangeRef rangeRef) {
    return builder.makeRangeReference(copy(rangeRef.getType()), rangeRef.getOffset(), false);
  }

  @Override
  public RexNode visitLiteral(RexLiteral literal) {
    // The literal's value and type name are kept; only the type is copied.
    return new OdpsRexLiteral(RexLiteral.value(literal), copy(literal.getType()), literal.getTypeName());
  }
}
