/*
 * Aggregation operator over one input: it builds its output column list from the aggregate calls,
 * an optional grouping-id column and the group keys, in that order. Aggregate results get new
 * ColumnInfo entries owned by this operator, while group keys reuse the columns resolved from the
 * input. toString renders the keys, then each aggregate with its name and type, then the input.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AggOp extends UnaryTableOp {

  List<ColumnInfo> columns;

  SyntaxTreeNodeList<FunctionCall> aggs;

  List<ColumnInfo> aggCols;

  SyntaxTreeNodeList<ColumnVariableFactor> groupKeys;

  List<List<Expression>> groupingSets;

  GroupingIdColumnInfo groupingIdColumn;

  AggOp(ParseTreeInfo pt, DataOp operand,
        SyntaxTreeNodeList<ColumnVariableFactor> groupKeys,
        SyntaxTreeNodeList<FunctionCall> aggs,
        List<String> aggNames,
        List<List<Expression>> groupingSets) {
    super(pt, operand);
    // aggNames must pair one name with each aggregate, because the loop below advances both
    // together.
    assert aggs == null || aggs.size() == aggNames.size();

    // Sized for every output column; for example 2 keys, 3 aggregates and grouping sets give
    // capacity 6.
    int columnCount = (groupKeys == null ? 0 : groupKeys.size())
                      + (aggs == null ? 0 : aggs.size());
    if (groupingSets != null) {
      ++columnCount;
    }
    columns = new ArrayList<ColumnInfo>(columnCount);
    this.aggs = aggs;
    this.groupKeys = groupKeys;
    this.groupingSets = groupingSets;

    if (aggs != null) {
      aggCols = new ArrayList<ColumnInfo>(aggs.size());

      int index = 0;
      Iterator<String> aggNameIt = aggNames.iterator();
      for (FunctionCall agg : aggs) {
        assert TreeExt.sig(agg).getTarget().getCategory()
               == FunctionCategory.AGGREGATOR;

        String name = aggNameIt.next();

        // Aggregate columns take indexes 0, 1, ... in call order, so they come before every other
        // output column.
        ColumnInfo col = new ColumnInfo(this, index, name, TreeExt.type(agg));
        columns.add(col);
        aggCols.add(col);
        ++index;
      }
      // The grouping-id column is only added inside this block, so grouping sets without
      // aggregates produce none; it takes the index right after the last aggregate.
      if (groupingSets != null) {
        groupingIdColumn =
            new GroupingIdColumnInfo(this, index, "__grouping__id_");
        columns.add(groupingIdColumn);
      }
      resolveColumns(operand, this.aggs);
    }

    if (groupKeys != null) {
      resolveColumns(operand, this.groupKeys);
      // Each key is looked up in the input by optional table qualifier and name, so it keeps the
      // input's ColumnInfo instead of getting a new index here.
      for (ColumnVariableFactor gk : groupKeys) {
        String tableName = gk.getTableName() == null ? null : gk.getTableName().name();
        String name = gk.getName().name();
        ColumnInfo col = operand.resolveColumn(tableName, name);
        columns.add(col);
      }
    }
  }

  @Override
  public List<ColumnInfo> columns() {
    return this.columns;
  }

  @Override
  public <R, P> R accept(DataOpVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public StringBuilder toString(StringBuilder buf) {
    buf.append("Aggregate(Keys=(");
    if (groupKeys != null && !groupKeys.isEmpty()) {
      SyntaxTreeNode.appendList(buf, groupKeys, ", ");
    }
    buf.append(')');
    if (aggs != null) {
      buf.append("), Aggs = (");
      for (int i = 0; i < aggs.size(); ++i) {
        if (i > 0) {
          buf.append(", ");
        }
        buf.append(aggs.get(i));
        buf.append(" AS ");
        ColumnInfo col = aggCols.get(i);
        buf.append(col.name).append(':').append(col.type);
      }
      buf.append(')');
    }

    buf.append("<-");
    buf.append(getOperand());

    return buf;
  }

}
