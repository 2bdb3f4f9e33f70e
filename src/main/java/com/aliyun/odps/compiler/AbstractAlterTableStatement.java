/*
 * Base for ALTER TABLE syntax nodes, all reported as DDL; setTable hands the table to child slot
 * 0, and the subclass's setChild decides how that slot is stored.
 */
package com.aliyun.odps.compiler;

public abstract class AbstractAlterTableStatement extends Statement {

  AbstractAlterTableStatement(ParseTreeInfo pt) {
    super(pt);
  }

  public abstract TableRef getTable();

  public void setTable(TableRef table) {
    setChild(0, table);
  }

  @Override
  public Category getCategory() {
    return Category.DDL;
  }
}
