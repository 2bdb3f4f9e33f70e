/*
 * Represents a dotted column reference as a list of identifiers, root first and leaf last, held in
 * child slot 0 of the syntax tree. The root and leaf accessors read the two ends of that list, and
 * toString joins the identifiers with dots. Equality and hashing depend only on the identifier
 * list.
 */
package com.aliyun.odps.compiler;

public class ColumnPath extends SyntaxTreeNode {
  private SyntaxTreeNodeList<Identifier> paths;

  ColumnPath(ParseTreeInfo pt, Identifier paths) {
    this(pt, new SyntaxTreeNodeList<Identifier>(paths));
  }

  ColumnPath(ParseTreeInfo pt, SyntaxTreeNodeList<Identifier> paths) {
    super(pt);
    this.setPaths(paths);
  }

  public Identifier getRootName() {
    // The non-empty precondition is only checked when assertions are enabled; otherwise an empty
    // list fails inside get.
    assert(paths.size() >= 1);
    return paths.get(0);
  }

  public String getLeafName() {
    assert(paths.size() >= 1);
    return paths.get(paths.size() - 1).name();
  }

  public Identifier getPathLeaf() {
    assert(paths.size() >= 1);
    return paths.get(paths.size() - 1);
  }

  public SyntaxTreeNodeList<Identifier> getPaths() {
    return paths;
  }

  public void setPaths(SyntaxTreeNodeList<Identifier> paths) {
    // Routed through setChild so replaceChild attaches the list as a tree child.
    this.setChild(0, paths);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0: this.paths = replaceChild(id, this.paths, child); break;
      default:  super.setChild(id, child); break;
    }
  }

  @Override
  <R,P> R accept(TreeVisitor<R,P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    for (Identifier path : paths) {
      str.append(path.toString()).append('.');
    }
    // Drops the trailing dot: [a, b] builds "a.b." and returns "a.b"; an empty list makes
    // deleteCharAt(-1) throw StringIndexOutOfBoundsException.
    str.deleteCharAt(str.length() - 1);
    return str.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ColumnPath that = (ColumnPath) o;

    // Two paths are equal when their identifier lists are equal, compared element by element in
    // order.
    return paths != null ? paths.equals(that.paths) : that.paths == null;
  }

  @Override
  public int hashCode() {
    return paths != null ? paths.hashCode() : 0;
  }
}
