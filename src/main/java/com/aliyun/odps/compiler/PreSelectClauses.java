/*
 * Holds the clauses that run before a SELECT list: lateral view, WHERE, GROUP BY, HAVING and
 * WINDOW. Each clause lives in a field and is also the numbered child 0 to 4, and every setter
 * routes through setChild so the field and the child slot change together. toString joins the
 * present clauses in that same order with single spaces. equals and hashCode compare all five
 * fields.
 */
package com.aliyun.odps.compiler;

public final class PreSelectClauses extends SyntaxTreeNode {

  // Order of execution matches with the numbering of children.
  private LateralView       lateralView;
  private Filter            where;
  private GroupByClause     groupBy;
  private Filter            having;
  private WindowClause      windows;

  /**
   * Going through the setters, rather than assigning fields, attaches each clause as a child via
   * replaceChild.
   */
  PreSelectClauses(
      ParseTreeInfo pt,
      LateralView lateralView,
      Filter where,
      GroupByClause groupBy,
      Filter having,
      WindowClause windows) {
    super(pt);
    setLateralView(lateralView);
    setWhere(where);
    setGroupBy(groupBy);
    setHaving(having);
    setWindows(windows);
  }

  public LateralView getLateralView() {
    return lateralView;
  }

  public void setLateralView(LateralView lateralView) {
    setChild(0, lateralView);
  }

  public Filter getWhere() {
    return where;
  }

  public void setWhere(Filter where) {
    setChild(1, where);
  }

  public GroupByClause getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(GroupByClause groupBy) {
    setChild(2, groupBy);
  }

  public Filter getHaving() {
    return having;
  }

  public void setHaving(Filter having) {
    setChild(3, having);
  }

  public WindowClause getWindows() {
    return windows;
  }

  public void setWindows(WindowClause windows) {
    setChild(4, windows);
  }

  /**
   * Only the first four clauses are checked, so a node holding just a window clause reports true.
   */
  boolean isEmpty() {
    return lateralView == null && where == null && groupBy == null && having == null;
  }

  /**
   * Ids 0 to 4 map to the five fields in execution order; replaceChild's result is stored back so
   * the field matches the child slot, and any other id is passed to the parent class.
   */
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
    case 0:
      lateralView = replaceChild(id, lateralView, child);
      break;
    case 1:
      where = replaceChild(id, where, child);
      break;
    case 2:
      groupBy = replaceChild(id, groupBy, child);
      break;
    case 3:
      having = replaceChild(id, having, child);
      break;
    case 4:
      windows = replaceChild(id, windows, child);
      break;
    default:
      super.setChild(id, child);
      break;
    }
  }

  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();

    // The space is added after the lateral view, so the WHERE text below can be written straight
    // into the buffer without its own separator.
    if (lateralView != null) {
      buf.append(lateralView.toString());
      if (buf.length() > 0) {
        buf.append(' ');
      }
    }

    // The filter appends itself to the shared builder instead of returning a string.
    if (where != null) {
      where.toString(buf);
    }

    // Each later clause adds a leading space only when something is already in the buffer, so an
    // absent clause leaves no double or leading space.
    if (groupBy != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      buf.append(groupBy.toString());
    }

    if (having != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      having.toString(buf);
    }

    if (windows != null) {
      if (buf.length() > 0) {
        buf.append(' ');
      }
      windows.toString(buf);
    }

    return buf.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    PreSelectClauses that = (PreSelectClauses) o;

    // Each field is compared null-aware: two nulls match, and a null against a non-null does not.
    if (lateralView != null ? !lateralView.equals(that.lateralView) : that.lateralView != null) {
      return false;
    }
    if (where != null ? !where.equals(that.where) : that.where != null) {
      return false;
    }
    if (groupBy != null ? !groupBy.equals(that.groupBy) : that.groupBy != null) {
      return false;
    }
    if (having != null ? !having.equals(that.having) : that.having != null) {
      return false;
    }
    return windows != null ? windows.equals(that.windows) : that.windows == null;

  }

  @Override
  public int hashCode() {
    // Combines the five fields in child order with the usual multiplier of 31, and a null field
    // contributes 0, which keeps it consistent with equals.
    int result = lateralView != null ? lateralView.hashCode() : 0;
    result = 31 * result + (where != null ? where.hashCode() : 0);
    result = 31 * result + (groupBy != null ? groupBy.hashCode() : 0);
    result = 31 * result + (having != null ? having.hashCode() : 0);
    result = 31 * result + (windows != null ? windows.hashCode() : 0);
    return result;
  }
}
