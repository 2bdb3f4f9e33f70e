/*
 * Represents adding or dropping partitions, and the final drop flag picks the form. It also
 * decides which list toString reads: adds use partitionSpecs in slot 1, and drops use
 * dropPartitionSpecs in slot 2. checkExists prints as IF NOT EXISTS on an add and IF EXISTS on a
 * drop, and purge is printed only for drops. Either list may be null, and then only the keywords
 * are printed.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t ADD [IF NOT EXISTS] PARTITION ... or DROP [IF EXISTS] PARTITION ... [PURGE].
 * An add carries partition specs with locations; a drop carries lists of conditions, one list per
 * partition. Slots: specs 1, drop specs 2.
 */
public class AlterTablePartition extends AlterTableStatement {
  private final boolean drop;
  private final boolean checkExists;
  private final boolean purge;
  /**
   * Read by toString only when drop is false.
   */
  private SyntaxTreeNodeList<PartitionWithLocation> partitionSpecs;
  /**
   * Read by toString only when drop is true. Each inner list holds the conditions of one
   * partition.
   */
  private SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> dropPartitionSpecs;

  AlterTablePartition(ParseTreeInfo pt, TableRef table, boolean drop, boolean checkExists, boolean purge,
                      SyntaxTreeNodeList<PartitionWithLocation> partitionSpecs,
                      SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> dropPartitionSpecs) {
    super(pt, table);
    this.drop = drop;
    this.checkExists = checkExists;
    this.purge = purge;
    setPartitionSpecs(partitionSpecs);
    setDropPartitionSpecs(dropPartitionSpecs);
  }

  public boolean isDrop() {
    return drop;
  }

  public boolean isCheckExists() {
    return checkExists;
  }

  public boolean isPurge() {
    return purge;
  }

  public SyntaxTreeNodeList<PartitionWithLocation> getPartitionSpecs() {
    return partitionSpecs;
  }

  public void setPartitionSpecs(SyntaxTreeNodeList<PartitionWithLocation> partitionSpecs) {
    setChild(1, partitionSpecs);
  }

  public SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> getDropPartitionSpecs() {
    return dropPartitionSpecs;
  }

  public void setDropPartitionSpecs(SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> dropPartitionSpecs) {
    setChild(2, dropPartitionSpecs);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        partitionSpecs = replaceChild(id, partitionSpecs, child);
        break;
      case 2:
        dropPartitionSpecs = replaceChild(id, dropPartitionSpecs, child);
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
    StringBuilder buf = new StringBuilder(super.toString());
    if (drop) {
      buf.append(" DROP");
      if (checkExists) {
        buf.append(" IF EXISTS");
      }
      boolean first = true;
      // A null list is skipped, which leaves just DROP [IF EXISTS] [PURGE].
      if (dropPartitionSpecs != null) {
        for (SyntaxTreeNodeList<Expression> spec : dropPartitionSpecs) {
          // Commas go only between partitions. For example, two specs with conditions x and then
          // y, z give DROP PARTITION (x), PARTITION (y, z).
          if (!first) {
            buf.append(',');
          }
          first = false;
          buf.append(" PARTITION (");
          appendList(buf, spec, ", ");
          buf.append(')');
        }
      }
      // PURGE is written only on this branch; the add branch ignores the flag.
      if (purge) {
        buf.append(" PURGE");
      }
    } else {
      buf.append(" ADD");
      if (checkExists) {
        buf.append(" IF NOT EXISTS");
      }
      if (partitionSpecs != null) {
        for (PartitionWithLocation spec : partitionSpecs) {
          // Each item appends its own text into buf and no separator is added here, so any spacing
          // between items comes from PartitionWithLocation.toString(StringBuilder).
          spec.toString(buf);
        }
      }
    }
    return buf.append(';').toString();
  }
}
