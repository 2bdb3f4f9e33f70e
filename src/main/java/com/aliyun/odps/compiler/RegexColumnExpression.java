package com.aliyun.odps.compiler;

/**
 * A select item naming columns by a pattern, as in t.`(a|b)?c`; the table name is optional.
 * Slot 0 is the table name and slot 1 the pattern.
 */
public class RegexColumnExpression extends Expression {
  private Identifier tableName;
  private Identifier regex;

  public RegexColumnExpression(ParseTreeInfo pt, Identifier tableName, Identifier regex) {
    super(pt);
    // Only the table name may be null; toString reads regex.name() unconditionally.
    assert regex != null;
    setTableName(tableName);
    setRegex(regex);
  }

  public Identifier getTableName() {
    return tableName;
  }

  public void setTableName(Identifier tableName) {
    setChild(0, tableName);
  }

  public Identifier getRegex() {
    return regex;
  }

  public void setRegex(Identifier regex) {
    setChild(1, regex);
  }

  /**
   * Slot 0 may hold null when no table name is given.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        tableName = replaceChild(id, tableName, child);
        break;
      case 1:
        regex = replaceChild(id, regex, child);
        break;
      default:
        super.setChild(id, child);
    }
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * The pattern is always printed in back quotes, so it is read back as a pattern.
   */
  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    if (tableName != null) {
      // For example, table t and pattern (a|b)?c print as t.`(a|b)?c`.
      buf.append(tableName).append('.');
    }
    return Identifier.quoteString(buf, regex.name()).toString();
  }
}
