/*
 * Base for ALTER MATERIALIZED VIEW statements, DDL unless a subclass overrides it; the view name
 * is kept in a plain field, not a child slot, and toString gives the shared prefix.
 */
package com.aliyun.odps.compiler;

public abstract class AlterMaterializedViewStatement extends Statement {
  private TableNameRef name;

  AlterMaterializedViewStatement(ParseTreeInfo pt, TableNameRef name) {
    super(pt);
    this.name = name;
  }

  public TableNameRef getName() {
    return name;
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }

  @Override
  public String toString() {
    StringBuilder ret = new StringBuilder();
    ret.append("ALTER MATERIALIZED VIEW ");
    ret.append(getName());
    return ret.toString();
  }

}
