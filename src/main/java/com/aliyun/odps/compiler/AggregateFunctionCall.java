package com.aliyun.odps.compiler;

/**
 * An aggregate call with an ordering (WITHIN GROUP (ORDER BY ...)) or a filter
 * (FILTER (WHERE ...)), or both. Slots 2 and 3 hold the ordering and the filter.
 */
public class AggregateFunctionCall extends FunctionCall {
  private OrderByClause orderByClause;
  private Filter where;

  public AggregateFunctionCall(ParseTreeInfo pt, QualifiedName name, SyntaxTreeNodeList<Expression> arguments,
                               boolean distinct, boolean star, OrderByClause orderByClause, Filter where) {
    super(pt, name, arguments, distinct, star);
    // Assigns through setChild, so the field is only ever written by replaceChild, like every
    // other slot.
    setOrderByClause(orderByClause);
    setWhere(where);
  }

  public OrderByClause getOrderByClause() {
    return orderByClause;
  }

  public void setOrderByClause(OrderByClause orderByClause) {
    setChild(2, orderByClause);
  }

  public Filter getWhere() {
    return where;
  }

  public void setWhere(Filter where) {
    setChild(3, where);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 2:
        orderByClause = replaceChild(id, orderByClause, child);
        break;
      case 3:
        where = replaceChild(id, where, child);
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
  public boolean equals(Object o) {
    // Reached only once super.equals returns true. The ordering and the filter then compare in
    // turn, and two nulls count as equal.
    if (!super.equals(o)) return false;
    AggregateFunctionCall that = (AggregateFunctionCall) o;
    if (orderByClause != null ? !orderByClause.equals(that.orderByClause) : that.orderByClause != null) {
      return false;
    }
    return where != null ? where.equals(that.where) : that.where == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Both clauses are mixed in with the multiply-by-31 step, and an absent clause counts as 0,
    // matching equals.
    result = 31 * result + (orderByClause != null ? orderByClause.hashCode() : 0);
    return 31 * result + (where != null ? where.hashCode() : 0);
  }

  @Override
  public StringBuilder toString(StringBuilder buf) {
    super.toString(buf);
    // Both clauses follow the base call text, ordering before filter, each one wrapped in its own
    // parentheses.
    if (orderByClause != null) {
      buf.append(" WITHIN GROUP (").append(orderByClause).append(')');
    }
    if (where != null) {
      buf.append(" FILTER (").append(where).append(')');
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
