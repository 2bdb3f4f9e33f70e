/*
 * A syntax-tree node for a READ statement: a table, with optional column and partition lists and
 * an optional row limit. The four operands are stored through setChild under ids 0 to 3. toString
 * renders the statement back to SQL text, and equals and hashCode compare all four operands.
 */
package com.aliyun.odps.compiler;

public class ReadStatement extends Statement {

  private TableRef table;
  private SyntaxTreeNodeList<PartitionExpression> partitions;
  private SyntaxTreeNodeList<Identifier> columns;
  private BigintLiteral limit;

  public ReadStatement(ParseTreeInfo pt, TableRef table, SyntaxTreeNodeList<PartitionExpression> partitions, SyntaxTreeNodeList<Identifier> columns, BigintLiteral limit) {
    // Every operand goes through its setter, so each child is registered through replaceChild.
    super(pt);
    setTable(table);
    setPartitions(partitions);
    setColumns(columns);
    setLimit(limit);
  }

  public TableRef getTable() {
    return table;
  }

  public void setTable(TableRef table) {
    setChild(0, table);
  }

  public SyntaxTreeNodeList<PartitionExpression> getPartitions() {
    return partitions;
  }

  public void setPartitions(SyntaxTreeNodeList<PartitionExpression> partitions) {
    setChild(1, partitions);
  }

  public SyntaxTreeNodeList<Identifier> getColumns() {
    return columns;
  }

  public void setColumns(SyntaxTreeNodeList<Identifier> columns) {
    setChild(2, columns);
  }

  public BigintLiteral getLimit() {
    return limit;
  }

  public void setLimit(BigintLiteral limit) {
    setChild(3, limit);
  }


  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        table = replaceChild(id, table, child);
        break;
      case 1:
        partitions = replaceChild(id, partitions, child);
        break;
      case 2:
        columns = replaceChild(id, columns, child);
        break;
      case 3:
        limit = replaceChild(id, limit, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  public Category getCategory() {
    return super.getCategory();
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    // For example, table t, columns a and b, one partition and limit 10 give "READ t(a, b)
    // PARTITION (...) 10;"; lists that are empty or null are left out entirely.
    StringBuilder sb = new StringBuilder("READ ").append(table);
    if (columns != null && columns.size() > 0) {
      sb.append("(");
      appendList(sb, columns, ", ");
      sb.append(")");
    }
    if (partitions != null && partitions.size() > 0) {
      sb.append(" PARTITION (");
      appendList(sb, partitions, ", ");
      sb.append(")");
    }
    if (limit != null) {
      sb.append(" ").append(limit);
    }
    return sb.append(";").toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ReadStatement that = (ReadStatement) o;

    // table is compared without a null check, so equality requires a non-null table; the other
    // three operands treat two nulls as equal.
    if (!table.equals(that.table)) {
      return false;
    }
    if (partitions != null ? !partitions.equals(that.partitions) : that.partitions != null) {
      return false;
    }
    if (columns != null ? !columns.equals(that.columns) : that.columns != null) {
      return false;
    }
    return limit != null ? limit.equals(that.limit) : that.limit == null;

  }

  @Override
  public int hashCode() {
    // The fields are combined in the same order as equals compares them, using multiplier 31 and 0
    // for null.
    int result = table.hashCode();
    result = 31 * result + (partitions != null ? partitions.hashCode() : 0);
    result = 31 * result + (columns != null ? columns.hashCode() : 0);
    result = 31 * result + (limit != null ? limit.hashCode() : 0);
    return result;
  }
}
