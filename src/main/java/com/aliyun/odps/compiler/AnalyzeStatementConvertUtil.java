/*
 * Builds and reads the expressions and queries that an ANALYZE statement is rewritten into. For
 * each column group, toStatPb builds _to_stats_pb(compute_stats(expr, 100L)), where toExpression
 * supplies expr as either a plain column reference or, for several columns,
 * _to_stats_pb(NAMED_STRUCT(name, col, ...)). toColumnId2StatsPbStruct pairs that result with a
 * column-id string. toTransCols wraps a subquery in a TRANS_COLS call, and toFinalSelect then
 * splits the last output column into its col_id and stats_pb fields. toColumnId and getStatColumn
 * turn a group or a built expression back into comma-joined names.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

public class AnalyzeStatementConvertUtil {

  /**
   * Looks up each lower-cased name in column2Id, collapses repeats through a set, orders by the
   * pair's integer and joins the first elements with commas. For example, names B and a, with a
   * mapped to (a,0) and b to (b,2), give "a,b". Every name must be present in the map.
   */
  public static String toColumnId(LinkedHashMap<String, Pair<String, Integer>> column2Id,
                                  SyntaxTreeNodeList<Identifier> colNames) {
    // Repeated names, whatever their case, return the same pair object from the map, so they
    // collapse to one entry in the set.
    List<Pair<String, Integer>> cols = Lists.newArrayList(
        colNames.stream()
            .map(c -> column2Id.get(c.name().toLowerCase()))
            .collect(Collectors.toSet())
    );

    cols.sort((o1, o2) -> o1.second == o2.second ? 0 : (o1.second < o2.second ? -1 : 1));
    return String.join(",", cols.stream().map(c -> c.first).collect(Collectors.toList()));
  }

  /**
   * Reverses the shape that toExpression builds. A bare column reference yields its name;
   * otherwise the call's first argument must be a NAMED_STRUCT of alternating name literals and
   * column references, and the references are joined, so NAMED_STRUCT('a', a, 'b', b) yields
   * "a,b".
   */
  public static String getStatColumn(Expression expression) {
    if (expression instanceof ColumnVariableFactor) {
      return ((ColumnVariableFactor) expression).getName().name;
    } else {
      FunctionCall namedStruct = (FunctionCall) ((FunctionCall) expression).getArguments().get(0);
      // The struct arguments come in name/value pairs, so the count must be even.
      assert namedStruct.getArguments().size() % 2 == 0;
      List<String> cols = Lists.newArrayList();
      for (int i = 0; i < namedStruct.getArguments().size(); i += 2) {
        // Reads index i+1 so that only the column reference of each pair is taken and the name
        // literal is skipped.
        cols.add(((ColumnVariableFactor) namedStruct.getArguments().get(i + 1)).getName().name);
      }

      return String.join(",", cols);
    }
  }

  static Expression toExpression(TreeBuilder treeBuilder, Identifier tableName, SyntaxTreeNodeList<Identifier> cols) {
    Expression colExpr;
    // A single-column group becomes a plain column reference, typed from the identifier's type.
    if (cols.size() == 1) {
      Identifier colName = cols.get(0);
      colExpr = treeBuilder.colRef(tableName, colName, TreeExt.type(colName));
    } else {
      SyntaxTreeNodeList<Expression> argsOfStruct = new SyntaxTreeNodeList<>(cols.size());
      for (Identifier col : cols) {
        // Each column adds a name literal and then its reference; getStatColumn depends on this
        // order.
        argsOfStruct.add(treeBuilder.literal(col.name));
        argsOfStruct.add(treeBuilder.colRef(tableName, col, TreeExt.type(col)));
      }
      Expression struct = treeBuilder.functionCall(
          treeBuilder.qName(treeBuilder.identifier("NAMED_STRUCT")),
          argsOfStruct,
          FunctionCategory.SCALAR, true);

      SyntaxTreeNodeList<Expression> argsOfPb = new SyntaxTreeNodeList<>(1);
      argsOfPb.add(struct);
      // The multi-column struct is wrapped in _to_stats_pb, using the group list's parse info.
      colExpr = treeBuilder.functionCall(treeBuilder.qName(treeBuilder.identifier(cols.pt, "_to_stats_pb")), argsOfPb, FunctionCategory.SCALAR, true);
    }

    return colExpr;
  }

  /**
   * Wraps the group expression in the aggregate compute_stats with the literal 100L as its second
   * argument, then converts the aggregate's result with _to_stats_pb.
   */
  static FunctionCall toStatPb(TreeBuilder treeBuilder, Identifier tableName, SyntaxTreeNodeList<Identifier> colName) {
    SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(2);
    args.add(toExpression(treeBuilder, tableName, colName));
    args.add(treeBuilder.literal(100L));
    FunctionCall statAgg = treeBuilder.functionCall(treeBuilder.qName(treeBuilder.identifier(colName.pt, "compute_stats")), args, FunctionCategory.AGGREGATOR, true);

    SyntaxTreeNodeList<Expression> toPbArgs = new SyntaxTreeNodeList<>(1);
    toPbArgs.add(statAgg);
    return treeBuilder.functionCall(treeBuilder.qName(treeBuilder.identifier(colName.pt, "_to_stats_pb")), toPbArgs, FunctionCategory.SCALAR, true);
  }

  /**
   * Builds NAMED_STRUCT('col_id', columnId, 'stats_pb', toStatsPbFunc). toFinalSelect reads these
   * two field names back, so they must stay the same in both places.
   */
  static FunctionCall toColumnId2StatsPbStruct(TreeBuilder treeBuilder,
                                               String columnId,
                                               FunctionCall toStatsPbFunc) {
    SyntaxTreeNodeList<Expression> args = new SyntaxTreeNodeList<>(4);
    args.add(treeBuilder.literal("col_id"));
    args.add(treeBuilder.literal(columnId));
    args.add(treeBuilder.literal("stats_pb"));
    args.add(toStatsPbFunc);

    return treeBuilder.functionCall(treeBuilder.qName(treeBuilder.identifier("NAMED_STRUCT")), args, FunctionCategory.SCALAR, true);
  }

  /**
   * Builds a field access struct.fieldName that reuses the struct's parse info.
   */
  private static FieldExpression toGetField(TreeBuilder treeBuilder, Expression struct, String fieldName) {
    return new FieldExpression(struct.pt, struct, treeBuilder.identifier(fieldName));
  }

  /**
   * Produces SELECT TRANS_COLS(numOfKeys, t2.c0, t2.c1, ...) AS (idx, ...) FROM (subQuery) t2.
   * Every select column of subQuery must be an ExpressionColumnSpec with at least one alias. The
   * call receives every column, but only idx and the first numOfKeys+1 aliases are kept.
   */
  static Select toTransCols(TreeBuilder treeBuilder, Select subQuery, int numOfKeys) {
    Identifier tableAlias = treeBuilder.identifier("t2");
    SyntaxTreeNodeList<Identifier> transColsAlias = new SyntaxTreeNodeList<>();
    transColsAlias.add(treeBuilder.identifier("idx"));

    SyntaxTreeNodeList<Expression> transColsArgs = new SyntaxTreeNodeList<>();
    transColsArgs.add(treeBuilder.literal(numOfKeys));
    for (int i = 0; i < subQuery.getSelect().getColumns().size(); i++) {
      ExpressionColumnSpec columnSpec = (ExpressionColumnSpec) subQuery.getSelect().getColumns().get(i);
      transColsArgs.add(
          treeBuilder.colRef(
              TreeExt.clone(tableAlias),
              TreeExt.clone(columnSpec.getAliases().get(0)),
              TreeExt.type(columnSpec.getExpression())
          ));
      // The inclusive bound keeps the key aliases plus one more for the value column. For example,
      // with numOfKeys 1 and columns k, s1, s2, the aliases are idx, k and s1.
      if (i <= numOfKeys) {
        transColsAlias.add(TreeExt.clone(columnSpec.getAliases().get(0)));
      }
    }

    FunctionCall transCols =
        treeBuilder.functionCall(treeBuilder.qName(treeBuilder.identifier("TRANS_COLS")),
            transColsArgs, FunctionCategory.TABLE_VALUED, true);
    SelectClause select = new SelectClause(transCols.pt, false, null,
        new SyntaxTreeNodeList<ColumnSpec>(new TableValuedColumnSpec(transCols, transColsAlias)));
    TableFactor table = new TableFactor(subQuery.pt, new SubQuery(subQuery.pt, subQuery), tableAlias);
    From from = new From(transCols.pt, table, null);
    return new Select(select.pt, from, null, select, null);
  }

  /**
   * Expects the first column of subQuery to be the TRANS_COLS spec built by toTransCols. It
   * selects t3.<alias> for each middle alias and then the col_id and stats_pb fields of the last
   * alias, so aliases idx, k and s1 give t3.k, t3.s1.col_id and t3.s1.stats_pb.
   */
  public static Select toFinalSelect(TreeBuilder treeBuilder, Select subQuery) {
    Identifier tableAlias = treeBuilder.identifier("t3");
    SyntaxTreeNodeList<Identifier> aliases = ((TableValuedColumnSpec) subQuery.getSelect().getColumns().get(0)).getAliases();
    SyntaxTreeNodeList<ColumnSpec> cols = new SyntaxTreeNodeList<>();
    // Starting at 1 skips idx, and stopping before the last alias leaves the struct column to be
    // split below.
    for (int i = 1; i < aliases.size() - 1; i++) {
      cols.add(new ExpressionColumnSpec(
          new ColumnVariableFactor(tableAlias, TreeExt.clone(aliases.get(i)))));
    }
    cols.add(new ExpressionColumnSpec(
            toGetField(treeBuilder, new ColumnVariableFactor(tableAlias, TreeExt.clone(aliases.get(aliases.size() - 1))), "col_id")));
    cols.add(new ExpressionColumnSpec(
            toGetField(treeBuilder, new ColumnVariableFactor(tableAlias, TreeExt.clone(aliases.get(aliases.size() - 1))), "stats_pb")));
    SelectClause selectClause = new SelectClause(subQuery.pt, false, null, cols);
    TableFactor from =
        new TableFactor(subQuery.pt, new SubQuery(subQuery.pt, subQuery), tableAlias);
    return new Select(subQuery.pt, new From(subQuery.pt, from, null), null, selectClause, null);
  }

  /**
   * Builds a string-literal column under the given alias and copies the literal's type onto the
   * column spec, so the spec carries a type like the other columns.
   */
  static ExpressionColumnSpec contantStringColumn(TreeBuilder treeBuilder, ParseTreeInfo pt, String value, String alias) {
    StringLiteral literal = treeBuilder.literal(pt, value);
    ExpressionColumnSpec expressionColumnSpec = treeBuilder.columnSpec(literal, treeBuilder.identifier(pt, alias));
    TreeExt.setType(expressionColumnSpec, TreeExt.type(literal));

    return expressionColumnSpec;
  }
}
