/*
 * Builds a data job step by step through a fluent API. Most steps (select, filter, agg, orderBy,
 * values, sql) wrap their input in a small syntax node and type-check and constant-fold it against
 * the current output table type. The node is then handed to a DataTaskGen builder, which extends
 * the current data operation held in State. State bundles the type-checking, constant-folding and
 * generation contexts plus the ops marked by cache; checkpoint and restore copy it, so one
 * pipeline can be forked and later joined or combined by a set operation. Logical tables made by
 * register sit in the table resolver with a saved State, and scanning one resumes that State.
 * build finalizes the job and runs the plan code generator.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.meta.model.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class DataTaskBuilder {

    /**
     * Resolver entry for a logical table created by register; it keeps the checkpointed State so
     * scan can resume that pipeline instead of referencing a physical table.
     */
    private static class TempTableTypeInfo extends TableTypeInfo {
        private final State state;

        TempTableTypeInfo(TableType tableType, State state) {
            super(tableType);
            this.state = state;
        }
    }

    private final String defaultProject;

    private final TreeBuilder treeBuilder;

    private final AntlrScriptParser parser;
    private final TypeChecker typeChecker;
    private final JoinConditionChecker joinConditionChecker;
    private final ConstantFolding constantFolding;

    private final DataTaskGen.Builder builder;
    private final DataJobCodeGen codeGen;

    private final CompilerTableTypeResolver tableResolver;

    /**
     * Current pipeline branch; every builder step reads and updates its contexts, and restore
     * replaces it with a copy.
     */
    private State state;

    /**
     * Contexts for one pipeline branch; dataOp2Cache maps each op marked by cache to its
     * signature, which adhocSink later turns into cache sinks.
     */
    public static class State {
        TypeChecker.TypeCheckingContext typeCheckingContext;
        ConstantFolding.ConstantFoldingContext constantFoldingContext;
        DataTaskGen.Context dataTaskGenContext;
        Map<DataOp, Cache> dataOp2Cache;

        public State() {
            typeCheckingContext = new TypeChecker.TypeCheckingContext();
            constantFoldingContext = new ConstantFolding.ConstantFoldingContext();
            dataTaskGenContext = new DataTaskGen.Context();
            dataOp2Cache = new HashMap<>();
        }

        /**
         * Builds new context objects from the given ones and a new map, so ops later cached on
         * this copy are not added to the source State's map (the map's keys and values themselves
         * are shared).
         */
        public State(State state) {
            this.typeCheckingContext = new TypeChecker.TypeCheckingContext(state.typeCheckingContext);
            this.constantFoldingContext = new ConstantFolding.ConstantFoldingContext(state.constantFoldingContext);
            this.dataTaskGenContext = new DataTaskGen.Context(state.dataTaskGenContext);
            this.dataOp2Cache = new HashMap<>(state.dataOp2Cache);
        }

        /**
         * Derives the output schema from the current op's columns, each with an EOF token because
         * it comes from no source text; a fresh State with no op yields TableType.EMPTY.
         */
        public TableType getTableType() {
            DataOp op = dataTaskGenContext.op();
            if (op == null) {
                return TableType.EMPTY;
            }

            List<ColumnInfo> columns = op.columns();
            return new TableType(
                    columns.stream()
                            .map(c -> new ColumnType(Token.EOF, c.type, c.name, c.tableName, c.isNotNull()))
                            .collect(Collectors.toList()));
        }
    }

    /**
     * Every component is initialized with the same compiler context; the "pot" code generator is
     * looked up by name and the assert only checks it when assertions are enabled.
     */
    public DataTaskBuilder(CompilerContext context) {
        this.defaultProject = context.getDefaultProject();
        this.treeBuilder = new TreeBuilder();
        treeBuilder.initialize(context);

        parser = new AntlrScriptParser();
        parser.initialize(context);

        typeChecker = new TypeChecker();
        typeChecker.initialize(context);
        joinConditionChecker = new JoinConditionChecker(typeChecker);

        constantFolding = new ConstantFolding();
        constantFolding.initialize(context);

        DataTaskGen dataTaskGen = new DataTaskGen(context, true);
        this.builder = dataTaskGen.builder();

        tableResolver = new CompilerTableTypeResolver(context.getTableResolver());

        codeGen = DataJobCodeGen.get("pot");
        assert codeGen != null;
        codeGen.initialize(context);

        this.state = new State();
    }

    /**
     * Returns null when the builder produces no job; otherwise generates the plan into the job
     * before returning it.
     */
    public OdpsDataJob build() {
        OdpsDataJob dataJob = builder.build();
        if (dataJob == null) {
            return null;
        }

        codeGen.generatePlan(dataJob, new int[1]);
        return dataJob;
    }

    /**
     * Renders the current op as text, or a fixed message when no step has produced an op yet.
     */
    public String explain() {
        DataOp op = this.state.dataTaskGenContext.op();
        if (op == null) {
            return "nothing to explain";
        }

        return op.toString();
    }

    /**
     * Returns an independent copy of the current State, used to fork branches for join and setop
     * and to snapshot logical tables in register.
     */
    public State checkpoint() {
        return new State(this.state);
    }

    /**
     * Copies the given State again, so the same checkpoint can be restored many times without
     * later steps changing it.
     */
    public DataTaskBuilder restore(State state) {
        this.state = new State(state);
        return this;
    }

    /**
     * typeCheck sets the input table type from the current op before scanning, so column
     * references in the node resolve against this pipeline's output.
     */
    public DataTaskBuilder sql(SyntaxTreeNode ast) {
        typeCheck(ast);
        this.builder.op(ast, this.state.dataTaskGenContext);
        return this;
    }


    /**
     * Parses the text as a query with CTEs; walking the parse tree with the parser as listener
     * leaves the built SyntaxTreeNode in ast.data. It is checked and folded here, then again
     * inside sql with the input type set to the current table.
     */
    public DataTaskBuilder sqlQuery(String sql) {
        OdpsParser.QueryExpressionWithCTEContext ast =
                parser.getParser(new ANTLRInputStream(sql)).queryExpressionWithCTE();
        new ParseTreeWalker().walk(parser, ast);

        SyntaxTreeNode s = (SyntaxTreeNode) ast.data;
        s.accept(typeChecker, this.state.typeCheckingContext);
        s.accept(constantFolding, this.state.constantFoldingContext);

        return sql(s);
    }

    /**
     * Unlike sqlQuery, the insert statement is not checked before sql, so it is type-checked and
     * folded only once, by sql's typeCheck.
     */
    public DataTaskBuilder sqlUpdate(String sql) {
        OdpsParser.InsertStatementWithCTEContext ast =
                parser.getParser(new ANTLRInputStream(sql)).insertStatementWithCTE();
        new ParseTreeWalker().walk(parser, ast);

        SyntaxTreeNode s = (SyntaxTreeNode) ast.data;
        return sql(s);
    }

    public DataTaskBuilder register(String logicalTable) {
        DataOp op = this.state.dataTaskGenContext.op();
        if (op == null) {
            throw new IllegalArgumentException("not a valid table state");
        }

        TableType t = getTableType();
        String projectName = getDefaultProject();

        // An existing entry is removed first because putIfAbsent would otherwise keep the old
        // snapshot when a name is registered again.
        if (tableResolver.tableTypes.containsKey(logicalTable)) {
            tableResolver.remove(projectName, logicalTable);
        }
        tableResolver.putIfAbsent(projectName, logicalTable, new TempTableTypeInfo(t, checkpoint()));

        Variable var = treeBuilder.variable("@v" + UUID.randomUUID().toString().replace("-", ""), t);
        Select sel = treeBuilder.select(Token.EOF,
                treeBuilder.tableFactor(Token.EOF,
                        treeBuilder.tableVarRef(var),
                        treeBuilder.identifier("name")));
        FunctionDefinition sqlFunction = FunctionDefinition.fromExpr(Token.EOF, logicalTable, sel);
        typeChecker.tempSqlFunctionResolver.create(logicalTable, sqlFunction);
        SymbolTable symbolTable = new SymbolTable(null);
        symbolTable.putIfAbsent(var);
        TreeExt.setSymbols(sqlFunction, symbolTable);

        builder.register(sqlFunction, this.state.dataTaskGenContext);
        return this;
    }

    public TableType getTableType() {
        return this.state.getTableType();
    }

    /**
     * Returns the names in a new list, so callers changing it do not alter the resolver.
     */
    public List<String> tempTables() {
        return new ArrayList<>(tableResolver.tableTypes.keySet());
    }

    public DataTaskBuilder registerFunction(Function function) {
        typeChecker.tempFunctionResolver.create(Token.EOF, function);
        return this;
    }

    public List<Function> tempFunctions() {
        return typeChecker.tempFunctionResolver.tempFunctions();
    }

    public DataTaskBuilder scan(String table) {
        return scan(null, table);
    }

    /**
     * A null project means the default project, and an unresolvable table throws. For a logical
     * table the saved State is restored and no scan op is added; for a physical table a table
     * reference op is added using the resolved type info.
     */
    public DataTaskBuilder scan(String project, String table) {
        if (project == null) {
            project = getDefaultProject();
        }

        TableTypeInfo info = tableResolver.resolve(project, table);
        if (info == null) {
            throw new IllegalArgumentException("table not resolved: " + project + "." + table);
        }
        if (info instanceof TempTableTypeInfo) {
            restore(((TempTableTypeInfo) info).state);
            return this;
        }

        QualifiedName qName = treeBuilder.qName(treeBuilder.identifier(project), treeBuilder.identifier(table));
        this.builder.ref(treeBuilder.tableNameRef(qName, info), this.state.dataTaskGenContext);
        return this;
    }

    /**
     * Each expression becomes a one-column row of a values table named "t" whose only column is
     * named alias; for example, expressions 1, 2, 3 with alias "x" give three rows in column x.
     */
    public DataTaskBuilder values(Iterable<? extends Expression> values, String alias) {
        SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> exprTable = new SyntaxTreeNodeList<>();
        for (Expression expr : values) {
            exprTable.add(new SyntaxTreeNodeList<>(expr));
        }

        ValuesTable vt = new ValuesTable(Token.EOF, exprTable, new Identifier("t"),
                new SyntaxTreeNodeList<Identifier>(new Identifier(alias)));
        typeCheck(vt);
        this.builder.values(vt, this.state.dataTaskGenContext);
        return this;
    }

    /**
     * Adds the table reference, then a single filter that ANDs one equality per partition that has
     * a value. Partitions left without a value by source are skipped; for example, a spec giving
     * only p='a' on a table partitioned by p and q filters on p = 'a' alone. If no partition has a
     * value, no filter is added.
     */
    public DataTaskBuilder scan(TablePartition tp) {
        this.builder.ref(tp.getTable(), this.state.dataTaskGenContext);

        if (tp.getPartitions() != null && !tp.getPartitions().isEmpty()) {
            TableTypeInfo info = TreeExt.tableTypeInfo(tp.getTable());
            // Names are lowercased on both sides to match the lowercased keys source stores;
            // Collectors.toMap throws IllegalStateException if two partition names collide after
            // lowercasing.
            Map<String, Type> partitionTypes = info.getPartitionsType().stream().collect(
                    Collectors.toMap(pt -> pt.getName().toLowerCase(), ColumnType::getType));

            List<BinaryExpression> factors = tp.getPartitions().stream()
                    .filter(p -> p.getValue() != null)
                    .map(p ->
                            treeBuilder.eq(treeBuilder.colRef(
                                    p.getName(),
                                    partitionTypes.get(p.getName().name().toLowerCase())),
                                    p.getValue()))
                    .collect(Collectors.toList());
            if (!factors.isEmpty()) {
                this.builder.filter(treeBuilder.filter(tp.pt, treeBuilder.and(factors)), this.state.dataTaskGenContext);
            }
        }

        return this;
    }

    public DataTaskBuilder select(List<? extends ColumnSpec> exprs) {
        SelectClause sel = new SelectClause(Token.EOF, false, null, new SyntaxTreeNodeList<>(exprs));
        typeCheck(sel);
        this.builder.select(sel, this.state.dataTaskGenContext);
        return this;
    }

    /**
     * Parses text as a select list only and converts it to a syntax node through the parser, then
     * delegates to the list overload.
     */
    public DataTaskBuilder select(String sql) {
        OdpsParser.SelectListContext ast = parser.getParser(new ANTLRInputStream(sql)).selectList();
        new ParseTreeWalker().walk(parser, ast);
        select(parser.ast(ast));
        return this;
    }

    /**
     * Renames every current column by position through a projection; for example, three columns
     * with two aliases throw with "3 != 2".
     */
    public DataTaskBuilder as(List<Identifier> alias) {
        TableType tableType = this.state.getTableType();
        if (tableType.getColumnCount() != alias.size()) {
            throw new IllegalArgumentException("source table and target alias have different size: " +
                    tableType.getColumnCount() + " != " + alias.size());
        }

        List<ColumnSpec> columnSpecs = new ArrayList<>();
        for (int i = 0; i < tableType.columnTypes.size(); i++) {
            ColumnType columnType = tableType.getColumn(i);
            Identifier aliasName = alias.get(i);
            columnSpecs.add(treeBuilder.columnSpec(treeBuilder.colRef(columnType), aliasName));
        }
        return select(columnSpecs);
    }

    /**
     * The filter node takes its source position from the condition itself.
     */
    public DataTaskBuilder filter(Expression condition) {
        Filter filter = new Filter(condition.pt, condition, false);
        typeCheck(filter);
        this.builder.filter(filter, this.state.dataTaskGenContext);
        return this;
    }

    /**
     * Group-by keys and aggregate outputs are wrapped in a synthetic Select so the type checker
     * sees them together as one aggregate query.
     */
    public DataTaskBuilder agg(List<Expression> groupbyExpr, List<ColumnSpec> aggExpr) {
        GroupByClause gb = new GroupByClause(Token.EOF, new SyntaxTreeNodeList<>(groupbyExpr), false);
        SelectClause sel = new SelectClause(Token.EOF, false, null, new SyntaxTreeNodeList<>(aggExpr));

        Select agg = new Select(Token.EOF, null,
                new PreSelectClauses(Token.EOF, null, null, gb, null, null), sel, null);
        typeCheck(agg);
        this.builder.agg(agg, this.state.dataTaskGenContext);
        return this;
    }

    public DataTaskBuilder distinct() {
        this.builder.distinct(this.state.dataTaskGenContext);
        return this;
    }

    /**
     * The window definitions are only type-checked here against the current contexts; the builder
     * receives just the projection from select.
     */
    public DataTaskBuilder window(List<WindowAsClause> windows, List<ColumnSpec> columnSpecs) {
        SyntaxTreeNodeList<WindowAsClause> windowAsClause = new SyntaxTreeNodeList<>(windows);
        typeCheck(windowAsClause);
        return select(columnSpecs);
    }

    /**
     * Both branches are represented as synthetic selects. The condition is type-checked against
     * the left columns followed by the right columns, and checked as a join condition using the
     * checker's allowCartesian setting. The join op then joins the right branch's current op into
     * this pipeline.
     */
    public DataTaskBuilder join(State right, Expression condition, JoinType joinType) {
        Select lSel = mockSelect(this.state);
        Select rSel = mockSelect(right);

        TableType lType = TreeExt.tableType(lSel);
        TableType rType = TreeExt.tableType(rSel);
        // This overwrites the input type on the left branch's context; the next typeCheck resets
        // it from the joined output.
        this.state.typeCheckingContext.inputTableType = lType.join(rType);
        typeChecker.scan(condition, this.state.typeCheckingContext);

        Join join = new Join(Token.EOF, lSel, rSel, new JoinToken(Token.EOF, joinType), false, condition,
                null, false, null);
        joinConditionChecker.check(join, typeChecker.allowCartesian, null);
        constantFolding.scan(condition, this.state.constantFoldingContext);

        this.builder.join(right.dataTaskGenContext.op(), condition, joinType, this.state.dataTaskGenContext);
        return this;
    }

    /**
     * calibrateSetOp may replace either side with a coercing select. A replaced left side adds
     * that projection to this pipeline. A replaced right side is applied to a copy of the right
     * context, so the caller's right State is left unchanged.
     */
    public DataTaskBuilder setop(State right, SetOperation.Operator op, boolean all) {
        Select l = mockSelect(this.state);
        Select r = mockSelect(right);

        SetOperation setOperation = new SetOperation(Token.EOF, l, r, op, all);
        typeChecker.calibrateSetOp(setOperation);

        DataTaskGen.Context ldgCtx = this.state.dataTaskGenContext;
        if (setOperation.getLHS() != l) {
            this.builder.select(((Select) setOperation.getLHS()).getSelect(), ldgCtx);
        }

        DataTaskGen.Context rdgCtx = right.dataTaskGenContext;
        if (setOperation.getRHS() != r) {
            rdgCtx = new DataTaskGen.Context(rdgCtx);
            this.builder.select(((Select) setOperation.getRHS()).getSelect(), rdgCtx);
        }

        this.builder.setOp(rdgCtx.op(), op, all, ldgCtx);
        return this;
    }

    public DataTaskBuilder orderBy(List<OrderByExpression> orderByExpr) {
        OrderByClause order = new OrderByClause(Token.EOF, new SyntaxTreeNodeList<>(orderByExpr), false);
        typeCheck(order);
        this.builder.orderBy(order, this.state.dataTaskGenContext);
        return this;
    }

    public DataTaskBuilder limit(int limit, int offset) {
        this.builder.limit(limit, offset, this.state.dataTaskGenContext);
        return this;
    }

    /**
     * Resolves the table and turns each partition spec value into a literal typed by its partition
     * column: STRING stays text, while BIGINT and INT are parsed (a non-numeric value throws
     * NumberFormatException); any other type throws. Spec keys are looked up by their exact name
     * but stored lowercased; for example, INT partition p with value "7" becomes the integer
     * literal 7 under "p".
     */
    public TablePartition source(String project, String table, PartitionSpec partition) {
        if (project == null) {
            project = getDefaultProject();
        }

        TableTypeInfo info = tableResolver.resolve(project, table);
        if (info == null) {
            throw new IllegalArgumentException("table not resolved: " + project + "." + table);
        }

        Map<String, Expression> partitions = new HashMap<>();
        if (partition != null && !partition.isEmpty()) {
            List<ColumnType> partitionsType = info.getPartitionsType();
            if (partitionsType == null || partitionsType.isEmpty()) {
                throw new IllegalArgumentException("table " + project + "." +  table + " is not partitioned");
            }

            Map<String, Type> partitionTypes =
                    partitionsType.stream().collect(Collectors.toMap(ColumnType::getName, ColumnType::getType));
            for (String pt : partition.keys()) {
                Type type = partitionTypes.get(pt);
                if (type == null) {
                    throw new IllegalArgumentException("partition column " + pt + " not found in table " +
                            project + "." +  table);
                }

                if (type == PrimitiveTypes.STRING) {
                    partitions.put(pt.toLowerCase(), treeBuilder.literal(partition.get(pt)));
                } else if (type == PrimitiveTypes.BIGINT) {
                    partitions.put(pt.toLowerCase(), treeBuilder.literal(Long.parseLong(partition.get(pt))));
                } else if (type == PrimitiveTypes.INT) {
                    partitions.put(pt.toLowerCase(), treeBuilder.literal(Integer.parseInt(partition.get(pt))));
                } else {
                    throw new UnsupportedOperationException("partition type " + type);
                }
            }
        }


        // Stays null for an unpartitioned table; otherwise there is one entry per partition column
        // in table order, with a null value for columns the spec omits.
        SyntaxTreeNodeList<PartitionExpression> partitionList = null;
        if (info.isPartitioned()) {
            partitionList = info.partitionsType.columnTypes.stream().map(
                    p -> new PartitionExpression(treeBuilder.identifier(p.getName()),
                            partitions.get(p.getName().toLowerCase())))
                    .collect(Collectors.toCollection(SyntaxTreeNodeList::new));
        }

        QualifiedName qName = treeBuilder.qName(treeBuilder.identifier(project), treeBuilder.identifier(table));
        TableNameRef ref = new TableNameRef(qName);
        TreeExt.setType(ref, info.type);
        TreeExt.setTableTypeInfo(ref, info);

        return new TablePartition(ref.pt, ref, partitionList);
    }

    /**
     * Refuses logical tables because they have no physical storage; the insert clause is
     * type-checked against the current contexts before being returned.
     */
    public InsertTableClause target(String project, String table, PartitionSpec partition,
                                    boolean overwrite) {
        TablePartition tp = source(project, table, partition);
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(tp.getTable());
        if (tableTypeInfo instanceof TempTableTypeInfo) {
            throw new IllegalArgumentException("cannot insert into a logical table");
        }

        InsertTableClause target = new InsertTableClause(Token.EOF, overwrite, false, (TableNameRef) tp.getTable(),
                tp.getPartitions(), null);
        typeCheck(target);
        return target;
    }

    /**
     * Coercion is computed on a clone so the synthetic select stays untouched; if the calibrated
     * result differs from it, the coercing projection is added before the sink.
     */
    public DataTaskBuilder insert(InsertTableClause target) {
        Select select = mockSelect(this.state);
        TableExpression t = typeChecker.calibrateInsert(Token.EOF, TreeExt.clone(select), TreeExt.targetType(target));
        if (!t.equals(select)) { // type coercion happens
            this.builder.select(((Select) t).getSelect(), this.state.dataTaskGenContext);
        }

        this.builder.sink(target, this.state.dataTaskGenContext);
        return this;
    }

    /**
     * The new table's columns come from the current output through a synthetic select; a null
     * project means the default project.
     */
    public DataTaskBuilder createTableAs(String project, String table, String comment, int lifecycle) {
        if (project == null) {
            project = getDefaultProject();
        }

        CreateTableStatement create = new CreateTableStatement(Token.EOF,
                new TableNameRef(treeBuilder.qName(treeBuilder.identifier(project), treeBuilder.identifier(table))),
                true, null, null, treeBuilder.literal(comment),
                new LifecycleClause(Token.EOF, treeBuilder.literal(lifecycle)), null, null,
                null, null, mockSelect(this.state));
        typeCheck(create);
        this.builder.createTableAs(create, this.state.dataTaskGenContext);
        return this;
    }

    public DataTaskBuilder insert(String project, String table, PartitionSpec partition,
                                  boolean overwrite) {
        InsertTableClause target = target(project, table, partition, overwrite);
        return insert(target);
    }

    /**
     * Emits one cache sink, under the default project, for every op marked by cache in this
     * branch, then the final ad hoc sink.
     */
    public DataTaskBuilder adhocSink() {
        for (DataOp op : this.state.dataOp2Cache.keySet()) {
            this.builder.cacheSink(getDefaultProject(), op, this.state.dataOp2Cache.get(op));
        }
        this.builder.adhocSink(this.state.dataTaskGenContext);
        return this;
    }

    /**
     * Projects all current columns to create a new op, names it "cached" and rewrites its column
     * table names to match. Its signature is then recorded in dataOp2Cache for adhocSink. Any
     * failure, including a missing current op, is rethrown wrapped in a RuntimeException.
     */
    public DataTaskBuilder cache() {
        try {
            select(DataTaskGen.colInfos2Specs(this.state.dataTaskGenContext.op().columns()));

            this.builder.alias("cached", this.state.dataTaskGenContext);
            TableType tableType = this.state.getTableType().replaceTableName("cached");
            TreeExt.setType(this.state.dataTaskGenContext.op(), tableType);

            Cache sig = VariableSignatureGenerator.generate(this.state.dataTaskGenContext.op(), null, new HashMap<>());
            this.state.dataOp2Cache.put(this.state.dataTaskGenContext.op(), sig);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return this;
    }

    /**
     * Only the current op's cache mark is removed; ops cached earlier in the pipeline stay marked.
     */
    public DataTaskBuilder uncache() {
        if (this.state.dataOp2Cache.containsKey(this.state.dataTaskGenContext.op())) {
            this.state.dataOp2Cache.remove(this.state.dataTaskGenContext.op());
        }
        return this;
    }

    /**
     * The input type must be set before scanning so column references resolve against the current
     * output; folding runs after type checking.
     */
    private void typeCheck(SyntaxTreeNode node) {
        this.state.typeCheckingContext.inputTableType = this.state.getTableType();
        typeChecker.scan(node, this.state.typeCheckingContext);
        constantFolding.scan(node, this.state.constantFoldingContext);
    }


    private String getDefaultProject() {
        return defaultProject;
    }

    /**
     * Represents a branch as SELECT of each column aliased to its own name, with the branch's
     * table type attached, so type checks can treat it as a table expression. A branch with no
     * columns throws.
     */
    private Select mockSelect(State state) {
        TableType tableType = state.getTableType();
        if (tableType.columnTypes.isEmpty()) {
            throw new UnsupportedOperationException("table contains no columns");
        }

        SyntaxTreeNodeList<ColumnSpec> columnSpecs = new SyntaxTreeNodeList<>(tableType.getColumnCount());
        tableType.columnTypes.forEach(c -> {
            columnSpecs.add(new ExpressionColumnSpec(treeBuilder.colRef(c),
                    new SyntaxTreeNodeList<Identifier>(treeBuilder.identifier(c.columnName))));
        });
        Select sel = new Select(
                Token.EOF, null, null,
                new SelectClause(Token.EOF, false, null, columnSpecs),
                null);
        TreeExt.setType(sel, tableType);
        return sel;
    }

}
