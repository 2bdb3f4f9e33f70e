package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

  private final Settings settings;
  private final TreeBuilder treeBuilder;
  private final CompilerContext compilerContext;

  private void computeApplyLot(SelectClause select, Context v) {
    List<String> outputColumnNames = new ArrayList<>();
    // A one-element array is used so the flag can be set in one branch and read after the branches
    // end.
    boolean[] requireString = {false}; // native 可用时，参数与输出列统一按 String 处理
    ColumnSpec colSpec = select.getColumns().get(0);
    FunctionCall tableFunctionCall;
    int seq = 0;
    int i;
    if (colSpec instanceof TableValuedColumnSpec) {
      // A table-valued or transform column must be the only column of the select.
      assert select.getColumns().size() == 1;
      scan(colSpec, v);
      TableValuedColumnSpec t = (TableValuedColumnSpec) colSpec;

      assert TreeExt.sig(t.getFunction()).getTarget().getCategory() == FunctionCategory.TABLE_VALUED;

      tableFunctionCall = t.getFunction();

      int numOfAliases = t.getAliases().size();
      List<ColumnSpec> newColumns = new ArrayList<>(numOfAliases);
      Type type = TreeExt.type(t.getFunction());
      List<Type> types;
      if (type instanceof TupleType) {
        types = ((TupleType) type).getFieldTypes();
      } else {
        types = Collections.singletonList(type);
      }
      for (i = 0; i < numOfAliases; i++) {
        // Output columns get generated names such as __tf_0_1 for alias 1; the alias list length
        // drives the loop, so it must not exceed the function's field types.
        String colVarName = "__tf_" + seq + '_' + i;
        outputColumnNames.add(colVarName);
        ColumnVariableFactor colExp = new ColumnVariableFactor(t.parseTreeInfo(), null, outputColumnNames.get(i));
        TreeExt.setType(colExp, types.get(i));
        ExpressionColumnSpec col = new ExpressionColumnSpec(
            colExp,
            new SyntaxTreeNodeList<>(t.getAliases().get(i))
        );
        newColumns.add(col);
      }
      t.replaceByList(newColumns);
      seq++;
    } else if (colSpec instanceof SelectTransformColumnSpec) {
      assert select.getColumns().size() == 1;
      scan(colSpec, v);
      SelectTransformColumnSpec t = (SelectTransformColumnSpec) colSpec;
      settings.put("odps.compiler.query.select.transform", "true");
      tableFunctionCall = t.toFunctionCall(compilerContext.getProperties());
      if (((SelectTransformColumnSpec.SelectTransformFunction) TreeExt.sig(tableFunctionCall).getTarget()).nativeAvaliable) {
        requireString[0] = true;
      }
      TableType tableType = TreeExt.tableType(t);
      List<ColumnSpec> newColumns = new ArrayList<>(tableType.columnTypes.size());
      for (i = 0; i < tableType.columnTypes.size(); i++) {
        ColumnType columnType = tableType.columnTypes.get(i);
        String colVarName = "__strf_" + seq + '_' + i;
        outputColumnNames.add(colVarName);
        ColumnVariableFactor colExp = new ColumnVariableFactor(t.parseTreeInfo(), null, colVarName);
        TreeExt.setType(colExp, columnType.type);
        ExpressionColumnSpec col = new ExpressionColumnSpec(
            colExp,
            new SyntaxTreeNodeList<>(new Identifier(columnType.getName()))
        );
        newColumns.add(col);
      }
      t.replaceByList(newColumns);
      seq++;
    } else {
      return;
    }
    Map<Expression, String> preSelCol2Name = new LinkedHashMap<>();
    // preselect 处理参数
    if (tableFunctionCall.getArguments() != null) {
      for (i = 0; i < tableFunctionCall.getArguments().size(); i++) {
        Expression param = tableFunctionCall.getArguments().get(i);
        // When the native transform is used, every non-STRING argument is cast to STRING before
        // the pre-select.
        if (requireString[0] && TreeExt.type(param) != PrimitiveTypes.STRING) {
          param = treeBuilder.genCastIfNecessary(param, TreeExt.type(param), PrimitiveTypes.STRING);
        }
        Expression colVar = generatePreSelectCol(param, "__tvf_arg_", i, preSelCol2Name);
        tableFunctionCall.getArguments().set(i, colVar);
      }
    }
    generatePreSelect(preSelCol2Name, true, v);
    boolean needPostSelect = false;
    SyntaxTreeNodeList<ExpressionColumnSpec> postSelCols = null;
    if(requireString[0]) { // SELECT TRANSFORM
      TableType tableType = TreeExt.tableType(tableFunctionCall);
      postSelCols = new SyntaxTreeNodeList<>(tableType.columnTypes.size());
      List<ColumnType> cols = new ArrayList<>(tableType.columnTypes.size());
      // Non-STRING output columns are read as STRING and cast back in a post-select, and the
      // function's table type is relabelled to STRING for those columns.
      for (i = 0; i < outputColumnNames.size(); i++) {
        ColumnType columnType = tableType.getColumn(i);
        if (columnType.getType() != PrimitiveTypes.STRING) {
          needPostSelect = true;
          ColumnVariableFactor colRef = new ColumnVariableFactor(Token.EOF,
              new Identifier(outputColumnNames.get(i)));
          TreeExt.setType(colRef, PrimitiveTypes.STRING);
          Expression castFunction = treeBuilder.genCastIfNecessary(colRef, PrimitiveTypes.STRING, columnType.getType());
          ExpressionColumnSpec spec = new ExpressionColumnSpec(castFunction,
              new SyntaxTreeNodeList<>(new Identifier(outputColumnNames.get(i))));
          TreeExt.setType(spec, columnType.getType());
          postSelCols.add(spec);
          cols.add(new ColumnType(columnType.columnDecl, columnType.getName(), PrimitiveTypes.STRING, true));
        } else {
          ColumnVariableFactor exp = new ColumnVariableFactor(Token.EOF,
              new Identifier(outputColumnNames.get(i)));
          TreeExt.setType(exp, columnType.getType());
          ExpressionColumnSpec spec = new ExpressionColumnSpec(exp,
              new SyntaxTreeNodeList<>(new Identifier(outputColumnNames.get(i))));
          TreeExt.setType(spec, columnType.getType());
          postSelCols.add(spec);
          cols.add(columnType);
        }
      }
      if (needPostSelect) {
        TreeExt.setType(tableFunctionCall, new TableType(cols));
      }
    }
    // The apply operator consumes the operator on top of the stack, which by now is the
    // pre-select.
    DataOp applyOp = new ApplyOp(tableFunctionCall.pt, v.pop(), tableFunctionCall, outputColumnNames);
    if(needPostSelect) {
      applyOp = new SelectOp(Token.EOF, applyOp, postSelCols);
    }
    v.push(applyOp);
  }

  private void computeApplyLot(LateralView lateralView, Context v) {
    List<String> outputColumnNames = new ArrayList<>(
        lateralView.getColumnAliases().size());

    for (Identifier columnAlias : lateralView.getColumnAliases()) {
      outputColumnNames.add(columnAlias.name());
    }

    // The column count is read before the pre-select is pushed, so the apply inherits only the
    // original input columns.
    DataOp operand = v.op();
    int numOfColumnsToInherit = operand.columns().size();

    FunctionCall tableFunctionCall = lateralView.getFunction();
    Map<Expression, String> preSelCol2Name = new LinkedHashMap<>();

    if (tableFunctionCall.getArguments() != null) {
      for (int i = 0; i < tableFunctionCall.getArguments().size(); i++) {
        Expression param = tableFunctionCall.getArguments().get(i);
        Expression colVar = generatePreSelectCol(param, "__tvf_arg_", i, preSelCol2Name);
        tableFunctionCall.getArguments().set(i, colVar);
      }
    }

    generatePreSelect(preSelCol2Name, true, v);

    ApplyOp applyOp = new ApplyOp(lateralView.pt,
        v.pop(), numOfColumnsToInherit, lateralView.isOuter(),
        lateralView.getFunction(), outputColumnNames,
        lateralView.getTableAlias().name());

    v.push(applyOp);
  }

  private void computeWindowLot(SelectClause select, Context v) {
    LinkedHashMap<WindowFunctionCall, String> windows = new LinkedHashMap<>();

    // 抽取所有窗口函数
    new TreeNoSubQueryScanner<Void, Void>() {
      int seq = 0;

      @Override
      public Void visit(WindowFunctionCall t, Void v) {
        super.visit(t, v);
        // Window calls are replaced inner-first, because super.visit runs before the replacement.
        t.replaceBy(generatePreSelectCol(t, "__window_", seq, windows));
        seq++;
        return null;
      }
    }.scan(select, null);

    if (windows.isEmpty()) {
      return;
    }

    Map<Expression, String> preSelCol2Name = new LinkedHashMap<>();
    // pre-select arguments, partition keys and sort keys
    for (Map.Entry<WindowFunctionCall, String> entry : windows.entrySet()) {
      WindowFunctionCall f = entry.getKey();
      String winColVar = entry.getValue();
      if (f.getName() != null) {
        String prefix = winColVar + "_arg_";
        for (int i = 0; i < f.getArguments().size(); i++) {
          f.getArguments().set(i, generatePreSelectCol(
              f.getArguments().get(i), prefix, i, preSelCol2Name));
        }
      }
      WindowSpec winSpec = f.getWindowSpec();
      if (winSpec.getPartitionBy() != null) {
        String prefix = winColVar + "_pt_";
        List<Expression> partitions = winSpec.getPartitionBy().getColumns();
        for (int i = 0; i < partitions.size(); i++) {
          partitions.set(i, generatePreSelectCol(partitions.get(i),
              prefix, i, preSelCol2Name));
        }
      }
      if (winSpec.getOrderBy() != null) {
        String prefix = winColVar + "_sk_";
        List<OrderByExpression> orderBys = winSpec.getOrderBy().getColumns();
        SyntaxTreeNodeList<OrderByExpression> validOrderBy = new SyntaxTreeNodeList<>(orderBys.size());
        OrderByExpression constantOrderBy = null;
        for (int i = 0; i < orderBys.size(); i++) {
          OrderByExpression sortBy = orderBys.get(i);
          // Literal sort keys are dropped; only the last one seen is kept, and only when no other
          // sort key remains, so the window still has an ORDER BY.
          if (sortBy.getExpression() instanceof Literal) {
            constantOrderBy = sortBy;
          } else {
            sortBy.setExpression(generatePreSelectCol(
                sortBy.getExpression(), prefix, i, preSelCol2Name));
            validOrderBy.add(sortBy);
          }
        }
        if (constantOrderBy != null) {
          if (validOrderBy.isEmpty()) {
            constantOrderBy.setExpression(generatePreSelectCol(
                constantOrderBy.getExpression(), prefix, 0, preSelCol2Name, true, false));
            validOrderBy.add(constantOrderBy);
          }
          // The ORDER BY list is rebuilt only when a literal key was dropped.
          winSpec.getOrderBy().setColumns(validOrderBy);
        }
      }
    }

    if (!preSelCol2Name.isEmpty()) {
      generatePreSelect(preSelCol2Name, true, v);
    }

    // windows is non-empty here, so the first call's position is always available.
    ParseTreeInfo pt = windows.keySet().iterator().next().pt;
    SyntaxTreeNodeList<WindowFunctionCall> windowCalls = new SyntaxTreeNodeList<>();
    windowCalls.addAll(windows.keySet());
    ArrayList<String> windowNames = new ArrayList<>(windows.values());
    v.push(new WindowOp(pt, v.pop(), windowCalls, windowNames));
  }

  private void computeAggregateLot(GroupByClause groupBy, Filter having, SelectClause select, Context v) {
    Map<FunctionCall, String> aggs = new LinkedHashMap<>();
    class AggCollector extends TreeCurrentQueryExpressionScanner<Void, Void> {
      private int seq = 0;
      private Set<String> conflictNames = null;

      @Override
      public Void visit(AggregateFunctionCall t, Void aVoid) {
        // 将 FILTER (WHERE cond) 改写为 IF(cond, arg, NULL)
        Filter where = t.getWhere();
        if (where != null) {
          t.getArguments().size();
          int firstIgnoreNullsIndex = 0;
          ResolvedFunctionSignature sig = TreeExt.sig(t);
          assert sig.getTarget() instanceof AggregationFunction;
          AggregationFunction aggFunc = (AggregationFunction) sig.getTarget();
          // The loop keeps the last position flagged in ignoreNulls, not the first; index 0 is
          // used when no position is flagged.
          for (int i = 0; i < aggFunc.ignoreNulls().length; i++) {
            if(aggFunc.ignoreNulls()[i]) {
              firstIgnoreNullsIndex = i;
            }
          }
          // FILTER (WHERE cond) becomes IF(cond, arg, NULL) on an argument the aggregate ignores
          // when null, so rows failing the condition drop out of the result.
          Expression argToRepalce = t.getArguments().get(firstIgnoreNullsIndex);
          FunctionCall newArg = treeBuilder.ifCall(t.pt,
              TreeExt.clone(where.getExpression()),
              TreeExt.clone(argToRepalce),
              treeBuilder.nul(TreeExt.type(argToRepalce)));
          t.getArguments().set(firstIgnoreNullsIndex, newArg);
          // For DISTINCT aggregates the matching ORDER BY expression is rewritten the same way, so
          // the sort key stays equal to the rewritten argument.
          if (t.isDistinct() && t.getOrderByClause() != null) {
            for (OrderByExpression orderByExpression : t.getOrderByClause().getColumns()) {
              if (orderByExpression.getExpression().equals(argToRepalce)) {
                orderByExpression.setExpression(TreeExt.clone(newArg));
              }
            }
          }
          // The filter is cleared after folding it into the argument, so it is not applied a
          // second time during the later pre-select pass.
          t.setWhere(null);
        }
        visit((FunctionCall) t, aVoid);
        return null;
      }
      @Override
      public Void visit(FunctionCall t, Void v) {
        super.visit(t, v);
        if (TreeExt.sig(t).getTarget().getCategory() == FunctionCategory.AGGREGATOR) {
          // COUNT_IF(arg) is rewritten to COUNT(IF(arg, 1, NULL)); t is reassigned so the
          // replacement below acts on the new call.
          if (TreeExt.sig(t).getTarget().getName().equals("COUNT_IF")) {
            Expression arg = t.getArguments().get(0);
            // 重写为 COUNT(IF(arg, 1, NULL))，并让 t 指向新的调用
            FunctionCall newFunc = treeBuilder.aggFunctionCall(t.pt, "COUNT", treeBuilder.ifCall(arg.pt,
                TreeExt.clone(arg),
                treeBuilder.literal(1L),
                treeBuilder.nul(PrimitiveTypes.BIGINT)));
            t.replaceBy(newFunc);
            t = newFunc;
          }
          // Unqualified column names from GROUP BY are collected once, lazily, on the first
          // aggregate, and passed along so generated aggregate names avoid clashing with them.
          if (conflictNames == null) {
            conflictNames = new HashSet<>();
            new TreeScanner<Void, Set<String>>(){
              @Override
              public Void visit(ColumnVariableFactor t, Set<String> o) {
                if (t.getTableName() == null) {
                  o.add(t.getName().name());
                }
                return null;
              }
            }.scan(groupBy, conflictNames);
          }
          t.replaceBy(generatePreSelectCol(t, "__agg_", seq, aggs, false, false, conflictNames));
          // Inside a sub-context, outer-table flags on the aggregate's subtree are cleared after
          // it is replaced by a column variable.
          if (inSubContext) {
            clearOuterTableFlags(t);
          }
          seq++;
        }

        return null;
      }

      private void clearOuterTableFlags(FunctionCall t) {
        new TreeScanner<Void, Void>() {
          @Override
          public Void scan(SyntaxTreeNode t, Void aVoid) {
            if (t instanceof Expression && TreeExt.isFromOuterTable((Expression) t)) {
              TreeExt.setFromOuterTable((Expression) t, false);
            }
            return super.scan(t, aVoid);
          }
        }.scan(t, null);
      }
    }

    AggCollector aggCollector = new AggCollector();
    // HAVING is scanned before SELECT, so aggregates found in HAVING take the lower sequence
    // numbers.
    if (having != null) {
      aggCollector.scan(having, null);
    }
    aggCollector.scan(select, null);

    // Without aggregates and without GROUP BY there is nothing to aggregate, and the operator
    // stack is left untouched.
    if (aggs.isEmpty() && groupBy == null) {
      return;
    }

    Map<Expression, String> preSelExp2Key = new LinkedHashMap<>();
    boolean constantGk = false;
    SyntaxTreeNodeList<ColumnVariableFactor> gks = null;

    if (groupBy != null) {
      // group window 先做一次 pre-select
      if (GroupWindowUtils.groupWindow(groupBy) != null) {
        // The group window gets its own pre-select before keys are extracted, and it replaces the
        // top operator.
        v.push(GroupWindowUtils.preSelect(v.pop(), groupBy, treeBuilder));
      }

      List<Expression> groupByKeys = groupBy.getKeys();
      gks = new SyntaxTreeNodeList<>(groupBy.getKeys().size());
      for (int i = 0; i < groupByKeys.size(); i++) {
        Expression gk = groupByKeys.get(i);
        // Literal keys are left in place and are not pre-selected; a key that generatePreSelectCol
        // folds back to a literal is also kept out of gks.
        if (!(gk instanceof Literal)) {
          gk = generatePreSelectCol(gk, "__gk_", i, preSelExp2Key, true, true);
          groupBy.getKeys().set(i, gk);
          if (!(gk instanceof Literal)) {
            gks.add((ColumnVariableFactor) gk);
          }
        }
      }
      if (gks.isEmpty()) {
        constantGk = true;
      }

      if (!preSelExp2Key.isEmpty()) {
        class SubstGroupKey extends TreeCurrentQueryExpressionScanner<Void, Void> {
          @Override
          public boolean preScan(SyntaxTreeNode t, Void v) {
            if (t instanceof Expression && !(t instanceof SubQuery)) {
              Expression exp = (Expression) t;
              for (Map.Entry<Expression, String> entry : preSelExp2Key.entrySet()) {
                Expression groupByExp = entry.getKey();
                // Only non-column expressions are substituted: a bare column already names itself,
                // and replacing it would rewrite references the pre-select keeps under the same
                // name.
                if (exp.equals(groupByExp) && !(exp instanceof ColumnVariableFactor)) {
                  ColumnVariableFactor gk = new ColumnVariableFactor(groupByExp.parseTreeInfo(),
                      null, entry.getValue());
                  TreeExt.setType(gk, TreeExt.type(groupByExp));
                  exp.replaceBy(gk);
                  // Returning false stops the scan from descending into the node just replaced.
                  return false;
                }
              }
            }
            return true;
          }
        }
        SubstGroupKey substGroupKey = new SubstGroupKey();

        if (having != null) {
          substGroupKey.scan(having.getExpression(), null);
        }

        SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets = groupBy.getGroupingSets();
        if (groupingSets != null) {
          substGroupKey.scan(groupingSets, null);
        }

        substGroupKey.scan(select.getColumns(), null);
      }
    }

    // pre-select 聚合函数的参数、排序列和过滤条件
    for (Map.Entry<FunctionCall, String> entry : aggs.entrySet()) {
      FunctionCall f = entry.getKey();
      if (f.getArguments() != null) {
        for (int i = 0; i < f.getArguments().size(); i++) {
          Expression param = f.getArguments().get(i);
          f.getArguments().set(i, generatePreSelectCol(param,
              entry.getValue() + "_p", i, preSelExp2Key, false, true));
        }
      }

      if (f instanceof AggregateFunctionCall) {
        AggregateFunctionCall agg = (AggregateFunctionCall) f;
        if (agg.getOrderByClause() != null) {
          for (int i = 0; i < agg.getOrderByClause().getColumns().size(); i++) {
            Expression expression = agg.getOrderByClause().getColumns().get(i).getExpression();
            expression.replaceBy(generatePreSelectCol(expression,
                entry.getValue() + "_order_p", i, preSelExp2Key, false, true));
          }
        }

        if (agg.getWhere() != null) {
          Expression expression = agg.getWhere().getExpression();
          expression.replaceBy(generatePreSelectCol(
              expression, entry.getValue() + "_filter_p", 0, preSelExp2Key, false, true));
        }
      }
    }

    // When every GROUP BY key is a literal, no key column survives, so a single constant key
    // __gk_0 is added to keep the aggregation grouped into one group rather than treated as having
    // no keys.
    if (constantGk) {
      // The literal is an arbitrary non-null string used only to give the constant group a single
      // shared key column; its content carries no meaning here, only that every row gets the same
      // value.
      StringLiteral constant = new StringLiteral("196db9ce-586b-4f62-98f6-8cb56eb186bc");
      TreeExt.setType(constant, PrimitiveTypes.STRING);
      preSelExp2Key.put(constant, "__gk_0");
      ColumnVariableFactor col = new ColumnVariableFactor(groupBy.pt, null, "__gk_0");
      TreeExt.setType(col, PrimitiveTypes.STRING);
      gks.add(col);
    }

    // The pre-select is skipped when every entry is a plain column already named as its key
    // (compared case-insensitively), since projecting it would only copy the input columns
    // unchanged.
    if (!preSelExp2Key.isEmpty()) { // 存在需要 pre-select 的列
      boolean needPreSelect = false;
      for (Map.Entry<Expression, String> entry : preSelExp2Key.entrySet()) {
        Expression exp = entry.getKey();
        if (!(exp instanceof ColumnVariableFactor)) {
          needPreSelect = true;
          break;
        } else {
          ColumnVariableFactor colVar = (ColumnVariableFactor) exp;
          if (!colVar.getName().name().equalsIgnoreCase(entry.getValue())) {
            needPreSelect = true;
            break;
          }
        }
      }
      if (needPreSelect) {
        generatePreSelect(preSelExp2Key, false, v);
      }
    }

    GroupingSetsFunctionProcessor p = new GroupingSetsFunctionProcessor(gks, treeBuilder);
    p.scan(select, null);
    p.scan(having, null);

    // 替换 group window 的时间属性
    GroupWindowUtils.substTimeAttr(treeBuilder, groupBy, select, having);

    // Without GROUP BY, aggs is known to be non-empty here, so taking its first key is always
    // valid.
    ParseTreeInfo pt = groupBy != null ? groupBy.pt : aggs.keySet().iterator().next().pt;
    SyntaxTreeNodeList<FunctionCall> aggCalls = new SyntaxTreeNodeList<>();
    aggCalls.addAll(aggs.keySet());
    ArrayList<String> aggNames = new ArrayList<String>(aggs.values());

    List<List<Expression>> groupingSets = null;
    if (groupBy != null && groupBy.hasGroupingSets()) {
      groupingSets = new ArrayList<>(groupBy.getGroupingSets());
    }
    // The aggregate operator replaces the top of the stack; HAVING is scanned afterwards so its
    // filter sits above the aggregation.
    v.push(new AggOp(pt, v.pop(), gks, aggCalls, aggNames, groupingSets));

    if (having != null) {
      scan(having, v);
    }
  }
}
