/*
 * Turns a table into a hub table with a shard count and a hub lifecycle in days, both bigint
 * literals in slots 1 and 2, next to the table in slot 0. setChild is the single place these
 * fields are written, used by the constructor and by the setters alike. toString puts both numbers
 * into one clause.
 */
package com.aliyun.odps.compiler;

/**
 * ALTER TABLE t ENABLE HUBTABLE WITH n SHARDS HUBLIFECYCLE d. Slots 1 and 2 hold the shard count
 * and the hub lifecycle in days.
 */
public class AlterTableEnableHub extends AlterTableStatement {
  private BigintLiteral shards;
  private BigintLiteral lifecycle;

  AlterTableEnableHub(ParseTreeInfo pt, TableRef table, BigintLiteral shards, BigintLiteral lifecycle) {
    super(pt, table);
    setShards(shards);
    setLifecycle(lifecycle);
  }

  public BigintLiteral getShards() {
    return shards;
  }

  public void setShards(BigintLiteral shards) {
    setChild(1, shards);
  }

  public BigintLiteral getLifecycle() {
    return lifecycle;
  }

  public void setLifecycle(BigintLiteral lifecycle) {
    setChild(2, lifecycle);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        shards = replaceChild(id, shards, child);
        break;
      case 2:
        lifecycle = replaceChild(id, lifecycle, child);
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
    // Both literals are concatenated as their own text. String concatenation turns an unset
    // literal into the word null rather than throwing.
    return super.toString() + " ENABLE HUBTABLE WITH " + shards + " SHARDS HUBLIFECYCLE " + lifecycle + ';';
  }
}
