/*
 * Changes a schema's owner, keeping the new owner literal in child slot 1 after the schema name in
 * slot 0. toString appends the owner, e.g. ALTER SCHEMA s CHANGEOWNER TO followed by the literal
 * and a semicolon, with the literal's own toString deciding the quoting.
 */
package com.aliyun.odps.compiler;

public class AlterSchemaChangeOwner extends AlterSchemaStatement {

  private StringLiteral owner;

  public AlterSchemaChangeOwner(ParseTreeInfo pt, QualifiedName name, StringLiteral owner) {
    super(pt, name);
    setOwner(owner);
  }

  public StringLiteral getOwner() {
    return owner;
  }

  public void setOwner(StringLiteral owner) {
    setChild(1, owner);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        owner = replaceChild(id, owner, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    return super.toString() + " CHANGEOWNER TO "
           + owner + ";";
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

}
