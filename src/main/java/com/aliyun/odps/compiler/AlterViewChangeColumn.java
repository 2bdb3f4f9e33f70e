/*
 * Syntax-tree node for ALTER VIEW ... CHANGE COLUMN ... COMMENT. It keeps the column identifier in
 * child slot 1 and the comment literal in slot 2, while slot 0 (the view name) belongs to
 * AlterViewStatement. Both setters assign only through setChild, so every replacement goes through
 * replaceChild.
 */
package com.aliyun.odps.compiler;

public final class AlterViewChangeColumn extends AlterViewStatement {
  private Identifier column;
  private StringLiteral comment;

  public AlterViewChangeColumn(
      ParseTreeInfo pt, QualifiedName tablename, Identifier column, StringLiteral comment) {
    super(pt, tablename);
    setColumn(column);
    setComment(comment);
  }

  public Identifier getColumn() { return column; }

  public void setColumn(Identifier column) { setChild(1, column); }

  public StringLiteral getComment() { return comment; }

  public void setComment(StringLiteral comment) { setChild(2, comment); }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    // Ids 1 and 2 are this class's own slots; any other id, including 0, is handled by the
    // superclass.
    switch (id) {
      case 1:
        this.column = replaceChild(id, this.column, child);
        break;
      case 2:
        this.comment = replaceChild(id, this.comment, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    // Calls toString on column and comment directly, so both must be non-null when the statement
    // is printed.
    return super.toString() +
           " CHANGE COLUMN " + column.toString() +
           " COMMENT " + comment.toString() + ";";
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) { return v.visit(this, p); }
}
