/*
 * Base for ALTER SCHEMA statements, all DDL, holding the schema's qualified name in child slot 0
 * through setChild. toString gives the "ALTER SCHEMA name" prefix that subclasses extend.
 */
package com.aliyun.odps.compiler;

public abstract class AlterSchemaStatement extends Statement {

  static final int CHILD_COUNT = 1;

  private QualifiedName schema;

  AlterSchemaStatement(ParseTreeInfo pt, QualifiedName viewName) {
    super(pt);
    setSchema(viewName);
  }

  public QualifiedName getSchema() {
    return schema;
  }

  public void setSchema(QualifiedName view) {
    setChild(0, view);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        schema = replaceChild(id, schema, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder();
    ret.append("ALTER SCHEMA ").append(schema);
    return ret.toString();
  }
}
