/*
 * A data operator that places one or two branch operators under the condition of an IF statement;
 * either branch may be null. Its columns are those of the chosen branch, re-created with this
 * operator as their owner. The branch method records which way the condition went and reports
 * whether that side exists.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class IfOp extends DataOp {
  IfStatement ast;
  DataOp trueBranch;
  DataOp falseBranch;
  /**
   * Set by branch(boolean); it is not set by the constructor.
   */
  boolean branch;  // true to left, false to right
  boolean isForSink;

  public IfOp(ParseTreeInfo pt, IfStatement ast, DataOp trueBranch, DataOp falseBranch, boolean isForSink) {
    super(pt);
    this.ast = ast;
    this.trueBranch = trueBranch;
    this.falseBranch = falseBranch;
    this.isForSink = isForSink;
  }

  @Override
  public List<ColumnInfo> columns() {
    // A constant condition picks the branch named by its value. Otherwise the true branch is used
    // when present, and the false branch when it is not.
    List<ColumnInfo> operandCols = null;
    Expression condition = ast.getCondition();
    // 常量条件取对应分支，否则采用存在的一侧进行生成
    if (condition instanceof BooleanLiteral) {
      if (((BooleanLiteral) condition).value) {
        operandCols = trueBranch.columns();
      } else {
        operandCols = falseBranch.columns();
      }
    } else {
      if (trueBranch != null) {
        operandCols = trueBranch.columns();
      } else {
        operandCols = falseBranch.columns();
      }
    }
    List<ColumnInfo> columns = new ArrayList<>();
    for (ColumnInfo c : operandCols) {
      // Index, name, unique name and type are kept; only the owning operator changes to this IfOp.
      columns.add(new ColumnInfo(this, c.index, c.name, c.uniqueName, c.type));
    }
    return columns;
  }

  @Override
  public List<DataOp> operands() {
    // Null branches are dropped, so the result has zero, one or two operands.
    return Arrays.asList(trueBranch, falseBranch).stream().filter(f -> f != null).collect(Collectors.toList());
  }

  public boolean branch(boolean condition) {
    this.branch = condition;
    if (this.branch && this.trueBranch != null) {
      return true;
    }
    if (!this.branch && this.falseBranch != null) {
      return true;
    }
    return false;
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
    // A missing branch prints as "null", because StringBuilder.append writes null that way.
    buf.append("IF(").append(ast.getCondition()).append(")?")
        .append(this.trueBranch).append(":").append(this.falseBranch);
    return buf;
  }
}
