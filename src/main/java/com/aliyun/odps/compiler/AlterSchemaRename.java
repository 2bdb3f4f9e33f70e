/*
 * Renames a schema: the old qualified name sits in the parent's slot 0 and the new identifier in
 * child slot 1. With schema s and new name t, toString gives ALTER SCHEMA s RENAME TO t;.
 */
package com.aliyun.odps.compiler;

public class AlterSchemaRename extends AlterSchemaStatement {

  private Identifier toName;

  public AlterSchemaRename(ParseTreeInfo pt, QualifiedName from, Identifier to) {
    super(pt, from);
    setToName(to);
  }

  public Identifier getToName() {
    return toName;
  }

  public void setToName(Identifier toName) {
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
    return super.toString() + " RENAME TO " + toName + ";";
  }
}
