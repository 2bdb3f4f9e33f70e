/*
 * Syntax-tree node for a clause of the form NAME BY col1, col2, holding a non-empty column list as
 * its single child. The list is always stored through setChild slot 0, so replaceChild can keep
 * the tree links consistent when it is swapped. Two clauses are equal when they share the same
 * class, column list and clause name, and hashCode combines the same two fields.
 */
package com.aliyun.odps.compiler;

public abstract class AbstractColumnsClause<T extends SyntaxTreeNode> extends SyntaxTreeNode {

  private final int CHILD_COUNT = 1;

  private final String clauseName;

  private SyntaxTreeNodeList<T> columns;

  AbstractColumnsClause(ParseTreeInfo pt, String clauseName, SyntaxTreeNodeList<T> columns) {
    super(pt);
    assert clauseName != null;
    assert columns != null && !columns.isEmpty();
    this.clauseName = clauseName;
    setColumns(columns);
  }

  public SyntaxTreeNodeList<T> getColumns() {
    return columns;
  }

  public void setColumns(SyntaxTreeNodeList<T> columns) {
    setChild(0, columns);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        columns = replaceChild(id, columns, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    // With clause name SORT and columns a and b, this yields SORT BY a, b.
    StringBuilder buf = new StringBuilder(clauseName).append(" BY ");

    SyntaxTreeNode.appendList(buf, columns, ", ");

    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AbstractColumnsClause<?> that = (AbstractColumnsClause<?>) o;

    if (!columns.equals(that.columns)) {
      return false;
    }
    if (!clauseName.equals(that.clauseName)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = columns.hashCode();
    result = 31 * result + clauseName.hashCode();
    return result;
  }
}
