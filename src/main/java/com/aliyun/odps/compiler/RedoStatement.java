/*
 * A syntax-tree node for "REDO TABLE <partition> TO <log id>". Its two operands are stored through
 * setChild, and it always reports the DDL category.
 */
package com.aliyun.odps.compiler;

public class RedoStatement extends Statement {

  private TablePartition tablePartition;
  private Identifier logId;

  RedoStatement(ParseTreeInfo pt, TablePartition tablePartition, Identifier logId) {
    super(pt);
    setTablePartition(tablePartition);
    setLogId(logId);
  }

  public TablePartition getTablePartition() {
    return tablePartition;
  }

  public void setTablePartition(TablePartition tablePartition) {
    setChild(0, tablePartition);
  }

  public Identifier getLogId() {
    return logId;
  }

  public void setLogId(Identifier logId) {
    setChild(1, logId);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        tablePartition = replaceChild(id, tablePartition, child);
        break;
      case 1:
        logId = replaceChild(id, logId, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }

  @Override
  public String toString() {
    return "REDO TABLE " + tablePartition + " TO " + logId + ";";
  }
}
