/*
 * Represents reshaping a table's shards. Shard keys, their sort order, shard count and hub
 * lifecycle sit in slots 1 to 4, each one optional, and the constructor sets all four through
 * setChild. toString prints only the parts that are present. SORTED BY appears only inside a
 * non-empty CLUSTERED BY, while INTO n SHARDS and HUBLIFECYCLE are printed independently of the
 * keys.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t ... SHARDS: changes the shard count, the shard keys and sort order, or the hub
 * lifecycle. Slots: keys 1, sorts 2, shards 3, hub lifecycle 4.
 */
public class AlterTableShards extends AlterTableStatement {
  /**
   * May be null or empty; toString treats both the same.
   */
  private SyntaxTreeNodeList<Identifier> keys;
  private SyntaxTreeNodeList<OrderByExpression> sorts;
  private BigintLiteral shards;
  private BigintLiteral hubLifecycleDays;

  AlterTableShards(ParseTreeInfo pt, TableRef table, SyntaxTreeNodeList<Identifier> keys,
                   SyntaxTreeNodeList<OrderByExpression> sorts, BigintLiteral shards,
                   BigintLiteral hubLifecycleDays) {
    super(pt, table);
    setKeys(keys);
    setSorts(sorts);
    setShards(shards);
    setHubLifecycleDays(hubLifecycleDays);
  }

  public SyntaxTreeNodeList<Identifier> getKeys() {
    return keys;
  }

  public void setKeys(SyntaxTreeNodeList<Identifier> keys) {
    setChild(1, keys);
  }

  public SyntaxTreeNodeList<OrderByExpression> getSorts() {
    return sorts;
  }

  public void setSorts(SyntaxTreeNodeList<OrderByExpression> sorts) {
    setChild(2, sorts);
  }

  public BigintLiteral getShards() {
    return shards;
  }

  public void setShards(BigintLiteral shards) {
    setChild(3, shards);
  }

  public BigintLiteral getHubLifecycleDays() {
    return hubLifecycleDays;
  }

  public void setHubLifecycleDays(BigintLiteral hubLifecycleDays) {
    setChild(4, hubLifecycleDays);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        keys = replaceChild(id, keys, child);
        break;
      case 2:
        sorts = replaceChild(id, sorts, child);
        break;
      case 3:
        shards = replaceChild(id, shards, child);
        break;
      case 4:
        hubLifecycleDays = replaceChild(id, hubLifecycleDays, child);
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
    // A null and an empty key list are treated alike: neither CLUSTERED BY nor SORTED BY is
    // printed.
    if (keys != null && !keys.isEmpty()) {
      buf.append(" CLUSTERED BY (");
      appendList(buf, keys, ", ");
      buf.append(')');
      // Sorts without keys are left out of the text. For example, keys k1, k2 and a sort s give
      // CLUSTERED BY (k1, k2) SORTED BY (s).
      if (sorts != null && !sorts.isEmpty()) {
        buf.append(" SORTED BY (");
        appendList(buf, sorts, ", ");
        buf.append(')');
      }
    }
    // The shard count prints even with no keys, as in ALTER TABLE t INTO n SHARDS;
    if (shards != null) {
      buf.append(" INTO ").append(shards).append(" SHARDS");
    }
    // The hub lifecycle comes last and needs no other part, so it can form the whole clause.
    if (hubLifecycleDays != null) {
      buf.append(" HUBLIFECYCLE ").append(hubLifecycleDays);
    }
    return buf.append(';').toString();
  }
}
