/*
 * DML statement for DELETE FROM a table partition with an optional filter. Its text is the
 * partition, then the filter if present, then a semicolon.
 */
package com.aliyun.odps.compiler;

public class DeleteFromStatement extends Statement {
  private final TablePartition tp;
  private final Filter f;

  DeleteFromStatement(ParseTreeInfo pt, TablePartition tp, Filter f) {
    super(pt);
    this.tp = tp;
    this.f = f;
  }

  public TablePartition getTablePartition() {
    return tp;
  }

  public Filter getFilter() {
    return f;
  }

  @Override
  public Category getCategory() {
    return Category.DML;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // tp.toString appends onto the builder already seeded with the keyword and returns that same
    // builder.
    StringBuilder sb = tp.toString(new StringBuilder("DELETE FROM "));
    if (f != null) {
      sb.append(" ").append(f);
    }
    return sb.append(";").toString();
  }
}
