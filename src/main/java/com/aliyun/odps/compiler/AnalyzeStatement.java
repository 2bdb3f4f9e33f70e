/*
 * Syntax-tree node for ANALYZE TABLE ... COMPUTE STATISTICS with an optional FOR COLUMNS list. It
 * keeps the table partition in child slot 0 and the column groups in slot 1, where each group is a
 * list of identifiers. forColumns is a plain field rather than a child, so setChild never touches
 * it. toString(StringBuilder) produces the text, and equals and hashCode combine all three values.
 */
package com.aliyun.odps.compiler;

public final class AnalyzeStatement extends Statement {
  private TablePartition tablePartition;
  private SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns;
  private boolean forColumns;

  public AnalyzeStatement(ParseTreeInfo pt, TablePartition tablePartition, boolean forColumns,
                          SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns) {
    super(pt);

    assert tablePartition != null;
    // Columns may be given only when forColumns is true and the list is non-empty. The assertion
    // still allows forColumns to be true with null columns.
    assert columns == null || (!columns.isEmpty() && forColumns);

    this.setTablePartition(tablePartition);
    this.setColumns(columns);
    this.forColumns = forColumns;
  }

  public TablePartition getTablePartition() { return tablePartition; }

  public void setTablePartition(TablePartition tablePartition) {
    setChild(0, tablePartition);
  }

  public SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> getColumns() { return columns; }

  public void setColumns(SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns) {
    setChild(1, columns);
  }

  public boolean isForColumns() { return forColumns; }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.tablePartition = replaceChild(id, this.tablePartition, child);
        break;
      case 1:
        this.columns = replaceChild(id, this.columns, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Statement.Category getCategory() { return Statement.Category.OTHER; }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) { return v.visit(this, p); }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  public StringBuilder toString(StringBuilder buf) {
    buf.append("ANALYZE TABLE ");
    tablePartition.toString(buf).append(" COMPUTE STATISTICS");

    // Rendering with forColumns set needs a non-null columns list, because the loop below iterates
    // it directly.
    if (forColumns) {
      buf.append(" FOR COLUMNS (");
      for (SyntaxTreeNodeList<Identifier> cols : columns) {
        // A single-column group is appended bare, and a multi-column group is appended through
        // appendList with ", " between its names.
        if (cols.size() == 1) {
          buf.append(cols.get(0));
        } else {
          appendList(buf, cols, ", ");
        }
        buf.append(", ");
      }
      // Removes the trailing ", " left by the last group; for example, groups [a] and [b] leave
      // "a, b, " and become "a, b" before ")" is added.
      buf.setLength(buf.length() - 2);
      buf.append(")");
    }
    buf.append(';');
    return buf;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AnalyzeStatement that = (AnalyzeStatement) o;

    if (forColumns != that.forColumns) return false;
    if (!tablePartition.equals(that.tablePartition)) return false;
    // Columns are compared null-safely, so two statements without a column list are equal when
    // their other fields match.
    return columns != null ? columns.equals(that.columns) : that.columns == null;
  }

  @Override
  public int hashCode() {
    // Combines the three fields with the usual multiplier of 31; a null column list contributes 0
    // and forColumns contributes 1 or 0.
    int result = tablePartition.hashCode();
    result = 31 * result + (columns != null ? columns.hashCode() : 0);
    result = 31 * result + (forColumns ? 1 : 0);
    return result;
  }
}
