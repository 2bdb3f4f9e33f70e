/*
 * A syntax-tree node for a PURGE statement, in one of two forms. One purges a table, or every
 * table when none is named, with optional backup hours. The other purges temporary output for one
 * instance or for all instances. The three operands are stored only through setChild, and the
 * temporary flag decides both the category and the SQL text that toString produces.
 */
package com.aliyun.odps.compiler;

public class PurgeStatement extends Statement {

  private TableNameRef table;
  private Identifier instanceId;
  private boolean temporary;
  private IntLiteral backupHours;


  /**
   * Table form: temporary is false and there is no instance id; a null table later prints as
   * "PURGE ALL".
   */
  public PurgeStatement(ParseTreeInfo pt, TableNameRef table, IntLiteral backupHours) {
    this(pt, table, null, false, backupHours);
  }

  /**
   * Temporary-output form: there is no table and no backup hours; a null instanceId later prints
   * as "ALL".
   */
  public PurgeStatement(ParseTreeInfo pt, Identifier instanceId) {
    this(pt, null, instanceId, true, null);
  }

  public PurgeStatement(ParseTreeInfo pt, TableNameRef table, Identifier instanceId, boolean temporary, IntLiteral backupHours) {
    // Each operand goes through its setter, and so through setChild and replaceChild, so that
    // every child is registered with the node; temporary is a plain flag, not a child.
    super(pt);
    setTable(table);
    setInstanceId(instanceId);
    this.temporary = temporary;
    setBackupHours(backupHours);
  }

  public TableNameRef getTable() {
    return table;
  }

  public Identifier getInstanceId() {
    return instanceId;
  }

  public boolean isTemporary() {
    return temporary;
  }

  public void setTable(TableNameRef table) {
    setChild(0, table);
  }

  public void setInstanceId(Identifier instanceId) {
    setChild(1, instanceId);
  }

  public IntLiteral getBackupHours() {
    return backupHours;
  }

  public void setBackupHours(IntLiteral backupHours) {
    setChild(2, backupHours);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        table = replaceChild(id, table, child);
        break;
      case 1:
        instanceId = replaceChild(id, instanceId, child);
        break;
      case 2:
        backupHours = replaceChild(id, backupHours, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public Category getCategory() {
    // Purging temporary output is classed as OTHER, and every table-form purge is DDL.
    return isTemporary() ? Category.OTHER : Category.DDL;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    if (!temporary) {
      buf.append("PURGE ");
      if (table != null) {
        buf.append("TABLE ").append(table);
      }
      else {
        buf.append("ALL");
      }
      if (backupHours != null) {
        buf.append(" ").append(backupHours.value());
      }
    }
    else {
      buf.append("PURGE TEMPORARY OUTPUT ");
      if (instanceId != null) {
        buf.append(instanceId);
      }
      else {
        buf.append("ALL");
      }
    }
    buf.append(";");
    return buf.toString();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

}
