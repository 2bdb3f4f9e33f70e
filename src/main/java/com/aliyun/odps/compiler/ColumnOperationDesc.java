/*
 * Describes a column in a column-altering statement: a NameType extended with an optional column
 * to place it after and a flag marking a position change. afterColumn is kept in child slot 4
 * through setChild, so it is attached to the syntax tree like the inherited children, and every
 * other slot is delegated to NameType. Equality and hashing add afterColumn to the inherited
 * fields but ignore the position flag.
 */
package com.aliyun.odps.compiler;

public class ColumnOperationDesc extends NameType {
  private ColumnPath afterColumn; // column after which the new one (re)located
  private boolean isChangePosition;

  ColumnOperationDesc(ParseTreeInfo pt, ColumnPath name,
                      TypeDeclaration type, StringLiteral comment,
                      ConstraintsSpec constraints,
                      ColumnPath afterColumn, boolean isChangePosition) {
    super(pt, name, type, comment, constraints);
    // Goes through setChild so replaceChild attaches the node as a tree child instead of a plain
    // field assignment.
    this.setAfterColumn(afterColumn);
    this.isChangePosition = isChangePosition;
  }

  /**
   * Returns the first identifier of the column path, or null when no name or an empty path was
   * given.
   */
  public Identifier getNewName() {
    if (name != null && !name.getPaths().isEmpty()) {
      return name.getPaths().get(0);
    }
    return null;
  }

  public ColumnPath getAfterColumn() {
    return afterColumn;
  }
  public void setAfterColumn(ColumnPath afterColumn) {
    this.setChild(4, afterColumn);
  }

  public boolean isChangePosition() {
    return isChangePosition;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      // Slot 4 is the only slot handled here; any other id falls through to the superclass.
      case 4: this.afterColumn = replaceChild(id, this.afterColumn, child); break;
      default:  super.setChild(id, child); break;
    }
  }

  @Override
  <R,P> R accept(TreeVisitor<R,P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    ColumnOperationDesc that = (ColumnOperationDesc) o;

    // isChangePosition is not compared, so two descriptions differing only in that flag are equal.
    return afterColumn != null ? afterColumn.equals(that.afterColumn) : that.afterColumn == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (afterColumn != null ? afterColumn.hashCode() : 0);
    return result;
  }
}
