package com.aliyun.odps.compiler;

/**
 * The statistic part of ADD/REMOVE STATISTIC and of an insert's statistics: a category with
 * optional columns and an optional filter expression. The id is the statistic's id in the
 * metadata, set once it is known. Slots: columns 0, filter 1.
 */
public class StatisticInfo extends SyntaxTreeNode {
  public enum Category {
    TABLE_COUNT,
    NULL_VALUE,
    DISTINCT_VALUE,
    COLUMN_MAX,
    COLUMN_MIN,
    COLUMN_SUM,
    EXPRESSION_CONDITION
  }

  /**
   * Unlike category, the id is not a child and may change after construction.
   */
  private long id;
  private final Category category;
  private SyntaxTreeNodeList<ColumnVariableFactor> columns;
  private Expression filter;

  StatisticInfo(ParseTreeInfo pt, Category category, SyntaxTreeNodeList<ColumnVariableFactor> columns,
                Expression filter) {
    // The id stays 0 until the metadata id is known and setId is called.
    this(pt, 0, category, columns, filter);
  }

  StatisticInfo(ParseTreeInfo pt, long id, Category category, SyntaxTreeNodeList<ColumnVariableFactor> columns,
                Expression filter) {
    super(pt);
    assert category != null;
    this.id = id;
    this.category = category;
    setColumns(columns);
    setFilter(filter);
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public Category getCategory() {
    return category;
  }

  public SyntaxTreeNodeList<ColumnVariableFactor> getColumns() {
    return columns;
  }

  public void setColumns(SyntaxTreeNodeList<ColumnVariableFactor> columns) {
    setChild(0, columns);
  }

  public Expression getFilter() {
    return filter;
  }

  public void setFilter(Expression filter) {
    setChild(1, filter);
  }

  /**
   * Only the columns and the filter are children; id and category are plain fields.
   */
  @Override
  void setChild(int id, SyntaxTreeNode child) {
    switch (id) {
      case 0:
        columns = replaceChild(id, columns, child);
        break;
      case 1:
        filter = replaceChild(id, filter, child);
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
   * Prints the category in lower case, then the columns, then the filter, e.g.
   * "null_value c1" or "expression_condition a > 1".
   */
  public StringBuilder toString(StringBuilder buf) {
    buf.append(category.name().toLowerCase());
    // An empty column list prints the same as no list, so there is no trailing space.
    if (columns != null && !columns.isEmpty()) {
      buf.append(' ');
      appendList(buf, columns, ", ");
    }
    if (filter != null) {
      buf.append(' ').append(filter);
    }
    return buf;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
