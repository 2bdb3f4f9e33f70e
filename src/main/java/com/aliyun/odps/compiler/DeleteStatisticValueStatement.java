/*
 * DDL statement for ANALYZE TABLE ... DELETE STATISTICS FOR COLUMNS on a required table. It takes
 * an optional list of column groups, each group being a list of identifiers; without that list,
 * nothing follows COLUMNS but the semicolon.
 */
package com.aliyun.odps.compiler;

public class DeleteStatisticValueStatement extends Statement {

  private final TablePartition table;
  private final SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns;

  DeleteStatisticValueStatement(ParseTreeInfo pt, TablePartition table, SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns) {
    super(pt);
    assert table != null;
    this.table = table;
    this.columns = columns;
  }

  public TablePartition getTable() {
    return table;
  }

  public SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> getColumns() {
    return columns;
  }


  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }

  public StringBuilder toString(StringBuilder buf) {
    buf.append("ANALYZE TABLE ");
    buf.append(table);
    buf.append(" DELETE STATISTICS FOR COLUMNS");
    if (columns != null) {
      buf.append(" (");
      // Each group is followed by a comma and space. A single-column group prints bare, and a
      // larger one goes through appendList with the same separator.
      for (SyntaxTreeNodeList<Identifier> cols : columns) {
        if (cols.size() == 1) {
          buf.append(cols.get(0));
        } else {
          appendList(buf, cols, ", ");
        }
        buf.append(", ");
      }
      // Removes the two characters of the separator left after the last group before the closing
      // parenthesis is added.
      buf.setLength(buf.length() - 2);
      buf.append(")");
    }
    return buf.append(';');
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
