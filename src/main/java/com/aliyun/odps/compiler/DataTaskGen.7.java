package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

  private int taskSeqId = 0;
  private int pprSeqId = 0;
  private SyntaxTreeNodeList<OdpsDataTask> dependencies = new SyntaxTreeNodeList<>();
  private final String defaultProject;
  private final Settings settings;
  private final TreeBuilder treeBuilder;
  private final SubQueries2DataOp subQueriesConverter;

  private PprCandidateCollector pprCollector;

  private void computeDistributeSortLot(DistributeByClause distributeBy, SortByClause sortBy, DataTaskGen.Context v) {
    scan(distributeBy, v);
    scan(sortBy, v);

    Map<Expression, String> exp2Key = new LinkedHashMap<>();
    int keyId = 0;
    if (distributeBy != null) {
      List<Expression> columnList = distributeBy.getColumns();
      for (int i = 0; i < columnList.size(); ++i) {
        columnList.set(i,
            generatePreSelectCol(columnList.get(i), "__pk_", keyId++, exp2Key, true, false));
      }
    }
    if (sortBy != null) {
     List<OrderByExpression> orderColumnList = sortBy.getColumns();
     for (OrderByExpression orderExp : orderColumnList) {
       Expression exp = orderExp.getExpression();
       orderExp.setExpression(generatePreSelectCol(exp, "__sk_", keyId++, exp2Key, true, false));
     }
    }

    DataOp operand = v.op();
    SyntaxTreeNodeList<ExpressionColumnSpec> resultColSpecs = null;
    // The result projection is captured before the pre-select appends key columns, so the final
    // SelectOp restores exactly the original column list and drops the "__pk_" and "__sk_"
    // helpers.
    if (!exp2Key.isEmpty()) {
      resultColSpecs = colInfos2Specs(operand.columns());
      generatePreSelect(exp2Key, true, v);
    }
    // This pops either the pre-select pushed just above or, with no computed keys, the original
    // operand.
    operand = v.pop();
    if (distributeBy != null) {
      operand = new DistributeOp(distributeBy.pt, operand, distributeBy.getColumns());
    }
    if (sortBy != null) {
      operand = new SortOp(sortBy.pt, operand, true, sortBy.getColumns());
    }
    if (resultColSpecs != null) {
      // The parse info comes from the distribute clause if present, then the sort clause, then the
      // column specs.
      ParseTreeInfo pt = distributeBy == null ? sortBy == null ? resultColSpecs.pt : sortBy.pt : distributeBy.pt;
      operand = new SelectOp(pt, operand, resultColSpecs);
    }
    v.push(operand);
  }

  static SyntaxTreeNodeList<ExpressionColumnSpec> colInfos2Specs(List<ColumnInfo> colRefs) {
    SyntaxTreeNodeList<ExpressionColumnSpec> colSpecs = new SyntaxTreeNodeList<>(colRefs.size());
    for (ColumnInfo c : colRefs) {
      ColumnVariableFactor colVar = new ColumnVariableFactor(
          c.tableName == null ? null : new Identifier(c.tableName),
          new Identifier(c.name));
      TreeExt.setType(colVar, c.type);
      ExpressionColumnSpec col = new ExpressionColumnSpec(
          colVar,
          new SyntaxTreeNodeList<Identifier>(new Identifier(c.name)));
      colSpecs.add(col);
    }
    return colSpecs;
  }

  private void computeOrderLot(OrderByClause orderBy, DataTaskGen.Context v) {
    scan(orderBy, v);

    SyntaxTreeNodeList<OrderByExpression> columnList = orderBy.getColumns();
    Map<Expression, String> sortExp2Key = new LinkedHashMap<>();
    int sortKeyId = 0;
    for (OrderByExpression orderExp : columnList) {
      orderExp.setExpression(generatePreSelectCol(
          orderExp.getExpression(),
          "__sk_",
          sortKeyId++,
          sortExp2Key,
          true,
          false));
    }

    // With no computed sort keys the sort is applied directly and no wrapping projection is
    // needed.
    if (sortExp2Key.isEmpty()) {
      v.push(new SortOp(orderBy.pt, v.pop(), false, columnList));
      return;
    }

    DataOp operand = v.op();
    SyntaxTreeNodeList<ExpressionColumnSpec> resultColSpecs = colInfos2Specs(operand.columns());
    generatePreSelect(sortExp2Key, true, v);
    v.push(new SelectOp(orderBy.pt,
        new SortOp(orderBy.pt, v.pop(), false, columnList),
        resultColSpecs));
  }

  private <T extends Expression> Expression generatePreSelectCol(
      T exp,
      String prefix,
      int index,
      Map<T, String> col2Name,
      boolean preSelLiteral,
      boolean preSelColVar) {
    return generatePreSelectCol(exp, prefix, index, col2Name, preSelLiteral, preSelColVar, null);
  }

  private <T extends Expression> Expression generatePreSelectCol(
      T exp,
      String prefix,
      int index,
      Map<T, String> col2Name,
      boolean preSelLiteral,
      boolean preSelColVar,
      Set<String> conflictNames) {
    if (!preSelLiteral && exp instanceof Literal) {
      return exp;
    }

    if (!preSelColVar && exp instanceof ColumnVariableFactor) {
      return exp;
    }

    // Equal expressions share one key: if a distribute key and a sort key are the same expression,
    // the second lookup reuses the first name and only one pre-select column is produced.
    String name = col2Name.get(exp);
    if (name == null) {
      // A column reference keeps its own name, so pre-selecting it does not rename the column seen
      // by later operators.
      if (exp instanceof ColumnVariableFactor) {
        name = ((ColumnVariableFactor) exp).getName().name();
      } else {
        name = prefix + index;
        // Appending underscores until the name is unused turns "__sk_0" into "__sk_0_" and so on,
        // so a generated key never shadows an existing column name.
        while (conflictNames != null && conflictNames.contains(name)) {
          name += "_";
        }
      }
      col2Name.put(exp, name);
    }

    ColumnVariableFactor preSelCol;
    if (exp instanceof ColumnVariableFactor) {
      // The column reference is cloned rather than reused, because the original node is placed in
      // the pre-select list and a tree node can have only one parent.
      preSelCol = TreeExt.clone((ColumnVariableFactor) exp);
    } else {
      preSelCol = treeBuilder.colRef(
          treeBuilder.identifier(exp.parseTreeInfo(), name),
          TreeExt.type(exp));
    }
    if (TreeExt.isFromOuterTable(exp)) {
      TreeExt.setFromOuterTable(preSelCol, true);
      TreeExt.setFromOuterTable(exp, false);
    }
    if (TreeExt.isSubQueryJoinKey(exp)) {
      TreeExt.setSubQueryJoinKey(preSelCol, true);
      TreeExt.setSubQueryJoinKey(exp, false);
    }
    return preSelCol;
  }

  private <T extends Expression> Expression generatePreSelectCol(
      T exp,
      String prefix,
      int index,
      Map<T, String> col2Name) {
    return generatePreSelectCol(exp, prefix, index, col2Name, false, false);
  }

  private void generatePreSelect(Map<Expression, String> exp2Key, boolean append, Context v) {
    if (exp2Key.isEmpty()) {
      return;
    }
    SyntaxTreeNodeList<ExpressionColumnSpec> preSelCols = new SyntaxTreeNodeList<>(exp2Key.size());
    for (Map.Entry<Expression, String> entry : exp2Key.entrySet()) {
      preSelCols.add(new ExpressionColumnSpec(
          entry.getKey(),
          new SyntaxTreeNodeList<Identifier>(new Identifier(entry.getValue()))));
      scan(entry.getKey(), v);
    }
    // The pre-select appends its key columns to the current operand's columns, and the caller
    // later projects them away; it takes its parse info from the first key expression.
    v.push(new SelectOp(preSelCols.get(0).pt, v.pop(), append, preSelCols));
  }

  private String project(QualifiedName name) {
    return name.getProjectName() != null ? name.getProjectName().name() : defaultProject;
  }

  void genSubQueryTask(
      SubQuery subQuery,
      String prefix,
      java.util.function.Function<String, DataOp> subQueryOpGen,
      Context ctx) {
    // The sequence id is captured before the increment, so the task id and the task's seq id carry
    // the same number.
    int seqId = taskSeqId;
    String subQueryTaskId = prefix + "_Task_" + taskSeqId++;

    // 生成子查询中间数据
    LinkedHashMap<String, OdpsDataTask> curSubQueryTasks = ctx.subQueryTasks; // 记录包含子查询的query的tasks
    DataOp subQueryOp;
    SyntaxTreeNodeList<OdpsDataTask> dependencies;
    // The enclosing query's pending subquery tasks are set aside while the subquery is generated,
    // so tasks created inside it become its own dependencies; finally restores them even if
    // generation throws.
    try {
      ctx.subQueryTasks = new LinkedHashMap<>(); // 为生成子查询的数据计算作准备
      subQueryOp = subQueryOpGen.apply(subQueryTaskId);
      // A subquery with no nested subquery tasks depends on whatever tasks have accumulated in
      // this generator.
      dependencies = ctx.subQueryTasks.isEmpty() ?
          this.dependencies : new SyntaxTreeNodeList<>(ctx.subQueryTasks.values());
    } finally {
      ctx.subQueryTasks = curSubQueryTasks;
    }

    // 生成子查询的 ddls
    DataOp sinkOp = null;
    SyntaxTreeNodeList<? extends DataOp> subQueryDdls;
    // A CREATE TABLE AS statement runs as a DDL and sinks its data source; an AlgoOp runs only as
    // a DDL with no sink.
    if (subQueryOp instanceof CreateTableAsOp) {
      sinkOp = ((CreateTableAsOp) subQueryOp).dataSource;
      subQueryDdls = new SyntaxTreeNodeList<>(subQueryOp);
    } else if (subQueryOp instanceof AlgoOp) {
      subQueryDdls = new SyntaxTreeNodeList<>(subQueryOp);
    } else {                                  // 没有 ddl 需要在子查询中执行
      sinkOp = new TableSinkOp(new SelectOp(subQuery.pt, subQueryOp));
      subQueryDdls = SyntaxTreeNodeList.emptyList();
    }

    // 生成子查询数据 task
    TreeExt.setLotOp(subQuery, sinkOp);
    OdpsDataTask subQueryDataTask = new OdpsDataTask(
        subQuery.pt,
        subQueryTaskId,
        seqId,
        sinkOp == null ? SyntaxTreeNodeList.emptyList() : new SyntaxTreeNodeList<>(sinkOp),
        subQueryDdls,
        dependencies);
    // putIfAbsent keeps the first task registered under an id, so a repeated id does not replace
    // an already recorded task.
    ctx.subQueryTasks.putIfAbsent(subQueryDataTask.getId(), subQueryDataTask);

    // 重置subQuery依赖
    this.dependencies = new SyntaxTreeNodeList<>();
  }

  @Override
  public Void visit(InSubQuery t, Context v) {
    subQueriesConverter.convert(t, v);
    return null;
  }

  @Override
  public Void visit(InExpression t, Context v) {
    super.visit(t, v);
    handleInExpression(t);
    return null;
  }

  private void handleInExpression(InExpression in) {
    Expression value = in.getValue();
    SyntaxTreeNodeList<Expression> valueList = in.getValueList();
    // The value list is assumed to be non-empty; get(0) throws on an empty list.
    Expression valueItem = valueList.get(0);

    InExpression newIn = in;
    List<Expression> additionCondition = new ArrayList<>();

    if (value instanceof TupleExpression && valueItem instanceof TupleExpression) {
      SyntaxTreeNodeList<Expression> columns = ((TupleExpression) value).getValueList();

      // Each tuple column must also be non-null, because comparing structs would not give the
      // three-valued result that a tuple IN gives.
      for (Expression column : columns) {
        additionCondition.add(treeBuilder.isNotNull(column));
      }

      Expression valueStruct = treeBuilder.struct(columns);

      SyntaxTreeNodeList<Expression> newValueList = new SyntaxTreeNodeList<>();

      for (Expression exp : valueList) {
        SyntaxTreeNodeList<Expression> values = ((TupleExpression) exp).getValueList();
        // if this value in struct contains NULL, should ignore this value
        if (values.stream().anyMatch(expr -> expr instanceof Null)) {
          continue;
        }

        newValueList.add(treeBuilder.struct(values));
      }

      // If every tuple held a NULL, no row can match, so the whole predicate becomes false.
      if (newValueList.isEmpty()) {
       // when the in list is empty, just return none record
        in.replaceBy(treeBuilder.literal(false));
        return;
      }

      newIn = treeBuilder.inExpr(valueStruct, newValueList);
    }

    if (newIn != in) {
      if (!additionCondition.isEmpty()) {
        in.replaceBy(treeBuilder.and(treeBuilder.and(additionCondition), newIn));
      } else {
        in.replaceBy(newIn);
      }
    }
  }

  @Override
  public Void visit(ExistsExpression t, Context v) {
    subQueriesConverter.convert(t, v);
    return null;
  }

  @Override
  public Void visit(ScalarSubQuery t, Context v) {
    subQueriesConverter.convert(t, v);
    return null;
  }

  @Override
  public Void visit(LambdaExpression t, Context context) {
    FunctionDefinition def = t.getDef();
    super.visit(def, context);

    // 取结果变量对应的表达式
    Expression expression = getVar2Op(context, def.getReturnVariable());
    scan(expression, context);
    TreeExt.setLambdaImpl(def, def.getReturnVariable());

    return null;
  }

  static boolean hasAggFunction(Select select) {
    if (select.getPreSelect() != null && select.getPreSelect().getHaving() != null) {
      if (hasAggFunction0(select.getPreSelect().getHaving())) {
        return true;
      }
    }

    return hasAggFunction0(select.getSelect());
  }

  private static boolean hasAggFunction0(SyntaxTreeNode ast) {
    boolean[] hasAgg = new boolean[1];

    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall t, Void v) {
        super.visit(t, v);
        ResolvedFunctionSignature sig = TreeExt.sig(t);
        if (sig != null
            && sig.getTarget() != null
            && sig.getTarget().getCategory() == FunctionCategory.AGGREGATOR) {
          hasAgg[0] = true;
        }
        return null;
      }
    }.scan(ast, null);

    return hasAgg[0];
  }

  static boolean hasAgg(Select select) {
    return select.getSelect().isDistinct()
        || (select.getPreSelect() != null && select.getPreSelect().getGroupBy() != null)
        || hasAggFunction(select);
  }

  /**
   * Each top-level expression is tested as a whole for partition pruning; once one is handled, its
   * subtree is not scanned again.
   */
  private void handlePprCandidates(ColumnResolver outerOp, SyntaxTreeNode ast, Context ctx) {
    if (ast == null) {
      return;
    }
    new TreeNoSubQueryScanner<Void, Void>() {
      @Override
      protected Void scan(SyntaxTreeNode t, Void aVoid) {
        if (t instanceof Expression) {
          Map<Expression, Boolean> partitionPruningPossibleExps = new IdentityHashMap<>();
          boolean possible = pprCollector.collect(
              outerOp,
              (Expression) t,
              partitionPruningPossibleExps);
          if (!possible) {
            return null;
          }

          for (Map.Entry<Expression, Boolean> entry :
              partitionPruningPossibleExps.entrySet()) {
            if (entry.getValue() != null && entry.getValue()) {
              if (settings.udfPprToSubQuery()) {
                convertUdfPprToScalarSubquery(outerOp, entry.getKey(), ctx);
              }

              entry.getKey().accept(new TreeNoSubQueryScanner<Void, Void>() {
                @Override
                public Void visit(ScalarSubQuery t, Void v) {
                  CorrelationContext correlation = TreeExt.correlation(t.getSubQuery());
                  // Subqueries inside a pruning candidate are marked to run as separate data
                  // tasks, so their results are known before partition pruning.
                  correlation.preferDataTask = true;
                  return null;
                }

                @Override
                public Void visit(ExistsExpression t, Void v) {
                  CorrelationContext correlation = TreeExt.correlation(t.getSubQuery());
                  correlation.preferDataTask = true;
                  return null;
                }

                @Override
                public Void visit(InSubQuery t, Void v) {
                  CorrelationContext correlation = TreeExt.correlation(t.getSubQuery());
                  correlation.preferDataTask = true;
                  return null;
                }
              }, null);
            }
          }

          return null;
        }

        return super.scan(t, aVoid);
      }
    }.scan(ast, null);
  }

  /*
   * `where udf(col)` -> `where col in (select col from shim where udf(col))`
   */
  private void convertUdfPprToScalarSubquery(ColumnResolver resolver, Expression expr, Context ctx) {

    PprCandidateCollector.PPRCandidateInfo info = TreeExt.pprCandidateInfo(expr);
    if (info == null) {
      // Every candidate reaching here is expected to carry candidate info; with assertions off,
      // the expression is left unchanged.
      assert false;
      return;
    }

    if (!info.isConvertableUdfPprCandidate()) {
      return;
    }

    if (tryConvertToSimpleScalarSubQuery(expr)) {
      return;
    }

    PlaceholderExpression placeHolder = treeBuilder.placeholder(
        expr.pt, "__udf_ppr_" + pprSeqId++, PrimitiveTypes.BOOLEAN);

    // The predicate is detached now, so its column references can be rewritten to point at the
    // shim table without changing the outer query.
    expr.replaceBy(placeHolder);

    TableTypeInfo[] tableTypeInfo = {null};
    String[] alias = {null};
    SyntaxTreeNodeList<Expression> outerCols = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<Expression> subqCols = new SyntaxTreeNodeList<>();
    Set<ColumnType> colTypes = new LinkedHashSet<>();

    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(ColumnVariableFactor t, Void aVoid) {
        ColumnInfo sourceColumnInfo =
            pprCollector.getSourceColumnInfo(
                resolver.resolveColumn(t.getTableName().name(), t.getName().name())
            );

        assert sourceColumnInfo != null;

        // The shim alias and table type come from the first column met, so all referenced columns
        // are assumed to come from one source table.
        if (alias[0] == null) {
          tableTypeInfo[0] = ((TableScanOp) sourceColumnInfo.from).tableTypeInfo;
          // pprSeqId has already been incremented, so the alias shares its number with the task
          // prefix below, not with the placeholder name.
          alias[0] = "__ppr_" + pprSeqId + "_shim_" + sourceColumnInfo.tableName;
        }

        outerCols.add(
            treeBuilder.colRef(t.pt, t.getTableName(), t.getName(), sourceColumnInfo.type));
        t.setTableName(treeBuilder.identifier(alias[0]));
        t.setName(treeBuilder.identifier(sourceColumnInfo.name));
        subqCols.add(
            treeBuilder.colRef(t.pt, t.getTableName(), t.getName(), sourceColumnInfo.type));

        ColumnType columnType = new ColumnType(
            Token.EOF, sourceColumnInfo.type, t.getName().name(), t.getTableName().name(), true);
        colTypes.add(columnType);
        return super.visit(t, aVoid);
      }
    }.scan(expr, null);

    ValuesTable values = treeBuilder.partitionValues(
        colTypes, tableTypeInfo[0].table.getPartitions(), treeBuilder.identifier(alias[0]));

    // With no partitions there are no values to test, so the predicate can match nothing and
    // becomes false.
    if (values.getValues().isEmpty()) {
      placeHolder.replaceBy(treeBuilder.literal(false));
      return;
    }

    SyntaxTreeNodeList<ColumnSpec> colSpecs = new SyntaxTreeNodeList<>(subqCols.size());
    for (Expression subqCol : subqCols) {
      colSpecs.add(treeBuilder.columnSpec(subqCol, "val_" + colSpecs.size()));
    }
    Select select = treeBuilder.select(
        Token.EOF,
        values,
        colSpecs,
        new PreSelectClauses(
            Token.EOF, null, new Filter(Token.EOF, expr, false), null, null, null),
        null);

    SubQuery subq = treeBuilder.subQuery(Token.EOF, select);

    // A single column is compared directly, while several are packed into a struct, so one IN
    // compares whole partition-key tuples.
    Expression valueExpr = outerCols.get(0);
    if (outerCols.size() > 1) {
      valueExpr = treeBuilder.struct(outerCols);
    }

    // The IN list holds a placeholder with the same name as the removed predicate; the refiller
    // replaces it with the subquery task's result rows.
    InExpression target = treeBuilder.inExpr(
        valueExpr,
        new SyntaxTreeNodeList<>(
            treeBuilder.placeholder(expr.pt, placeHolder.name, TreeExt.type(valueExpr))));

    placeHolder.replaceBy(target);

    genSubQueryTask(subq, "__udf_ppr_" + pprSeqId, taskId -> {
      scan(subq.getQuery(), ctx);

      TreeExt.setRefiller(target, new TaskResultRefiller(taskId, TreeExt.tableType(subq)) {
        @Override
        void refill(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
          refillUdfPpr(target, taskResult);
        }
      });

      // The subquery plan is left on the context stack by the scan and handed over as the task's
      // operator.
      return ctx.pop();
    }, ctx);
  }

  private boolean tryConvertToSimpleScalarSubQuery(Expression expr) {
    if (!(expr instanceof BinaryExpression)) {
      return false;
    }
    BinaryExpression bin = (BinaryExpression) expr;
    boolean[] hasColRef = {false};
    TreeScanner<Void, Void> hasColRefScanner = new TreeScanner<Void, Void>() {
      @Override
      public Void visit(ColumnVariableFactor t, Void o) {
        hasColRef[0] = true;
        return null;
      }

      @Override
      protected Void scan(SyntaxTreeNode t, Void o) {
        // Scanning stops after the first column reference, since one is enough to reject the side.
        if (hasColRef[0]) {
          return null;
        }
        return super.scan(t, o);
      }
    };

    Expression toBeReplaced = null;
    // Only a comparison with a bare column on one side and a column-free expression on the other
    // qualifies; that side is evaluated once as a single-row scalar subquery.
    if (bin.getLHS() instanceof ColumnVariableFactor) {
      bin.getRHS().accept(hasColRefScanner, null);
      if (!hasColRef[0]) {
        toBeReplaced = bin.getRHS();
      }
    } else if (bin.getRHS() instanceof ColumnVariableFactor) {
      bin.getLHS().accept(hasColRefScanner, null);
      if (!hasColRef[0]) {
        toBeReplaced = bin.getLHS();
      }
    }

    if (toBeReplaced == null) {
      return false;
    }

    PlaceholderExpression placeholder =
        treeBuilder.placeholder(Token.EOF, "place_holder", TreeExt.type(toBeReplaced));

    // The column-free side is detached first, so it can become the select item while the
    // placeholder holds its place in the comparison.
    toBeReplaced.replaceBy(placeholder);
    SyntaxTreeNodeList<ColumnSpec> cols = treeBuilder.list(
        treeBuilder.columnSpec(toBeReplaced, treeBuilder.identifier("res")));

    Select select = treeBuilder.select(Token.EOF, null, cols);
    SubQuery subQuery = treeBuilder.subQuery(Token.EOF, select);

    TreeExt.setCorrelation(
        subQuery, new CorrelationContext(CorrelationContext.Type.SCALAR, TableType.EMPTY, false, true));
    ScalarSubQuery scalar = treeBuilder.scalar(subQuery);
    TreeExt.setSingleRow(scalar, true);
    placeholder.replaceBy(scalar);
    return true;
  }

}
