/*
 * Models a CLONE TABLE statement. The source table, an optional list of partition specs and the
 * target table are children 0 to 2, while the overwrite and ignore flags are fixed at
 * construction. The constructor sets the three children through setChild in slot order, then the
 * flags. toString rebuilds the statement text, and getCategory marks it as DDL.
 */
package com.aliyun.odps.compiler;

/**
 * CLONE TABLE src [PARTITION (...), ...] TO dest [IF EXISTS OVERWRITE | IF EXISTS IGNORE].
 * Slots: source 0, partition specs 1, target 2.
 */
public class CloneTableStatement extends Statement {
  private TableNameRef sourceTable;
  private SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitionSpec;
  private TableNameRef targetTable;
  private final boolean overwrite;
  private final boolean ignore;

  CloneTableStatement(ParseTreeInfo pt, TableNameRef sourceTable,
                      SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitionSpec,
                      TableNameRef targetTable, boolean overwrite, boolean ignore) {
    super(pt);
    // The partition list may be null; toString then prints no partition specs.
    setSourceTable(sourceTable);
    setPartitionSpec(partitionSpec);
    setTargetTable(targetTable);
    this.overwrite = overwrite;
    this.ignore = ignore;
  }

  public TableNameRef getSourceTable() {
    return sourceTable;
  }

  public void setSourceTable(TableNameRef sourceTable) {
    setChild(0, sourceTable);
  }

  public SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> getPartitionSpec() {
    return partitionSpec;
  }

  public void setPartitionSpec(SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitionSpec) {
    setChild(1, partitionSpec);
  }

  public TableNameRef getTargetTable() {
    return targetTable;
  }

  public void setTargetTable(TableNameRef targetTable) {
    setChild(2, targetTable);
  }

  public boolean isOverwrite() {
    return overwrite;
  }

  public boolean isIgnore() {
    return ignore;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        sourceTable = replaceChild(id, sourceTable, child);
        break;
      case 1:
        partitionSpec = replaceChild(id, partitionSpec, child);
        break;
      case 2:
        targetTable = replaceChild(id, targetTable, child);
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
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder("CLONE TABLE ").append(sourceTable);
    // Each spec is printed by TablePartition.getPartitionSpecStr, with a comma between specs and
    // none before the first. With two specs, the output is the first spec's text, a comma, then
    // the second's.
    if (partitionSpec != null) {
      boolean first = true;
      for (SyntaxTreeNodeList<PartitionExpression> spec : partitionSpec) {
        if (!first) {
          buf.append(',');
        }
        first = false;
        buf.append(TablePartition.getPartitionSpecStr(spec));
      }
    }
    buf.append(" TO ").append(targetTable);
    // The flags are checked in this order, so if both are true only IF EXISTS OVERWRITE is
    // printed. With neither set, no IF EXISTS clause appears.
    if (overwrite) {
      buf.append(" IF EXISTS OVERWRITE");
    } else if (ignore) {
      buf.append(" IF EXISTS IGNORE");
    }
    return buf.append(';').toString();
  }
}
