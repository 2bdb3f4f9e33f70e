/*
 * Syntax-tree node for an ALTER TABLE ... TOUCH statement whose partitions are a list of partition
 * specs, each spec itself a list of partition expressions. The constructor and setPartitions both
 * store the list through setChild slot 1, where replaceChild performs the assignment, and any
 * other slot id is passed up to AlterTableStatement. toString renders the parent's text, then
 * TOUCH, then each spec, then a closing semicolon.
 */
package com.aliyun.odps.compiler;

public final class AlterTableTouch extends AlterTableStatement {

  SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions;

  public AlterTableTouch(ParseTreeInfo pt, TableRef table,
      SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions) {
    super(pt, table);
    setPartitions(partitions);
  }

  public SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> getPartitions() {
    return partitions;
  }

  public void setPartitions(SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>>
      partitions) {
    setChild(1, partitions);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) { return v.visit(this, p); }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        this.partitions = replaceChild(id, this.partitions, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(super.toString()).append(" TOUCH");
    // With null partitions the text ends in "TOUCH;" and lists no partition spec.
    if (partitions != null) {
      for (SyntaxTreeNodeList<PartitionExpression> partition : partitions) {
        sb.append(TablePartition.getPartitionSpecStr(partition));
      }
    }
    return sb.append(";").toString();
  }
}
