/*
 * Node for TRUNCATE TABLE with a single TablePartition child in slot 0. Both the constructor and
 * the setter go through setChild, so each assignment passes through replaceChild, while other ids
 * fall to Statement's setChild. The node reports the DDL category and dispatches to
 * visit(TruncateTableStatement). It prints as TRUNCATE TABLE, the partition's text and a
 * semicolon.
 */
package com.aliyun.odps.compiler;

public class TruncateTableStatement extends Statement {

  private TablePartition tablePartition;

  public TruncateTableStatement(ParseTreeInfo pt, TablePartition tablePartition) {
    super(pt);
    setTablePartition(tablePartition);
  }

  public TablePartition getTablePartition() {
    return tablePartition;
  }

  public void setTablePartition(TablePartition tablePartition) {
    setChild(0, tablePartition);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        tablePartition = replaceChild(id, tablePartition, child); break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return "TRUNCATE TABLE " + tablePartition + ';';
  }
}
