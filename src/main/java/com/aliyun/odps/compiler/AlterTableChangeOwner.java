/*
 * Holds ALTER TABLE ... CHANGEOWNER TO as a syntax node: the table goes to slot 0 through the base
 * class, the owner literal to slot 1 through setChild, and toString appends the owner clause to
 * the base text.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t CHANGEOWNER TO 'owner'. Slot 1 holds the new owner.
 */
public class AlterTableChangeOwner extends AlterTableStatement {
  private StringLiteral owner;

  AlterTableChangeOwner(ParseTreeInfo pt, TableRef table, StringLiteral owner) {
    super(pt, table);
    setOwner(owner);
  }

  public StringLiteral getOwner() {
    return owner;
  }

  public void setOwner(StringLiteral owner) {
    // Going through setChild ties the field to slot 1, so the constructor and later tree rewrites
    // store the owner the same way.
    setChild(1, owner);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        owner = replaceChild(id, owner, child);
        break;
      default:
        // Slot 0, the table, and any other number are handled by AlterTableStatement.
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // The owner prints as the StringLiteral's own text, so any quoting comes from that class.
    return super.toString() + " CHANGEOWNER TO " + owner + ';';
  }
}
