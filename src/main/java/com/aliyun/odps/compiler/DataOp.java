/*
 * Base for operators in the data job tree. Each operator exposes its output columns and operand
 * ops and takes a DataOpVisitor. Column references in expressions are bound to a ColumnInfo by
 * tagging each ColumnVariableFactor with "col_ref".
 */
package com.aliyun.odps.compiler;

import java.util.List;

public abstract class DataOp extends TableExpression implements ColumnResolver {
  public DataOp(ParseTreeInfo pt) {
    super(pt);
  }

  public abstract List<ColumnInfo> columns();

  public abstract List<DataOp> operands();

  public abstract <R, P> R accept(DataOpVisitor<R, P> visitor, P p);

  @Override
  public ColumnInfo resolveColumn(String table, String name) {
    // Matching ignores case. A null table qualifier matches any column, while a non-null one also
    // needs the column's tableName to match. The first match in columns() order wins, and null
    // means none matched.
    for (ColumnInfo col : columns()) {
      if ((table == null || (col.tableName != null && table.equalsIgnoreCase(col.tableName))) &&
          col.name.equalsIgnoreCase(name)) {
        return col;
      }
    }
    return null;
  }

  void resolveColumns(ColumnResolver resolver,
                      SyntaxTreeNodeList<? extends SyntaxTreeNode> nodes) {
    for (SyntaxTreeNode n : nodes) {
      resolveColumns(resolver, n);
    }
  }

  static void resolveColumns(ColumnResolver resolver, SyntaxTreeNode root) {
    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(ColumnVariableFactor factor, Void p) {
        // Factors already bound are skipped, so resolving the same tree twice keeps the first
        // binding.
        if (colRef(factor) != null) {
          return null;
        }

        String table = factor.getTableName() == null ?  null : factor.getTableName().name();
        String name = factor.getName().name();
        ColumnInfo col = resolver.resolveColumn(table, name);
        // An unresolvable column is caught only by this assertion. Without assertions, a null tag
        // is stored.
        assert col != null;
        setColRef(factor, col);
        return null;
      }
    }.scan(root, null);
  }

  static void setColRef(ColumnVariableFactor col, ColumnInfo ref) {
    col.setTag("col_ref", ref);
  }

  static ColumnInfo colRef(ColumnVariableFactor col) {
    return (ColumnInfo) col.getTag("col_ref");
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return null;
  }

  public abstract StringBuilder toString(StringBuilder buf);

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
