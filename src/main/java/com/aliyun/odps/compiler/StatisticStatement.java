/*
 * Syntax node that adds or removes a statistic on a table and prints itself back as SQL.
 */
package com.aliyun.odps.compiler;

public class StatisticStatement extends Statement {
  
  public static enum Type {
    ADD,
    REMOVE
  }

  private Type type;

  private TableNameRef table;

  private StatisticInfo info;

  public StatisticStatement(ParseTreeInfo pt, Type type, TableNameRef table, StatisticInfo info) {
    super(pt);

    // Non-null values are checked only here and only with assertions on; the setters accept
    // anything.
    assert type != null;
    assert table != null;
    assert info != null;

    this.type = type;
    this.table = table;
    this.info = info;
  }

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public TableNameRef getTable() {
    return table;
  }

  public void setTable(TableNameRef table) {
    this.table = table;
  }

  public StatisticInfo getInfo() {
    return info;
  }

  public void setInfo(StatisticInfo info) {
    this.info = info;
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  /**
   * For example, ADD on table t prints "ADD STATISTIC t " followed by the info's text and a
   * closing semicolon.
   */
  public StringBuilder toString(StringBuilder buf) {
    buf.append(type).append(" STATISTIC ").append(table).append(' ');
    return info.toString(buf).append(';');
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }  
}
