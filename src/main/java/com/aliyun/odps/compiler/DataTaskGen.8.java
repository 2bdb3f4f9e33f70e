package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.meta.model.Cache;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DataTaskGen extends TreeScanner<Void, DataTaskGen.Context> {

  /**
   * Shared sequence for every generated task in this instance; each generator reads it for the
   * task's seqId and then increments it, so ids stay unique and ordered.
   */
  private int taskSeqId = 0;
  private SyntaxTreeNodeList<DataOp> sinks = new SyntaxTreeNodeList<>();
  /**
   * Stays null unless set elsewhere; while null, collectModifiedTables does nothing and no
   * operator gets a storage descriptor refiller.
   */
  private Set<QualifiedName> modifiedTables = null;
  private StorageDescriptorRefiller sdRefiller = null;
  private DataTaskViewScope viewScope = new DataTaskViewScope();
  /**
   * Keeps the scope this instance started with, so function calls without an explicit project
   * still land here after viewScope has changed.
   */
  private DataTaskViewScope rootScope = viewScope;
  private SyntaxTreeNodeList<OdpsDataTask> dependencies = new SyntaxTreeNodeList<>();
  /**
   * Identity map: definitions are keyed by object identity, not by equals, so two structurally
   * equal definitions keep separate contexts.
   */
  private Map<FunctionDefinition, Context> funDefContext = new IdentityHashMap<>();
  private final CompilerContext compilerContext;
  private final boolean scriptMode;

  private final String defaultProject;
  private final Settings settings;
  private final TreeBuilder treeBuilder;
  private final SetOp2DataOp setOperationsConverter;

  private void refillUdfPpr(SyntaxTreeNode target, Iterable<List<Expression>> taskResult) {
    SyntaxTreeNodeList<Expression> valueList = new SyntaxTreeNodeList<>();
    for (List<Expression> expressions : taskResult) {
      // A single-column row contributes its one expression as is; wider rows are wrapped in a
      // struct so each entry of the IN list stays one value.
      valueList.add(expressions.size() == 1 ? expressions.get(0) : treeBuilder.struct(expressions));
    }
    // No rows means no value can match, so the whole IN predicate is replaced by the constant
    // false rather than left with an empty value list.
    if (valueList.isEmpty()) {
      target.replaceBy(treeBuilder.literal(false));
    } else {
      ((InExpression)target).setValueList(valueList);
    }
  }

  private AggOp count(DataOp op) {
    FunctionCall count = treeBuilder.count(op.pt);
    return new AggOp(op.pt, op, null, new SyntaxTreeNodeList<>(count),
                     Collections.singletonList("__count"), null);
  }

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
   * A refiller is attached only when the table was created, altered or truncated earlier in the
   * same script, so its storage descriptor is taken from that change.
   */
  private void setSdRefiller(DataOp op, String project, String tableName) {
    if (modifiedTables != null && modifiedTables.contains(new QualifiedName(project, tableName))) {
      TreeExt.setRefiller(op, sdRefiller);
    }
  }

  private void collectFunctions(SyntaxTreeNode ast) {
    ast.accept(new TreeScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall t, Void aVoid) {
        Identifier projectName = t.getName().getProjectName();
        // Calls with no project, or whose project name was generated, go to the root scope; only
        // calls with an explicit project go to the current view scope.
        if (projectName == null || TreeExt.isGenerated(t.getName().getProjectName())) {
          rootScope.functionCalls.add(t);
        } else {
          viewScope.functionCalls.add(t);
        }
        return super.visit(t, null);
      }
    }, null);
  }

  private void collectModifiedTables(Statement stmt) {
    if (modifiedTables == null) {
      return;
    }
    // Alter statements name the table directly and are recorded without walking their subtree.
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

  private class OperationalGenerator implements Generator {
    public OdpsDataTask generate(Statement stmt, SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      if(stmt instanceof ShowCreateTableStatement){
        TableNameRef tableName = ((ShowCreateTableStatement) stmt).getTableName();
        QualifiedName name = tableName.getName();
        // SHOW CREATE TABLE also records a scan of the named table in the view scope; without a
        // project qualifier the default project is used.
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
      // The seqId is read before the increment, so it equals the number embedded in the id, e.g.
      // counter 3 gives seqId 3 and "OperationalTask_3", leaving the counter at 4.
      int seqId = taskSeqId;
      String id = "OperationalTask_" + taskSeqId++;
      return new OdpsDataTask(stmt.pt, id, seqId, new SyntaxTreeNodeList<>(),
          new SyntaxTreeNodeList<DataOp>(task), dependencies);
    }
  }

  private class TableVarOpGenerator implements Generator {
    public OdpsDataTask generate(Statement statement, SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      TableVariableStatement tableVariableStatement = (TableVariableStatement)statement;
      // This generator does not advance taskSeqId, so the next task created takes the same
      // sequence number.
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
      // Statistic listings become DDL tasks only when the catalog setting is on; otherwise they
      // run as operational tasks.
      if (t.getType() == ShowStatement.Type.STATISTIC_LIST || t.getType() == ShowStatement.Type.STATISTIC) {
        return settings.showStatistic() ? new DDLGenerator() : new OperationalGenerator();
      } else if (t.getType() == ShowStatement.Type.FUNCTIONS) {
        return new OperationalGenerator();
      } else if (t.getType() == ShowStatement.Type.SERVERS) {
        return new DDLGenerator();
      }
      // Other SHOW kinds return null here; reduce then lets a non-null result from elsewhere win.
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

    /**
     * Query statements and any non-OTHER category are decided here, before the visitor methods
     * run, so the visit overrides only matter for OTHER statements.
     */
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

    public Generator reduce(Generator r1, Generator r2) {
      // The first non-null generator wins.
      return r1 == null ? r2 : r1;
    }

    private boolean isQueryStatement(Statement stmt) {
      Statement.Category category = stmt.getCategory();
      if (category == Statement.Category.DML || category == Statement.Category.CONTROL) {
        return true;
      }
      // CREATE TABLE counts as a query only when it has a data source, i.e. CREATE TABLE ... AS.
      return stmt instanceof CreateMaterializedViewStatement ||
             stmt instanceof CreateTableStatement &&
                 ((CreateTableStatement)stmt).getDataSource() != null;
    }
  }

  private Generators generators = new Generators();

  private static class Settings {
    private final Properties props;

    public Settings(Properties props) {
      this.props = props;
    }

    /**
     * Each flag is read once from the properties and cached; later changes to the properties do
     * not affect a value already read.
     */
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
        // Unlike the other flags, this one is on when the property is absent.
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
    String analyzeCollectPlan() {
      if (analyzeCollectPlan == null) {
        // The result is returned without being stored, so this property is re-read on every call.
        return props.getProperty("odps.sql.anlayze.stat.collect.plan");
      }
      return analyzeCollectPlan;
    }

    private boolean checkSetting(String k) {
      return checkSetting(k, null);
    }

    private boolean checkSetting(String k, String defaultValue) {
      // The key is lowercased before lookup, so properties must be stored under lowercase names;
      // any value other than "true", ignoring case, reads as false.
      String value = props.getProperty(k.toLowerCase(), defaultValue);
      return value != null && value.equalsIgnoreCase("true");
    }

    public void put(String key, String value) {
      props.put(key, value);
    }
  }

  private class ExplainGenerator implements Generator {

    public OdpsDataTask generate(Statement statement,
                                 SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      // The explain flags are written into the shared properties before the wrapped statement is
      // generated, so that generation sees them.
      settings.put("odps.compiler.query.explain", "true");
      ExplainStatement.ExplainOption explainOption = ((ExplainStatement) statement).getExplainOption();
      if (explainOption != ExplainStatement.ExplainOption.NONE) {
        settings.put("odps.compiler.query.explain.option", explainOption.toString());
      }
      Statement exec = ((ExplainStatement)statement).getExecStatement();
      return generators.get(exec).generate(exec, dependencies);
    }
  }

  private class DMLGenerator implements Generator {
    private Context context = new Context();

    public OdpsDataTask generate(Statement statement,
                                 SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      collectFunctions(statement);
      scan(statement, context);
      // In script mode DML only adds to the shared state and no task is returned; the final task
      // is built later from the accumulated sinks.
      return scriptMode ? null
                        : getFinalTask(statement.pt, dependencies);
    }

    public Context context() {
      return context;
    }
  }

  private DMLGenerator dmlGenerator = null;
  /**
   * One DML generator is shared by all statements so their scans and sinks gather in a single
   * context.
   */
  private DMLGenerator getDMLGenerator() {
    if (dmlGenerator == null) {
      dmlGenerator = new DMLGenerator();
    }
    return dmlGenerator;
  }

  interface Generator {
    OdpsDataTask generate(Statement statement, SyntaxTreeNodeList<OdpsDataTask> dependencies);
  }

  private class DDLGenerator implements Generator {
    public OdpsDataTask generate(Statement stmt, SyntaxTreeNodeList<OdpsDataTask> dependencies) {
      // Temporary function definitions produce no task.
      if (stmt instanceof CreateUserDefinedFunctionStatement &&
          ((CreateUserDefinedFunctionStatement) stmt).isTemporary()) {
        return null;
      }
      if (stmt instanceof CreateViewStatement) {
        CreateViewStatement createViewStmt = (CreateViewStatement)stmt;
        // A plain view's body is compiled by a separate script-mode generator only to gather its
        // scans and function calls into this view scope; the job it builds is not used.
        if (createViewStmt.isPlainOldView) {
          TableExpression exp = (TableExpression)
              ((AssignmentStatement)createViewStmt.getQuery().getBody().getStatements().get(0)).getRHS();
          DataTaskGen gen = new DataTaskGen(compilerContext, true);
          gen.toDataJob(stmt.pt, gen.generate(new ExpressionStatement(exp)));
          viewScope.mergeWith(gen.viewScope);
        }
      }
      // Read before the increment, giving the same seqId and id pairing as operational tasks.
      int seqId = taskSeqId;
      String id = "DdlTask_" + taskSeqId++;
      DataOp ddlOp = new DdlTaskOp(stmt, null);
      // Only in script mode are tables touched by this DDL recorded, so later scans and sinks in
      // the script can get refillers.
      if (scriptMode) {
        collectModifiedTables(stmt);
      }
      OdpsDataTask task = new OdpsDataTask(stmt.pt, id, seqId, new SyntaxTreeNodeList<>(),
            new SyntaxTreeNodeList<>(ddlOp), dependencies);
      return task;
    }
  }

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

    public Builder ref(TableRef ref, Context ctx) {
      if (ref instanceof TableNameRef) {
        TableTypeInfo info = TreeExt.tableTypeInfo(ref);
        // A virtual view is expanded inline from its stored query instead of being scanned as a
        // table.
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
      // Replaces the top of the context stack with an aggregation grouped by every column, which
      // removes duplicate rows.
      ctx.push(DataTaskGen.this.distinct(ctx.pop()));
      return this;
    }

    public Builder join(DataOp op, Expression condition, JoinType joinType, Context ctx) {
      // The current top of the stack becomes the left input and the given op the right input.
      DataOp lop = ctx.pop();
      ctx.push(new JoinOp(lop.pt, lop, false, op, false, joinType, condition, null, null));
      return this;
    }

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

    public void adhocSink(Context ctx) {
      DataTaskGen.this.sinks.add(new TableSinkOp(ctx.op()));
    }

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

    public void register(FunctionDefinition def, Context dataTaskGenContext) {
      funDefContext.put(def, dataTaskGenContext);
    }
  }

}
