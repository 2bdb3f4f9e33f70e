/*
 * Table operation that applies a ZORDER BY list to one operand. The column expressions are
 * resolved against the operand during construction. The output columns are a copy of the
 * operand's, so the operand's schema passes through unchanged.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class ZorderOp extends UnaryTableOp {
  SyntaxTreeNodeList<Expression> zorderByList;
  List<ColumnInfo> columns;

  ZorderOp(ParseTreeInfo pt, DataOp operand, SyntaxTreeNodeList<Expression> zorderByList) {
    super(pt, operand);
    this.zorderByList = zorderByList;
    resolveColumns(operand, this.zorderByList);
    columns = new ArrayList<>(operand.columns());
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
    buf.append("ZORDER ");
    // Prints, for example, ZORDER a,b<- followed by the operand.
    appendList(buf, zorderByList, ",").append("<-");
    return getOperand().toString(buf);
  }
}
