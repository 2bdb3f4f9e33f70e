package com.aliyun.odps.compiler;

/**
 * A partition spec with an optional LOCATION, as in ALTER TABLE ... ADD PARTITION. Slot 0 is the
 * spec and slot 1 the location.
 */
public class PartitionWithLocation extends SyntaxTreeNode {
  private SyntaxTreeNodeList<PartitionExpression> partitionSpec;
  private StringLiteral location;

  public PartitionWithLocation(ParseTreeInfo pt, SyntaxTreeNodeList<PartitionExpression> partitionSpec,
                               StringLiteral location) {
    super(pt);
    setPartitionSpec(partitionSpec);
    setLocation(location);
  }

  public SyntaxTreeNodeList<PartitionExpression> getPartitionSpec() {
    return partitionSpec;
  }

  public void setPartitionSpec(SyntaxTreeNodeList<PartitionExpression> partitionSpec) {
    setChild(0, partitionSpec);
  }

  public StringLiteral getLocation() {
    return location;
  }

  public void setLocation(StringLiteral location) {
    setChild(1, location);
  }

  /**
   * The setters go through here with the slot id, so replaceChild sees the same id the child is
   * stored under.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        partitionSpec = replaceChild(id, partitionSpec, child);
        break;
      case 1:
        location = replaceChild(id, location, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Equal specs with equal locations are one partition, so a set of these holds each once.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PartitionWithLocation that = (PartitionWithLocation) o;
    // A null spec equals only another null spec, and the location is compared the same way, so two
    // partitions without a location are equal when their specs are.
    if (partitionSpec != null ? !partitionSpec.equals(that.partitionSpec) : that.partitionSpec != null) {
      return false;
    }
    return location != null ? location.equals(that.location) : that.location == null;
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, with null as 0, so equal partitions hash equally.
    int result = partitionSpec != null ? partitionSpec.hashCode() : 0;
    return 31 * result + (location != null ? location.hashCode() : 0);
  }

  /**
   * Prints " PARTITION (k=v, ...)" followed by " LOCATION '...'" when a location is given.
   */
  public StringBuilder toString(StringBuilder buf) {
    // The spec string carries its own leading space and PARTITION keyword.
    buf.append(TablePartition.getPartitionSpecStr(partitionSpec));
    if (location != null) {
      buf.append(" LOCATION ").append(location);
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
