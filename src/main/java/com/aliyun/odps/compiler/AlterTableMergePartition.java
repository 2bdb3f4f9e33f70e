/*
 * Represents merging several source partitions into one destination partition. The sources are a
 * list of partition specs in slot 1, and the destination is a single spec in slot 2. The IF EXISTS
 * and PURGE flags are final. toString walks the sources in list order, separates them with commas,
 * and then adds the OVERWRITE target and an optional PURGE.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t MERGE [IF EXISTS] PARTITION (...), ... OVERWRITE PARTITION (...) [PURGE].
 * Slots: source specs 1, destination spec 2.
 */
public class AlterTableMergePartition extends AlterTableStatement {
  /**
   * Package-private, so classes in this package can read these fields directly as well as through
   * the getters.
   */
  SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> src;
  SyntaxTreeNodeList<PartitionExpression> dest;
  /**
   * Printed as IF EXISTS after MERGE.
   */
  final boolean checkExists;
  final boolean purge;

  AlterTableMergePartition(ParseTreeInfo pt, TableRef table,
                           SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> src,
                           SyntaxTreeNodeList<PartitionExpression> dest, boolean checkExists, boolean purge) {
    super(pt, table);
    setSrc(src);
    setDest(dest);
    this.checkExists = checkExists;
    this.purge = purge;
  }

  public SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> getSrc() {
    return src;
  }

  public void setSrc(SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> src) {
    setChild(1, src);
  }

  public SyntaxTreeNodeList<PartitionExpression> getDest() {
    return dest;
  }

  public void setDest(SyntaxTreeNodeList<PartitionExpression> dest) {
    setChild(2, dest);
  }

  public boolean isCheckExists() {
    return checkExists;
  }

  public boolean isPurge() {
    return purge;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        src = replaceChild(id, src, child);
        break;
      case 2:
        dest = replaceChild(id, dest, child);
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
    StringBuilder buf = new StringBuilder(super.toString()).append(" MERGE");
    if (checkExists) {
      buf.append(" IF EXISTS");
    }
    // first suppresses the comma before the first spec, so specs s1, s2, s3 print as s1,s2,s3.
    // Spacing comes from whatever getPartitionSpecStr puts in front of each spec.
    boolean first = true;
    for (SyntaxTreeNodeList<PartitionExpression> spec : src) {
      if (!first) {
        buf.append(',');
      }
      first = false;
      buf.append(TablePartition.getPartitionSpecStr(spec));
    }
    // The destination follows all sources, and PURGE, if set, comes last before ';'.
    buf.append(" OVERWRITE").append(TablePartition.getPartitionSpecStr(dest));
    if (purge) {
      buf.append(" PURGE");
    }
    return buf.append(';').toString();
  }
}
