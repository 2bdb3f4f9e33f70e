/*
 * Represents COUNT over a table partition kept as child 0 and set through setChild. accept
 * dispatches to the visitor, and toString prints the statement text.
 */
package com.aliyun.odps.compiler;

/**
 * COUNT t [PARTITION (...)]: counts the rows of a table or partition. Slot 0 holds the table
 * partition.
 */
public class CountTableStatement extends Statement {
  private TablePartition tablePartition;

  CountTableStatement(ParseTreeInfo pt, TablePartition tablePartition) {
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
        tablePartition = replaceChild(id, tablePartition, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // String concatenation uses the partition node's toString for everything between COUNT and the
    // closing semicolon.
    return "COUNT " + tablePartition + ';';
  }
}
