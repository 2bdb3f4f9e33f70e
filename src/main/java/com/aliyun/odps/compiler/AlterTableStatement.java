package com.aliyun.odps.compiler;

/**
 * Base of ALTER TABLE statements on a whole table. It owns child slot 0, the table; subclasses
 * number their own children from 1. toString gives "ALTER TABLE name" without a semicolon so
 * subclasses can append their clause.
 */
public abstract class AlterTableStatement extends AbstractAlterTableStatement {
  /**
   * The number of slots this class owns: only slot 0, the table.
   */
  static final int CHILD_COUNT = 1;

  private TableRef table;

  AlterTableStatement(ParseTreeInfo pt, TableRef table) {
    super(pt);
    setTable(table);
  }

  @Override
  public TableRef getTable() {
    return table;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        table = replaceChild(id, table, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    // Requires a non-null table; subclasses append their clause and the semicolon.
    return "ALTER TABLE " + table.getName();
  }
}
