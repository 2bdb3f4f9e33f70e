/*
 * Holds a table rename: the new name is an identifier in slot 1, next to the table in slot 0.
 * toString appends RENAME TO with that name.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t RENAME TO new_name. Slot 1 holds the new name.
 */
public class AlterTableRename extends AlterTableStatement {
  /**
   * getTable still returns the table being renamed; the target name is only here.
   */
  private Identifier toName;

  AlterTableRename(ParseTreeInfo pt, TableRef table, Identifier toName) {
    super(pt, table);
    setToName(toName);
  }

  public Identifier getToName() {
    return toName;
  }

  public void setToName(Identifier toName) {
    // Writing through setChild keeps the field and slot 1 in step for rewrites of the tree.
    setChild(1, toName);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        toName = replaceChild(id, toName, child);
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
    return super.toString() + " RENAME TO " + toName + ';';
  }
}
