/*
 * Limit node in the data-op tree that keeps limit and offset counts over one operand. Its column
 * list is a copy taken at construction, so later changes to the operand's list do not show up
 * here.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class LimitOp extends UnaryTableOp {
  long limit;
  long offset;
  List<ColumnInfo> columns;

  LimitOp(ParseTreeInfo pt, DataOp operand, long limit, long offset) {
    super(pt, operand);
    this.limit = limit;
    this.offset = offset;
    this.columns = new ArrayList<>(operand.columns());
  }

  @Override
  public List<ColumnInfo> columns() {
    return columns;
  }

  @Override
  public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public StringBuilder toString(StringBuilder buf) {
    // Only the limit prints; the offset is left out.
    buf.append("LIMIT ").append(this.limit).append("<-");
    return getOperand().toString(buf);
  }
}
