/*
 * Renames a table partition: the source partition lives in the parent's slot 0 and the target
 * partition expressions in child slot 1. toString appends RENAME TO and the target spec built by
 * TablePartition.getPartitionSpecStr.
 */
package com.aliyun.odps.compiler;

public class AlterPartitionRename extends AlterPartitionStatement {

  private SyntaxTreeNodeList<PartitionExpression> toPartitions;

  public AlterPartitionRename(ParseTreeInfo pt, TablePartition from,
                              SyntaxTreeNodeList<PartitionExpression> toPartitions) {
    super(pt, from);
    setToPartitions(toPartitions);
  }

  public SyntaxTreeNodeList<PartitionExpression> getToPartitions() {
    return toPartitions;
  }

  public void setToPartitions(SyntaxTreeNodeList<PartitionExpression> toPartitions) {
    setChild(1, toPartitions);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        toPartitions = replaceChild(id, toPartitions, child);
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
    return super.toString() + " RENAME TO"
           + TablePartition.getPartitionSpecStr(toPartitions) + ';';
  }

}
