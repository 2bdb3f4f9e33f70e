/*
 * ALTER TABLE node for one table partition: the partition sits in child slot 0 and supplies the
 * table for getTable. toString gives "ALTER TABLE name" plus the partition spec, which subclasses
 * extend with their action.
 */
package com.aliyun.odps.compiler;

public class AlterPartitionStatement extends AbstractAlterTableStatement {

  static final int CHILD_COUNT = 1;

  private TablePartition tablePartition;

  AlterPartitionStatement(ParseTreeInfo pt, TablePartition tablePartition) {
    super(pt);
    setTablePartition(tablePartition);
  }


  public TablePartition getTablePartition() {
    return tablePartition;
  }

  public void setTablePartition(TablePartition tablePartition) {
    setChild(0, tablePartition);
  }

  @Override
  public TableRef getTable() {
    return tablePartition.getTable();
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        tablePartition = replaceChild(id, tablePartition, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    return "ALTER TABLE " + tablePartition.getTable().getName()
           + tablePartition.getPartitionSpecStr();
  }
}
