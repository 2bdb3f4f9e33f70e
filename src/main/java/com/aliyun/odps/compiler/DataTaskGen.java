package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.value.NacValue;
import com.aliyun.odps.lot.cbo.rel.TransactionDesc;
import com.aliyun.odps.meta.model.Cache;
import com.google.common.collect.Lists;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

    private Generators generators = new Generators();

    interface Generator {

        OdpsDataTask generate(Statement statement, SyntaxTreeNodeList<OdpsDataTask> dependencies);
    }

    private static final String ODPS_COMPILER_QUERY_EXPLAIN = "odps.compiler.query.explain";
    private static final String ODPS_COMPILER_QUERY_EXPLAIN_OPTION =
            "odps.compiler.query.explain.option";
    public static final String ODPS_COMPILER_QUERY_SELECT_TRANSFORM =
            "odps.compiler.query.select.transform";

    public static class Context {

        Deque<DataOp> operandStack;
        Map<Variable, Expression> var2Op;
        Map<Variable, Cache> varSignature;
        Set<Variable> var2cache;
        Map<Variable, Map<String, OdpsDataTask>> var2SubQueryTasks;
        IfStatementScope ifStatementScope;
        Map<String, SyntaxTreeNode> shadowNodeMap;
        LinkedHashMap<String, OdpsDataTask> subQueryTasks;
        DataOp multiInsertFromOp;
        ZorderOp zorderByOp;

        public Context() {
            this.operandStack = new ArrayDeque<>();
            this.var2Op = new HashMap<>();
            this.var2cache = new HashSet<>();
            this.varSignature = new HashMap<>();
            this.var2SubQueryTasks = new LinkedHashMap<>();
            this.shadowNodeMap = new HashMap<>();
            this.subQueryTasks = new LinkedHashMap<>();
        }

        /**
         * Copy constructor for the branches of an if statement. The operand stack, var2Op,
         * varSignature, var2cache, var2SubQueryTasks and subQueryTasks are copied, so one branch's
         * bindings do not leak into the other. ifStatementScope, shadowNodeMap and
         * multiInsertFromOp are shared by reference, and zorderByOp is not copied, so it starts as
         * null.
         */
        public Context(Context that) {
            this.operandStack = new ArrayDeque<>(that.operandStack);
            this.var2Op = new HashMap<>(that.var2Op);
            this.varSignature = new HashMap<>(that.varSignature);
            this.var2cache = new HashSet<>(that.var2cache);
            this.var2SubQueryTasks = new LinkedHashMap<>(that.var2SubQueryTasks);
            this.ifStatementScope = that.ifStatementScope;
            this.shadowNodeMap = that.shadowNodeMap;
            this.subQueryTasks = new LinkedHashMap<>(that.subQueryTasks);
            this.multiInsertFromOp = that.multiInsertFromOp;
        }

        /**
         * Returns null on an empty stack, where pop would throw NoSuchElementException.
         */
        public DataOp op() {
            return operandStack.isEmpty() ? null : operandStack.peek();
        }

        public DataOp pop() {
            return operandStack.pop();
        }

        public void push(DataOp op) {
            operandStack.push(op);
        }
    }

    private int taskSeqId = 0, valuesSeqId = 0, pprSeqId = 0;
    private SyntaxTreeNodeList<DataOp> sinks = new SyntaxTreeNodeList<>();
    private SyntaxTreeNodeList<DataOp> ddls = new SyntaxTreeNodeList<>();
    private Set<QualifiedName> modifiedTables = null;
    private StorageDescriptorRefiller sdRefiller = null;

    private DataTaskViewScope viewScope = new DataTaskViewScope();
    private DataTaskViewScope rootScope = viewScope;

    private SyntaxTreeNodeList<OdpsDataTask> dependencies = new SyntaxTreeNodeList<>();

    private Map<FunctionDefinition, Context> funDefContext = new IdentityHashMap<>();
    private Map<FunctionDefinition, DataTaskViewScope> funDefScope = new IdentityHashMap<>();

    private final CompilerContext compilerContext;
    private final boolean columnPruning;
    private final boolean scriptMode;
    private final String defaultProject;
    private final Settings settings;
    private final TreeBuilder treeBuilder;
    private final SetOp2DataOp setOperationsConverter;
    private final SubQueries2DataOp subQueriesConverter;
    private final DataTaskDetailGen detailGen;
    private final Set<DataOp> unusedOps;
    private final AtomicInteger ID_GENERATOR = new AtomicInteger(0);
    private final List<Table> scanTables = Lists.newArrayList();
    private final boolean flighting;

    private Long transactionId;
    private static final String CONSTANT_GK =
            "196db9ce-586b-4f62-98f6-8cb56eb186bc";
    private PprCandidateCollector pprCollector;

    DataTaskGen(CompilerContext context, boolean columnPruning) {
        this.compilerContext = context;
        this.columnPruning = columnPruning;
        this.scriptMode = context.getCompileCommand()
                                 .isScriptMode();
        this.defaultProject = context.getCompileCommand()
                                     .getDefaultProject();
        this.settings = new Settings(context.getCompileCommand()
                                            .getProperties());
        this.treeBuilder = new TreeBuilder();
        this.treeBuilder.initialize(context);
        this.setOperationsConverter = new SetOp2DataOp(treeBuilder);
        ConstantFolding constantFolding = new ConstantFolding(ConstantFolding.FoldingMode.ENABLED);
        constantFolding.initialize(context);
        this.subQueriesConverter = new SubQueries2DataOp(this, treeBuilder, constantFolding,
                                                         settings.conservativeJoinConversion());
        this.pprCollector = new PprCandidateCollector(settings.udfPprDeterministic());
        this.detailGen = new DataTaskDetailGen(defaultProject);
        this.detailGen.initialize(context);
        this.sdRefiller = new StorageDescriptorRefiller();
        if (scriptMode) {
            modifiedTables = new HashSet<>();
        }
        this.unusedOps = new HashSet<>();
        this.flighting =
                FlightingContext.getInstance(compilerContext.getProperties()) != null;
    }

    private void putVar2Op(Context ctx, Variable v, Expression op) {
        putVar2Op(ctx.var2Op, v, op, ctx);
    }

    private void putVar2Op(Map<Variable, Expression> var2Op, Variable v, Expression op,
                           Context ctx) {
        // Every DataOp bound to a variable starts out in unusedOps. getVar2Op removes it on first
        // read, so ops still in the set when the job is built were never referenced, and
        // ColumnPruning receives that set.
        var2Op.put(v, op);
        if (op instanceof DataOp) {
            unusedOps.add((DataOp) op);

            // A DataOp variable remembers the sub-query tasks in the current context, so a later
            // read of the variable through getVar2Op can bring them back into whatever context
            // uses it.
            if (!ctx.subQueryTasks.isEmpty()) {
                ctx.var2SubQueryTasks.putIfAbsent(v, new LinkedHashMap<>());
                ctx.var2SubQueryTasks.get(v)
                                     .putAll(ctx.subQueryTasks);
            }
        }
    }

    /**
     * Reading a variable marks its DataOp as used and merges the sub-query tasks recorded for it
     * into ctx.subQueryTasks, so the reading statement's task depends on them. Non-DataOp values
     * are returned without either side effect.
     */
    private Expression getVar2Op(Context ctx, Variable v) {
        Expression expression = ctx.var2Op.get(v);
        if (expression instanceof DataOp) {
            unusedOps.remove((DataOp) expression);

            Map<String, OdpsDataTask> sub = ctx.var2SubQueryTasks.get(v);
            if (sub != null) {
                ctx.subQueryTasks.putAll(sub);
            }
        }

        return expression;
    }

    Builder builder() {
        return new Builder();
    }

    private void collectSecurityRequirement(SyntaxTreeNode t) {
        Map<String, Set<String>> r = TreeExt.getProjectSecurityRequirement(t);
        if (r != null) {
            this.viewScope.listProjects.addAll(r.entrySet()
                                                .stream()
                                                .filter(f -> f.getValue()
                                                              .contains("List"))
                                                .map(Map.Entry::getKey)
                                                .collect(Collectors.toList()));
        }
        Map<TableInfo, Set<String>> tbls = TreeExt.getTableSecurityRequirement(t);
        if (tbls != null) {
            this.viewScope.descTables.addAll(tbls.entrySet()
                                                 .stream()
                                                 .filter(f -> f.getValue()
                                                               .contains("Describe"))
                                                 .map(Map.Entry::getKey)
                                                 .collect(Collectors.toList()));
        }
    }

    /**
     * Each statement that yields a task becomes the only dependency of the next one, so the tasks
     * form a chain. Statements without a generator are skipped and leave the chain unchanged.
     */
    OdpsDataJob generate(Script s) {
        collectSecurityRequirement(s);
        convertFunctions(s);

        OdpsDataTask rootTask = null;
        for (Statement statement : s.getProgram()
                                    .getStatements()) {
            OdpsDataTask task = generate(statement);
            if (task == null) {
                continue;
            }
            rootTask = task;
            dependencies = new SyntaxTreeNodeList<>(task);
        }
        return toDataJob(s.pt, rootTask);
    }

    private OdpsDataTask generate(Statement statement) {
        DataTaskGen.Generator generator = generators.get(statement);
        if (generator == null) {
            return null;
        }
        return generator.generate(statement, dependencies);
    }

    /**
     * The task built from leftover sinks and DDLs takes precedence over the last statement task.
     * Returns null when neither exists.
     */
    private OdpsDataJob toDataJob(ParseTreeInfo pt, OdpsDataTask rootTask) {
        OdpsDataTask task = getFinalTask(pt, dependencies);
        if (task == null) {
            task = rootTask;
        }
        if (task == null) {
            return null;
        }
        detailGen.collectMetas(task);
        if (columnPruning) {
            ColumnPruning.optimize(task, unusedOps);
        }
        task.viewScope = viewScope;
        detailGen.collectDetails(task, compilerContext.getProperties());
        // Lineage is collected only when the property equals "true" ignoring case. Any other
        // value, including an absent property, skips it.
        if ("true".equalsIgnoreCase(compilerContext.getCompileCommand()
                                                   .getProperty("odps.sql.compiler.compute.lineage"))) {
            detailGen.collectLineage(task);
        }
        DataTaskDetail detail = detailGen.detail;
        detail.statementTraits = compilerContext.getCompileCommand()
                                                .getStatementTraits();
        return new OdpsDataJob(pt, task, compilerContext.getProperties(), detail);
    }

    /**
     * Bundles all pending sinks and DDL ops into one task with the next sequence id, then resets
     * both lists so the next statement starts empty. When the DML generator's context holds
     * sub-query tasks, those replace the passed dependencies instead of adding to them. Returns
     * null, without using a sequence id, when there is nothing to emit.
     */
    private OdpsDataTask getFinalTask(ParseTreeInfo pt,
                                      SyntaxTreeNodeList<OdpsDataTask> dependencies) {
        if (sinks.isEmpty() && ddls.isEmpty()) {
            return null;
        }
        // The id and seqId come from the same counter, so the first task is "Task_0" with seqId 0
        // and the next is "Task_1" with seqId 1.
        int seqId = taskSeqId;
        String id = "Task_" + taskSeqId;
        taskSeqId++;

        LinkedHashMap<String, OdpsDataTask> subQueryTasks =
                getDMLGenerator().context().subQueryTasks;
        dependencies = subQueryTasks.isEmpty() ? dependencies :
                       new SyntaxTreeNodeList<>(subQueryTasks.values());
        OdpsDataTask task = new OdpsDataTask(pt, id, seqId, sinks, ddls, dependencies);
        sinks = new SyntaxTreeNodeList<>();
        ddls = new SyntaxTreeNodeList<>();
        return task;
    }

    private TableSinkOp createSink(ParseTreeInfo pt, DataOp source, TableNameRef table,
                                   boolean overwrite, boolean isCreateTableAs,
                                   SyntaxTreeNodeList<PartitionExpression> partitions,
                                   SyntaxTreeNodeList<StatisticInfo> stats,
                                   SyntaxTreeNodeList<Expression> zorderCols,
                                   TransactionDesc desc) {
        return createSink(pt, source, table, overwrite, isCreateTableAs, partitions, stats, zorderCols, desc, false);
    }

    private TableSinkOp createSink(ParseTreeInfo pt, DataOp source, TableNameRef table,
                                   boolean overwrite, boolean isCreateTableAs,
                                   SyntaxTreeNodeList<PartitionExpression> partitions,
                                   SyntaxTreeNodeList<StatisticInfo> stats,
                                   SyntaxTreeNodeList<Expression> zorderCols,
                                   TransactionDesc desc,
                                   boolean isReBuildMaterializedView) {
        // A transactional target table opens a transaction before the sink is built.
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(table);
        if (tableTypeInfo.isTransactional()) {
            openTransaction();
        }
        TableSinkOp sink = new TableSinkOp(pt, source, project(table.getName()),
                                           table.getName()
                                                .getName()
                                                .name(), tableTypeInfo, overwrite,
                                           isCreateTableAs, partitions, stats, null,
                                           zorderCols, desc, isReBuildMaterializedView);
        TreeExt.setTableTypeInfo(sink, tableTypeInfo);
        // Every sink is recorded in the current view scope as well as returned to the caller.
        viewScope.sinks.add(sink);
        return sink;
    }


    @Override
    public Void visit(AssignmentStatement t, Context ctx) {
        if (t.getRHS() == null) {
            return null;
        }
        Type type = TreeExt.type(t.getRHS());
        // A non-table value is bound to the variable as the expression itself, and no DataOp is
        // generated for it.
        if (!(type instanceof TableType)) {
            putVar2Op(ctx, t.getLHS(), t.getRHS());
            return null;
        }

        // Sub-query tasks created while visiting a table-typed right-hand side are collected in a
        // fresh map, so putVar2Op records exactly the tasks this assignment produced under its
        // variable. The finally block restores the outer map even when the visit throws.
        LinkedHashMap<String, OdpsDataTask> preSubQueryTasks = ctx.subQueryTasks;
        ctx.subQueryTasks = new LinkedHashMap<>();
        try {
            super.visit(t, ctx);
            // Built-in table-typed left-hand sides take no operand from the stack and bind
            // nothing, and the cache-signature step is skipped for them.
            if (TreeExt.type(t.getLHS()).isBuiltIn()) {
                return null;
            }

            DataOp op = ctx.pop();
            // The aliased op is bound to the variable, so later references see the variable's
            // name.
            op = new TableAliasOp(t.getLHS().pt, op, t.getLHS().name);
            putVar2Op(ctx, t.getLHS(), op);
        } finally {
            ctx.subQueryTasks = preSubQueryTasks;
        }

        // The signature is computed from clones, so signature generation cannot alter the tree
        // that is still compiled. It uses signatures already recorded for earlier variables.
        if (settings.enableCache()) {
            try {
                Cache sig = VariableSignatureGenerator.generate(
                        TreeExt.clone(t.getRHS()), TreeExt.clone(t.getCacheProperties()),
                        ctx.varSignature);

                ctx.varSignature.put(t.getLHS(), sig);
                if (t.isCache()) {
                    ctx.var2cache.add(t.getLHS());
                }
            } catch (NoSuchAlgorithmException e) {
                assert false;
            }
        }
        return null;
    }

    @Override
    public Void visit(VariableFactor t, Context ctx) {
        Expression expr = getVar2Op(ctx, t.getVariable());
        if (expr == null) {
            return null;
        }
        // A scalar variable is inlined: its expression is cloned into the use site and then
        // scanned as part of the tree. The clone keeps the stored expression unchanged for later
        // uses.
        if (!(expr instanceof DataOp)) {
            Expression clone = TreeExt.clone(expr);
            t.replaceBy(clone);
            scanArgument(clone, ctx);
            return null;
        }
        DataOp dataOp = (DataOp) expr;
        // A table variable used again is wrapped in a new SelectOp over the shared DataOp, and the
        // reference count records the extra consumer.
        TreeExt.addRef(dataOp);
        SelectOp selectOp = new SelectOp(t.pt, dataOp);
        ctx.push(selectOp);
        return null;
    }

    @Override
    public Void visit(ExpressionStatement t, Context ctx) {
        super.visit(t, ctx);
        DataOp op = ctx.pop();
        String autoLimit = compilerContext.getProperties()
                                          .getProperty("odps.sql.select.auto.limit", "-1");
        // An auto limit applies only when the property parses to a value above zero, and only when
        // the top op is not already a LimitOp. For example "100" wraps the op in LimitOp(100,
        // offset 0), while "0", "-1" or a non-numeric value leave it unwrapped.
        long limit = -1;
        try {
            limit = Long.parseLong(autoLimit);
        } catch (NumberFormatException e) {
            // keep -1 (no auto limit) when the property is not a number
        }
        if (limit > 0 && !(op instanceof LimitOp)) {
            op = new LimitOp(op.pt, op, limit, 0L);
        }
        TableSinkOp consoleSink = new TableSinkOp(op);
        IfOpConstructor.tryAddConditionalTableSink(sinks, consoleSink, ctx.ifStatementScope);
        return null;
    }

    @Override
    public Void visit(CreateTableStatement t, Context ctx) {
        if (TreeExt.isIgnore(t)) {
            return null;
        }

        scan(t.getDataSource(), ctx);
        scan(t.getColumnSchema(), ctx);
        scan(t.getPartitionSchema(), ctx);
        scan(t.getComment(), ctx);
        // Only CREATE TABLE ... AS produces a sink and a CreateTableAsOp. A plain schema
        // definition adds nothing here.
        if (t.getDataSource() != null) {
            Long lifecycle =
                    t.getLifecycle() != null ? (Long) TreeExt.value(t.getLifecycle()
                                                                     .getLifecycleDays()) :
                    null;
            // CTAS always writes in overwrite mode and is marked as create-table-as.
            TableSinkOp sink =
                    createSink(t.pt, ctx.pop(), t.getName(), true, true, null, null, null, null);
            IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
            CreateTableAsOp createTableAsOp =
                    new CreateTableAsOp(t.pt, project(t.getName()
                                                       .getName()),
                                        t.getName()
                                         .getName()
                                         .getName()
                                         .name(), t.checkExists, lifecycle,
                                        t.getComment() == null ? null :
                                        t.getComment().value, sink, false,
                                        false, null, null);
            ddls.add(createTableAsOp);
        }
        return null;
    }

    @Override
    public Void visit(CreateMaterializedViewStatement t, Context ctx) {
        scan(t.getDataSource(), ctx);
        scan(t.getComment(), ctx);
        scan(t.getTblProperties(), ctx);
        if (t.getDataSource() != null) {
            TableSinkOp sink =
                    createSink(t.pt, ctx.pop(), t.getName(), true, true, null, null, null, null);
            IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
            CreateTableAsOp createTableAsOp =
                    new CreateTableAsOp(t.pt, project(t.getName()
                                                       .getName()),
                                        t.getName()
                                         .getName()
                                         .getName()
                                         .name(), t.isIfNotExists(),
                                        null,
                                        t.getComment() == null ? null :
                                        t.getComment().value,
                                        sink, true, t.isRewriteEnabled(),
                                        t.getQueryText(),
                                        TreeExt.expandedViewText(t));
            ddls.add(createTableAsOp);
        }
        return null;
    }

    @Override
    public Void visit(AlterMaterializedViewRebuildStatement t, Context ctx) {
        TableNameRef name = t.getName();
        scan(name, ctx);

        // The rebuild query is taken as the right-hand side of the first statement in the function
        // body, which is cast to AssignmentStatement.
        Expression dataSource = ((AssignmentStatement) t.getFunctionDefinition()
                                                        .getBody()
                                                        .getStatements()
                                                        .get(0)).getRHS();
        scan(dataSource, ctx);
        // A rebuild overwrites the view's table but is not create-table-as, and it passes true for
        // isReBuildMaterializedView.
        TableSinkOp sink = createSink(t.pt, ctx.pop(), name, true, false, null, null, null, null, true);
        IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
        return null;
    }

    @Override
    public Void visit(ReadStatement t, Context ctx) {
        super.visit(t, ctx);
        DataOp scan = ctx.pop();
        if (t.getPartitions() != null && !t.getPartitions()
                                           .isEmpty()) {
            scan = partitionExpressionToFilterOp(t.getPartitions(), scan);
        }
        if (t.getColumns() != null) {
            SyntaxTreeNodeList<ExpressionColumnSpec> cols =
                    new SyntaxTreeNodeList<>(t.getColumns()
                                              .size());
            Identifier tableName = t.getTable()
                                    .getName()
                                    .getName();
            for (Identifier column : t.getColumns()) {
                ColumnVariableFactor colRef = treeBuilder.colRef(tableName, column, TreeExt.type(column));
                cols.add(treeBuilder.columnSpec(colRef));
            }
            scan = new SelectOp(t.getColumns().pt, scan, cols);
        }
        if (t.getLimit() != null) {
            scan = new LimitOp(t.getLimit().pt, scan, t.getLimit().value(), 0L);
        }
        TableSinkOp consoleSink = new TableSinkOp(scan);
        IfOpConstructor.tryAddConditionalTableSink(sinks, consoleSink, ctx.ifStatementScope);
        return null;
    }

    @Override
    public Void visit(CreateModelStatement t, Context ctx) {
        // The data source is wrapped in a SubQuery so it can run as its own data task. The
        // statement then receives the converted query back.
        SubQuery sub = new SubQuery(t.pt, t.getDataSource());
        subQueriesConverter.convertQueryToTableSinkDataTask(sub, compilerContext, ctx, viewScope);
        t.setDataSource(sub.getQuery());
        ddls.add(new AlgoOp(t, t.getAlgoName(), t.getModelName(),
                            TreeExt.tableTypeInfo(t.getDataSource()),
                            TreeExt.tableTypeInfo(t), t.getProperties()));
        return null;
    }

    /**
     * Every if statement pushes a new IfStatementScope, which the finally block pops, so nested
     * ifs unwind correctly even on an exception. The condition must carry a shadow id.
     */
    @Override
    public Void visit(IfStatement t, Context ctx) {
        String shadowId = TreeExt.getShadowId(t.getCondition());
        assert shadowId != null;
        ctx.ifStatementScope = new IfStatementScope(ctx.ifStatementScope);
        try {
            ctx.ifStatementScope.stage = IfStatementScope.Stage.CONDITION;
            ParseTreeInfo pt = t.getCondition().pt;
            Expression condition = t.getCondition();
            // If the condition is not already inside a scalar SQL function, it becomes a scalar
            // sub-query data task. An existing ScalarSubQuery is reused, and any other expression
            // is wrapped as a one-column select named "newCondition", typed BOOLEAN, single-row,
            // with a non-constant value so it is not folded away.
            if (!IfOpConstructor.isInScalarSqlFunction(condition, ctx)) {
                // the condition is evaluated as a scalar sub-query in its own data task
                ScalarSubQuery scalarCondition;
                if (condition instanceof ScalarSubQuery) {
                    scalarCondition = (ScalarSubQuery) condition;
                    TreeExt.correlation(scalarCondition.getSubQuery()).preferDataTask = true;
                } else {
                    Select newCondition = treeBuilder.select(pt, null,
                                                             new SelectClause(pt, false, null,
                                                                              new SyntaxTreeNodeList<>(
                                                                                      treeBuilder.columnSpec(
                                                                                              TreeExt.clone(
                                                                                                      t.getCondition()),
                                                                                              "newCondition"))),
                                                             null, null);
                    SubQuery subQuery = treeBuilder.subQuery(pt, newCondition);
                    CorrelationContext correlation =
                            new CorrelationContext(CorrelationContext.Type.SCALAR, null,
                                                   false, false);
                    correlation.preferDataTask = true;
                    TreeExt.setCorrelation(subQuery, correlation);

                    scalarCondition = new ScalarSubQuery(pt, subQuery);
                    TreeExt.setType(scalarCondition, BooleanType.BOOLEAN);
                    TreeExt.setSingleRow(scalarCondition, true);
                    TreeExt.setValue(scalarCondition, NacValue.NAC);
                }

                t.getCondition()
                 .replaceBy(scalarCondition);
                subQueriesConverter.convertScalarSubQueryToDataTask(scalarCondition, ctx);
                // The rewritten condition is stored under the shadow id, so the shadow id can be
                // resolved to the replacement node.
                ctx.shadowNodeMap.put(shadowId, t.getCondition());
            }

            {
                ctx.ifStatementScope.ast = t;
                ctx.ifStatementScope.stage = IfStatementScope.Stage.TRUEBRANCH;
                // Each branch is scanned in its own copy of the context, taken after the condition
                // has been processed. The branch stage is set before each copy, and the scope
                // object is shared with both copies.
                Context trueContext = new Context(ctx);
                scan(t.getTrueStatement(), trueContext);
                ctx.ifStatementScope.stage = IfStatementScope.Stage.FALSEBRANCH;
                Context falseContext = new Context(ctx);
                scan(t.getFalseStatement(), falseContext);

                // After both branches, their variable bindings and sub-query tasks are merged
                // back. True-branch sub-query tasks are inserted first, and a false-branch task
                // with the same key overwrites the value while keeping the original position.
                mergeContextForIf(ctx, trueContext.var2Op, falseContext.var2Op);
                mergeVar2SubQueryTasks(ctx.var2SubQueryTasks, trueContext.var2SubQueryTasks,
                                       falseContext.var2SubQueryTasks);
                ctx.subQueryTasks.putAll(trueContext.subQueryTasks);
                ctx.subQueryTasks.putAll(falseContext.subQueryTasks);
            }
        } finally {
            ctx.ifStatementScope = ctx.ifStatementScope.outerScope;
        }

        return null;
    }

}
