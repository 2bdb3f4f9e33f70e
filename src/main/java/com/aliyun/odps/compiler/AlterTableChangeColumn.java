package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t CHANGE COLUMN old ... : renames a column or changes its comment, type or
 * constraints. Slot 1 is the column and slot 2 the new description.
 */
public class AlterTableChangeColumn extends AlterTableStatement {
  private ColumnPath column;
  private ColumnOperationDesc changeTo;

  AlterTableChangeColumn(ParseTreeInfo pt, TableRef table, ColumnPath column, ColumnOperationDesc changeTo) {
    super(pt, table);
    // Column and description both go through setChild, so slots 1 and 2 always hold the same nodes
    // as the fields.
    setColumn(column);
    setChangeTo(changeTo);
  }

  public ColumnPath getColumn() {
    return column;
  }

  public void setColumn(ColumnPath column) {
    setChild(1, column);
  }

  public ColumnOperationDesc getChangeTo() {
    return changeTo;
  }

  public void setChangeTo(ColumnOperationDesc changeTo) {
    setChild(2, changeTo);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        column = replaceChild(id, column, child);
        break;
      case 2:
        changeTo = replaceChild(id, changeTo, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * A full description prints as CHANGE COLUMN old desc; a bare rename as RENAME TO, a bare
   * comment as COMMENT.
   */
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder(super.toString()).append(" CHANGE COLUMN ").append(column);
    // Requires a non-null changeTo. A name together with a comment, or any type, falls through to
    // the full form, which prints changeTo's own text.
    if (changeTo.getName() != null && changeTo.getType() == null && changeTo.getComment() == null) {
      buf.append(" RENAME TO ").append(changeTo.getName());
    } else if (changeTo.getName() == null && changeTo.getType() == null && changeTo.getComment() != null) {
      buf.append(" COMMENT ").append(changeTo.getComment());
    } else {
      buf.append(' ').append(changeTo);
    }
    return buf.append(';').toString();
  }
}
