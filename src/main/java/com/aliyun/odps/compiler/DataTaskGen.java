/*
 * Turns a resolved SQL script tree into ODPS data tasks and wraps them in an OdpsDataJob. The
 * class walks each statement as a tree scanner and builds DataOp operator trees on the operand
 * stack held in a Context; finished sinks and DDL operators collect in instance fields until
 * getFinalTask packs them into one OdpsDataTask. generate(Script) asks Generators for a Generator
 * per statement, and the task each statement yields becomes the only dependency of the next task.
 * Sub-queries that must run first become separate tasks through genSubQueryTask; they are tracked
 * in Context.subQueryTasks and end up as dependencies of the task that reads them. Instance state
 * such as sinks, ddls, viewScope, taskSeqId and dependencies is shared by every visit.
 */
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
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TemporalAmountType;
import com.aliyun.odps.lot.cbo.freeride.ColumnStatRef;
import com.aliyun.odps.lot.cbo.freeride.FreeridePlanner;
import com.aliyun.odps.compiler.operator.OperatorType;
import java.util.ArrayList;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Iterator;
import com.aliyun.odps.compiler.function.AggregationFunction;
import com.aliyun.odps.compiler.type.TupleType;
import java.util.Properties;

/**
 * Every visit leaves the operator it builds on top of the Context operand stack. A parent pops its
 * operands in reverse order, so binary nodes pop the right side before the left side.
 */
