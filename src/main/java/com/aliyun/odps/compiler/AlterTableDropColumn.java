/*
 * Holds a column drop: a list of column paths in slot 1, next to the table in slot 0. toString
 * prints the columns after DROP COLUMNS.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t DROP COLUMNS c1, c2. Slot 1 holds the column paths.
 */
public class AlterTableDropColumn extends AlterTableStatement {
  /**
   * A list node, so the whole set of dropped columns is replaced as one child in slot 1.
   */
  private SyntaxTreeNodeList<ColumnPath> columns;

  AlterTableDropColumn(ParseTreeInfo pt, TableRef table, SyntaxTreeNodeList<ColumnPath> columns) {
    super(pt, table);
    setColumns(columns);
  }

  public SyntaxTreeNodeList<ColumnPath> getColumns() {
    return columns;
  }

  public void setColumns(SyntaxTreeNodeList<ColumnPath> columns) {
    setChild(1, columns);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        columns = replaceChild(id, columns, child);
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
    StringBuilder buf = new StringBuilder(super.toString()).append(" DROP COLUMNS ");
    // Columns are joined with the ', ' separator passed to appendList, and the statement closes
    // with ';'.
    appendList(buf, columns, ", ");
    return buf.append(';').toString();
  }
}
