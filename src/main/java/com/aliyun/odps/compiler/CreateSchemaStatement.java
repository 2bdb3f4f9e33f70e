/*
 * Syntax tree node for CREATE SCHEMA, with the schema name as an Identifier child in slot 0 and IF
 * NOT EXISTS kept as a plain flag. toString renders "CREATE SCHEMA [IF NOT EXISTS ]<name>;", and
 * the node reports its category as DDL.
 */
package com.aliyun.odps.compiler;

/**
 * CREATE SCHEMA 语句
 */
public class CreateSchemaStatement extends Statement {
  private Identifier name;
  private boolean ifNotExists;

  public CreateSchemaStatement(ParseTreeInfo pt,
                               Identifier name, boolean ifNotExists) {
    super(pt);
    setName(name);
    // The flag is a plain field, not a tree child, so it never passes through setChild.
    this.ifNotExists = ifNotExists;
  }

  public Identifier getName() {
    return name;
  }

  public void setName(Identifier name) {
    setChild(0, name);
  }

  public boolean isIfNotExists() {
    return ifNotExists;
  }

  public void setIfNotExists(boolean ifNotExists) {
    this.ifNotExists = ifNotExists;
  }

  /**
   * Only slot 0 exists here; any other id is handed to the superclass.
   */
  @Override
  public void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        name = replaceChild(id, name, (Identifier) child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("CREATE SCHEMA ");
    // "IF NOT EXISTS " comes before the name only when the flag is set, so name s gives "CREATE
    // SCHEMA IF NOT EXISTS s;".
    if (ifNotExists) {
      buf.append("IF NOT EXISTS ");
    }
    buf.append(name);
    buf.append(";");
    return buf.toString();
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }
}