public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

    /**
     * Chooses the Generator for a statement by visiting it; a null result means the statement
     * produces no task.
     */
    private Generators generators = new Generators();


    /**
     * Builds the task for one statement, given the tasks it must follow. A null return means no
     * task, and generate(Script) then leaves the dependency chain unchanged.
     */
    interface Generator {

        OdpsDataTask generate(Statement statement, SyntaxTreeNodeList<OdpsDataTask> dependencies);
    }


    /**
     * Explain flag property. ExplainGenerator writes the same key as a literal string through
     * settings.
     */
    private static final String ODPS_COMPILER_QUERY_EXPLAIN = "odps.compiler.query.explain";

    /**
     * Receives the explain option name, written only when the option is not NONE.
     */
    private static final String ODPS_COMPILER_QUERY_EXPLAIN_OPTION =
            "odps.compiler.query.explain.option";

    /**
     * computeApplyLot sets this key to "true" when a SELECT TRANSFORM column is met.
     */
    public static final String ODPS_COMPILER_QUERY_SELECT_TRANSFORM =
            "odps.compiler.query.select.transform";


    /**
     * Traversal state for one line of statements. IfStatement, inlineExpand and table function
     * references make copies of it, so bindings made in a branch or a function body stay out of
     * the caller.
     */
    public static class Context {

        /**
         * Used as a stack: push and pop both work at the head of the deque.
         */
        Deque<DataOp> operandStack;
        /**
         * Script variable to its bound value. Scalar values are expressions that get inlined at
         * each use; table values are DataOps that get wrapped in a SelectOp.
         */
        Map<Variable, Expression> var2Op;
        /**
         * Cache signature per variable, used as input when the signatures of later variables are
         * computed.
         */
        Map<Variable, Cache> varSignature;
        /**
         * Variables declared with cache; reading one adds a sink that writes its data into the
         * cache table.
         */
        Set<Variable> var2cache;
        /**
         * Sub-query tasks a variable's DataOp depends on. getVar2Op copies them back into
         * subQueryTasks whenever the variable is read.
         */
        Map<Variable, Map<String, OdpsDataTask>> var2SubQueryTasks;
        /**
         * Innermost enclosing if statement, or null outside any if; sinks added while it is set
         * become conditional.
         */
        IfStatementScope ifStatementScope;
        /**
         * Maps a shadow id to the scalar sub-query that replaced an if condition, so IF function
         * calls sharing that id reuse it.
         */
        Map<String, SyntaxTreeNode> shadowNodeMap;
        /**
         * Sub-query tasks the current statement needs, keyed by task id in insertion order.
         */
        LinkedHashMap<String, OdpsDataTask> subQueryTasks;
        /**
         * FROM operand of the enclosing multi-insert; computeFrom pushes it for branch selects
         * that have no FROM of their own.
         */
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
         * Copies the stack and the maps so a branch can bind and pop without touching the source.
         * The if scope and shadowNodeMap are shared objects, so changes to them are seen by both
         * contexts.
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
         * Peeks without popping and returns null on an empty stack; pop on an empty ArrayDeque
         * throws NoSuchElementException.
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


    /**
     * taskSeqId gives task sequence ids and id suffixes, valuesSeqId names anonymous VALUES
     * tables, and pprSeqId numbers the udf partition-pruning placeholders.
     */
    private int taskSeqId = 0, valuesSeqId = 0, pprSeqId = 0;

    /**
     * Sinks for the task being built. getFinalTask hands the list to the task and replaces it with
     * an empty one.
     */
    private SyntaxTreeNodeList<DataOp> sinks = new SyntaxTreeNodeList<>();

    /**
     * DDL-like operators for the task being built, reset together with sinks.
     */
    private SyntaxTreeNodeList<DataOp> ddls = new SyntaxTreeNodeList<>();

    /**
     * Created in script mode, or lazily when a machine-learning temp table is made. Scans and
     * sinks of tables listed here get sdRefiller attached.
     */
    private Set<QualifiedName> modifiedTables = null;

    private StorageDescriptorRefiller sdRefiller = null;


    /**
     * Scope that collects scans, sinks, views and function calls. View and function expansion swap
     * it out and restore it in finally blocks.
     */
    private DataTaskViewScope viewScope = new DataTaskViewScope();

    /**
     * The outermost scope. collectFunctions adds calls without a project name here, whatever scope
     * is current.
     */
    private DataTaskViewScope rootScope = viewScope;


    /**
     * Tasks the next task depends on. generate(Script) sets it to the last task produced, and
     * genSubQueryTask resets it to an empty list.
     */
    private SyntaxTreeNodeList<OdpsDataTask> dependencies = new SyntaxTreeNodeList<>();


    /**
     * Keyed by object identity. Holds the Context of a parameterless table function definition so
     * later references reuse the operator already built instead of expanding the body again.
     */
    private Map<FunctionDefinition, Context> funDefContext = new IdentityHashMap<>();

    /**
     * View scope built when a table function definition was first expanded, added again to the
     * current scope on each reuse.
     */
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

    /**
     * Table DataOps bound to variables and not yet read. ColumnPruning receives this set.
     */
    private final Set<DataOp> unusedOps;

    /**
     * Hands out ids that tie the insert sink and the delete sink of one UPDATE or MERGE update
     * action to the same TransactionDesc id.
     */
    private final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

    /**
     * Metadata tables of every TableNameRef scanned.
     */
    private final List<Table> scanTables = Lists.newArrayList();

    /**
     * True when a flighting context exists; computeInsertLot then keeps the sink even for IF NOT
     * EXISTS on a partition that exists.
     */
    private final boolean flighting;


    /**
     * Id of the transaction opened for transactional sinks, set once by openTransaction.
     */
    private Long transactionId;

    /**
     * Fixed group-key string; computeAggregateLot writes the same value inline as a literal.
     */
    private static final String CONSTANT_GK =
            "196db9ce-586b-4f62-98f6-8cb56eb186bc";

    private PprCandidateCollector pprCollector;


    /**
     * Reads the compile command once. treeBuilder is initialized before the converters that are
     * handed it, and modifiedTables starts as a set only in script mode.
     */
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
        // The collector's determinism option comes from odps.sql.udf.ppr.deterministic.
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


    /**
     * Binds v in the context's own var2Op.
     */
    private void putVar2Op(Context ctx, Variable v, Expression op) {
        putVar2Op(ctx.var2Op, v, op, ctx);
    }


    /**
     * Stores the binding. A table DataOp is marked unused until read and gets a snapshot of the
     * current subQueryTasks, so any later reader of v picks up the tasks that produced it.
     */
    private void putVar2Op(Map<Variable, Expression> var2Op, Variable v, Expression op,
                           Context ctx) {
        var2Op.put(v, op);
        if (op instanceof DataOp) {
            unusedOps.add((DataOp) op);

            if (!ctx.subQueryTasks.isEmpty()) {
                // putIfAbsent followed by putAll merges with tasks recorded under an earlier
                // binding of the same variable.
                ctx.var2SubQueryTasks.putIfAbsent(v, new LinkedHashMap<>());
                ctx.var2SubQueryTasks.get(v)
                                     .putAll(ctx.subQueryTasks);
            }
        }
    }


    /**
     * Returns null when v is unbound. For a DataOp it clears the unused mark and copies v's
     * recorded sub-query tasks into the current statement's task set.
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


    /**
     * Each call returns a new Builder with its own Context; the generator state it writes into is
     * shared.
     */
    Builder builder() {
        return new Builder();
    }


    /**
     * Projects whose required permissions include "List" go to listProjects, and tables whose
     * requirements include "Describe" go to descTables, both in the current scope. A null
     * requirement map is skipped.
     */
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


    OdpsDataJob generate(Script s) {
        // compute_stats calls are rewritten for the whole script before any statement is
        // generated.
        collectSecurityRequirement(s);
        convertFunctions(s);

        OdpsDataTask rootTask = null;
        // A statement whose generator returns null leaves rootTask and dependencies unchanged. For
        // statements giving T1, nothing, then T2, T2 depends on T1 alone. In script mode DML
        // statements return null and their sinks pile up for toDataJob.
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


    /**
     * A null generator means the statement needs no task.
     */
    private OdpsDataTask generate(Statement statement) {
        DataTaskGen.Generator generator = generators.get(statement);
        if (generator == null) {
            return null;
        }
        return generator.generate(statement, dependencies);
    }


    /**
     * A final task built from pending sinks and ddls wins over rootTask; with neither, the result
     * is null. Metadata is collected before column pruning, and viewScope is attached before
     * details are collected. Lineage runs only when the property equals "true", ignoring case.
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
     * Returns null when nothing is pending. When the DML context holds sub-query tasks, those
     * tasks replace the given dependencies rather than being added to them. Calling this creates
     * the DML generator if it does not exist yet.
     */
    private OdpsDataTask getFinalTask(ParseTreeInfo pt,
                                      SyntaxTreeNodeList<OdpsDataTask> dependencies) {
        if (sinks.isEmpty() && ddls.isEmpty()) {
            return null;
        }
        // The sequence id and the id suffix use the same counter value, for example seq 5 and
        // "Task_5", before the counter advances.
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


    /**
     * Overload for ordinary sinks; the materialized-view rebuild flag is false.
     */
    private TableSinkOp createSink(ParseTreeInfo pt, DataOp source, TableNameRef table,
                                   boolean overwrite, boolean isCreateTableAs,
                                   SyntaxTreeNodeList<PartitionExpression> partitions,
                                   SyntaxTreeNodeList<StatisticInfo> stats,
                                   SyntaxTreeNodeList<Expression> zorderCols,
                                   TransactionDesc desc) {
        return createSink(pt, source, table, overwrite, isCreateTableAs, partitions, stats, zorderCols, desc, false);
    }


    /**
     * A transactional target opens the shared transaction first. The project falls back to the
     * default project, and the sink is recorded in the current view scope.
     */
    private TableSinkOp createSink(ParseTreeInfo pt, DataOp source, TableNameRef table,
                                   boolean overwrite, boolean isCreateTableAs,
                                   SyntaxTreeNodeList<PartitionExpression> partitions,
                                   SyntaxTreeNodeList<StatisticInfo> stats,
                                   SyntaxTreeNodeList<Expression> zorderCols,
                                   TransactionDesc desc,
                                   boolean isReBuildMaterializedView) {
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
        viewScope.sinks.add(sink);
        return sink;
    }



    /**
     * A non-table right side is bound as an expression and inlined wherever the variable is read.
     * A table right side is built into an operator and wrapped in a TableAliasOp named after the
     * variable.
     */
    @Override
    public Void visit(AssignmentStatement t, Context ctx) {
        if (t.getRHS() == null) {
            return null;
        }
        Type type = TreeExt.type(t.getRHS());
        if (!(type instanceof TableType)) {
            putVar2Op(ctx, t.getLHS(), t.getRHS());
            return null;
        }

        // The right side is scanned with an empty subQueryTasks so that putVar2Op snapshots only
        // the tasks this value needs; the finally block restores the outer set on every exit.
        LinkedHashMap<String, OdpsDataTask> preSubQueryTasks = ctx.subQueryTasks;
        ctx.subQueryTasks = new LinkedHashMap<>();
        try {
            super.visit(t, ctx);
            // With a built-in left-hand type the method returns before popping, and the cache
            // signature step is skipped; the finally block still runs.
            if (TreeExt.type(t.getLHS()).isBuiltIn()) {
                return null;
            }

            DataOp op = ctx.pop();
            op = new TableAliasOp(t.getLHS().pt, op, t.getLHS().name);
            putVar2Op(ctx, t.getLHS(), op);
        } finally {
            ctx.subQueryTasks = preSubQueryTasks;
        }

        if (settings.enableCache()) {
            try {
                // The signature is computed on clones so the live tree is not altered, and it may
                // use earlier variables' signatures.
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


    /**
     * An unbound variable pushes nothing. A scalar binding is cloned into place and scanned in the
     * argument's own context. A table binding is reference-counted and read through a new
     * SelectOp.
     */
    @Override
    public Void visit(VariableFactor t, Context ctx) {
        Expression expr = getVar2Op(ctx, t.getVariable());
        if (expr == null) {
            return null;
        }
        if (!(expr instanceof DataOp)) {
            Expression clone = TreeExt.clone(expr);
            t.replaceBy(clone);
            scanArgument(clone, ctx);
            return null;
        }
        DataOp dataOp = (DataOp) expr;
        TreeExt.addRef(dataOp);
        SelectOp selectOp = new SelectOp(t.pt, dataOp);
        ctx.push(selectOp);
        return null;
    }


    @Override
    public Void visit(ExpressionStatement t, Context ctx) {
        super.visit(t, ctx);
        DataOp op = ctx.pop();
        // Auto limit, for example "1000", caps the result with LimitOp(1000, offset 0) unless the
        // top operator is already a LimitOp. A non-numeric value or one at or below zero adds no
        // limit.
        String autoLimit = compilerContext.getProperties()
                                          .getProperty("odps.sql.select.auto.limit", "-1");
        long limit = -1;
        try {
            limit = Long.parseLong(autoLimit);
        } catch (NumberFormatException e) {
            // keep -1 (no auto limit) when the property is not a number
        }
        if (limit > 0 && !(op instanceof LimitOp)) {
            op = new LimitOp(op.pt, op, limit, 0L);
        }
        // This constructor builds a console sink; inside an if statement it is made conditional.
        TableSinkOp consoleSink = new TableSinkOp(op);
        IfOpConstructor.tryAddConditionalTableSink(sinks, consoleSink, ctx.ifStatementScope);
        return null;
    }


    /**
     * Only CREATE TABLE ... AS with a data source produces work: a sink with overwrite and
     * create-as set, plus a CreateTableAsOp in ddls that references that sink. Without a data
     * source nothing is added.
     */
    @Override
    public Void visit(CreateTableStatement t, Context ctx) {
        if (TreeExt.isIgnore(t)) {
            return null;
        }

        scan(t.getDataSource(), ctx);
        scan(t.getColumnSchema(), ctx);
        scan(t.getPartitionSchema(), ctx);
        scan(t.getComment(), ctx);
        // The sink pops the operator left by scanning the data source, which is scanned first.
        if (t.getDataSource() != null) {
            // Lifecycle days are read from the folded constant value as a Long, or null when no
            // lifecycle is given.
            Long lifecycle =
                    t.getLifecycle() != null ? (Long) TreeExt.value(t.getLifecycle()
                                                                     .getLifecycleDays()) :
                    null;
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


    /**
     * Same as CREATE TABLE AS, but the CreateTableAsOp carries the materialized-view flag, the
     * rewrite flag, the query text and the expanded view text, with no lifecycle.
     */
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


    /**
     * The data source is the right side of the first statement in the definition body, which must
     * be an assignment. The sink overwrites, is not create-as, and carries the rebuild flag.
     */
    @Override
    public Void visit(AlterMaterializedViewRebuildStatement t, Context ctx) {
        TableNameRef name = t.getName();
        scan(name, ctx);

        Expression dataSource = ((AssignmentStatement) t.getFunctionDefinition()
                                                        .getBody()
                                                        .getStatements()
                                                        .get(0)).getRHS();
        scan(dataSource, ctx);
        TableSinkOp sink = createSink(t.pt, ctx.pop(), name, true, false, null, null, null, null, true);
        IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
        return null;
    }


    /**
     * Partitions become an equality filter, listed columns a projection qualified by the table
     * name, and LIMIT a LimitOp, applied in that order before the console sink.
     */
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


    /**
     * The model's input query runs as its own table-sink task. The statement is pointed at the
     * rewritten query before AlgoOp reads its type info.
     */
    @Override
    public Void visit(CreateModelStatement t, Context ctx) {
        SubQuery sub = new SubQuery(t.pt, t.getDataSource());
        subQueriesConverter.convertQueryToTableSinkDataTask(sub, compilerContext, ctx, viewScope);
        t.setDataSource(sub.getQuery());
        ddls.add(new AlgoOp(t, t.getAlgoName(), t.getModelName(),
                            TreeExt.tableTypeInfo(t.getDataSource()),
                            TreeExt.tableTypeInfo(t), t.getProperties()));
        return null;
    }


    /**
     * Opens a nested if scope that the finally block pops again. Unless the condition sits inside
     * a scalar SQL function, it becomes a single-row boolean scalar sub-query computed in its own
     * data task. Each branch is scanned in a separate copy of the context, and the copies are then
     * merged back.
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
            if (!IfOpConstructor.isInScalarSqlFunction(condition, ctx)) {
                // the condition is evaluated as a scalar sub-query in its own data task
                ScalarSubQuery scalarCondition;
                if (condition instanceof ScalarSubQuery) {
                    scalarCondition = (ScalarSubQuery) condition;
                    TreeExt.correlation(scalarCondition.getSubQuery()).preferDataTask = true;
                } else {
                    // A plain condition is wrapped as SELECT cond AS newCondition, typed BOOLEAN,
                    // single-row and not constant, so it can run as a scalar sub-query.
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
                // Recorded under the condition's shadow id so IF function calls with that id reuse
                // this sub-query.
                ctx.shadowNodeMap.put(shadowId, t.getCondition());
            }

            {
                // Set after the condition is replaced, so branches and the merge refer to the
                // converted condition.
                ctx.ifStatementScope.ast = t;
                ctx.ifStatementScope.stage = IfStatementScope.Stage.TRUEBRANCH;
                Context trueContext = new Context(ctx);
                scan(t.getTrueStatement(), trueContext);
                ctx.ifStatementScope.stage = IfStatementScope.Stage.FALSEBRANCH;
                Context falseContext = new Context(ctx);
                scan(t.getFalseStatement(), falseContext);

                // Bindings merge before branch sub-query tasks are added to ctx, so merged
                // variables record only the tasks present before the branches.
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


  /**
   * A variable is merged when either branch's binding differs from the one held before the if,
   * compared with equals. Example: x bound to A; the true branch rebinds x to B and the false
   * branch leaves A; x becomes IF(cond, B, A). Each merged variable is also given the current
   * sub-query tasks.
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


  /**
   * With two scalar values the result is an IF function over the if condition. Otherwise the
   * result is an IfOp, so both values are then cast to DataOp.
   */
  private Expression mergeIfVariable(IfStatementScope ifStatementScope,
                                     Expression trueValue, Expression falseValue,
                                     boolean ifForSink) {
    if (!(trueValue instanceof DataOp) && !(falseValue instanceof DataOp)) {
      // Convert to if(cond, var0, var1)
      return IfOpConstructor.generateIfFuncWithCondition(
          ifStatementScope.ast.getCondition(), trueValue, falseValue, treeBuilder);
    }
    return new IfOp(ifStatementScope.ast.pt, ifStatementScope.ast, (DataOp) trueValue,
                    (DataOp) falseValue, ifForSink);
  }


  /**
   * Unites per-variable task maps into base, true branch first, keeping insertion order.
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


  /**
   * After children are scanned, a cast whose source is VOID-typed or a NULL literal is replaced by
   * a NULL of the destination type.
   */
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
    // A built-in scalar IF whose condition has a recorded shadow id gets a clone of the stored
    // sub-query. A built-in FROM_JSON has its second argument replaced by the "schema" tag as a
    // string literal.
    Function target = TreeExt.sig(t).getTarget();
    if (target.isBuiltIn() && target.getCategory() == FunctionCategory.SCALAR) {
      if ("IF".equals(target.getName())) {
        Expression condition = t.getArguments().get(0);

        String shadowId = TreeExt.getShadowId(condition);
        if (shadowId != null && ctx.shadowNodeMap.containsKey(shadowId)) {
          condition.replaceBy(
              TreeExt.clone(ctx.shadowNodeMap.get(shadowId))
          );
        }
      } else if ("FROM_JSON".equals(target.getName())) {
        StringLiteral s = treeBuilder.literal(t.getArguments().get(1).pt,
                                              (String) t.getTag("schema"));
        t.getArguments().set(1, s);
      }
    }

    // SQL-defined functions are expanded inline instead of being scanned as calls.
    if (target instanceof SqlFunction) {
      return inlineExpand(t, ctx);
    }

    return super.visit(t, ctx);
  }


  /**
   * Attached to an argument under the "arg.ctx" tag. It holds the scope and Context of the caller
   * so scanArgument resolves the argument against the caller's bindings rather than the function
   * body's.
   */
  private static class ArgumentContext {
    DataTaskViewScope viewScope;
    Context context;

    ArgumentContext(DataTaskViewScope vs, Context context) {
      viewScope = vs;
      this.context = context;
    }
  }


  /**
   * Expands a SQL function call: parameters are bound to the unevaluated argument expressions, the
   * body is scanned, and the clone of the return variable's value replaces the call and is
   * scanned. Views and scalar SQL functions get a new view scope; finally the scope is attached to
   * the previous one (views) or tagged on matching calls, and the previous scope is restored.
   */
  private Void inlineExpand(FunctionCall t,
                            Context context) {
    SyntaxTreeNodeList<Expression> arguments = t.getArguments();
    SqlFunction target = (SqlFunction) TreeExt.sig(t).getTarget();
    FunctionDefinition def = TreeExt.clone(target.getDefinition());

    SyntaxTreeNodeList<ParameterDefinition> parameters = def.getParameters();
    Context ctx = new Context(context);
    // The body context shares the caller's operand stack, so operators built while scanning the
    // result land where the caller pops.
    ctx.operandStack = context.operandStack;
    assert
        (parameters == null || (arguments != null && parameters.size() == arguments.size()));
    if (parameters != null) {
      for (int i = 0; i < parameters.size(); ++i) {
        Expression expression = arguments.get(i);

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
    if (isView || isScalarSqlFunction) {
      viewScope = new DataTaskViewScope();
      viewScope.tableTypeInfo = tableTypeInfo;
    }

    // Requirements come from the function definition, not from the call.
    collectSecurityRequirement(TreeExt.def(t));
    try {
      // 收集展开后表达式依赖的函数信息
      collectFunctions(expression);
      // Scanned with the body context so parameter variables resolve; arguments carry their own
      // context through the arg.ctx tag.
      return scan(expression, ctx);
    } finally {
      if (isView) {
        prevViewScope.views.add(viewScope);
      } else {
        // Calls equal to this one in the previous scope are tagged with the scope used for the
        // expansion, which is the previous scope itself when no new one was made.
        for (FunctionCall functionCall : prevViewScope.functionCalls) {
          if (functionCall.equals(t)) {
            functionCall.setTag("viewScope", viewScope);
          }
        }
      }
      viewScope = prevViewScope;
    }
  }


  /**
   * Counts rows of a table or of listed partitions. The count level setting is "table" when the
   * table is not partitioned or no partitions are given, otherwise "partition" with an equality
   * filter. The sink is a single-aggregate count.
   */
  @Override
  public Void visit(CountTableStatement t, Context ctx) {
    super.visit(t, ctx);

    TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t.getTablePartition().getTable());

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


  /**
   * Reads the optional stat collect plan, mapping column names to allowed stat items. Each
   * built-in compute_stats call, in any letter case, is replaced bottom-up with its NAMED_STRUCT
   * expansion; a column missing from the plan, or no plan at all, gets every stat.
   */
  private void convertFunctions(Script t) {
    String statPlanStr = settings.analyzeCollectPlan();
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
          t.replaceBy(convertComputeStats(t, allowedStats));
        }

        return null;
      }
    }, null);
  }


  /**
   * Builds NAMED_STRUCT(name1, value1, name2, value2, ...). Every column gets its type string;
   * then a null count, NDV fields and topK for primitive types; byte lengths for strings and
   * binaries; min and max for numeric and temporal-amount columns. Each use clones the column
   * reference so no node gets two parents.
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
      // COUNT skips NULLs, so counting IF(col IS NULL, 1, NULL) yields the number of null rows.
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

        // NDV returns a struct; each of its fields becomes its own name/value pair read through
        // field access.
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
      // Binary columns use LENGTH and string columns LENGTHB, both giving a byte length.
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
        // Byte lengths are cast to BIGINT before SUM, and the sum is divided by a COUNT with no
        // arguments to give the average.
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


  /**
   * ANDs one equality per partition spec. Example: ds='1', hr='2' gives (ds='1') AND (hr='2') in a
   * FilterOp over the scan. Every caller passes a non-empty list.
   */
  private DataOp partitionExpressionToFilterOp(
      SyntaxTreeNodeList<PartitionExpression> partitionExpressions, DataOp scan) {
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


  /**
   * Reads files described by the load format through a scan named after the statement hash in the
   * default project, and writes them into the insert target with its overwrite flag and
   * partitions.
   */
  @Override
  public Void visit(LoadStatement t, Context ctx) {
    DataFormatDesc dataFormatDesc = t.getDataFormatDesc();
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


  /**
   * The source is either the data-source query or the table partition, filtered when partitions
   * are listed. It is written to a table reference named after the statement hash, typed by the
   * data format, without overwrite.
   */
  @Override
  public Void visit(UnloadStatement t, Context ctx) {
    if (t.getDataSource() != null) {
      scan(t.getDataSource(), ctx);
    } else {
      scan(t.getTablePartition(), ctx);
      DataOp scan = ctx.pop();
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


  /**
   * Sinks are built by computeInsertLot from the enclosing statement, so the clause itself adds
   * nothing.
   */
  @Override
  public Void visit(InsertTableClause t, Context ctx) {
    // 已经在InsertTableStatement中访问过, 此处不再访问
    return null;
  }


  @Override
  public Void visit(InsertTableStatement t, Context ctx) {
    scan(t.getInsert(), ctx);  // insert from查询层级
    computeInsertLot(t.getInsert().getInsert(), ctx);
    return null;
  }


  /**
   * The FROM is scanned once and kept in the context. Every branch select without a FROM then
   * reads that same operator. The outer value is restored in finally so nested multi-inserts keep
   * their own sources.
   */
  @Override
  public Void visit(MultiInsertStatement t, Context ctx) {
    scan(t.getFrom(), ctx);
    DataOp outerMultiInsertFromOp = ctx.multiInsertFromOp;
    ctx.multiInsertFromOp = ctx.pop();

    try {
      for (InsertTable branch : t.getBranches()) {
        scan(branch, ctx);
        computeInsertLot(branch.getInsert(), ctx);
      }
    } finally {
      ctx.multiInsertFromOp = outerMultiInsertFromOp;
    }
    return null;
  }


  /**
   * Builds the sink for one insert. It returns early for IF NOT EXISTS on a partition that exists,
   * except in flighting or playback. It rewrites empty dynamic partition values to the default
   * partition name, picks up z-order columns tagged on the source select, and adds the sink
   * conditionally.
   */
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
      // Dynamic partitions are specs with a null value; their values are taken from the last
      // dynCount source columns. Example: columns (a, b, p) with p dynamic gives dynCount 1, and p
      // becomes IF(p IS NULL OR p = '', def, p).
      int dynCount = (int) insert.getPartitions()
          .stream().filter(a -> a.getValue() == null).count();

      // The source is popped and a SelectOp over it pushed back, so createSink below still finds
      // one operand on the stack.
      DataOp source = ctx.pop();
      SyntaxTreeNodeList<ExpressionColumnSpec> specs = colInfos2Specs(source.columns());
      for (int i = specs.size() - dynCount; i < specs.size(); ++i) {
        ExpressionColumnSpec spec = specs.get(i);
        Expression ref = spec.getExpression();
        Expression cond = treeBuilder.isNull(TreeExt.clone(ref));
        Expression defaultPartition = treeBuilder.literal(def);
        Type type = TreeExt.type(spec.getExpression());
        // For non-string columns the default name is cast to the column type and only NULL is
        // replaced; for STRING columns the empty string is replaced too.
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
    if (insert.parent instanceof InsertTable &&
        ((InsertTable) insert.parent).getDataSource() instanceof Select) {
      Select select = (Select) ((InsertTable) insert.parent).getDataSource();
      if (select.getPostSelect() != null) {
        // computeSelectLot stores the ZorderOp as a tag on the post-select clauses.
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


    /**
     * Builds a delete as a write of row locators. The target is read with $file_name$ and $row_id$
     * appended, filtered, shuffled and sorted by partition columns then file name, and projected
     * to file name, row id and partition columns. The result is sunk as a delete transaction with
     * a dynamic partition spec.
     */
    @Override
    public Void visit(DeleteFromStatement t, Context ctx) {
        TableRef table = t.getTablePartition().getTable();
        TableTypeInfo info = TreeExt.tableTypeInfo(table);
        String fileName = "$file_name$";
        String rowId = "$row_id$";
        List<ColumnType> virtualColTypes = new ArrayList<>(2);
        virtualColTypes.add(new ColumnType(null, fileName, PrimitiveTypes.STRING, false));
        virtualColTypes.add(new ColumnType(null, rowId, PrimitiveTypes.BIGINT, false));
        TableType virtualTableType = new TableType(virtualColTypes);
        // The widened type is set on a clone, so the statement's own table reference keeps its
        // declared columns.
        TableRef source = TreeExt.<TableRef>clone(table);
        TableType tableWithVirtualCols = info.columnsType.join(virtualTableType);
        TreeExt.setTableTypeInfo(source, new TableTypeInfo(info.table, tableWithVirtualCols, info.partitionsType));
        scan(source, ctx);
        scan(t.getFilter(), ctx);

        SyntaxTreeNodeList<Expression> distributeCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<OrderByExpression> sortCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<ExpressionColumnSpec> partitionOutCols = new SyntaxTreeNodeList<>();
        if (info.getPartitionsType() != null) {
            for (ColumnType columnType : info.getPartitionsType()) {
                distributeCols.add(treeBuilder.colRef(columnType));
                partitionOutCols.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType), columnType.getName()));
                sortCols.add(new OrderByExpression(treeBuilder.colRef(columnType), false));
            }
        }
        // If there is a simple delete then don't need to shuffle $file_column.
        if (!distributeCols.isEmpty() || !simpleDelete(ctx.op())) {
            distributeCols.add(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING));
            sortCols.add(new OrderByExpression(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), false));
        }

        if (!distributeCols.isEmpty()) {
            DistributeByClause distribute = new DistributeByClause(Token.EOF, distributeCols);
            SortByClause sort = new SortByClause(Token.EOF, sortCols);
            computeDistributeSortLot(distribute, sort, ctx);
        }

        SyntaxTreeNodeList<ExpressionColumnSpec> outCols = new SyntaxTreeNodeList<>();
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), fileName));
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(rowId), PrimitiveTypes.STRING), rowId));

        outCols.addAll(partitionOutCols);
        SelectOp selectOp = new SelectOp(t.pt, ctx.pop(), false, outCols);

        // The sink's table type is the partition columns joined with the two virtual columns.
        TableType mockedTableType = virtualTableType;
        if (info.partitionsType != null) {
            mockedTableType = info.partitionsType.join(mockedTableType);
        }

        TableRef target = TreeExt.<TableRef>clone(table);
        TableTypeInfo targetInfo = new TableTypeInfo(info.table, mockedTableType, null);
        TreeExt.setTableTypeInfo(target, targetInfo);

        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<>();
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }

        TableSinkOp sink = createSink(t.pt, selectOp, (TableNameRef) target, false, false, partition,
                null, null, new TransactionDesc(true, false, null));
        IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);

        return null;
    }


    /**
     * An update writes two sinks that share one transaction id: an insert of the rewritten rows
     * and a delete of their old row locators. Both read the same filtered source, which is peeked
     * before the insert pops it and pushed again for the delete.
     */
    @Override
    public Void visit(UpdateTableStatement t, Context ctx) {
        TableRef table =  t.getTablePartition().getTable();
        TableTypeInfo info = TreeExt.tableTypeInfo(table);

        String fileName = "$file_name$";
        String rowId = "$row_id$";

        List<ColumnType> virtualColTypes = new ArrayList<>(2);
        virtualColTypes.add(new ColumnType(null, fileName, PrimitiveTypes.STRING, false));
        virtualColTypes.add(new ColumnType(null, rowId, PrimitiveTypes.BIGINT, false));
        TableType virtualTableType = new TableType(virtualColTypes);
        TableRef source = TreeExt.<TableRef>clone(table);
        TableType tableWithVirtualCols = info.columnsType.join(virtualTableType);
        TreeExt.setTableTypeInfo(source, new TableTypeInfo(info.table, tableWithVirtualCols, info.partitionsType));

        scan(source, ctx);
        scan(t.getFilter(), ctx);
        DataOp sourceOp = ctx.op();

        SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols = new SyntaxTreeNodeList<>(info.columnsType.columnTypes.size());
        Map<String, Expression> mappings = new HashMap<>();
        for (ColumnAssignmentClause a : t.getAssignments()) {
            // Assignment keys are lower-cased so target columns match in any case. A multi-column
            // assignment maps each name to the tuple value at the same position.
            if (a.getColumnNames().size() == 1) {
                mappings.put(a.getColumnNames().get(0).name().toLowerCase(), a.getValue());
            } else {
                // MULTIPLE_ASSIGNMENTS
                Expression value = a.getValue();
                if (value instanceof ScalarSubQuery) {
                    // A scalar sub-query value is converted first, and the value is read again
                    // afterwards because the conversion can replace the node.
                    scan(value, ctx);
                }
                assert a.getValue() instanceof TupleExpression;
                TupleExpression tupleExpression = (TupleExpression) a.getValue();
                SyntaxTreeNodeList<Expression> valueList = tupleExpression.getValueList();

                for (int i = 0; i < a.getColumnNames().size(); i++) {
                    mappings.put(a.getColumnNames().get(i).name().toLowerCase(), valueList.get(i));
                }
            }
        }

        // Unassigned columns pass through as column references. Assigned ones are cast when the
        // value type is not equal to the column type, and named by the lower-cased key.
        for (ColumnType columnType : info.getType()) {
            String key = columnType.columnName.toLowerCase();
            Expression expr = mappings.get(key);
            if (expr == null) {
                updatedCols.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType)));
            } else {
                if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(expr), columnType.type)) {
                    expr = treeBuilder.cast(expr, columnType.type);
                }
                updatedCols.add(treeBuilder.columnSpec(expr, key));
            }
        }

        // The assignment expressions are scanned before the projection so sub-queries in them are
        // converted against the source.
        scan(updatedCols, ctx);
        SelectOp updatedSel = new SelectOp(t.pt, ctx.pop(), false, updatedCols);
        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<>();;
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }
        // The same id goes into the delete TransactionDesc below, pairing the two sinks.
        Integer id = ID_GENERATOR.getAndIncrement();
        TableSinkOp insertSink = createSink(t.pt, updatedSel, (TableNameRef) table, false, false, partition, null, null, new TransactionDesc(false, true, id));
        IfOpConstructor.tryAddConditionalTableSink(sinks, insertSink, ctx.ifStatementScope);

        // REDISTRIBUTE_SORT_OP
        ctx.push(sourceOp);
        SyntaxTreeNodeList<Expression> distributeCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<OrderByExpression> sortCols = new SyntaxTreeNodeList<>();
        SyntaxTreeNodeList<ExpressionColumnSpec> partitionOutCols = new SyntaxTreeNodeList<>();
        if (info.getPartitionsType() != null) {
            for (ColumnType columnType : info.getPartitionsType()) {
                distributeCols.add(treeBuilder.colRef(columnType));
                partitionOutCols.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType), columnType.getName()));
                sortCols.add(new OrderByExpression(treeBuilder.colRef(columnType), false));
            }
        }
        // If there is a simple delete then don't need to shuffle $file_column.
        if (!distributeCols.isEmpty() || !simpleDelete(ctx.op())) {
            distributeCols.add(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING));
            sortCols.add(new OrderByExpression(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), false));
        }

        if (!distributeCols.isEmpty()) {
            DistributeByClause distribute = new DistributeByClause(Token.EOF, distributeCols);
            SortByClause sort = new SortByClause(Token.EOF, sortCols);
            computeDistributeSortLot(distribute, sort, ctx);
        }

        SyntaxTreeNodeList<ExpressionColumnSpec> outCols = new SyntaxTreeNodeList<>();
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(fileName), PrimitiveTypes.STRING), fileName));
        outCols.add(treeBuilder.columnSpec(treeBuilder.colRef(treeBuilder.identifier(rowId), PrimitiveTypes.STRING), rowId));

        // Output partition columns.
        outCols.addAll(partitionOutCols);
        SelectOp selectOp = new SelectOp(t.pt, ctx.pop(), false, outCols);

        TableType mockedTableType = virtualTableType;
        if (info.partitionsType != null) {
            mockedTableType = info.partitionsType.join(mockedTableType);
        }

        TableRef target = TreeExt.<TableRef>clone(table);
        TableTypeInfo targetInfo = new TableTypeInfo(info.table, mockedTableType, null);
        TreeExt.setTableTypeInfo(target, targetInfo);

        TableSinkOp deleteSink = createSink(t.pt, selectOp, (TableNameRef) target, false, false, partition, null, null, new TransactionDesc(true, true, id));
        IfOpConstructor.tryAddConditionalTableSink(sinks, deleteSink, ctx.ifStatementScope);

        return null;
    }


    /**
     * Builds MERGE INTO as a right outer join of the target, with virtual row-locator columns,
     * against the source grouped by its join-key columns. Each WHEN action filters the joined
     * rows: delete sinks old locators, update inserts new rows and deletes old ones under one id,
     * and insert writes the VALUES rows where no target row matched.
     */
    @Override
    public Void visit(MergeIntoStatement t, Context ctx) {
        TableFactor target = t.getTarget();
        TableExpression source = t.getSource();

        TableExpression tableExp = target.getTable();

        TableRef table = (TableRef) tableExp;
        TableTypeInfo info = TreeExt.tableTypeInfo(table);
        String fileName = "$file_name$";
        String rowId = "$row_id$";

        List<ColumnType> virtualColTypes = new ArrayList<>(2);
        virtualColTypes.add(new ColumnType(null, fileName, PrimitiveTypes.STRING, false));
        virtualColTypes.add(new ColumnType(null, rowId, PrimitiveTypes.BIGINT, false));
        TableType virtualTableType = new TableType(virtualColTypes);

        TableRef targetTable = TreeExt.<TableRef>clone(table);
        TableType tableWithVirtualCols = info.columnsType.join(virtualTableType);
        TreeExt.setTableTypeInfo(targetTable, new TableTypeInfo(info.table, tableWithVirtualCols, info.partitionsType));
        target.setTable(targetTable);
        scan(target, ctx);

        DataOp targetOp = ctx.pop();

        scan(source, ctx);
        String sourceName = null;
        DataOp sourceOp = ctx.pop();
        if (sourceOp instanceof TableAliasOp) {
            sourceName = ((TableAliasOp) sourceOp).alias;
        }

        // source join
        Expression condition = t.getCondition();
        // Source columns named in the ON condition become group keys. Every other source column is
        // wrapped in AT_MOST_ONE_ROW and keeps its name.
        SyntaxTreeNodeList<ColumnVariableFactor> gbKeys = getSourceTableColumnFromCondition(condition, TreeExt.tableType(source));
        SyntaxTreeNodeList<FunctionCall> aggList = new SyntaxTreeNodeList<>();
        List<String> aggNames = Lists.newArrayList();
        List<ColumnInfo> columns = sourceOp.columns();
        for (int i=0; i<columns.size(); ++i) {
            ColumnVariableFactor columnVariableFactor = colRef(sourceOp, i);
            if (!gbKeys.contains(columnVariableFactor)) {
                FunctionCall agg = treeBuilder.functionCall(treeBuilder.qName("AT_MOST_ONE_ROW"),
                    new SyntaxTreeNodeList<Expression>(columnVariableFactor), FunctionCategory.AGGREGATOR, true);
                aggList.add(agg);
                aggNames.add(columnVariableFactor.getName().name);
            }
        }

        // Grouping drops the source alias, so the result is aliased again with the original source
        // name, which may be null.
        sourceOp = new AggOp(Token.EOF, sourceOp, gbKeys, aggList, aggNames, null);
        sourceOp = new TableAliasOp(Token.EOF, sourceOp, sourceName);
        // Target on the left and source on the right of a RIGHT_OUTER join, neither side marked
        // small.
        DataOp joinOp = new JoinOp(t.pt, targetOp, false, sourceOp, false, JoinType.RIGHT_OUTER, t.getCondition(), null, null);

        TableType targetTableType = TreeExt.tableType(target);
        // The first target column in the condition decides a match: IS NOT NULL marks a matched
        // row and IS NULL an unmatched one.
        Pair<Expression, Expression> pair = getMergeIntoMatchedAndNotMatchedCondition(condition, targetTableType);

        SyntaxTreeNodeList<MergeActionExpression> mergeActionExpressions = t.getMergeActionExpressions();
        Identifier targetTableAlias = target.getAlias();
        List<Expression> matchedFirstAdditionalConditionContainer = new ArrayList<>();
        for (MergeActionExpression action : mergeActionExpressions) {
            if (action.isDeleteAction()) {
                Expression matchedCondition = pair.first;
                matchedCondition = genActionMatchedCondition(matchedCondition, action.getCondition(), matchedFirstAdditionalConditionContainer);
                FilterOp filterOp = new FilterOp(action.pt, joinOp, matchedCondition);
                ctx.push(filterOp);
                // genDeleteSink consumes the FilterOp from the stack.
                genDeleteSink(ctx, table, info, fileName, rowId, virtualTableType, targetTableAlias, new TransactionDesc(true, false, null));
            } else if (action.getAssigns() != null) {
                Expression matchedCondition = pair.first;
                matchedCondition = genActionMatchedCondition(matchedCondition, action.getCondition(), matchedFirstAdditionalConditionContainer);

                FilterOp filterOp = new FilterOp(action.pt, joinOp, matchedCondition);
                // genInsertSink only peeks, so the same FilterOp is still on the stack for the
                // delete of the same action.
                ctx.push(filterOp);
                SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols = new SyntaxTreeNodeList<>(info.columnsType.columnTypes.size());
                Map<String, Expression> mappings = new HashMap<>();
                for (MergeColumnAssignmentClause a : action.getAssigns()) {
                    mappings.put(a.getColumn().getName().name.toLowerCase(), a.getValue());
                }
                for (ColumnType columnType : info.getType()) {
                    String key = columnType.columnName.toLowerCase();
                    Expression expr = mappings.get(key);

                    if (expr == null) {
                        ColumnType newColumnType = columnType;
                        if (targetTableAlias != null) {
                            newColumnType = new ColumnType(columnType.pt, columnType.type, columnType.columnName, targetTableAlias.name, true);
                        }
                        updatedCols.add(treeBuilder.columnSpec(treeBuilder.colRef(newColumnType)));
                    } else {
                        if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(expr), columnType.type)) {
                            expr = treeBuilder.cast(expr, columnType.type);
                        }
                        updatedCols.add(treeBuilder.columnSpec(expr, key));
                    }
                }
                Integer id = ID_GENERATOR.getAndIncrement();
                genInsertSink(t, ctx, (TableNameRef) table, info, updatedCols, new TransactionDesc(false, true, id));
                genDeleteSink(ctx, table, info, fileName, rowId, virtualTableType, targetTableAlias, new TransactionDesc(true, true, id));
            } else if (action.getValues() != null) {
                Expression notMatchedCondition = pair.second;
                if (action.getCondition() != null) {
                    notMatchedCondition = treeBuilder.and(notMatchedCondition, action.getCondition());
                }
                FilterOp filterOp = new FilterOp(action.pt, joinOp, notMatchedCondition);
                ctx.push(filterOp);
                SyntaxTreeNodeList<Expression> expressions = action.getValues().getValues();
                SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols = new SyntaxTreeNodeList<>(info.columnsType.columnTypes.size());
                List<ColumnType> types = info.getType();

                // VALUES items are matched to target columns by position and cast when types
                // differ.
                for (int i = 0; i < types.size(); i++) {
                    ColumnType columnType = types.get(i);
                    Expression expression = expressions.get(i);
                    if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(expression), columnType.type)) {
                        expression = treeBuilder.cast(expression, columnType.type);
                    }
                    updatedCols.add(treeBuilder.columnSpec(expression, columnType.columnName));
                }
                genInsertSink(t, ctx, (TableNameRef) table, info, updatedCols, null);
            }
        }
        return null;
    }


    // visit all action matched condition, if first one, should tag first additional condition
    // if not first one, should combine " (1) and not first additional condition"
    private Expression genActionMatchedCondition(
            Expression matchedCondition,
            Expression originActionCondition,
            List<Expression> matchedFirstAdditionalConditionContainer) {

        // The first matched action that carries a condition records it; any later matched action
        // is ANDed with NOT(first <=> true). Example: WHEN MATCHED AND c1 THEN UPDATE, WHEN
        // MATCHED THEN DELETE gives the update matched AND c1 and the delete matched AND NOT(c1
        // <=> true), covering c1 false or NULL. While no condition is recorded, each action counts
        // as the first.
        boolean isFirst = matchedFirstAdditionalConditionContainer.isEmpty();

        if (originActionCondition != null) {
            matchedCondition = treeBuilder.and(matchedCondition, originActionCondition);
            if (isFirst) {
                matchedFirstAdditionalConditionContainer.add(originActionCondition);
            }
        }

        if (!isFirst) {
            // gen condition: not (first additional condition <=> true)
            assert matchedFirstAdditionalConditionContainer.size() == 1;
            matchedCondition = treeBuilder.and(matchedCondition,
                    treeBuilder.not(treeBuilder.expression(
                                matchedFirstAdditionalConditionContainer.get(0),
                                treeBuilder.literal(true),
                                new Operator(Token.EOF, OperatorType.EQUAL_NS))));
        }

        return matchedCondition;
    }


    /**
     * The reference is qualified by the column's table name when it has one.
     */
    private ColumnVariableFactor colRef(ParseTreeInfo pt, ColumnInfo c) {
        return treeBuilder.colRef(c.tableName == null ? null : treeBuilder.identifier(pt, c.tableName),
                treeBuilder.identifier(pt, c.name), c.type);
    }


    private ColumnVariableFactor colRef(DataOp op, int offset) {
        return colRef(op.pt, op.columns().get(offset));
    }


    /**
     * Scans the column expressions, projects them over the operator on top of the stack without
     * popping it, and sinks the result with a dynamic partition spec when the table is
     * partitioned.
     */
    private void genInsertSink(MergeIntoStatement t, Context ctx, TableNameRef table, TableTypeInfo info, SyntaxTreeNodeList<ExpressionColumnSpec> updatedCols, TransactionDesc desc) {
        scan(updatedCols, ctx);
        SelectOp updatedSel = new SelectOp(t.pt, ctx.op(), false, updatedCols);
        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<>();
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }
        TableSinkOp insertSink = createSink(t.pt, updatedSel, table, false, false, partition, null, null, desc);
        IfOpConstructor.tryAddConditionalTableSink(sinks, insertSink, ctx.ifStatementScope);
    }



    /**
     * Like the DELETE statement path, but column references are qualified by the target alias when
     * one exists. The operator on the stack is consumed.
     */
    private void genDeleteSink(Context ctx,
        TableRef table,
        TableTypeInfo info,
        String fileName,
        String rowId,
        TableType virtualTableType,
        Identifier targetTableAlias,
        TransactionDesc desc) {

        // compute distribute sort

        SyntaxTreeNodeList<Expression> distributeCols = new SyntaxTreeNodeList<Expression>();
        SyntaxTreeNodeList<OrderByExpression> sortCols = new SyntaxTreeNodeList<OrderByExpression>();
        SyntaxTreeNodeList<ExpressionColumnSpec> partitionOutCols = new SyntaxTreeNodeList<ExpressionColumnSpec>();


        if (info.getPartitionsType() != null) {
            for (ColumnType columnType : info.getPartitionsType()) {
                ColumnType newColumnType = columnType;
                if (targetTableAlias != null) {
                    newColumnType = new ColumnType(columnType.pt, columnType.type, columnType.columnName,
                        targetTableAlias.name, true);
                }
                distributeCols.add(treeBuilder.colRef(newColumnType));
                partitionOutCols.add(treeBuilder.columnSpec(
                    treeBuilder.colRef(newColumnType),
                    newColumnType.getName()));
                sortCols.add(new OrderByExpression(treeBuilder.colRef(newColumnType), false));
            }
        }

        // also distribute and sort by the data file name unless the delete reads a single plain source
        if (!distributeCols.isEmpty() || ! simpleDelete(ctx.op())) {
            distributeCols.add(treeBuilder.colRef(targetTableAlias, treeBuilder.identifier(fileName), PrimitiveTypes.STRING));
            sortCols.add(new OrderByExpression(treeBuilder.colRef(targetTableAlias,
                treeBuilder.identifier(fileName), PrimitiveTypes.STRING), false));
        }

        if (!distributeCols.isEmpty()) {
            DistributeByClause distribute = new DistributeByClause(Token.EOF, distributeCols);
            SortByClause sort = new SortByClause(Token.EOF, sortCols);
            computeDistributeSortLot(distribute, sort, ctx);
        }

        // sink output

        SyntaxTreeNodeList<ExpressionColumnSpec> outCols = new SyntaxTreeNodeList<ExpressionColumnSpec>();
        outCols.add(treeBuilder.columnSpec(
            treeBuilder.colRef(targetTableAlias, treeBuilder.identifier(fileName), PrimitiveTypes.STRING),
            fileName));
        outCols.add(treeBuilder.columnSpec(
            treeBuilder.colRef(targetTableAlias, treeBuilder.identifier(rowId), PrimitiveTypes.STRING),
            rowId));

        outCols.addAll(partitionOutCols);

        SelectOp selectOp = new SelectOp(Token.EOF, ctx.pop(), false, outCols);
        TableType mockedTableType = virtualTableType;
        if (info.partitionsType != null) {
            mockedTableType = info.partitionsType.join(mockedTableType);
        }

        // the sink gets its own deep copy of the target table ref
        TableRef targetTable2 = TreeExt.clone(table);
        TableTypeInfo targetInfo =
            new TableTypeInfo(info.table, mockedTableType, null);
        TreeExt.setTableTypeInfo(targetTable2, targetInfo);

        SyntaxTreeNodeList<PartitionExpression> partition = null;
        if (info.isPartitioned()) {
            partition = new SyntaxTreeNodeList<PartitionExpression>();
            for (ColumnType columnType : info.getPartitionsType()) {
                partition.add(new PartitionExpression(treeBuilder.identifier(columnType.columnName), null));
            }
        }

        TableSinkOp sink = createSink(
            Token.EOF, selectOp, (TableNameRef)targetTable2,
            false, false, partition, null, null, desc);

        // add to datatask sinks
        IfOpConstructor.tryAddConditionalTableSink(sinks, sink, ctx.ifStatementScope);
    }



    /**
     * Scans the condition bottom-up and keeps the first reference whose table and column match the
     * type, ignoring case. The pair is (ref IS NOT NULL, ref IS NULL), and both expressions are
     * built on that same node.
     */
    private Pair<Expression, Expression> getMergeIntoMatchedAndNotMatchedCondition(Expression condition,
                                                                                   TableType tableType) {

        List<ColumnVariableFactor> extractedExpressions = new ArrayList<>();

        condition.accept(new TreeCurrentQueryExpressionScanner<Void, Void>() {
            @Override
            public Void visit(ColumnVariableFactor t, Void v) {
                super.visit(t, v);
                String tableName = t.getTableName().name;
                String name = t.getName().name;
                tableType.getColumnsType().stream().forEach(columnType -> {
                    if (tableName.equalsIgnoreCase(columnType.tableName)
                        && name.equalsIgnoreCase(columnType.columnName)) {
                        if (extractedExpressions.isEmpty()) {
                            extractedExpressions.add(t);
                        }
                    }
                });
                return null;
            }
        }, null);
        assert extractedExpressions.size() == 1;
        ColumnVariableFactor columnVariableFactor = extractedExpressions.get(0);
        return new Pair<>(treeBuilder.isNotNull(columnVariableFactor),
            treeBuilder.isNull(columnVariableFactor));
    }


    /**
     * Collects every reference in the condition whose table and column match the given type,
     * ignoring case, one entry per match.
     */
    private SyntaxTreeNodeList<ColumnVariableFactor>
    getSourceTableColumnFromCondition(Expression condition, TableType tableType) {

        SyntaxTreeNodeList<ColumnVariableFactor> extractedExpressions = new SyntaxTreeNodeList<>();

        condition.accept(new TreeCurrentQueryExpressionScanner<Void, Void>() {
            @Override
            public Void visit(ColumnVariableFactor t, Void v) {
                super.visit(t, v);
                String tableName = t.getTableName().name;
                String name = t.getName().name;
                tableType.getColumnsType().stream().forEach(columnType -> {
                    if (tableName.equalsIgnoreCase(columnType.tableName)
                        && name.equalsIgnoreCase(columnType.columnName)) {
                        extractedExpressions.add(t);
                    }
                });
                return null;
            }
        }, null);
        return extractedExpressions;
    }


    /**
     * True when every operator from op down to a leaf has at most one operand. Example: Filter
     * over Scan gives true; any Join on the way gives false.
     */
    private boolean simpleDelete(DataOp op) {
        if (op.operands() == null || op.operands().isEmpty()) {
            return true;
        } else {
            if (op.operands().size() > 1) {
                return false;
            } else {
                return simpleDelete(op.operands().get(0));
            }
        }
    }


    /**
     * Runs only while no id is held. Unless odps.transaction.use.mock.id is set to something other
     * than "false", it opens a transaction and publishes the id as odps.transaction.id. In the
     * mock case the id stays null, so each later call checks again.
     */
    private void openTransaction() {
        if (transactionId != null) {
            return;
        }
        // a real transaction is opened only when no mock id is requested
        if (compilerContext.getCompileCommand().getProperty("odps.transaction.use.mock.id", "false").equals("false")) {
            transactionId = compilerContext.getCompileCommand().getTransactionManager().openTransaction();
            compilerContext.getCompileCommand().setProperty("odps.transaction.id", transactionId.toString());
        }
    }


    /**
     * A DataOp binding is reference-counted and reused. A table-expression binding is cloned into
     * place, scanned in the argument's context, and popped. Either is read through a new SelectOp,
     * and a cached variable also writes that SelectOp into its cache table.
     */
    @Override
    public Void visit(TableVariableRef t, Context ctx) {
        super.visit(t, ctx);

        Expression exp = getVar2Op(ctx, t.getVariable());
        DataOp dataOp;
        if (exp instanceof DataOp) {
            dataOp = (DataOp) exp;
            TreeExt.addRef(dataOp);
        } else {
            assert exp instanceof TableExpression;
            Expression cloned = TreeExt.clone(exp);
            t.replaceBy(cloned);
            scanArgument(cloned, ctx);
            dataOp = ctx.pop();
        }
        SelectOp selectOp = new SelectOp(t.pt, dataOp);
        ctx.push(selectOp);

        if (ctx.var2cache.contains(t.getVariable())) {
            TableTypeInfo tableTypeInfo = new TableTypeInfo(TreeExt.tableType(t));
            Cache cache = ctx.varSignature.get(t.getVariable());
            // The cache sink targets the default project under the signature's name with
            // overwrite, and carries the signature's creation time.
            TableSinkOp op = new TableSinkOp(selectOp.parseTreeInfo(), selectOp, defaultProject,
                    cache.getName(), tableTypeInfo, true, false, null, null, cache.getCreatedTime());
            TreeExt.setTableTypeInfo(op, tableTypeInfo);
            TreeExt.setSinkOpDstTableVariableName(op, TreeExt.varOriginalName(t.getVariable()));
            IfOpConstructor.tryAddConditionalTableSink(sinks, op, ctx.ifStatementScope);
        }

        return null;
    }


    /**
     * An argument tagged with arg.ctx is scanned with the caller's view scope and variable map,
     * which the finally block restores. The operand stack stays the current one, so the result
     * lands where the function body pops it.
     */
    private void scanArgument(Expression exp, Context ctx) {
        ArgumentContext argCtx = (ArgumentContext) exp.getTag("arg.ctx");
        if (argCtx == null) {
            scan(exp, ctx);
        } else {
            DataTaskViewScope viewScope = this.viewScope;
            Map<Variable, Expression> var2Op = ctx.var2Op;
            try {
                this.viewScope = argCtx.viewScope;
                ctx.var2Op = argCtx.context.var2Op;
                scan(exp, ctx);
            } finally {
                this.viewScope = viewScope;
                ctx.var2Op = var2Op;
            }
        }
    }


    private void processMachineLearningFunction(final TableFunctionRef t, final Context v) {
        // the algorithm call becomes a sub query task writing into an "_algo_temp_" table;
        // its sub query arguments are converted to table sink tasks first
        genSubQueryTask(new SubQuery(t.pt, TreeExt.clone(t)),
            "_algo_temp_",
            taskSeqId -> convertMachineLearningFunctionToAlgoOp(t, taskSeqId, compilerContext, v),
            v);
    }


    /**
     * Used as the sub-query operator generator. Sub-query arguments run as their own table-sink
     * tasks and are replaced by their queries. A temp table named task id + "_" + instance name is
     * created with auth.ignore set and registered as modified. The call is replaced by that table
     * and scanned, which pushes its scan for the enclosing query; an AlgoOp that fills the table
     * is returned.
     */
    private DataOp convertMachineLearningFunctionToAlgoOp(TableFunctionRef t,
        String subQueryTaskId,
        CompilerContext compilerContext,
        Context ctx) {

        FunctionCall function = t.getFunction();
        for (Expression argument : function.getArguments()) {
            if (argument instanceof SubQuery) {
                subQueriesConverter.convertQueryToTableSinkDataTask((SubQuery)argument,
                    compilerContext,
                    ctx,
                    this.viewScope);
                argument.replaceBy(((SubQuery)argument).getQuery());
            }
        }

        Type tempTableType = TreeExt.type(t);


        String instanceId =
            compilerContext.getCompileCommand().getProperty("odps.task.instance.name", "");
        String tableName;
        // Example: task id "_algo_temp__Task_3" and instance "inst" give
        // "_algo_temp__Task_3_inst"; with no instance name the table ends in "_".
        tableName = subQueryTaskId + "_" + instanceId;

        // generate temp table name and create table
        TableTypeInfo tableTypeInfo =
            new TableTypeInfo(TreeExt.tableType(t).replaceTableName(tableName));
        tableTypeInfo.table = MetaInfoGen.generate(compilerContext.getDefaultProject(),
            tableName, null, tableTypeInfo,
            Collections.singletonMap("auth.ignore", "true"));
        tableTypeInfo.sd = tableTypeInfo.table.getStorageDescriptor();
        TableNameRef target =
            new TableNameRef(new QualifiedName(t.pt,
                new Identifier(compilerContext.getDefaultProject()),
                new Identifier(tableName)));
        TreeExt.setType(target, tempTableType);
        TreeExt.setTableTypeInfo(target, tableTypeInfo);

        if (modifiedTables == null) {
            modifiedTables = new LinkedHashSet<>();
        }
        modifiedTables.add(target.getName());

        t.replaceBy(target);
        this.scan(target, ctx);


        ModelNameReference modelName = null;
        Expression input = null;
        Expression properties = null;
        // Arguments are classified by kind: a model name reference, a table-typed input, and a
        // generic-typed argument taken as a string map of properties.
        for (Expression argument : t.getFunction().getArguments()) {
            if (argument instanceof ModelNameReference) {
                modelName = (ModelNameReference) argument;
            } else if (TreeExt.type(argument) instanceof TableType) {
                input = argument;
            } else if (TreeExt.type(argument) instanceof InstantiatedGenericType) {
                properties = argument;
            }
        }

        SyntaxTreeNodeList<KeyValueProperty> props = new SyntaxTreeNodeList<>();
        if (properties != null) {
            Map<String, String> value = (Map<String, String>) TreeExt.value(properties);
            for (Map.Entry<String, String> it : value.entrySet()) {
                props.add(new KeyValueProperty(properties.pt, new StringLiteral(it.getKey()), new StringLiteral(it.getValue())));
            }
        }

        return new AlgoOp(t,
            t.getName(),
            modelName == null ? null : modelName.getName(),
            TreeExt.tableTypeInfo(input),
            tableTypeInfo,
            props);
    }


    /**
     * A call with no definition is handled as a machine-learning function. Otherwise non-table
     * arguments are bound lazily with the caller's context and table arguments are built now. A
     * parameterless definition without closure that was already expanded is reused through its
     * cached context; any other is expanded by computeFunctionRef, which pushes its result.
     */
    @Override
    public Void visit(TableFunctionRef t, Context v) {
        FunctionDefinition origFunDef = TreeExt.def(t.getFunction());
        if (origFunDef == null) {

            processMachineLearningFunction(t, v);
            return null;
        }
        FunctionDefinition funDef = TreeExt.clone(origFunDef);
        int numOfArgs = t.getFunction().numOfParameters();
        int numOfParams = funDef.getParameters() == null ? 0 : funDef.getParameters().size();
        assert numOfArgs == numOfParams;

        // Parameters are bound on top of a copy of the caller's bindings, so the body also sees
        // outer variables.
        final Map<Variable, Expression> funVar2Op = new HashMap<>(v.var2Op);
        final Context ctx = new Context(v);
        for (int i = 0; i < numOfParams; ++i) {
            Expression arg = t.getFunction().getArguments().get(i);
            Variable paramVar = funDef.getParameters().get(i).getVariable();
            if (!(TreeExt.type(arg) instanceof TableType)){
                ArgumentContext argCtx = new ArgumentContext(viewScope, v);
                arg.setTag("arg.ctx", argCtx);
                putVar2Op(funVar2Op, paramVar, arg, v);
            } else {
                scan(arg, v);
                DataOp dataOp = v.pop();
                assert dataOp != null;
                putVar2Op(funVar2Op, paramVar, dataOp, v);
            }
        }

        // reuse the context already computed for this function definition
        Context context = this.funDefContext.get(origFunDef);
        if (context != null) {
            // The cached context's top operator is the function's result; it is reference-counted
            // and read through a new SelectOp.
            TreeExt.addRef(context.op());
            v.push(new SelectOp(context.op().pt, context.op()));

            DataTaskViewScope vs = funDefScope.get(origFunDef);
            if (vs != null) {
                this.viewScope.views.add(vs);
            }
            v.subQueryTasks.putAll(context.subQueryTasks);

            return null;
        }


        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
        DataTaskViewScope vs = this.computeFunctionRef(funDef, tableTypeInfo, funVar2Op, v);
        if (vs != this.viewScope) {
            funDefScope.put(origFunDef, vs);
        }

        // Copied after computeFunctionRef pushed the result, so the cached context's op() is that
        // result.
        Context funcDefCtx = new Context(v);
        if (funDef.getParameters() == null && !TreeExt.hasClosureContext(funDef)) {
            funDefContext.put(origFunDef, funcDefCtx);
        }

        v.subQueryTasks.putAll(funcDefCtx.subQueryTasks);
        TreeExt.addRef(v.op());
        return null;
    }


    /**
     * Expands a table-valued definition and pushes its result on v's stack. A real virtual view,
     * not a SqlFunctionTable, gets a new scope registered under the current one. The body runs
     * with the given bindings and an empty cache set. It returns the scope that was active during
     * the scan and restores the previous scope in finally.
     */
    private DataTaskViewScope computeFunctionRef(
        FunctionDefinition funDef,
        TableTypeInfo tableTypeInfo,
        Map<Variable, Expression> funVar2Op,
        Context v) {
        DataTaskViewScope prevViewScope = this.viewScope;
        if (tableTypeInfo != null
            && tableTypeInfo.table != null
            && tableTypeInfo.table.isVirtualView()
            && !(tableTypeInfo.table instanceof SqlFunctionTable)) {
            this.viewScope = new DataTaskViewScope();
            this.viewScope.tableTypeInfo = tableTypeInfo;
            prevViewScope.views.add(this.viewScope);
        }
        collectSecurityRequirement(funDef);

        final Context ctx = new Context(v);
        ctx.var2Op = funVar2Op;
        ctx.var2cache = new HashSet<>();
        try {
            collectFunctions(funDef.getBody());
            scan(funDef, ctx);
            // The return variable must be bound to a table operator; reading it also copies its
            // sub-query tasks into ctx.
            DataOp op = (DataOp) getVar2Op(ctx, funDef.getReturnVariable());
            v.subQueryTasks.putAll(ctx.subQueryTasks);
            this.viewScope.op = op;
            v.push(op);
            return this.viewScope;
        } finally {
            this.viewScope = prevViewScope;
        }
    }


    /**
     * Pushes a scan of the named table, in the default project when none is given, with its
     * properties copied. The storage refiller is attached for modified tables, and the metadata
     * table is recorded.
     */
    @Override
    public Void visit(TableNameRef t, Context ctx) {
        super.visit(t, ctx); // to scan type info

        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);

        TableScanOp scanOp = new TableScanOp(t.pt, project(t.getName()),
            t.getName().getName().name(), tableTypeInfo, null, (t.getProps() != null) ? new ArrayList<>(t.getProps()) : null);
        TreeExt.setTableTypeInfo(scanOp, TreeExt.tableTypeInfo(t));
        setSdRefiller(scanOp);

        if (scanOp.values == null) {
            viewScope.scans.add(scanOp);
        }

        scanTables.add(tableTypeInfo.getTable());

        ctx.push(scanOp);

        return null;
    }


    /**
     * An alias wraps the inner operator in a TableAliasOp; without one the operator is pushed back
     * unchanged.
     */
    @Override
    public Void visit(TableFactor t, Context v) {
        super.visit(t, v);

        DataOp op = v.pop();
        if (t.getAlias() != null) {
            op = new TableAliasOp(t.getAlias().pt, op, t.getAlias().name());
        }
        v.push(op);

        return null;
    }


    /**
     * Clears the multi-insert source while an ordinary sub-query is scanned, so a FROM-less select
     * inside it does not read that source. Insert shims keep it. A virtual-view type on the
     * sub-query is copied to the operator it produced.
     */
    @Override
    public Void visit(SubQuery t, Context v) {
        DataOp outerMultiInsertFromOp = null;
        // if subquery is insert-shim which includes multi-insert, stop pushdown multi-insert here
        boolean isInsertShim = TreeExt.isInsertShim(t);

        // when we facing subquery, we clear multi-insert data for it, makes suer multi-insert
        // data will not affect any other parts
        if (!isInsertShim && v.multiInsertFromOp != null) {
            outerMultiInsertFromOp = v.multiInsertFromOp;
            v.multiInsertFromOp = null;
        }

        try {
            super.visit(t, v); // scan sub query
            DataOp op = v.op();

            TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
            if (tableTypeInfo != null && tableTypeInfo.isVirtualView()) {
                TreeExt.setTableTypeInfo(op, tableTypeInfo);
            }

        } finally {
            if (outerMultiInsertFromOp != null) {
                v.multiInsertFromOp = outerMultiInsertFromOp;
            }
        }
        return null;
    }


    @Override
    public Void visit(ValuesTable t, Context v) {
        super.visit(t, v);

        // Values tables use a placeholder project. Unnamed ones are numbered "_values_table0",
        // "_values_table1" and so on.
        TableTypeInfo tableTypeInfo = new TableTypeInfo(TreeExt.tableType(t));
        DataOp op =
                new TableScanOp(t.pt,
                        "_dummy_proj",
                        t.getTableName() != null ? t.getTableName().name : "_values_table" + (valuesSeqId++),
                        tableTypeInfo,
                        t.getValues(), null);
        v.push(op);

        return null;
    }


    /**
     * Only the main expression is scanned here.
     */
    @Override
    public Void visit(WithTableExpression t, Context v) {
        return scan(t.getExpression(), v);
    }


    @Override
    public Void visit(LateralView t, Context v) {
        super.visit(t, v);
        computeApplyLot(t, v);
        return null;
    }


  /**
   * Marks sub-queries in the join condition to prefer data tasks, then builds both sides and joins
   * them. Small-table flags, dynamic filter roles and skew hints are carried over, the condition
   * is scanned with the join on the stack, and USING columns are re-projected.
   */
  @Override
  public Void visit(Join t, Context v) {
    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(SubQuery t, Void v) {
        CorrelationContext correlation = TreeExt.correlation(t);
        if (correlation != null) {
          correlation.preferDataTask = true;
        }

        return null;
      }
    }.scan(t.getCondition(), null);
    super.visit(t, v);
    DataOp rhs = v.pop();
    DataOp lhs = v.pop();
    boolean lhsSmall = TreeExt.smallTable(t.getLHS());
    boolean rhsSmall = TreeExt.smallTable(t.getRHS());

    JoinType joinType = t.getJoinType();
    // A nested join side counts as small when both of its inputs are small and the join type
    // allows that side to be small; the flag is written back to the nested join node.
    if (!lhsSmall && t.getLHS() instanceof Join && joinType.leftTableCanBeSmall()) {
      boolean lSmall = TreeExt.smallTable(((Join) t.getLHS()).getLHS());
      boolean rSmall = TreeExt.smallTable(((Join) t.getLHS()).getRHS());

      if (lSmall && rSmall) {
        TreeExt.setSmallTable(t.getLHS(), true);
        lhsSmall = true;
      }
    }
    if (!rhsSmall && t.getRHS() instanceof Join && joinType.rightTableCanBeSmall()) {
      boolean lSmall = TreeExt.smallTable(((Join) t.getRHS()).getLHS());
      boolean rSmall = TreeExt.smallTable(((Join) t.getRHS()).getRHS());

      if (lSmall && rSmall) {
        TreeExt.setSmallTable(t.getRHS(), true);
        rhsSmall = true;
      }
    }

    // The filter id comes from the left side, or else from the right. The producer is 0 for left,
    // preferred, or 1 for right; consumers are the sides whose consumer id equals the filter id.
    // Info is attached only when both a producer and a consumer exist.
    Long dfId = TreeExt.dynamicFilterId(t.getLHS());
    if (dfId == null) {
      dfId = TreeExt.dynamicFilterId(t.getRHS());
    }

    Long lhProducer = TreeExt.dynamicFilterProducer(t.getLHS());
    Long rhProducer = TreeExt.dynamicFilterProducer(t.getRHS());
    Long lhConsumer = TreeExt.dynamicFilterConsumer(t.getLHS());
    Long rhConsumer = TreeExt.dynamicFilterConsumer(t.getRHS());

    DynamicFilterInfo dynamicFilterInfo = null;
    if (dfId != null) {
      Integer producer = null;
      if (lhProducer != null) {
        producer = 0;
      } else if (rhProducer != null) {
        producer = 1;
      }

      List<Integer> consumers = Lists.newArrayList();
      if (lhConsumer != null && lhConsumer.longValue() == dfId.longValue()) {
        consumers.add(0);
      }
      if (rhConsumer != null && rhConsumer.longValue() == dfId.longValue()) {
        consumers.add(1);
      }
      if (producer != null && !consumers.isEmpty()) {
        dynamicFilterInfo = new DynamicFilterInfo(dfId, producer, consumers);
        TreeExt.setDynamicFilterParticipant(t, null, dfId);
      }
    }

    JoinOp joinOp = new JoinOp(
        t.pt, lhs, lhsSmall, rhs, rhsSmall, joinType,
        t.getCondition(),
        t.getUserDefinedJoin(),
        dynamicFilterInfo);
    if (TreeExt.hasUserMapjoinHint(t)) {
      TreeExt.setUserMapjoinHint(joinOp);
    }
    setSkewJoinInfo(t, joinOp);

    v.push(joinOp);

    // Sub-queries in the condition and in a user-defined join are converted with the JoinOp on the
    // stack.
    scan(t.getCondition(), v);
    scan(t.getUserDefinedJoin(), v);

    // select for using cols
    if (t.getUsingCols() != null) {
      TableType lType = TreeExt.tableType(t.getLHS());
      TableType rType = TreeExt.tableType(t.getRHS());

      SyntaxTreeNodeList<ExpressionColumnSpec> cols = new SyntaxTreeNodeList<>();
      for (Identifier usingCol : t.getUsingCols()) {
        if (t.getJoinType() == JoinType.RIGHT_OUTER) {
          ColumnType lookup = rType.lookup(usingCol);
          cols.add(treeBuilder.columnSpec(treeBuilder.colRef(lookup), usingCol.name()));
        } else if (t.getJoinType() == JoinType.FULL_OUTER) {
          ColumnVariableFactor lRef = treeBuilder.colRef(lType.lookup(usingCol));
          ColumnVariableFactor rRef = treeBuilder.colRef(rType.lookup(usingCol));
          cols.add(treeBuilder.columnSpec(
              treeBuilder.caseWhen(
                  treeBuilder.isNull(TreeExt.clone(lRef)),
                  lRef, rRef), usingCol.name()));
        } else {
          ColumnType lookup = lType.lookup(usingCol);
          cols.add(treeBuilder.columnSpec(treeBuilder.colRef(lookup), usingCol.name()));
        }
      }
      List<ColumnType> outputType = TreeExt.tableType(t).columnTypes;
      for (int i = t.getUsingCols().size(); i < outputType.size(); ++i) {
        cols.add(treeBuilder.columnSpec(treeBuilder.colRef(outputType.get(i)), outputType.get(i).columnName));
      }

      SelectOp selectOp = new SelectOp(Token.EOF, v.pop(), false, cols);
      v.push(selectOp);
    }
    return null;
  }


  private void setSkewJoinInfo(Join t, JoinOp joinOp) {
    if (TreeExt.getUserSkewJoinTableNameLHS(t) != null) {
      TreeExt.setUserSkewJoinTableNameLHS(joinOp, TreeExt.getUserSkewJoinTableNameLHS(t));
    }
    if (TreeExt.getUserSkewJoinTableNameRHS(t) != null) {
      TreeExt.setUserSkewJoinTableNameRHS(joinOp, TreeExt.getUserSkewJoinTableNameRHS(t));
    }
    if (TreeExt.getUserSkewJoinColumnsLHS(t) != null) {
      TreeExt.setUserSkewJoinColumnsLHS(joinOp, TreeExt.getUserSkewJoinColumnsLHS(t));
    }
    if (TreeExt.getUserSkewJoinColumnsRHS(t) != null) {
      TreeExt.setUserSkewJoinColumnsRHS(joinOp, TreeExt.getUserSkewJoinColumnsRHS(t));
    }
    if (TreeExt.getUserSkewJoinValuesLHS(t) != null) {
      TreeExt.setUserSkewJoinValuesLHS(joinOp, TreeExt.getUserSkewJoinValuesLHS(t));
    }
    if (TreeExt.getUserSkewJoinValuesRHS(t) != null) {
      TreeExt.setUserSkewJoinValuesRHS(joinOp, TreeExt.getUserSkewJoinValuesRHS(t));
    }
  }


  /**
   * Set operators combine the two popped operands; only a top-level operation goes through the
   * converter, which expects a UnionAllOp.
   */
  @Override
  public Void visit(SetOperation t, Context ctx) {
    super.visit(t, ctx);
    DataOp rhs = ctx.pop();
    DataOp lhs = ctx.pop();
    DataOp op = SetOp2DataOp.dataOp(t.pt, lhs, rhs, t.operator, t.all);
    if (TreeExt.topLevel(t)) {
      op = setOperationsConverter.convert((UnionAllOp) op);
    }

    ctx.push(op);
    return null;
  }


  @Override
  public Void visit(Select t, Context v) {
    computeFrom(t.getFrom(), v);
    computeSelectLot(t.getPreSelect(), t.getSelect(), t.getPostSelect(), v);
    return null;
  }


  /**
   * Scans the FROM when present. Otherwise it pushes the shared multi-insert source, or else a
   * one-row VALUES table with no columns so SELECT without FROM gives exactly one row.
   */
  private void computeFrom(From from, Context v) {
    if (from != null) {
      scan(from, v);
    } else if (v.multiInsertFromOp != null) {
      v.push(v.multiInsertFromOp);
    } else {
      // from dual
      SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> rows = new SyntaxTreeNodeList<>(1);
      rows.add(new SyntaxTreeNodeList<>());
      ValuesTable values = new ValuesTable(Token.EOF, rows);
      TreeExt.setType(values, TableType.EMPTY);
      values.accept(this, v);
    }
  }


  @Override
  public Void visit(TableScanOp t, DataTaskGen.Context v) {
    super.visit(t, v);
    return null;
  }


  /**
   * Partition-pruning candidates are checked against the input operator before the condition's
   * sub-queries are converted. Tuple comparisons become struct comparisons, and a FilterOp wraps
   * the operand.
   */
  @Override
  public Void visit(Filter t, Context v) {
    handlePprCandidates(v.op(), t.getExpression(), v);
    super.visit(t, v);
    handleScalarSubQureyExpre(t.getExpression());
    v.push(new FilterOp(t.pt, v.pop(), t.getExpression()));
    return null;
  }


  /**
   * Rewrites bottom-up each comparison of two tuples into the same operator over two structs, for
   * example (a, b) = (c, d) into struct(a, b) = struct(c, d).
   */
  private void handleScalarSubQureyExpre(Expression expression) {
    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(BinaryExpression t, Void v) {
        super.visit(t, v);

        Expression lhs = t.getLHS();
        Expression rhs = t.getRHS();
        if (lhs instanceof TupleExpression && rhs instanceof TupleExpression){
          TupleExpression lhsTupleExp = (TupleExpression) lhs;
          TupleExpression rhsTupleExp = (TupleExpression) rhs;

          SyntaxTreeNodeList<Expression> lvalueList = lhsTupleExp.getValueList();
          SyntaxTreeNodeList<Expression> rvalueList = rhsTupleExp.getValueList();
          t.replaceBy(treeBuilder.expression(
              treeBuilder.struct(lvalueList), treeBuilder.struct(rvalueList), t.getOperator()));
        }

        return null;
      }
    }.scan(expression, null);
  }


  /**
   * Builds one SELECT in order: lateral view, WHERE, aggregation with HAVING, select-expression
   * scan, windows, table functions, tuple casts, the projection, then ORDER BY or
   * DISTRIBUTE/SORT/CLUSTER BY, and LIMIT. Each step wraps the operator on top of the stack.
   */
  void computeSelectLot(PreSelectClauses preSelect, SelectClause select, PostSelectClauses postSelect, Context v) {
    // preselect
    if (preSelect != null) {
      if (preSelect.getLateralView() != null) {
        scan(preSelect.getLateralView(), v);
      }
      if (preSelect.getWhere() != null) {
        scan(preSelect.getWhere(), v);
      }
    }

    // aggregate
    GroupByClause groupBy = preSelect != null ? preSelect.getGroupBy() : null;
    Filter having = preSelect != null ? preSelect.getHaving() : null;
    computeAggregateLot(groupBy, having, select, v);

    // select
    scan(select, v);
    computeWindowLot(select, v);
    computeApplyLot(select, v);
    computeScalarSubqueryLot(select, v);
    SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs = getExpressionColumns(select);
    v.push(new SelectOp(select.pt, v.pop(), false, columnSpecs, select.getHints()));

    // postselect
    if (postSelect != null) {
      GroupWindowUtils.substTimeAttr(treeBuilder, groupBy, postSelect);
      if (postSelect.getOrderBy() != null) {
        computeOrderLot(postSelect.getOrderBy(), v);
      } else {
        DistributeByClause distributeBy = null;
        SortByClause sortBy = null;
        if (postSelect.getDistributeBy() != null || postSelect.getSortBy() != null) {
          distributeBy = postSelect.getDistributeBy();
          sortBy = postSelect.getSortBy();
        } else if (postSelect.getClusterBy() != null) {
          distributeBy = new DistributeByClause(
              postSelect.getClusterBy().pt, postSelect.getClusterBy().getColumns());
          SyntaxTreeNodeList<OrderByExpression> clusterOrderKeys = new SyntaxTreeNodeList<>(
              postSelect.getClusterBy().getColumns().size());
          for (Expression key : postSelect.getClusterBy().getColumns()) {
            OrderByExpression orderKey = new OrderByExpression(key, false);
            clusterOrderKeys.add(orderKey);
          }
          sortBy = new SortByClause(postSelect.getClusterBy().pt, clusterOrderKeys);
        }
        if (postSelect.getZorderBy() != null) {
          ZorderByClause zorderByClause = postSelect.getZorderBy();
          // Z-order is not built as an operator here; it is tagged on the clauses for
          // computeInsertLot and removed from the clause.
          postSelect.setTag("zorder.by", new ZorderOp(zorderByClause.pt, v.op(), zorderByClause.getColumns()));
          postSelect.setZorderBy(null);
        }
        if (distributeBy != null || sortBy != null) {
          computeDistributeSortLot(distributeBy, sortBy, v);
        }
      }

      if (postSelect.getLimit() != null) {
        // Limit and offset are read from their folded constant values; a missing offset is 0.
        long limit = ((Number) TreeExt.value(postSelect.getLimit().getLimit())).longValue();
        long offset = postSelect.getLimit().getOffset() == null ?
            0 : ((Number) TreeExt.value(postSelect.getLimit().getOffset())).longValue();
        v.push(new LimitOp(postSelect.getLimit().pt, v.pop(), limit, offset));
      }
    }
  }


  /**
   * A tuple column is split into one column per element with the alias at the same position, so
   * (a, b) AS (x, y) gives a AS x and b AS y. Non-expression column specs are not included.
   */
  private SyntaxTreeNodeList<ExpressionColumnSpec> getExpressionColumns (SelectClause select) {
    //handle multi-columns query, e.g. select(col0, col1) = (col2, col3)
    SyntaxTreeNodeList<ExpressionColumnSpec> columnSpecs = new SyntaxTreeNodeList<>();
    for (ColumnSpec col : select.getColumns()) {
      if (col instanceof ExpressionColumnSpec) {
        ExpressionColumnSpec multiExp = (ExpressionColumnSpec) col;
        Expression expression = multiExp.getExpression();
        if (expression instanceof TupleExpression) {
          TupleExpression tupleExpre = (TupleExpression) expression;
          int idx = 0;
          for (Expression exp : tupleExpre.getValueList()) {
            columnSpecs.add(new ExpressionColumnSpec(exp,
                new SyntaxTreeNodeList<>(multiExp.getAliases().get(idx++))));
          }
        } else {
          columnSpecs.add(new ExpressionColumnSpec(expression, multiExp.getAliases()));
        }
      }
    }

    return columnSpecs;
  }


  /**
   * Each element of a tuple column is cast to the destination column type when the types are not
   * equal; other expressions get their tuple comparisons rewritten as struct comparisons.
   */
  private void computeScalarSubqueryLot(SelectClause select, Context v) {
    SyntaxTreeNodeList<ColumnSpec> columns = select.getColumns();
    for (int i = 0; i < columns.size(); i++) {
      ColumnSpec columnSpec = columns.get(i);
      if (columnSpec instanceof ExpressionColumnSpec) {
        ExpressionColumnSpec expressionColumnSpec = (ExpressionColumnSpec) columnSpec;
        Expression expression = expressionColumnSpec.getExpression();
        SyntaxTreeNodeList<Expression> newTuples = new SyntaxTreeNodeList<>();

        if (expression instanceof TupleExpression) {
          Type type = TreeExt.type(columnSpec);
          assert type instanceof TableType;
          TableType destType = (TableType) type;
          Iterator<ColumnType> iterator = destType.iterator();

          SyntaxTreeNodeList<Expression> valueList = ((TupleExpression) expression).getValueList();
          for (Expression column : valueList) {
            Type destColType = iterator.next().getType();
            if (!compilerContext.getTypeConversion().equalsTo(TreeExt.type(column), destColType)) {
              newTuples.add(treeBuilder.cast(column, destColType));
            } else {
              newTuples.add(column);
            }
          }
          expressionColumnSpec.setExpression(new TupleExpression(columnSpec.pt, newTuples));

        } else {
          handleScalarSubQureyExpre(expression);
        }
      }
    }
  }


  /**
   * Runs only when the first select column is a table-valued function or a SELECT TRANSFORM. Its
   * outputs become __tf_0_i or __strf_0_i column references, and its arguments are pre-selected as
   * __tvf_arg_i columns. An ApplyOp produces the outputs. For native transforms, arguments go in
   * as strings and non-string outputs are cast back afterwards.
   */
  private void computeApplyLot(SelectClause select, Context v) {
    List<String> outputColumnNames = new ArrayList<>();
    boolean[] requireString = {false}; // native 可用时，参数与输出列统一按 String 处理
    ColumnSpec colSpec = select.getColumns().get(0);
    FunctionCall tableFunctionCall;
    int seq = 0;
    int i;
    if (colSpec instanceof TableValuedColumnSpec) {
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
        // seq is 0 here, so the first output is "__tf_0_0".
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
      // The function call built from the transform reads the compile properties, which now include
      // this flag.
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
        if (requireString[0] && TreeExt.type(param) != PrimitiveTypes.STRING) {
          param = treeBuilder.genCastIfNecessary(param, TreeExt.type(param), PrimitiveTypes.STRING);
        }
        Expression colVar = generatePreSelectCol(param, "__tvf_arg_", i, preSelCol2Name);
        tableFunctionCall.getArguments().set(i, colVar);
      }
    }
    // Appending keeps the input columns alongside the pre-selected arguments.
    generatePreSelect(preSelCol2Name, true, v);
    boolean needPostSelect = false;
    SyntaxTreeNodeList<ExpressionColumnSpec> postSelCols = null;
    // Example: transform output (a BIGINT, b STRING) is typed (a STRING, b STRING) for the apply,
    // and a following SELECT casts __strf_0_0 back to BIGINT. When all outputs are strings no
    // extra select is added.
    if(requireString[0]) { // SELECT TRANSFORM
      TableType tableType = TreeExt.tableType(tableFunctionCall);
      postSelCols = new SyntaxTreeNodeList<>(tableType.columnTypes.size());
      List<ColumnType> cols = new ArrayList<>(tableType.columnTypes.size());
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
    DataOp applyOp = new ApplyOp(tableFunctionCall.pt, v.pop(), tableFunctionCall, outputColumnNames);
    if(needPostSelect) {
      applyOp = new SelectOp(Token.EOF, applyOp, postSelCols);
    }
    v.push(applyOp);
  }


  /**
   * The lateral view keeps all of the input's columns and adds the function outputs under the
   * column aliases, with the table alias.
   */
  private void computeApplyLot(LateralView lateralView, Context v) {
    List<String> outputColumnNames = new ArrayList<>(
        lateralView.getColumnAliases().size());

    for (Identifier columnAlias : lateralView.getColumnAliases()) {
      outputColumnNames.add(columnAlias.name());
    }

    DataOp operand = v.op();
    // Counted before the arguments are pre-selected and appended, so the generated argument
    // columns are not among the inherited ones.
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


  /**
   * Each window call, outside sub-queries, is replaced by a __window_N column. Computed arguments,
   * partition keys and order keys are pre-selected under __window_N_arg_i, _pt_i and _sk_i names,
   * and a WindowOp computes all calls over that input.
   */
  private void computeWindowLot(SelectClause select, Context v) {
    LinkedHashMap<WindowFunctionCall, String> windows = new LinkedHashMap<>();

    // 抽取所有窗口函数
    new TreeNoSubQueryScanner<Void, Void>() {
      int seq = 0;

      @Override
      public Void visit(WindowFunctionCall t, Void v) {
        super.visit(t, v);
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
        // Literal order keys are dropped. When only literals were given, one is kept as a
        // pre-selected column. Example: ORDER BY 1, x keeps x; ORDER BY 1 keeps 1 as
        // __window_0_sk_0.
        OrderByExpression constantOrderBy = null;
        for (int i = 0; i < orderBys.size(); i++) {
          OrderByExpression sortBy = orderBys.get(i);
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
          winSpec.getOrderBy().setColumns(validOrderBy);
        }
      }
    }

    if (!preSelCol2Name.isEmpty()) {
      generatePreSelect(preSelCol2Name, true, v);
    }

    ParseTreeInfo pt = windows.keySet().iterator().next().pt;
    SyntaxTreeNodeList<WindowFunctionCall> windowCalls = new SyntaxTreeNodeList<>();
    windowCalls.addAll(windows.keySet());
    ArrayList<String> windowNames = new ArrayList<>(windows.values());
    v.push(new WindowOp(pt, v.pop(), windowCalls, windowNames));
  }


  /**
   * Each aggregate in HAVING and the select list is replaced by an __agg_N column. Group keys,
   * aggregate arguments, order keys and filters are pre-selected, an AggOp is pushed, and the
   * HAVING filter is built over it. A select with no aggregate and no GROUP BY is left unchanged.
   */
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
          for (int i = 0; i < aggFunc.ignoreNulls().length; i++) {
            if(aggFunc.ignoreNulls()[i]) {
              firstIgnoreNullsIndex = i;
            }
          }
          Expression argToRepalce = t.getArguments().get(firstIgnoreNullsIndex);
          FunctionCall newArg = treeBuilder.ifCall(t.pt,
              TreeExt.clone(where.getExpression()),
              TreeExt.clone(argToRepalce),
              treeBuilder.nul(TreeExt.type(argToRepalce)));
          t.getArguments().set(firstIgnoreNullsIndex, newArg);
          if (t.isDistinct() && t.getOrderByClause() != null) {
            for (OrderByExpression orderByExpression : t.getOrderByClause().getColumns()) {
              if (orderByExpression.getExpression().equals(argToRepalce)) {
                orderByExpression.setExpression(TreeExt.clone(newArg));
              }
            }
          }
          t.setWhere(null);
        }
        visit((FunctionCall) t, aVoid);
        return null;
      }
      @Override
      public Void visit(FunctionCall t, Void v) {
        super.visit(t, v);
        if (TreeExt.sig(t).getTarget().getCategory() == FunctionCategory.AGGREGATOR) {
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
          // Computed once per collector: unqualified column names in GROUP BY. An aggregate name
          // equal to one of them gets "_" appended, so __agg_0 becomes __agg_0_.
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
          // For an aggregate in a sub-context, outer-table marks inside it are cleared.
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

    // HAVING is scanned first, so its aggregates get the lower numbers.
    AggCollector aggCollector = new AggCollector();
    if (having != null) {
      aggCollector.scan(having, null);
    }
    aggCollector.scan(select, null);

    if (aggs.isEmpty() && groupBy == null) {
      return;
    }

    Map<Expression, String> preSelExp2Key = new LinkedHashMap<>();
    boolean constantGk = false;
    SyntaxTreeNodeList<ColumnVariableFactor> gks = null;

    if (groupBy != null) {
      // group window 先做一次 pre-select
      if (GroupWindowUtils.groupWindow(groupBy) != null) {
        v.push(GroupWindowUtils.preSelect(v.pop(), groupBy, treeBuilder));
      }

      List<Expression> groupByKeys = groupBy.getKeys();
      gks = new SyntaxTreeNodeList<>(groupBy.getKeys().size());
      for (int i = 0; i < groupByKeys.size(); i++) {
        Expression gk = groupByKeys.get(i);
        // Expression keys become __gk_i columns. Column keys keep their own names, and literal
        // keys are skipped; when every key is a literal a constant key is used.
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
        // Any non-column expression in HAVING, grouping sets or the select list that equals a
        // group key is replaced by that key's column, without descending further. Example: GROUP
        // BY a + 1 with SELECT (a + 1) * 2 gives __gk_0 * 2.
        class SubstGroupKey extends TreeCurrentQueryExpressionScanner<Void, Void> {
          @Override
          public boolean preScan(SyntaxTreeNode t, Void v) {
            if (t instanceof Expression && !(t instanceof SubQuery)) {
              Expression exp = (Expression) t;
              for (Map.Entry<Expression, String> entry : preSelExp2Key.entrySet()) {
                Expression groupByExp = entry.getKey();
                if (exp.equals(groupByExp) && !(exp instanceof ColumnVariableFactor)) {
                  ColumnVariableFactor gk = new ColumnVariableFactor(groupByExp.parseTreeInfo(),
                      null, entry.getValue());
                  TreeExt.setType(gk, TreeExt.type(groupByExp));
                  exp.replaceBy(gk);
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
          // Aggregate arguments become __agg_N_pI columns, and column arguments keep their names;
          // equal expressions share one pre-select column.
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

    // With only literal keys, one fixed string literal is projected as __gk_0 so the AggOp still
    // has a group key.
    if (constantGk) {
      StringLiteral constant = new StringLiteral("196db9ce-586b-4f62-98f6-8cb56eb186bc");
      TreeExt.setType(constant, PrimitiveTypes.STRING);
      preSelExp2Key.put(constant, "__gk_0");
      ColumnVariableFactor col = new ColumnVariableFactor(groupBy.pt, null, "__gk_0");
      TreeExt.setType(col, PrimitiveTypes.STRING);
      gks.add(col);
    }

    if (!preSelExp2Key.isEmpty()) { // 存在需要 pre-select 的列
      // A projection is needed only when some entry is not a plain column, or is a column whose
      // name differs from its key. Pass-through columns alone add no SelectOp. append is false
      // here, so only these columns feed the aggregation.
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

    // When there is no GROUP BY, aggs is non-empty because of the early return, so its first call
    // gives the position.
    ParseTreeInfo pt = groupBy != null ? groupBy.pt : aggs.keySet().iterator().next().pt;
    SyntaxTreeNodeList<FunctionCall> aggCalls = new SyntaxTreeNodeList<>();
    aggCalls.addAll(aggs.keySet());
    ArrayList<String> aggNames = new ArrayList<String>(aggs.values());

    List<List<Expression>> groupingSets = null;
    if (groupBy != null && groupBy.hasGroupingSets()) {
      groupingSets = new ArrayList<>(groupBy.getGroupingSets());
    }
    v.push(new AggOp(pt, v.pop(), gks, aggCalls, aggNames, groupingSets));

    if (having != null) {
      scan(having, v);
    }
  }



  /**
   * Non-column keys, literals included, are pre-selected with one shared counter. Example:
   * DISTRIBUTE BY x + 1 SORT BY y + 1 gives __pk_0 and __sk_1. After distribute and sort a
   * projection restores the original columns so helper keys do not appear in the output.
   */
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
    if (!exp2Key.isEmpty()) {
      resultColSpecs = colInfos2Specs(operand.columns());
      generatePreSelect(exp2Key, true, v);
    }
    operand = v.pop();
    if (distributeBy != null) {
      operand = new DistributeOp(distributeBy.pt, operand, distributeBy.getColumns());
    }
    if (sortBy != null) {
      operand = new SortOp(sortBy.pt, operand, true, sortBy.getColumns());
    }
    if (resultColSpecs != null) {
      // Position comes from the distribute clause, else the sort clause, else the column list.
      ParseTreeInfo pt = distributeBy == null ? sortBy == null ? resultColSpecs.pt : sortBy.pt : distributeBy.pt;
      operand = new SelectOp(pt, operand, resultColSpecs);
    }
    v.push(operand);
  }


  /**
   * Each column is re-read by name with its table qualifier and output under the same name.
   */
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


  /**
   * Non-column sort keys are pre-selected as __sk_i. When any were added, the sorted result is
   * projected back to the original columns; otherwise a SortOp wraps the operand directly.
   */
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


  /**
   * Returns literals and column references untouched unless the matching flag is set. Otherwise it
   * names the expression and returns a typed column reference to that name: an equal expression
   * already in col2Name reuses its name, a column keeps its own name, and others get prefix +
   * index with "_" appended while the name conflicts. Example: "__sk_" and index 2 for a + b gives
   * __sk_2; a later equal a + b reuses __sk_2.
   */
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

    String name = col2Name.get(exp);
    if (name == null) {
      if (exp instanceof ColumnVariableFactor) {
        name = ((ColumnVariableFactor) exp).getName().name();
      } else {
        name = prefix + index;
        while (conflictNames != null && conflictNames.contains(name)) {
          name += "_";
        }
      }
      col2Name.put(exp, name);
    }

    ColumnVariableFactor preSelCol;
    if (exp instanceof ColumnVariableFactor) {
      preSelCol = TreeExt.clone((ColumnVariableFactor) exp);
    } else {
      preSelCol = treeBuilder.colRef(
          treeBuilder.identifier(exp.parseTreeInfo(), name),
          TreeExt.type(exp));
    }
    // Outer-table and sub-query-join-key marks move from the expression to the new reference, so
    // only the reference carries them.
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


  /**
   * Projects each expression under its name over the operand. Expressions are scanned first so
   * their sub-queries are converted, and the operand is popped afterwards. Callers pass append
   * true where the operand's columns are still needed; aggregation passes false.
   */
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
    v.push(new SelectOp(preSelCols.get(0).pt, v.pop(), append, preSelCols));
  }


  /**
   * An unqualified name falls back to the default project.
   */
  private String project(QualifiedName name) {
    return name.getProjectName() != null ? name.getProjectName().name() : defaultProject;
  }


  /**
   * Runs subQueryOpGen with an empty task set, so the tasks that sub-query itself needs become its
   * dependencies; without any it depends on the current dependencies. The finished task is
   * registered in the caller's subQueryTasks and dependencies is reset to an empty list.
   */
  void genSubQueryTask(
      SubQuery subQuery,
      String prefix,
      java.util.function.Function<String, DataOp> subQueryOpGen,
      Context ctx) {
    int seqId = taskSeqId;
    // Example: prefix "__udf_ppr_1" and counter 4 give id "__udf_ppr_1_Task_4" with sequence 4.
    String subQueryTaskId = prefix + "_Task_" + taskSeqId++;

    // 生成子查询中间数据
    LinkedHashMap<String, OdpsDataTask> curSubQueryTasks = ctx.subQueryTasks; // 记录包含子查询的query的tasks
    DataOp subQueryOp;
    SyntaxTreeNodeList<OdpsDataTask> dependencies;
    try {
      ctx.subQueryTasks = new LinkedHashMap<>(); // 为生成子查询的数据计算作准备
      subQueryOp = subQueryOpGen.apply(subQueryTaskId);
      dependencies = ctx.subQueryTasks.isEmpty() ?
          this.dependencies : new SyntaxTreeNodeList<>(ctx.subQueryTasks.values());
    } finally {
      ctx.subQueryTasks = curSubQueryTasks;
    }

    // 生成子查询的 ddls
    DataOp sinkOp = null;
    SyntaxTreeNodeList<? extends DataOp> subQueryDdls;
    // A CTAS task sinks through its own data source and runs the CTAS as a ddl. An AlgoOp task has
    // only the ddl. Any other result gets a console sink over a SelectOp.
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
    // putIfAbsent keeps an earlier task registered under the same id.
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


  /**
   * Turns (a, b) IN ((1, 2), (3, NULL)) into (a IS NOT NULL AND b IS NOT NULL) AND struct(a, b) IN
   * (struct(1, 2)). List tuples with a NULL literal are dropped, and if none remain the predicate
   * becomes false. When the first list item is a tuple, every item is cast to a tuple.
   */
  private void handleInExpression(InExpression in) {
    Expression value = in.getValue();
    SyntaxTreeNodeList<Expression> valueList = in.getValueList();
    Expression valueItem = valueList.get(0);

    InExpression newIn = in;
    List<Expression> additionCondition = new ArrayList<>();

    if (value instanceof TupleExpression && valueItem instanceof TupleExpression) {
      SyntaxTreeNodeList<Expression> columns = ((TupleExpression) value).getValueList();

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


  /**
   * The lambda body is scanned, then the expression bound to its return variable, and that
   * variable is recorded as the lambda implementation.
   */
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


  /**
   * Looks for aggregate calls in HAVING, then in the select list, using the current-query scanner.
   */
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


  /**
   * DISTINCT, GROUP BY or any aggregate call makes the select aggregating.
   */
  static boolean hasAgg(Select select) {
    return select.getSelect().isDistinct()
        || (select.getPreSelect() != null && select.getPreSelect().getGroupBy() != null)
        || hasAggFunction(select);
  }


  /**
   * Stops at the first expression on each path and asks the collector whether it can prune
   * partitions. For each candidate marked true, a UDF candidate may become a sub-query (enabled
   * unless odps.sql.udf.ppr.to.subquery is false), and every sub-query in it is set to prefer a
   * data task.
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

    // Rewrites a UDF predicate on partition columns as col IN (list), where the list is filled at
    // run time from a task that evaluates the predicate over the table's partition values. A
    // binary comparison with a column-free side is turned into a scalar sub-query instead, and a
    // table with no partitions gives false.
    PprCandidateCollector.PPRCandidateInfo info = TreeExt.pprCandidateInfo(expr);
    if (info == null) {
      assert false;
      return;
    }

    if (!info.isConvertableUdfPprCandidate()) {
      return;
    }

    if (tryConvertToSimpleScalarSubQuery(expr)) {
      return;
    }

    // Example: with pprSeqId 0 the placeholder is "__udf_ppr_0", the counter becomes 1, the shim
    // alias is "__ppr_1_shim_" plus the table name, and the task prefix is "__udf_ppr_1".
    PlaceholderExpression placeHolder = treeBuilder.placeholder(
        expr.pt, "__udf_ppr_" + pprSeqId++, PrimitiveTypes.BOOLEAN);

    expr.replaceBy(placeHolder);

    TableTypeInfo[] tableTypeInfo = {null};
    String[] alias = {null};
    SyntaxTreeNodeList<Expression> outerCols = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<Expression> subqCols = new SyntaxTreeNodeList<>();
    Set<ColumnType> colTypes = new LinkedHashSet<>();

    // Each column reference is recorded twice: once as the outer column with its source type, and
    // once renamed to the shim alias and source column name for the sub-query. Alias and table
    // info come from the first reference.
    new TreeCurrentQueryExpressionScanner<Void, Void>() {
      @Override
      public Void visit(ColumnVariableFactor t, Void aVoid) {
        ColumnInfo sourceColumnInfo =
            pprCollector.getSourceColumnInfo(
                resolver.resolveColumn(t.getTableName().name(), t.getName().name())
            );

        assert sourceColumnInfo != null;

        if (alias[0] == null) {
          tableTypeInfo[0] = ((TableScanOp) sourceColumnInfo.from).tableTypeInfo;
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

    // One row per partition of the source table, holding the referenced partition columns.
    ValuesTable values = treeBuilder.partitionValues(
        colTypes, tableTypeInfo[0].table.getPartitions(), treeBuilder.identifier(alias[0]));

    if (values.getValues().isEmpty()) {
      placeHolder.replaceBy(treeBuilder.literal(false));
      return;
    }

    SyntaxTreeNodeList<ColumnSpec> colSpecs = new SyntaxTreeNodeList<>(subqCols.size());
    for (Expression subqCol : subqCols) {
      // Sub-query columns are named val_0, val_1 and so on.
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

    // A single column is compared directly; several are compared as a struct.
    Expression valueExpr = outerCols.get(0);
    if (outerCols.size() > 1) {
      valueExpr = treeBuilder.struct(outerCols);
    }

    InExpression target = treeBuilder.inExpr(
        valueExpr,
        new SyntaxTreeNodeList<>(
            treeBuilder.placeholder(expr.pt, placeHolder.name, TreeExt.type(valueExpr))));

    placeHolder.replaceBy(target);

    genSubQueryTask(subq, "__udf_ppr_" + pprSeqId, taskId -> {
      scan(subq.getQuery(), ctx);

      // After the task runs, its rows replace the placeholder list through refillUdfPpr.
      TreeExt.setRefiller(target, new TaskResultRefiller(taskId, TreeExt.tableType(subq)) {
        @Override
        void refill(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
          refillUdfPpr(target, taskResult);
        }
      });

      return ctx.pop();
    }, ctx);
  }


  /**
   * Works on a binary expression with a bare column on one side and no column reference on the
   * other; the left side is checked first. Example: ds = my_udf('x') becomes ds = (SELECT
   * my_udf('x') AS res), a single-row scalar sub-query with no FROM.
   */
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
        if (hasColRef[0]) {
          return null;
        }
        return super.scan(t, o);
      }
    };

    Expression toBeReplaced = null;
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

    // The placeholder is put in first so the side being moved is detached before it becomes the
    // sub-query's select column.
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


  /**
   * Each result row becomes one value, or a struct when it has several columns; an empty result
   * replaces the IN expression with false.
   */
  private void refillUdfPpr(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
    SyntaxTreeNodeList<Expression> valueList = new SyntaxTreeNodeList<>();
    for (List<Expression> expressions : taskResult) {
      valueList.add(expressions.size() == 1 ? expressions.get(0) : treeBuilder.struct(expressions));
    }
    if (valueList.isEmpty()) {
      target.replaceBy(treeBuilder.literal(false));
    } else {
      ((InExpression)target).setValueList(valueList);
    }
  }


  /**
   * One COUNT with no group keys, output as __count.
   */
  private AggOp count(DataOp op) {
    FunctionCall count = treeBuilder.count(op.pt);
    return new AggOp(op.pt, op, null, new SyntaxTreeNodeList<>(count),
                     Collections.singletonList("__count"), null);
  }


  /**
   * Groups by every input column with no aggregates, which removes duplicate rows.
   */
  private DataOp distinct(DataOp op) {
    SyntaxTreeNodeList<ColumnVariableFactor> distinctGroupByKeys =
            new SyntaxTreeNodeList<>(op.columns().size());
    SyntaxTreeNodeList<ExpressionColumnSpec> colSpecs = colInfos2Specs(op.columns());
    for (ExpressionColumnSpec colSpec : colSpecs) {
      distinctGroupByKeys.add(TreeExt.clone((ColumnVariableFactor)colSpec.getExpression()));
    }
    return new AggOp(op.pt, op, distinctGroupByKeys, null, null, null);
  }


  private void setSdRefiller(TableSinkOp op) {
    setSdRefiller(op, op.project, op.tableName);
  }


  private void setSdRefiller(TableScanOp op) {
    setSdRefiller(op, op.project, op.tableName);
  }


  /**
   * Attaches the storage refiller only for tables listed in modifiedTables.
   */
  private void setSdRefiller(DataOp op, String project, String tableName) {
    if (modifiedTables != null && modifiedTables.contains(new QualifiedName(project, tableName))) {
      TreeExt.setRefiller(op, sdRefiller);
    }
  }


  /**
   * Calls with no project, or with a generated project name, go to the root scope; qualified calls
   * go to the current scope. Nested calls are visited as well.
   */
  private void collectFunctions(SyntaxTreeNode ast) {
    ast.accept(new TreeScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall t, Void aVoid) {
        Identifier projectName = t.getName().getProjectName();
        if (projectName == null || TreeExt.isGenerated(t.getName().getProjectName())) {
          rootScope.functionCalls.add(t);
        } else {
          viewScope.functionCalls.add(t);
        }
        return super.visit(t, null);
      }
    }, null);
  }


  /**
   * Only in script mode. An ALTER TABLE records its table; otherwise every CREATE TABLE, CREATE
   * TABLE LIKE and TRUNCATE inside the statement records its target.
   */
  private void collectModifiedTables(Statement stmt) {
    if (modifiedTables == null) {
      return;
    }
    if (stmt instanceof AbstractAlterTableStatement) {
      modifiedTables.add(((AbstractAlterTableStatement)stmt).getTable().getName());
      return;
    }
    stmt.accept(new TreeScanner<Void, Void>() {
      @Override
      public Void visit(CreateTableStatement t, Void v) {
        modifiedTables.add(t.getName().getName());
        return null;
      }

      @Override
      public Void visit(CreateTableLikeStatement t, Void v) {
        modifiedTables.add(t.getTable().getName());
        return null;
      }

      @Override
      public Void visit(TruncateTableStatement t, Void v) {
        modifiedTables.add(t.getTablePartition().getTable().getName());
        return null;
      }

    }, null);
  }


  /**
   * Makes a task whose only ddl is an OperationalOp for the statement, with no sinks, id
   * "OperationalTask_n". SHOW CREATE TABLE also records a scan of the table in the view scope.
   */
  private class OperationalGenerator implements Generator {
    public OdpsDataTask generate(Statement stmt, SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      if(stmt instanceof ShowCreateTableStatement){
        TableNameRef tableName = ((ShowCreateTableStatement) stmt).getTableName();
        QualifiedName name = tableName.getName();
        TableScanOp scan = new TableScanOp(Token.EOF,
            name.getProjectName() == null ? defaultProject
                : name.getProjectName().name(),
            name.getName().name(),
            TreeExt.tableTypeInfo(tableName), null,
            null);
        TreeExt.setTableTypeInfo(scan, TreeExt.tableTypeInfo(tableName));
        viewScope.scans.add(scan);
      }
      OperationalOp task = new OperationalOp(stmt);
      int seqId = taskSeqId;
      String id = "OperationalTask_" + taskSeqId++;
      return new OdpsDataTask(stmt.pt, id, seqId, new SyntaxTreeNodeList<>(),
          new SyntaxTreeNodeList<DataOp>(task), dependencies);
    }
  }


  /**
   * Wraps the statement and the DML context's cache signatures in a TableVariableOp. The id
   * "table_var_n" uses the current counter without advancing it.
   */
  private class TableVarOpGenerator implements Generator {
    public OdpsDataTask generate(Statement statement, SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      TableVariableStatement tableVariableStatement = (TableVariableStatement)statement;
      return new OdpsDataTask(tableVariableStatement.pt,
                              "table_var_" + taskSeqId,
                              taskSeqId,
                              new SyntaxTreeNodeList<>(),
                              new SyntaxTreeNodeList<DataOp>(
                                      new TableVariableOp(tableVariableStatement,
                                                          getDMLGenerator().context().varSignature)),
                              dependencies);
    }
  }


  /**
   * scan sends DML and CONTROL statements, materialized views and CREATE TABLE with a data source
   * to the shared DML generator, and other non-OTHER categories to a new DDL generator. OTHER
   * statements reach the type-specific visits, and those with no match get null.
   */
  private class Generators extends TreeScanner<Generator, Void> {

    public Generator get(Statement t) {
      return scan(t, null);
    }

    @Override
    public Generator visit(ExplainStatement t, Void aVoid) {
      return new ExplainGenerator();
    }

    @Override
    public Generator visit(ReadStatement t, Void aVoid) {
      return getDMLGenerator();
    }

    @Override
    public Generator visit(AnalyzeStatement t, Void aVoid) {
      return getDMLGenerator();
    }

    @Override
    public Generator visit(StatisticStatement t, Void aVoid) {
      return new DDLGenerator();
    }

    @Override
    public Generator visit(CallStatement t, Void aVoid) {
      return new OperationalGenerator();
    }

    @Override
    public Generator visit(ShowStatement t, Void aVoid) {
      if (t.getType() == ShowStatement.Type.STATISTIC_LIST || t.getType() == ShowStatement.Type.STATISTIC) {
        return settings.showStatistic() ? new DDLGenerator() : new OperationalGenerator();
      } else if (t.getType() == ShowStatement.Type.FUNCTIONS) {
        return new OperationalGenerator();
      } else if (t.getType() == ShowStatement.Type.SERVERS) {
        return new DDLGenerator();
      }
      return null;
    }

    @Override
    public Generator visit(ExstoreStatement exstoreStatement, Void aVoid) {
      return new OperationalGenerator();
    }

    @Override
    public Generator visit(PurgeStatement purgeStatement, Void aVoid) {
      return new OperationalGenerator();
    }

    @Override
    public Generator visit(ListStatement listStatement, Void aVoid) {
      if (listStatement.type == ListStatement.Type.TEMPORARY_OUTPUT) {
        return new OperationalGenerator();
      }
      return null;
    }

    @Override
    public Generator visit(ShowCreateTableStatement t, Void aVoid) {
      return new OperationalGenerator();
    }

    @Override
    public Generator visit(TableVariableStatement t, Void v) {
      if (t.getType() == TableVariableStatement.Type.DROP) {
        return new OperationalGenerator();
      }
      return new TableVarOpGenerator();
    }

    @Override
    public Generator visit(DescribeStatement describeStatement, Void aVoid) {
      return new DDLGenerator();
    }

    @Override
    public Generator visit(MsckRepairTableStatement msckRepairTableStatement, Void avoid) {
      return new OperationalGenerator();
    }

    @Override
    public Generator visit(CreateModelStatement t, Void avoid) {
      return getDMLGenerator();
    }

    protected Generator scan(SyntaxTreeNode t, Void aVoid) {
      if (!(t instanceof Statement)) {
        return null;
      }
      if (isQueryStatement((Statement) t)) {
        return getDMLGenerator();
      } else if (((Statement) t).getCategory() != Statement.Category.OTHER) {
        return new DDLGenerator();
      } else {
        return super.scan(t, aVoid);
      }
    }

    /**
     * The first non-null generator found wins.
     */
    public Generator reduce(Generator r1, Generator r2) {
      return r1 == null ? r2 : r1;
    }

    private boolean isQueryStatement(Statement stmt) {
      Statement.Category category = stmt.getCategory();
      if (category == Statement.Category.DML || category == Statement.Category.CONTROL) {
        return true;
      }
      return stmt instanceof CreateMaterializedViewStatement ||
             stmt instanceof CreateTableStatement &&
                 ((CreateTableStatement)stmt).getDataSource() != null;
    }
  }


  /**
   * Boolean switches are read from the compile properties once and cached.
   */
  private static class Settings {
    private final Properties props;

    public Settings(Properties props) {
      this.props = props;
    }

    private Boolean enableCache = null;
    boolean enableCache() {
      if (enableCache == null) {
        enableCache = checkSetting("odps.sql.enable.cache")
                      && !checkSetting("odps.compiler.task.cache.heuristic.disable");
      }
      return enableCache;
    }

    private Boolean conservativeJoinConversion = null;
    boolean conservativeJoinConversion() {
      if (conservativeJoinConversion == null) {
        conservativeJoinConversion = checkSetting("odps.sql.semijoin.conservative");
      }
      return conservativeJoinConversion;
    }

    private Boolean udfPprDeterministic = null;
    boolean udfPprDeterministic() {
      if (udfPprDeterministic == null) {
        udfPprDeterministic = checkSetting("odps.sql.udf.ppr.deterministic");
      }
      return udfPprDeterministic;
    }

    private Boolean udfPprToSubQuery = null;
    boolean udfPprToSubQuery() {
      if (udfPprToSubQuery == null) {
        udfPprToSubQuery = checkSetting("odps.sql.udf.ppr.to.subquery", "true");
      }
      return udfPprToSubQuery;
    }

    private Boolean showStatistic = null;
    boolean showStatistic() {
      if (showStatistic == null) {
        showStatistic = checkSetting("odps.sql.show.statistic.in.catalog");
      }
      return showStatistic;
    }

    private String analyzeCollectPlan = null;
    /**
     * Reads the property on each call.
     */
    String analyzeCollectPlan() {
      if (analyzeCollectPlan == null) {
        return props.getProperty("odps.sql.anlayze.stat.collect.plan");
      }
      return analyzeCollectPlan;
    }

    private boolean checkSetting(String k) {
      return checkSetting(k, null);
    }

    /**
     * The key is lower-cased and the value matches "true" ignoring case; a missing key falls back
     * to the default, which is false when the default is null.
     */
    private boolean checkSetting(String k, String defaultValue) {
      String value = props.getProperty(k.toLowerCase(), defaultValue);
      return value != null && value.equalsIgnoreCase("true");
    }

    /**
     * Writes into the compile properties object itself, so later readers of those properties see
     * the value.
     */
    public void put(String key, String value) {
      props.put(key, value);
    }
  }


  /**
   * Marks the compile as explain, stores the option unless it is NONE, and generates the wrapped
   * statement with its own generator.
   */
  private class ExplainGenerator implements Generator {

    public OdpsDataTask generate(Statement statement,
                                 SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      settings.put("odps.compiler.query.explain", "true");
      ExplainStatement.ExplainOption explainOption = ((ExplainStatement) statement).getExplainOption();
      if (explainOption != ExplainStatement.ExplainOption.NONE) {
        settings.put("odps.compiler.query.explain.option", explainOption.toString());
      }
      Statement exec = ((ExplainStatement)statement).getExecStatement();
      return generators.get(exec).generate(exec, dependencies);
    }
  }


  /**
   * getDMLGenerator keeps one instance, so its context and variable bindings carry across all DML
   * statements of the script. In script mode it returns null and leaves sinks pending for
   * toDataJob.
   */
  private class DMLGenerator implements Generator {
    private Context context = new Context();

    public OdpsDataTask generate(Statement statement,
                                 SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      collectFunctions(statement);
      scan(statement, context);
      return scriptMode ? null
                        : getFinalTask(statement.pt, dependencies);
    }

    public Context context() {
      return context;
    }
  }


  /**
   * Created on first use; getFinalTask and TableVarOpGenerator also read its context.
   */
  private DMLGenerator dmlGenerator = null;

  private DMLGenerator getDMLGenerator() {
    if (dmlGenerator == null) {
      dmlGenerator = new DMLGenerator();
    }
    return dmlGenerator;
  }


  /**
   * A temporary function yields no task. A plain old view's query is compiled by a separate
   * generator with column pruning only to gather its scopes, which are merged into the current
   * scope. Every other statement becomes a DdlTask with no sinks, and in script mode its modified
   * tables are recorded.
   */
  private class DDLGenerator implements Generator {
    public OdpsDataTask generate(Statement stmt, SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      if (stmt instanceof CreateUserDefinedFunctionStatement &&
          ((CreateUserDefinedFunctionStatement) stmt).isTemporary()) {
        return null;
      }
      if (stmt instanceof CreateViewStatement) {
        CreateViewStatement createViewStmt = (CreateViewStatement)stmt;
        if (createViewStmt.isPlainOldView) {
          TableExpression exp = (TableExpression)
              ((AssignmentStatement)createViewStmt.getQuery().getBody().getStatements().get(0)).getRHS();
          DataTaskGen gen = new DataTaskGen(compilerContext, true);
          gen.toDataJob(stmt.pt, gen.generate(new ExpressionStatement(exp)));
          viewScope.mergeWith(gen.viewScope);
        }
      }
      int seqId = taskSeqId;
      String id = "DdlTask_" + taskSeqId++;
      DataOp ddlOp = new DdlTaskOp(stmt, null);
      if (scriptMode) {
        collectModifiedTables(stmt);
      }
      OdpsDataTask task = new OdpsDataTask(stmt.pt, id, seqId, new SyntaxTreeNodeList<>(),
            new SyntaxTreeNodeList<>(ddlOp), dependencies);
      return task;
    }
  }


  /**
   * Builds operators step by step on a caller-supplied Context, using the same code paths as the
   * visitor. build packs the pending sinks and ddls into the job.
   */
  class Builder extends DMLGenerator {
    Builder() {}

    public Builder op(SyntaxTreeNode ast, Context ctx) {
      scan(ast, ctx);
      return this;
    }

    public Builder values(ValuesTable vt, Context ctx) {
      scan(vt, ctx);
      return this;
    }

    /**
     * A virtual view is expanded from its stored query with no variable bindings; other references
     * are scanned.
     */
    public Builder ref(TableRef ref, Context ctx) {
      if (ref instanceof TableNameRef) {
        TableTypeInfo info = TreeExt.tableTypeInfo(ref);
        if (info.isVirtualView()) {
          computeFunctionRef(info.getViewQuery(), info, new HashMap<>(), ctx);
          return this;
        }
      }
      return op(ref, ctx);
    }

    public OdpsDataJob build() {
      return toDataJob(Token.EOF, getFinalTask(Token.EOF, dependencies));
    }

    public Builder select(SelectClause selectClause, Context ctx) {
      computeSelectLot(null, selectClause, null, ctx);
      return this;
    }

    public Builder filter(Filter filter, Context ctx) {
      return op(filter, ctx);
    }

    public Builder agg(Select select, Context ctx) {
      computeSelectLot(select.getPreSelect(), select.getSelect(), select.getPostSelect(), ctx);
      return this;
    }

    public Builder distinct(Context ctx) {
      ctx.push(DataTaskGen.this.distinct(ctx.pop()));
      return this;
    }

    /**
     * The operator on top of the stack is the left side and op the right, with neither marked
     * small.
     */
    public Builder join(DataOp op, Expression condition, JoinType joinType, Context ctx) {
      DataOp lop = ctx.pop();
      ctx.push(new JoinOp(lop.pt, lop, false, op, false, joinType, condition, null, null));
      return this;
    }

    /**
     * Unlike the visitor path, the result is converted whether or not it is top level.
     */
    public Builder setOp(DataOp op, SetOperation.Operator type, boolean all, Context ctx) {
      UnionAllOp unionAllOp =
              SetOp2DataOp.dataOp(Token.EOF, ctx.pop(), op, type, all);
      ctx.push(setOperationsConverter.convert(unionAllOp));
      return this;
    }

    public Builder limit(int limit, int offset, Context ctx) {
      ctx.push(new LimitOp(Token.EOF, ctx.pop(), limit, offset));
      return this;
    }

    public Builder orderBy(OrderByClause orderByClause, Context ctx) {
      computeOrderLot(orderByClause, ctx);
      return this;
    }

    public Builder sink(InsertTableClause target, Context dataTaskGenContext) {
      computeInsertLot(target, dataTaskGenContext);
      return this;
    }

    /**
     * Peeks, so the operator stays on the stack after the console sink is added.
     */
    public void adhocSink(Context ctx) {
      DataTaskGen.this.sinks.add(new TableSinkOp(ctx.op()));
    }

    /**
     * Writes dataOp into the cache table named by the signature, with overwrite and the
     * signature's creation time.
     */
    public Builder cacheSink(String projectName, DataOp dataOp, Cache sig) {
      TableTypeInfo tableTypeInfo = new TableTypeInfo(TreeExt.tableType(dataOp));
      sinks.add(new TableSinkOp(dataOp.parseTreeInfo(), dataOp, projectName, sig.getName(),
                                tableTypeInfo, true, false,
                                null, null, sig.getCreatedTime()));
      return this;
    }

    public Builder createTableAs(CreateTableStatement createTable, Context ctx) {
      visit(createTable, ctx);
      return this;
    }

    public Builder alias(String cached, Context ctx) {
      DataOp op = ctx.pop();
      ctx.push(new TableAliasOp(op.pt, op, cached));
      return this;
    }

    /**
     * Later references to def reuse the operator on top of this context's stack instead of
     * expanding the body.
     */
    public void register(FunctionDefinition def, Context dataTaskGenContext) {
      funDefContext.put(def, dataTaskGenContext);
    }
  }
}
