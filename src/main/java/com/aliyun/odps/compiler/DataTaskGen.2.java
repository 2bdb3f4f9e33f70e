package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TemporalAmountType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.freeride.FreeridePlanner;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

  private SyntaxTreeNodeList<DataOp> sinks = new SyntaxTreeNodeList<>();
  private DataTaskViewScope viewScope = new DataTaskViewScope();
  private final CompilerContext compilerContext;
  private final Settings settings;
  private final TreeBuilder treeBuilder;

  private final boolean flighting;

  /**
   * Only variables whose value in either branch differs from the value before the IF are merged,
   * so a variable untouched by both branches keeps its current expression. Each merged variable
   * also takes every sub-query task gathered so far.
   */
  private void mergeContextForIf(Context ctx, Map<Variable, Expression> t,
                                 Map<Variable, Expression> f) {
    Set<Variable> variables = new HashSet<>();
    for (Map.Entry<Variable, Expression> it : t.entrySet()) {
      Expression expression = ctx.var2Op.get(it.getKey());
      if (!it.getValue().equals(expression)) {
        variables.add(it.getKey());
      }
    }
    for (Map.Entry<Variable, Expression> it : f.entrySet()) {
      Expression expression = ctx.var2Op.get(it.getKey());
      if (!it.getValue().equals(expression)) {
        variables.add(it.getKey());
      }
    }
    for (Variable var : variables) {
      ctx.var2Op.put(
          var, mergeIfVariable(ctx.ifStatementScope, t.get(var), f.get(var), false));
      // add tasks
      if (ctx.var2SubQueryTasks.containsKey(var)) {
        ctx.var2SubQueryTasks.get(var).putAll(ctx.subQueryTasks);
      } else {
        ctx.var2SubQueryTasks.put(var, new LinkedHashMap<>(ctx.subQueryTasks));
      }
    }

  }

  private Expression mergeIfVariable(IfStatementScope ifStatementScope,
                                     Expression trueValue, Expression falseValue,
                                     boolean ifForSink) {
    // When neither branch value is a DataOp, the merge becomes a scalar IF(cond, t, f) expression.
    // Otherwise both values are cast to DataOp for an IfOp, so a mixed pair would fail the cast.
    if (!(trueValue instanceof DataOp) && !(falseValue instanceof DataOp)) {
      // Convert to if(cond, var0, var1)
      return IfOpConstructor.generateIfFuncWithCondition(
          ifStatementScope.ast.getCondition(), trueValue, falseValue, treeBuilder);
    }
    return new IfOp(ifStatementScope.ast.pt, ifStatementScope.ast, (DataOp) trueValue,
                    (DataOp) falseValue, ifForSink);
  }

  /**
   * Task maps from both branches are unioned per variable into base. On a duplicate task name the
   * false branch wins, because it is applied last.
   */
  private void mergeVar2SubQueryTasks(Map<Variable, Map<String, OdpsDataTask>> base,
                                      Map<Variable, Map<String, OdpsDataTask>> t,
                                      Map<Variable, Map<String, OdpsDataTask>> f) {
    for (Map.Entry<Variable, Map<String, OdpsDataTask>> it : t.entrySet()) {
      base.putIfAbsent(it.getKey(), new LinkedHashMap<>());
      base.get(it.getKey()).putAll(it.getValue());
    }
    for (Map.Entry<Variable, Map<String, OdpsDataTask>> it : f.entrySet()) {
      base.putIfAbsent(it.getKey(), new LinkedHashMap<>());
      base.get(it.getKey()).putAll(it.getValue());
    }
  }

  @Override
  public Void visit(CastFunction t, Context ctx) {
    super.visit(t, ctx);

    Type destType = TreeExt.type(t.getTypeDeclaration());
    Type srcType = TreeExt.type(t.getExpression());
    // 源表达式为void类型或null, 则直接使用null literal代替
    if (srcType == PrimitiveTypes.VOID || t.getExpression() instanceof Null) {
      t.replaceBy(treeBuilder
                      .nul(t.pt, destType));
    }
    return null;
  }

  @Override
  public Void visit(FunctionCall t, Context ctx) {
    Function target = TreeExt.sig(t).getTarget();
    if (target.isBuiltIn() && target.getCategory() == FunctionCategory.SCALAR) {
      if ("IF".equals(target.getName())) {
        Expression condition = t.getArguments().get(0);

        // The IF condition is swapped for a clone of its recorded shadow node when one exists in
        // this context.
        String shadowId = TreeExt.getShadowId(condition);
        if (shadowId != null && ctx.shadowNodeMap.containsKey(shadowId)) {
          condition.replaceBy(
              TreeExt.clone(ctx.shadowNodeMap.get(shadowId))
          );
        }
      } else if ("FROM_JSON".equals(target.getName())) {
        // The second FROM_JSON argument is replaced by the schema string stored on the call's
        // "schema" tag.
        StringLiteral s = treeBuilder.literal(t.getArguments().get(1).pt,
                                              (String) t.getTag("schema"));
        t.getArguments().set(1, s);
      }
    }

    if (target instanceof SqlFunction) {
      return inlineExpand(t, ctx);
    }

    return super.visit(t, ctx);
  }

  private static class ArgumentContext {
    DataTaskViewScope viewScope;
    Context context;

    ArgumentContext(DataTaskViewScope vs, Context context) {
      viewScope = vs;
      this.context = context;
    }
  }

  /**
   * Expands a SQL function inline. Its parameters are bound to the argument expressions in a child
   * context, the body is scanned, and the call is replaced by a clone of the return variable's
   * value. That clone is then scanned in its own view scope.
   */
  private Void inlineExpand(FunctionCall t,
                            Context context) {
    SyntaxTreeNodeList<Expression> arguments = t.getArguments();
    SqlFunction target = (SqlFunction) TreeExt.sig(t).getTarget();
    FunctionDefinition def = TreeExt.clone(target.getDefinition());

    SyntaxTreeNodeList<ParameterDefinition> parameters = def.getParameters();
    Context ctx = new Context(context);
    // The child context shares the operand stack with the caller, so ops pushed while expanding
    // stay visible to the caller.
    ctx.operandStack = context.operandStack;
    assert
        (parameters == null || (arguments != null && parameters.size() == arguments.size()));
    if (parameters != null) {
      for (int i = 0; i < parameters.size(); ++i) {
        Expression expression = arguments.get(i);

        // Each argument keeps the caller's view scope and context on the "arg.ctx" tag, so it can
        // later be resolved where it was written rather than inside the function body.
        ArgumentContext arg = new ArgumentContext(viewScope, context);
        expression.setTag("arg.ctx", arg);
        putVar2Op(ctx, parameters.get(i).getVariable(), expression);
      }
    }

    scan(def.getBody(), ctx);
    Expression expression = TreeExt.clone(getVar2Op(ctx, def.getReturnVariable()));
    t.replaceBy(expression);

    DataTaskViewScope prevViewScope = viewScope;

    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getName());
    boolean isView = tableTypeInfo != null && tableTypeInfo.table != null
                     && tableTypeInfo.table.isVirtualView();
    boolean isScalarSqlFunction = target instanceof ScalarSqlFunction;
    // Views and scalar SQL functions get a fresh view scope. Other SQL functions keep using the
    // current scope.
    if (isView || isScalarSqlFunction) {
      viewScope = new DataTaskViewScope();
      viewScope.tableTypeInfo = tableTypeInfo;
    }

    collectSecurityRequirement(TreeExt.def(t));
    try {
      // 收集展开后表达式依赖的函数信息
      collectFunctions(expression);
      return scan(expression, ctx);
    } finally {
      // The finally block always restores the outer scope. A view's scope is nested under the
      // outer scope; otherwise the scope is attached to the matching recorded call through the
      // "viewScope" tag.
      if (isView) {
        prevViewScope.views.add(viewScope);
      } else {
        for (FunctionCall functionCall : prevViewScope.functionCalls) {
          if (functionCall.equals(t)) {
            functionCall.setTag("viewScope", viewScope);
          }
        }
      }
      viewScope = prevViewScope;
    }
  }

  @Override
  public Void visit(CountTableStatement t, Context ctx) {
    super.visit(t, ctx);

    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTablePartition().getTable());

    // Counting works at table level for unpartitioned tables or when no partition is given.
    // Otherwise it works at partition level, over the scan filtered to the given partition values.
    if (!tableTypeInfo.table.isPartitioned()) {
      settings.put("internal.odps.sql.count.level", "table");
    } else if (t.getTablePartition().getPartitions() == null ||
               t.getTablePartition().getPartitions().isEmpty()) {
      settings.put("internal.odps.sql.count.level", "table");
    } else {
      settings.put("internal.odps.sql.count.level", "partition");

      ctx.push(partitionExpressionToFilterOp(t.getTablePartition().getPartitions(), ctx.pop()));
    }

    sinks.add(new TableSinkOp(count(ctx.pop())));

    return null;
  }

  private void convertFunctions(Script t) {
    String statPlanStr = settings.analyzeCollectPlan();
    // A null plan means no column restriction, so every applicable statistic is computed.
    Map<String, List<ColumnStatRef.ColumnStatItem>> statPlan = statPlanStr == null
        ? null : FreeridePlanner.parseUserDefinedAllowedItems(statPlanStr);

    t.accept(new TreeScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall t, Void v) {
        super.visit(t, v);

        ResolvedFunctionSignature sig = TreeExt.sig(t);
        if (sig.getTarget().isBuiltIn() &&
            sig.getTarget().getName().equalsIgnoreCase("compute_stats")) {
          String colName = AnalyzeStatementConvertUtil.getStatColumn(t.getArguments().get(0));

          List<ColumnStatRef.ColumnStatItem> allowedStats = null;
          if (statPlan != null && statPlan.containsKey(colName)) {
            allowedStats = statPlan.get(colName);
          }
          // Each builtin compute_stats call is replaced by a NAMED_STRUCT of statistics for its
          // column.
          t.replaceBy(convertComputeStats(t, allowedStats));
        }

        return null;
      }
    }, null);
  }

  /**
   * Builds NAMED_STRUCT as alternating name and value pairs. A null stats list means compute
   * everything applicable; otherwise only the listed items are computed.
   */
  private FunctionCall convertComputeStats(
      FunctionCall t, List<ColumnStatRef.ColumnStatItem> stats) {
    SyntaxTreeNodeList<Expression> args = t.getArguments();
    assert (args.size() <= 2); // compute_stats的参数个数<=2

    Expression colRef = args.get(0); // 获取列引用

    Type colType = TreeExt.type(colRef);

    ParseTreeInfo pt = t.parseTreeInfo();
    SyntaxTreeNodeList<Expression> resultArgs = new SyntaxTreeNodeList<>();

    // columnType 对应元数据列的类型
    resultArgs.add(treeBuilder.literal(pt, "columnType"));
    resultArgs.add(treeBuilder.literal(colRef.pt, colType.toString()));

    // 计算空值个数, 包含if(xxx is null, 1, null)表达式
    if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.NULLS)) {
      FunctionCall countNulls = treeBuilder
          .count(
              pt, // 语法树位置信息, 方便检查
              treeBuilder.ifCall( // if(xxx is null, 1, null)
                  pt,
                  treeBuilder.isNull(TreeExt.clone(colRef)),
                  treeBuilder.literal(1L), treeBuilder.nul(PrimitiveTypes.BIGINT)));
      resultArgs.add(treeBuilder.literal(pt, "countNulls"));
      resultArgs.add(countNulls); // 添加计算结果
    }

    if (colType.isPrimitive()) { // struct, array, map 暂不支持
      if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.NDV)) {
        // 计算NDV
        FunctionCall ndv =
            treeBuilder
                .aggFunctionCall(pt, "NDV", TreeExt.clone(colRef));

        // NDV returns a struct, and each of its fields is flattened into a separate name and value
        // pair.
        StructType ndvType = (StructType) TreeExt.type(ndv);
        for (String fieldName : ndvType.getFieldNames()) {
          resultArgs.add(treeBuilder.literal(pt, fieldName));
          resultArgs.add(
              treeBuilder.field(
                  pt, TreeExt.clone(ndv), treeBuilder.identifier(pt, fieldName)));
        }
      }

      if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.TOPK)) {
        // 计算TOPK
        resultArgs.add(treeBuilder.literal(pt, "topK"));
        FunctionCall topK =
            treeBuilder
                .aggFunctionCall(pt, "TOPK", TreeExt.clone(colRef));
        resultArgs.add(topK);
      }
    }

    if (colType instanceof AbstractStringType || colType instanceof BinaryType) {
      // Binary columns are measured with LENGTH and string columns with LENGTHB, so both are
      // measured in bytes.
      String funcName = colType instanceof BinaryType ? "LENGTH" : "LENGTHB";
      Expression lengthBytes = treeBuilder.functionCall(
          treeBuilder.qName(colRef.pt, funcName),
          new SyntaxTreeNodeList<>(TreeExt.clone(colRef)), FunctionCategory.SCALAR, true);

      // 计算MAX_COL_LEN
      if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.MAX_COL_LEN)) {
        FunctionCall maxLengthBytes = treeBuilder.max(t.pt, lengthBytes);
        resultArgs.add(treeBuilder.literal(pt, "maxLengthBytes"));
        resultArgs.add(maxLengthBytes);
      }
      // 计算AVG_COL_LEN
      if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.AVG_COL_LEN)) {
        // The length is cast to BIGINT before summing. The average is this sum divided by
        // count(*), so NULL rows count in the denominator.
        FunctionCall sumLengthBytes = treeBuilder.sum(
            t.pt,
            treeBuilder.genCastIfNecessary(
                TreeExt.clone(lengthBytes),
                TreeExt.sig(lengthBytes).getReturnType(),
                IntegerType.BIGINT));
        Expression avgLengthBytes = treeBuilder.div(sumLengthBytes, treeBuilder.count(t.pt));

        resultArgs.add(treeBuilder.literal(pt, "avgLengthBytes"));
        resultArgs.add(avgLengthBytes);
      }
    } else if (colType.isNumeric() || colType instanceof TemporalAmountType) {
      // 计算MIN
      if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.MIN)) {
        FunctionCall min = treeBuilder.min(t.pt, TreeExt.clone(colRef));
        resultArgs.add(treeBuilder.literal(pt, "min"));
        resultArgs.add(min);
      }
      // 计算MAX
      if (stats == null || stats.contains(ColumnStatRef.ColumnStatItem.MAX)) {
        FunctionCall max = treeBuilder.max(t.pt, TreeExt.clone(colRef));
        resultArgs.add(treeBuilder.literal(pt, "max"));
        resultArgs.add(max);
      }
    }

    return treeBuilder.functionCall(
        treeBuilder.qName(treeBuilder.identifier(args.pt, "NAMED_STRUCT")),
        resultArgs, FunctionCategory.SCALAR, true);
  }

  private DataOp partitionExpressionToFilterOp(
      SyntaxTreeNodeList<PartitionExpression> partitionExpressions, DataOp scan) {
    // The partition predicates are joined with AND in order. Example: (p1='a', p2='b') gives
    // p1='a' AND p2='b'. An empty list leaves exp null.
    Expression exp = null;
    for (PartitionExpression pe : partitionExpressions) {
      ColumnVariableFactor lhs =
          treeBuilder.colRef(pe.getName(),
                             TreeExt.type(pe.getName()));
      Expression filter = treeBuilder.eq(lhs, pe.getValue());
      if (exp != null) {
        exp = treeBuilder.and(exp, filter);
      } else {
        exp = filter;
      }
    }

    scan = new FilterOp(partitionExpressions.pt, scan, exp);
    return scan;
  }

  @Override
  public Void visit(LoadStatement t, Context ctx) {
    DataFormatDesc dataFormatDesc = t.getDataFormatDesc();
    // The external location scan is named from the statement's hash. Math.abs of Integer.MIN_VALUE
    // stays negative.
    TableScanOp scanOp = new TableScanOp(t.pt, compilerContext.getDefaultProject(),
                                         "extenal_location_" + Math.abs(t.hashCode()),
                                         TreeExt.tableTypeInfo(dataFormatDesc), null, null);
    TreeExt.setTableTypeInfo(scanOp, TreeExt.tableTypeInfo(dataFormatDesc));
    setSdRefiller(scanOp);
    viewScope.scans.add(scanOp);

    TableSinkOp sink = createSink(
        t.insertClause.pt, scanOp, t.insertClause.getTable(),
        t.insertClause.isOverwrite(), false, t.insertClause.getPartitions(),
        null,
        null,
        null);
    TreeExt.setTableTypeInfo(sink, TreeExt.tableTypeInfo(t.insertClause.getTable()));
    IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
    return null;
  }

  @Override
  public Void visit(UnloadStatement t, Context ctx) {
    if (t.getDataSource() != null) {
      scan(t.getDataSource(), ctx);
    } else {
      scan(t.getTablePartition(), ctx);
      DataOp scan = ctx.pop();
      // The partition filter is applied only when partitions are specified.
      if (t.getTablePartition().getPartitions() != null &&
          !t.getTablePartition().getPartitions().isEmpty()) {
        scan = partitionExpressionToFilterOp(t.getTablePartition().getPartitions(), scan);
      }
      ctx.push(scan);
    }
    DataFormatDesc dataFormatDesc = t.getDataFormatDesc();
    TableTypeInfo destTableTypeInfo = TreeExt.tableTypeInfo(dataFormatDesc);
    TableNameRef table = new TableNameRef(
        new QualifiedName(t.pt, "extenal_location_" + Math.abs(t.hashCode())));
    TreeExt.setTableTypeInfo(table, TreeExt.tableTypeInfo(dataFormatDesc));

    TableSinkOp sink = createSink(
        t.pt, ctx.pop(), table, false, false, null,
        null,
        null,
        null);
    TreeExt.setTableTypeInfo(sink, destTableTypeInfo);
    IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
    return null;
  }

  @Override
  public Void visit(InsertTableClause t, Context ctx) {
    // 已经在InsertTableStatement中访问过, 此处不再访问
    return null;
  }

  @Override
  public Void visit(InsertTableStatement t, Context ctx) {
    // The insert clause is handled through computeInsertLot, because visiting InsertTableClause
    // does nothing.
    scan(t.getInsert(), ctx);  // insert from查询层级
    computeInsertLot(t.getInsert().getInsert(), ctx);
    return null;
  }

  @Override
  public Void visit(MultiInsertStatement t, Context ctx) {
    scan(t.getFrom(), ctx);
    // The shared FROM op is saved once so that every branch can read from it.
    ctx.multiInsertFromOp = ctx.pop();

    for (InsertTable branch : t.getBranches()) {
      scan(branch, ctx);
      computeInsertLot(branch.getInsert(), ctx);
    }
    return null;
  }

  private void computeInsertLot(InsertTableClause insert, Context ctx) {
    // 指定了if not exists且目标分区已存在时不生成写入
    if (!this.flighting && !compilerContext.getCompileCommand().isRunningInPlayback() &&
        insert.isIfNotExists() &&
        insert.getPartitions() != null &&
        TreeExt.exists(insert.getPartitions())) {
      return;
    }
    String def =
        compilerContext.getProperties().getProperty("hive.exec.default.partition.name");
    if (def != null && !def.isEmpty() && insert.getPartitions() != null) {
      int dynCount = (int) insert.getPartitions()
          .stream().filter(a -> a.getValue() == null).count();

      // The source is popped here and a SelectOp is pushed back below, so the sink created
      // afterwards consumes the rewritten columns instead of the raw ones.
      DataOp source = ctx.pop();
      SyntaxTreeNodeList<ExpressionColumnSpec> specs = colInfos2Specs(source.columns());
      // The dynamic partition columns are taken to be the last dynCount output columns, so the
      // loop walks only that tail; with no dynamic partitions dynCount is 0 and nothing is
      // rewritten. Example: 5 columns with 2 dynamic partitions gives i = 3 and 4.
      for (int i = specs.size() - dynCount; i < specs.size(); ++i) {
        ExpressionColumnSpec spec = specs.get(i);
        Expression ref = spec.getExpression();
        Expression cond = treeBuilder.isNull(TreeExt.clone(ref));
        Expression defaultPartition = treeBuilder.literal(def);
        Type type = TreeExt.type(spec.getExpression());
        // For a non-STRING partition column the default name is cast to the column type, and only
        // NULL maps to it; for STRING the empty string also maps to the default partition.
        if (type != PrimitiveTypes.STRING) {
          defaultPartition = treeBuilder.cast(defaultPartition, type);
        } else {
          cond = treeBuilder.or(cond, treeBuilder.eq(TreeExt.clone(ref),
                                                     treeBuilder.literal("")));
        }
        spec.setExpression(treeBuilder.ifCall(ref.pt, cond, defaultPartition, ref));
      }

      ctx.push(new SelectOp(insert.pt, source, specs));
    }

    // handle zorder info, put zorderByCols into table sink
    SyntaxTreeNodeList<Expression> zorderByCols = null;
    // Z-order columns come from the "zorder.by" tag on the post-select, only when the insert's
    // source is a Select.
    if (insert.parent instanceof InsertTable &&
        ((InsertTable) insert.parent).getDataSource() instanceof Select) {
      Select select = (Select) ((InsertTable) insert.parent).getDataSource();
      if (select.getPostSelect() != null) {
        ZorderOp op = (ZorderOp) select.getPostSelect().getTag("zorder.by");
        if (op != null) {
          zorderByCols = op.zorderByList;
        }
      }
    }

    TableSinkOp sink = createSink(
          insert.pt, ctx.pop(), insert.getTable(),
          insert.isOverwrite(), false, insert.getPartitions(), insert.getStats(),
          zorderByCols, null);
    TreeExt.setTableTypeInfo(sink, TreeExt.tableTypeInfo(insert.getTable()));
    setSdRefiller(sink);
    IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
  }

}
