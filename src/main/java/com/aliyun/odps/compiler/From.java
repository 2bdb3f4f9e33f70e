/*
 * Represents a FROM clause node that wraps one table expression and an optional list of hints. The
 * hints sit in child slot 1 and are set through setChild, so replaceChild manages the link.
 * Callers look up or clear the map-join, dynamic-filter and skew-join hints. Each lookup returns
 * the first matching hint, and removing the last hint resets the list to null.
 */
package com.aliyun.odps.compiler;

public final class From extends UnaryTableExpression {
  private SyntaxTreeNodeList<Hint> hints;

  From(ParseTreeInfo pt, TableExpression operand, SyntaxTreeNodeList<Hint> hints) {
    super(pt, operand);
    setHints(hints);
  }

  /**
   * Returns the first hint that MapJoinHint.isMapJoinHint accepts, or null when there are no hints
   * or none match.
   */
  public MapJoinHint getMapJoinHint() {
    if (hints == null) {
      return null;
    }

    for (Hint hint : getHints()) {
      if (MapJoinHint.isMapJoinHint(hint)) {
        return (MapJoinHint) hint;
      }
    }

    return null;
  }

  public DynamicFilterHint getDynamicFilterHint() {
    if (hints != null) {
      for(Hint hint : getHints()) {
        if (DynamicFilterHint.is(hint)) {
          return (DynamicFilterHint) hint;
        }
      }
    }

    return null;
  }

  public SkewJoinHint getSkewJoinHint() {
    if (hints == null) {
      return null;
    }

    for (Hint hint : getHints()) {
      if (SkewJoinHint.isSkewJoinHint(hint)) {
        return (SkewJoinHint) hint;
      }
    }

    return null;
  }

  public void clearDynamicFilterHint() {
    removeHint(getDynamicFilterHint());
  }

  /**
   * Dropping the list once it is empty keeps a From with no hints equal to, and hashing the same
   * as, one built with null hints.
   */
  void removeHint(Hint hint) {
    if (hint != null) {
      hints.remove(hint);
      if (hints.isEmpty()) {
        setHints(null);
      }
    }
  }

  public void clearMapJoinHint() {
    removeHint(getMapJoinHint());
  }

  public void clearSkewJoinHint() {
    removeHint(getSkewJoinHint());
  }

  public SyntaxTreeNodeList<Hint> getHints() {
    return hints;
  }

  public void setHints(SyntaxTreeNodeList<Hint> hints) {
    setChild(1, hints);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        hints = replaceChild(id, hints, child);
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
   * Hints are left out of the text; only the operand is printed.
   */
  @Override
  public String toString() {
    return "FROM " + getOperand();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    From from = (From) o;

    return hints != null ? hints.equals(from.hints) : from.hints == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (hints != null ? hints.hashCode() : 0);
    return result;
  }
}
