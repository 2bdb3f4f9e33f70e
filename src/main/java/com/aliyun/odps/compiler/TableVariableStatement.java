/*
 * Statement node for table-variable commands: listing variables with an optional LIKE pattern,
 * describing one variable (optionally extended), or dropping one. Each convenience constructor
 * fills only the fields its command uses, leaves the rest null, and asserts the expected type
 * before funnelling into the five-argument constructor. toString rebuilds SQL-like text for the
 * command and ends it with a semicolon.
 */
package com.aliyun.odps.compiler;

public class TableVariableStatement extends Statement {
  public enum Type {
    DESCRIBE,
    LIST,
    DROP,
  }

  private Type type;
  private StringLiteral pattern;
  private Variable tableVariable;
  private boolean extended;

  public Type getType() {
    return type;
  }

  public StringLiteral getPattern() {
    return pattern;
  }

  public Variable getTableVariable() {
    return tableVariable;
  }

  public boolean isExtended() {
    return extended;
  }

  public TableVariableStatement(ParseTreeInfo pt, Type type) {
    this(pt, type, null, null, false);
    // These checks run only when Java assertions are enabled; otherwise a mismatched type is
    // accepted.
    assert type == Type.LIST;
  }

  public TableVariableStatement(ParseTreeInfo pt, Type type, StringLiteral pattern) {
    this(pt, type, pattern, null, false);
    assert type == Type.LIST;
  }

  public TableVariableStatement(ParseTreeInfo pt, Type type, Variable variable, boolean extended) {
    this(pt, type, null, variable, extended);
    assert type == Type.DESCRIBE;
  }

  public TableVariableStatement(ParseTreeInfo pt, Type type, Variable variable) {
    // DROP always records extended as true, although toString ignores that flag for DROP.
    this(pt, type, null, variable, true);
    assert type == Type.DROP;
  }

  public TableVariableStatement(ParseTreeInfo pt, Type type, StringLiteral pattern,
                                Variable tableVariable, boolean extended) {
    super(pt);
    this.type = type;
    this.pattern = pattern;
    this.tableVariable = tableVariable;
    this.extended = extended;
  }

  @Override
  public Category getCategory() {
    return Category.OTHER;
  }

  @Override
  <R,P> R accept(TreeVisitor<R,P> v, P p) {
    return v.visit(this,p);
  }

  @Override
  public String toString() {
    final StringBuilder stringBuilder = new StringBuilder();
    switch (type) {
      case DESCRIBE:
        stringBuilder.append("DESC ")
            .append(extended ? "EXTENDED " : "")
            .append(tableVariable.toString());
        break;
      case LIST:
        stringBuilder.append("SHOW VARIABLES");
        if (pattern != null) {
          stringBuilder.append(" LIKE ").append(pattern);
        }
        break;
      case DROP:
        // DESCRIBE prints the whole variable, but DROP prints only the variable's name.
        stringBuilder.append("DROP TABLE VARIABLES ").append(tableVariable.getName());
        break;
      default:
        assert false;
    }
    // For example, DESCRIBE with extended set renders as DESC EXTENDED followed by the variable
    // and a semicolon.
    return stringBuilder.append(";").toString();
  }
}
