/*
 * Table expression pairing an operand with a function call, a table alias, optional column aliases
 * and an outer flag. The three node-valued members are children 1 to 3 and are written only
 * through setChild, which passes every other id to the superclass; outer is a plain field outside
 * that scheme. equals and hashCode start from the superclass result and then add these four
 * members.
 */
package com.aliyun.odps.compiler;

public final class LateralView extends UnaryTableExpression {
  private FunctionCall function;
  private Identifier tableAlias;
  private SyntaxTreeNodeList<Identifier> columnAliases;
  private boolean outer;

  LateralView(
      ParseTreeInfo parseTreeInfo, TableExpression operand, FunctionCall function,
      Identifier tableAlias, SyntaxTreeNodeList<Identifier> columnAliases, boolean outer) {
    super(parseTreeInfo, operand);
    // The setters go through setChild so that each child is stored by replaceChild rather than by
    // direct assignment; the fields stay null until these calls run.
    setFunction(function);
    setTableAlias(tableAlias);
    setColumnAliases(columnAliases);
    this.outer = outer;
  }

  public FunctionCall getFunction() {
    return function;
  }

  public void setFunction(FunctionCall function) {
    setChild(1, function);
  }

  public Identifier getTableAlias() {
    return tableAlias;
  }

  public void setTableAlias(Identifier tableAlias) {
    setChild(2, tableAlias);
  }

  public SyntaxTreeNodeList<Identifier> getColumnAliases() {
    return columnAliases;
  }

  public void setColumnAliases(SyntaxTreeNodeList<Identifier> columnAliases) {
    setChild(3, columnAliases);
  }

  public boolean isOuter() {
    return outer;
  }

  public void setOuter(boolean outer) {
    this.outer = outer;
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 1:
        function = replaceChild(id, function, child);
        break;
      case 2:
        tableAlias = replaceChild(id, tableAlias, child);
        break;
      case 3:
        columnAliases = replaceChild(id, columnAliases, child);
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
    // A null operand prints as empty text, so the output then starts with " LATERAL VIEW".
    StringBuilder buf = new StringBuilder(getOperand() == null ? "" : getOperand().toString());
    buf.append(" LATERAL VIEW ");
    if (outer) {
      buf.append("OUTER ");
    }
    buf.append(function.toString());
    buf.append(' ').append(tableAlias);

    // Column aliases are joined by a bare comma, so aliases c1 and c2 with table alias v give "...
    // v AS c1,c2"; a null or empty list leaves out AS entirely.
    if (columnAliases != null && !columnAliases.isEmpty()) {
      buf.append(" AS ");
      boolean first = true;
      for (Identifier alias : columnAliases) {
        if (first) {
          first = false;
        } else {
          buf.append(',');
        }
        buf.append(alias);
      }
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
    // Superclass state is compared before the local fields.
    if (!super.equals(o)) {
      return false;
    }

    LateralView that = (LateralView) o;

    if (outer != that.outer) {
      return false;
    }
    if (function != null ? !function.equals(that.function) : that.function != null) {
      return false;
    }
    if (tableAlias != null ? !tableAlias.equals(that.tableAlias) : that.tableAlias != null) {
      return false;
    }
    return columnAliases != null ? columnAliases.equals(that.columnAliases) : that.columnAliases == null;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (function != null ? function.hashCode() : 0);
    result = 31 * result + (tableAlias != null ? tableAlias.hashCode() : 0);
    result = 31 * result + (columnAliases != null ? columnAliases.hashCode() : 0);
    result = 31 * result + (outer ? 1 : 0);
    return result;
  }
}
