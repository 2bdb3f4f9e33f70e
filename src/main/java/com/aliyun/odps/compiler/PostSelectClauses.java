/*
 * Models the clauses that may follow a select (order by, distribute by, sort by, cluster by, limit
 * and zorder by) as one syntax-tree node in which each of the six fields may be null. Every
 * setter, including those the constructor calls, goes through setChild with a fixed slot number
 * from 0 to 5, so a field is only ever assigned what the base class's replaceChild returns.
 * toString, equals and hashCode all walk the six fields in that same slot order.
 */
package com.aliyun.odps.compiler;

public final class PostSelectClauses extends SyntaxTreeNode {

  private OrderByClause orderBy;
  private DistributeByClause distributeBy;
  private SortByClause sortBy;
  private ClusterByClause clusterBy;
  private LimitClause limit;
  private ZorderByClause zorderBy;

  /**
   * Each clause is stored through its setter rather than assigned directly, so construction takes
   * the same replaceChild path as a later change; a null argument leaves that clause absent.
   */
  PostSelectClauses(ParseTreeInfo pt, OrderByClause orderBy,
                    DistributeByClause distributeBy,
                    SortByClause sortBy, ClusterByClause clusterBy, LimitClause limit,
                    ZorderByClause zorderBy) {
    super(pt);
    this.setOrderBy(orderBy);
    this.setDistributeBy(distributeBy);
    this.setSortBy(sortBy);
    this.setClusterBy(clusterBy);
    this.setLimit(limit);
    this.setZorderBy(zorderBy);
  }

  public OrderByClause getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(OrderByClause orderBy) {
    setChild(0, orderBy);
  }

  public DistributeByClause getDistributeBy() {
    return distributeBy;
  }

  public void setDistributeBy(DistributeByClause distributeBy) {
    setChild(1, distributeBy);
  }

  public SortByClause getSortBy() {
    return sortBy;
  }

  public void setSortBy(SortByClause sortBy) {
    setChild(2, sortBy);
  }

  public ClusterByClause getClusterBy() {
    return clusterBy;
  }

  public void setClusterBy(ClusterByClause clusterBy) {
    setChild(3, clusterBy);
  }

  public LimitClause getLimit() {
    return limit;
  }

  public void setLimit(LimitClause limit) {
    setChild(4, limit);
  }

  public ZorderByClause getZorderBy() {
    return zorderBy;
  }

  public void setZorderBy(ZorderByClause zorderBy) {
    setChild(5, zorderBy);
  }

  /**
   * Slots map as 0 order by, 1 distribute by, 2 sort by, 3 cluster by, 4 limit, 5 zorder by, and
   * each setter hard-codes its own id, so renumbering a case here means changing its setter too;
   * ids outside 0 to 5 go to the superclass unchanged.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        this.orderBy = super.replaceChild(id, this.orderBy, child);
        break;
      case 1:
        this.distributeBy =
            super.replaceChild(id, this.distributeBy, child);
        break;
      case 2:
        this.sortBy = super.replaceChild(id, this.sortBy, child);
        break;
      case 3:
        this.clusterBy = super.replaceChild(id, this.clusterBy, child);
        break;
      case 4:
        this.limit = super.replaceChild(id, this.limit, child);
        break;
      case 5:
        this.zorderBy = super.replaceChild(id, this.zorderBy, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * Joins the present clauses in slot order with exactly one space between them and none at either
   * end; with only order by and limit set the result is the order-by text, a space, then the limit
   * text, and with all six null it is the empty string.
   */
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    if (this.orderBy != null) {
      buf.append(this.orderBy);
    }
    if (this.distributeBy != null) {
      // The length check writes a separator only when an earlier clause has already been appended.
      if (buf.length() > 0) {
        buf.append(' ');
      }
      buf.append(this.distributeBy);
    }
    if (this.sortBy != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      buf.append(this.sortBy);
    }
    if (this.clusterBy != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      buf.append(this.clusterBy);
    }
    if (this.limit != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      buf.append(this.limit);
    }
    if (this.zorderBy != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      buf.append(this.zorderBy);
    }
    return buf.toString();
  }

  /**
   * Two instances are equal when they have the same runtime class and each of the six clauses is
   * either null in both or equal by its own equals.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PostSelectClauses that = (PostSelectClauses)o;

    if (orderBy != null ? !orderBy.equals(that.orderBy) : that.orderBy != null) {
      return false;
    }
    if (distributeBy != null ? !distributeBy.equals(that.distributeBy) : that.distributeBy != null) {
      return false;
    }
    if (sortBy != null ? !sortBy.equals(that.sortBy) : that.sortBy != null) {
      return false;
    }
    if (clusterBy != null ? !clusterBy.equals(that.clusterBy) : that.clusterBy != null) {
      return false;
    }
    if (limit != null ? !limit.equals(that.limit) : that.limit != null) {
      return false;
    }
    return zorderBy != null ? zorderBy.equals(that.zorderBy) : that.zorderBy == null;
  }

  /**
   * Folds the six clause hashes in slot order with multiplier 31, counting a null clause as 0,
   * which keeps it consistent with equals; with only limit set the result is 31 times the limit's
   * hash.
   */
  @Override
  public int hashCode() {
    int result = orderBy != null ? orderBy.hashCode() : 0;
    result = 31 * result + (distributeBy != null ? distributeBy.hashCode() : 0);
    result = 31 * result + (sortBy != null ? sortBy.hashCode() : 0);
    result = 31 * result + (clusterBy != null ? clusterBy.hashCode() : 0);
    result = 31 * result + (limit != null ? limit.hashCode() : 0);
    result = 31 * result + (zorderBy != null ? zorderBy.hashCode() : 0);
    return result;
  }
}
