/*
 * Syntax-tree node for a column spec produced by a table-valued function call, optionally with a
 * list of alias identifiers. Both parts live as tree children in fixed slots, with the function at
 * 0 and the aliases at 1. Every setter goes through setChild, so the cached fields and the node's
 * child bookkeeping stay in step.
 */
package com.aliyun.odps.compiler;

public final class TableValuedColumnSpec extends ColumnSpec {

  private static final int CHILD_ID = 0;

  private FunctionCall function;
  private SyntaxTreeNodeList<Identifier> aliases;

  public TableValuedColumnSpec(FunctionCall function, SyntaxTreeNodeList<Identifier> aliases) {
    // Takes its parse-tree position from the function call, so function must not be null.
    super(function.pt);
    setFunction(function);
    setAliases(aliases);
  }

  public FunctionCall getFunction() {
    return function;
  }

  public void setFunction(FunctionCall function) {
    setChild(CHILD_ID, function);
  }

  public SyntaxTreeNodeList<Identifier> getAliases() {
    return aliases;
  }

  public void setAliases(SyntaxTreeNodeList<Identifier> aliases) {
    setChild(CHILD_ID + 1, aliases);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case CHILD_ID:
        function = replaceChild(id, function, child);
        break;
      case CHILD_ID + 1:
        aliases = replaceChild(id, aliases, child);
        break;
      // Slot ids other than the two owned here are handed to the superclass.
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    TableValuedColumnSpec that = (TableValuedColumnSpec) o;

    if (!function.equals(that.function))
      return false;

    // The function is compared directly, while aliases may be null on either side.
    return aliases != null ? aliases.equals(that.aliases) : that.aliases == null;
  }

  @Override
  public int hashCode() {
    int result = function.hashCode();
    result = 31 * result + (aliases != null ? aliases.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder(function.toString());
    if (aliases != null) {
      buf.append("AS (");
      // The first flag puts a comma before every alias except the first, so aliases a and b render
      // as (a,b).
      boolean first = true;
      for (int i = 0; i < aliases.size(); i++) {
        if (first)
          first = false;
        else
          buf.append(',');
        buf.append(aliases.get(i));
      }
      buf.append(')');
    }
    return buf.toString();
  }
}
