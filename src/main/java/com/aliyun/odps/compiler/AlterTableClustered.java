/*
 * Represents a change of bucketing on a table or one partition: either a clustering clause or one
 * of the NOT CLUSTERED and NOT SORTED flags. The partition spec and the clause are replaceable
 * children in slots 1 and 2, written only through setChild. The two flags are final and fixed at
 * construction. toString rebuilds the statement with the partition text between the table name and
 * the clause.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t [PARTITION (...)] CLUSTERED BY ... INTO n BUCKETS, or NOT CLUSTERED / NOT SORTED.
 * Slots: partition spec 1, clustering 2.
 */
public class AlterTableClustered extends AlterTableStatement {
  private SyntaxTreeNodeList<PartitionExpression> partitionSpec;
  private ClusteredByClause clusteredBy;
  /**
   * Plain final fields, not children, so tree rewrites through setChild cannot change them and
   * visitors read them through the getters.
   */
  private final boolean notClustered;
  private final boolean notSorted;

  AlterTableClustered(ParseTreeInfo pt, TableRef table, SyntaxTreeNodeList<PartitionExpression> partitionSpec,
                      ClusteredByClause clusteredBy, boolean notClustered, boolean notSorted) {
    super(pt, table);
    setPartitionSpec(partitionSpec);
    setClusteredBy(clusteredBy);
    this.notClustered = notClustered;
    this.notSorted = notSorted;
  }

  public SyntaxTreeNodeList<PartitionExpression> getPartitionSpec() {
    return partitionSpec;
  }

  public void setPartitionSpec(SyntaxTreeNodeList<PartitionExpression> partitionSpec) {
    setChild(1, partitionSpec);
  }

  public ClusteredByClause getClusteredBy() {
    return clusteredBy;
  }

  public void setClusteredBy(ClusteredByClause clusteredBy) {
    setChild(2, clusteredBy);
  }

  public boolean isNotClustered() {
    return notClustered;
  }

  public boolean isNotSorted() {
    return notSorted;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        partitionSpec = replaceChild(id, partitionSpec, child);
        break;
      case 2:
        clusteredBy = replaceChild(id, clusteredBy, child);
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
    // The partition text from TablePartition goes right after the table name, before any clause.
    buf.append(TablePartition.getPartitionSpecStr(partitionSpec));
    // At most one clause is printed: a clustering clause wins over notClustered, which wins over
    // notSorted. With none set, only the partition text and ';' follow the table name.
    if (clusteredBy != null) {
      buf.append(' ').append(clusteredBy);
    } else if (notClustered) {
      buf.append(" NOT CLUSTERED");
    } else if (notSorted) {
      buf.append(" NOT SORTED");
    }
    return buf.append(';').toString();
  }
}
