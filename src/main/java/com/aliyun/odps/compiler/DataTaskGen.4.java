package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.rel.TransactionDesc;
import com.aliyun.odps.meta.model.Cache;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns table-valued expressions into a tree of DataOps and collects the table sinks. Operators
 * travel on the Context stack: each visit pushes the op it produced, and the caller pops it.
 */
public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {
    private int taskSeqId = 0;
    private int valuesSeqId = 0;
    private SyntaxTreeNodeList<DataOp> sinks = new SyntaxTreeNodeList<>();
    private Set<QualifiedName> modifiedTables = null;
    private DataTaskViewScope viewScope = new DataTaskViewScope();
    private Map<FunctionDefinition, Context> funDefContext = new IdentityHashMap<>();
    private Map<FunctionDefinition, DataTaskViewScope> funDefScope = new IdentityHashMap<>();
    private final CompilerContext compilerContext;
    private final String defaultProject;
    private final TreeBuilder treeBuilder;
    private final SubQueries2DataOp subQueriesConverter;
    private final List<Table> scanTables = Lists.newArrayList();
    private Long transactionId;

    private static class ArgumentContext {
        DataTaskViewScope viewScope;
        Context context;

        ArgumentContext(DataTaskViewScope vs, Context context) {
            this.viewScope = vs;
            this.context = context;
        }
    }

    /**
     * Builds the sink for a DELETE. It writes the data file name, row id and partition columns of
     * the rows to delete into a copy of the target table, whose type is the partition columns
     * joined with virtualTableType.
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


        // Each partition column becomes a distribute key, a sort key and an output column, in the
        // table's partition order. With an alias, the column is re-qualified by it so it resolves
        // against the aliased target.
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

        // With no keys there is nothing to shuffle, and the op on the stack is used as is.
        if (!distributeCols.isEmpty()) {
            DistributeByClause distribute = new DistributeByClause(Token.EOF, distributeCols);
            SortByClause sort = new SortByClause(Token.EOF, sortCols);
            computeDistributeSortLot(distribute, sort, ctx);
        }

        // sink output

        SyntaxTreeNodeList<ExpressionColumnSpec> outCols = new SyntaxTreeNodeList<ExpressionColumnSpec>();
        // Column order is fixed: file name, row id, then the partition columns.
        outCols.add(treeBuilder.columnSpec(
            treeBuilder.colRef(targetTableAlias, treeBuilder.identifier(fileName), PrimitiveTypes.STRING),
            fileName));
        outCols.add(treeBuilder.columnSpec(
            treeBuilder.colRef(targetTableAlias, treeBuilder.identifier(rowId), PrimitiveTypes.STRING),
            rowId));

        outCols.addAll(partitionOutCols);

        // Pops the op left by the distribute/sort step, or the original op when that step was
        // skipped.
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
        // Partition spec holds names only, with no values, so every partition is taken from the
        // output columns.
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
     * Finds the first column reference in condition that belongs to tableType, matching table and
     * column names case-insensitively. Returns (IS NOT NULL, IS NULL) on that column, which serve
     * as the matched and not-matched tests of a MERGE INTO. The assert expects exactly one match
     * to be recorded.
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
                        // Only the first match in scan order is kept, even when several columns of
                        // the table appear.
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
     * Unlike the merge variant, this keeps every matching reference, in scan order. A column that
     * appears twice is returned twice.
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
     * True when every op down to the leaf has at most one operand, so no join or union feeds it. A
     * null or empty operand list counts as a leaf.
     */
    private boolean simpleDelete(DataOp op) {
        if (op.operands() == null || op.operands().isEmpty()) {
            return true;
        } else {
            if (op.operands().size() > 1) {
                return false;
            } else {
                return simpleDelete((DataOp)op.operands().get(0));
            }
        }
    }

    /**
     * Idempotent: the first call that opens a transaction fixes transactionId for this generator.
     */
    private void openTransaction() {
        if (transactionId != null) {
            return;
        }
        // a real transaction is opened only when no mock id is requested
        if (compilerContext.getCompileCommand().getProperty("odps.transaction.use.mock.id", "false").equals("false")) {
            transactionId = compilerContext.getCompileCommand().getTransactionManager().openTransaction();
            // Publishes the id so later stages can read it from the compile command.
            compilerContext.getCompileCommand().setProperty("odps.transaction.id", transactionId.toString());
        }
    }

    @Override
    public Void visit(TableVariableRef t, Context ctx) {
        super.visit(t, ctx);

        // A variable bound to a DataOp is shared, so its reference count is raised. A variable
        // bound to a plain table expression is cloned and scanned afresh at each use, so every use
        // gets its own ops.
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

        // A cached variable also gets a sink that writes this select into the cache table named by
        // its signature.
        if (ctx.var2cache.contains(t.getVariable())) {
            TableTypeInfo tableTypeInfo = new TableTypeInfo(TreeExt.tableType(t));
            Cache cache = ctx.varSignature.get(t.getVariable());
            TableSinkOp op = new TableSinkOp(selectOp.parseTreeInfo(), selectOp, defaultProject,
                    cache.getName(), tableTypeInfo, true, false, null, null, cache.getCreatedTime());
            TreeExt.setTableTypeInfo(op, tableTypeInfo);
            TreeExt.setSinkOpDstTableVariableName(op, TreeExt.varOriginalName(t.getVariable()));
            IfOpConstructor.tryAddConditionalTableSink(sinks, op, ctx.ifStatementScope);
        }

        return null;
    }

    /**
     * Arguments tagged "arg.ctx" were deferred from a function call. They are scanned with the
     * caller's view scope and variable bindings, which are restored in finally even if scanning
     * throws.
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

    /**
     * The temp table name starts from the "_algo_temp_" prefix handed to genSubQueryTask.
     */
    private void processMachineLearningFunction(final TableFunctionRef t, final Context v) {
        // the algorithm call becomes a sub query task writing into an "_algo_temp_" table;
        // its sub query arguments are converted to table sink tasks first
        genSubQueryTask(new SubQuery(t.pt, TreeExt.clone(t)),
            "_algo_temp_",
            taskSeqId -> convertMachineLearningFunctionToAlgoOp(t, taskSeqId, compilerContext, v),
            v);
    }

    private DataOp convertMachineLearningFunctionToAlgoOp(TableFunctionRef t,
        String subQueryTaskId,
        CompilerContext compilerContext,
        Context ctx) {

        FunctionCall function = t.getFunction();
        // Sub query arguments are first emitted as their own table sink tasks. Each is then
        // replaced by its bare query, so the AlgoOp sees a table input.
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
        // Example: task id "T1" with instance name "abc" gives "T1_abc". Without the property the
        // name ends in "_".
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

        // Created lazily, so it stays null until some table is written. Insertion order is kept.
        if (modifiedTables == null) {
            modifiedTables = new LinkedHashSet<>();
        }
        modifiedTables.add(target.getName());

        // The call is swapped for a scan of the temp table, so its result is read back from there.
        t.replaceBy(target);
        this.scan(target, ctx);


        ModelNameReference modelName = null;
        Expression input = null;
        Expression properties = null;
        // If several arguments fall in one category, the last one wins.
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

    @Override
    public Void visit(TableFunctionRef t, Context v) {
        // With no definition, the call is treated as a built-in machine learning algorithm.
        FunctionDefinition origFunDef = TreeExt.def(t.getFunction());
        if (origFunDef == null) {

            processMachineLearningFunction(t, v);
            return null;
        }
        FunctionDefinition funDef = TreeExt.clone(origFunDef);
        int numOfArgs = t.getFunction().numOfParameters();
        int numOfParams = funDef.getParameters() == null ? 0 : funDef.getParameters().size();
        assert numOfArgs == numOfParams;

        final Map<Variable, Expression> funVar2Op = new HashMap<>(v.var2Op);
        final Context ctx = new Context(v);
        // Table arguments are scanned now, in the caller's context. Other arguments are bound
        // unscanned and carry the caller's scope, so they are evaluated when the body reads them.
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
        // Only a scope newly made for a virtual view is remembered.
        if (vs != this.viewScope) {
            funDefScope.put(origFunDef, vs);
        }

        Context funcDefCtx = new Context(v);
        // Caching is allowed only for functions with no parameters and no closure, whose result
        // cannot depend on the call site.
        if (funDef.getParameters() == null && !TreeExt.hasClosureContext(funDef)) {
            funDefContext.put(origFunDef, funcDefCtx);
        }

        v.subQueryTasks.putAll(funcDefCtx.subQueryTasks);
        TreeExt.addRef(v.op());
        return null;
    }

    /**
     * Scans the function body with funVar2Op and pushes the op bound to its return variable onto
     * v. A virtual view, other than a SQL function table, gets a child view scope, so the scans
     * inside it are grouped under that view. The previous scope is always restored.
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
        // Body-local variables start with no caching.
        ctx.var2cache = new HashSet<>();
        try {
            collectFunctions(funDef.getBody());
            scan(funDef, ctx);
            DataOp op = (DataOp) getVar2Op(ctx, funDef.getReturnVariable());
            v.subQueryTasks.putAll(ctx.subQueryTasks);
            this.viewScope.op = op;
            v.push(op);
            return this.viewScope;
        } finally {
            this.viewScope = prevViewScope;
        }
    }

    @Override
    public Void visit(TableNameRef t, Context ctx) {
        super.visit(t, ctx); // to scan type info

        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);

        TableScanOp scanOp = new TableScanOp(t.pt, project(t.getName()),
            t.getName().getName().name(), tableTypeInfo, null, (t.getProps() != null) ? new ArrayList<>(t.getProps()) : null);
        TreeExt.setTableTypeInfo(scanOp, TreeExt.tableTypeInfo(t));
        setSdRefiller(scanOp);

        // Scans that carry inline values are not recorded as scans of the view scope.
        if (scanOp.values == null) {
            viewScope.scans.add(scanOp);
        }

        scanTables.add(tableTypeInfo.getTable());

        ctx.push(scanOp);

        return null;
    }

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

    @Override
    public Void visit(SubQuery t, Context v) {
        // A nested subquery must not see the multi-insert source of the outer statement, so it is
        // cleared here and put back afterwards. Insert-shim subqueries keep it, which stops the
        // pushdown at them.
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
            // A virtual view's table info is attached to the subquery's op so the view stays
            // visible downstream.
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

        TableTypeInfo tableTypeInfo = new TableTypeInfo(TreeExt.tableType(t));
        // Unnamed VALUES get numbered names, e.g. "_values_table0", then "_values_table1", under
        // the project "_dummy_proj".
        DataOp op =
                new TableScanOp(t.pt,
                        "_dummy_proj",
                        t.getTableName() != null ? t.getTableName().name : "_values_table" + (valuesSeqId++),
                        tableTypeInfo,
                        t.getValues(), null);
        v.push(op);

        return null;
    }

    @Override
    public Void visit(WithTableExpression t, Context v) {
        // Only the wrapped expression produces ops.
        return scan(t.getExpression(), v);
    }

    @Override
    public Void visit(LateralView t, Context v) {
        super.visit(t, v);
        // Runs after the base table has been scanned, since the apply step works on the op that
        // scan left on the stack.
        computeApplyLot(t, v);
        return null;
    }
}
