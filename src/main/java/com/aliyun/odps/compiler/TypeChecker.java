package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentCountException;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.log.TokenPosition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The semantic checker: resolves every name of a script (tables, columns, variables, functions),
 * gives every expression and table expression its type (TreeExt.setType), resolves function and
 * operator calls to signatures (TreeExt.setSig) and inserts the implicit casts they need, and
 * reports what is wrong as TypeError items. Tables created by the script are registered, so later
 * statements see them.
 *
 * Name scopes: each query sees the columns of its FROM clause (TypeCheckingContext.inputTableType);
 * a sub-query also sees the columns of the queries around it, for correlation. Script variables
 * live in SymbolTables attached to the script, function and compound statement nodes.
 */
public class TypeChecker extends TypeDeclChecker<Void, TypeChecker.TypeCheckingContext>
    implements AutoCloseable {

  /**
   * Setting with the resources a session adds to every statement.
   */
  public static final String O_SESSION_RESOURCES_SETTINGS = "odps.session.resources";

  CompilerContext compilerContext;
  TreeBuilder treeBuilder;
  TableTypeResolver tableResolver;
  FunctionResolver functionResolver;
  TempFunctionResolver tempFunctionResolver;
  TempSqlFunctionResolver tempSqlFunctionResolver;
  InsertDataSourceCalibrator insertCalibrator;
  FunctionPostProcessor functionPostProcessor;
  String defaultProject;
  boolean allowCartesian;
  SymbolTable symbols;
  private final List<Table> inputTables = new ArrayList<>();
  private final Set<Table> seenInputTables = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

  /**
   * What an expression may see and use where it is checked.
   */
  public static class TypeCheckingContext {
    /** Columns visible by name. */
    TableType inputTableType = TableType.EMPTY;
    /** Context of the enclosing query, for correlated references; null at the top. */
    TypeCheckingContext outer;
    /** Aggregate calls are allowed (select list, HAVING, ORDER BY of an aggregating query). */
    boolean allowAggregation;
    /** Window calls are allowed (select list, ORDER BY). */
    boolean allowWindow;
    /** Set when an aggregate call was met. */
    boolean hasAggregation;

    public TypeCheckingContext() {
    }

    public TypeCheckingContext(TypeCheckingContext other) {
      this.inputTableType = other.inputTableType;
      this.outer = other.outer;
      this.allowAggregation = other.allowAggregation;
      this.allowWindow = other.allowWindow;
      this.hasAggregation = other.hasAggregation;
    }

    TypeCheckingContext nested(TableType input) {
      TypeCheckingContext ctx = new TypeCheckingContext();
      ctx.inputTableType = input;
      ctx.outer = this;
      return ctx;
    }
  }

  /**
   * Logs every item of an inner check at one fixed position under one fixed message, e.g. all
   * problems inside a property value are reported at the property. Items that are not errors pass
   * through unchanged.
   */
  public static class ProxyLogger implements Logger {
    private final Logger logger;
    private final TokenPosition pos;
    private final String category;
    private final String key;
    private final Object[] params;

    public ProxyLogger(Logger logger, TokenPosition pos, String category, String key, Object... params) {
      this.logger = logger;
      this.pos = pos;
      this.category = category;
      this.key = key;
      this.params = params;
    }

    @Override
    public void log(LogItem logItem) {
      if (logItem.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
        logger.log(new com.aliyun.odps.compiler.log.CompilerLogItem(logItem.getLevel(), pos, category, key, params));
      } else {
        logger.log(logItem);
      }
    }

    @Override
    public void log(LogItemGroup logItems) {
      for (LogItem item : logItems.getItems()) {
        log(item);
      }
    }
  }

  @Override
  public void initialize(CompilerContext context) {
    super.initialize(context);
    this.compilerContext = context;
    this.logger = context.getLogger();
    this.defaultProject = context.getDefaultProject();
    this.treeBuilder = new TreeBuilder();
    this.treeBuilder.initialize(context);
    this.tableResolver = context.getTableResolver();
    this.functionResolver = context.getFunctionResolver();
    String scratchDir = System.getProperty("java.io.tmpdir");
    if (context.getCompileCommand() != null && context.getCompileCommand().getScratchDir() != null) {
      scratchDir = context.getCompileCommand().getScratchDir().getScratchDir();
    }
    this.tempFunctionResolver = new TempFunctionResolver(scratchDir, context);
    this.tempFunctionResolver.initialize(context);
    this.tempSqlFunctionResolver = new TempSqlFunctionResolver(null);
    this.insertCalibrator = new InsertDataSourceCalibrator();
    this.insertCalibrator.initialize(context);
    this.functionPostProcessor = new FunctionPostProcessor(this);
    this.allowCartesian = Boolean.parseBoolean(
        context.getProperties().getProperty("odps.sql.allow.cartesian", "false"));
  }

  @Override
  public void close() throws java.io.IOException {
    if (tempFunctionResolver != null) {
      tempFunctionResolver.close();
    }
  }

  public List<Table> getInputTables() {
    return inputTables;
  }

  // ========================= entry points =========================

  public void check(Script script) {
    symbols = new SymbolTable(null);
    TreeExt.setSymbols(script, symbols);
    TypeCheckingContext ctx = new TypeCheckingContext();
    scan(script.getCodeBlocks(), ctx);
    for (FunctionDefinition def : script.getFunctions()) {
      declareFunction(def);
    }
    scan(script.getProgram(), ctx);
    scan(script.getFunctions(), ctx);
  }

  @Override
  protected Void scan(SyntaxTreeNode t, TypeCheckingContext ctx) {
    if (t == null) {
      return null;
    }
    try {
      return super.scan(t, ctx);
    } catch (TypeError e) {
      logger.log(e);
      if (t instanceof Expression && TreeExt.type(t) == null) {
        TreeExt.setType(t, ErrorType.Err);
      }
      return null;
    }
  }

  void warning(SyntaxTreeNode t, String key, Object... params) {
    logger.log(new TypeWarning(t.pt, key, params));
  }

  // ========================= statements =========================

  @Override
  public Void visit(CompoundStatement t, TypeCheckingContext ctx) {
    SymbolTable prev = symbols;
    if (t.getParent() != null && !(t.getParent() instanceof Script)) {
      symbols = new SymbolTable(prev);
      TreeExt.setSymbols(t, symbols);
    }
    try {
      return super.visit(t, ctx);
    } finally {
      symbols = prev;
    }
  }

  @Override
  public Void visit(AssignmentStatement t, TypeCheckingContext ctx) {
    scan(t.getTypeDeclaration(), ctx);
    scan(t.getRHS(), new TypeCheckingContext());
    Variable var = t.getLHS();
    Type type = t.getRHS() == null ? null : TreeExt.type(t.getRHS());
    Type declared = t.getTypeDeclaration() == null ? null : TreeExt.type(t.getTypeDeclaration());
    if (declared != null) {
      if (type != null && type != ErrorType.Err && !(type instanceof TableType)
          && !typeConversion.canAssignTo(type, declared)) {
        error(t.getRHS(), "assign.type.mismatch", var.name, declared, type);
      } else if (type != null && !(type instanceof TableType) && t.getRHS() instanceof Expression) {
        t.setRHS(treeBuilder.cast(t.getRHS(), declared));
      }
      type = declared;
    }
    if (type == null) {
      type = ErrorType.Err;
    }
    Symbol existing = symbols.get(var.name);
    if (existing != null) {
      if (existing.isConstant) {
        error(var, "variable.constant.reassigned", var.name);
      }
      if (existing.type != null && !existing.type.equals(type) && type != ErrorType.Err
          && existing.type != ErrorType.Err
          && !(existing.type instanceof TableType && type instanceof TableType)
          && !typeConversion.canAssignTo(type, existing.type)) {
        error(var, "variable.type.mismatch", var.name, existing.type, type);
      }
    }
    TreeExt.setType(var, type);
    if (existing == null || existing.symbolTable != symbols) {
      symbols.putIfAbsent(var);
    }
    return null;
  }

  @Override
  public Void visit(IfStatement t, TypeCheckingContext ctx) {
    scan(t.getCondition(), new TypeCheckingContext());
    Expression cond = t.getCondition();
    if (cond != null) {
      Type type = TreeExt.type(cond);
      if (type != null && type != ErrorType.Err && type != PrimitiveTypes.BOOLEAN) {
        error(cond, "condition.not.boolean", type);
      }
    }
    scan(t.getTrueStatement(), ctx);
    scan(t.getFalseStatement(), ctx);
    return null;
  }

  @Override
  public Void visit(LoopStatement t, TypeCheckingContext ctx) {
    scan(t.getLowerBound(), new TypeCheckingContext());
    scan(t.getUpperBound(), new TypeCheckingContext());
    for (Expression bound : new Expression[]{t.getLowerBound(), t.getUpperBound()}) {
      Type type = TreeExt.type(bound);
      if (type != null && type != ErrorType.Err && !(type instanceof com.aliyun.odps.compiler.type.IntegerType)) {
        error(bound, "loop.bound.not.integer", type);
      }
    }
    SymbolTable prev = symbols;
    symbols = new SymbolTable(prev);
    TreeExt.setSymbols(t, symbols);
    try {
      Variable var = t.getLoopVariable();
      TreeExt.setType(var, PrimitiveTypes.BIGINT);
      symbols.putIfAbsent(var);
      scan(t.getBody(), ctx);
    } finally {
      symbols = prev;
    }
    return null;
  }

  @Override
  public Void visit(ExpressionStatement t, TypeCheckingContext ctx) {
    scan(t.getExpression(), new TypeCheckingContext());
    return null;
  }

  private void declareFunction(FunctionDefinition def) {
    // The function is visible by its name as a variable of function type once declared.
    scan(def.getParameters(), new TypeCheckingContext());
    scan(def.getReturnType(), new TypeCheckingContext());
  }

  @Override
  public Void visit(FunctionDefinition t, TypeCheckingContext ctx) {
    SymbolTable prev = symbols;
    symbols = new SymbolTable(prev);
    TreeExt.setSymbols(t, symbols);
    try {
      if (t.getParameters() != null) {
        for (ParameterDefinition param : t.getParameters()) {
          scan(param.getType(), ctx);
          scan(param.getDefaultValue(), new TypeCheckingContext());
          Type type = param.getType() == null ? PrimitiveTypes.ANY : TreeExt.type(param.getType());
          TreeExt.setType(param.getVariable(), type);
          symbols.putIfAbsent(param.getVariable());
        }
      }
      scan(t.getReturnType(), ctx);
      scan(t.getBody(), ctx);
      if (t.getReturnVariable() != null) {
        Symbol ret = symbols.get(t.getReturnVariable().name);
        Type retType = ret != null ? ret.type
            : (t.getReturnType() != null ? TreeExt.type(t.getReturnType()) : ErrorType.Err);
        TreeExt.setType(t.getReturnVariable(), retType);
        TreeExt.setType(t, retType);
      }
    } finally {
      symbols = prev;
    }
    return null;
  }

  // ----- DDL -----

  @Override
  public Void visit(CreateTableStatement t, TypeCheckingContext ctx) {
    scan(t.getColumnSchema(), ctx);
    scan(t.getPartitionSchema(), ctx);
    if (t.getDataSource() != null) {
      scan(t.getDataSource(), new TypeCheckingContext());
    }
    TableNameRef name = t.getName();
    EntityKey key = key(name.getName());
    TableTypeInfo existing = tableResolver.resolve(key);
    TableType columns;
    if (t.getColumnSchema() != null) {
      columns = (TableType) TreeExt.type(t.getColumnSchema());
    } else if (t.getDataSource() != null && TreeExt.type(t.getDataSource()) instanceof TableType) {
      columns = ((TableType) TreeExt.type(t.getDataSource())).replaceTableName(null);
    } else {
      columns = TableType.EMPTY;
    }
    TableType partitions = t.getPartitionSchema() == null ? null : (TableType) TreeExt.type(t.getPartitionSchema());
    if (existing != null && !t.checkExists && existing.decl != null) {
      error(name, "table.already.exists", name.getName());
    }
    if (existing == null || existing.decl != null) {
      TableTypeInfo info = new TableTypeInfo(t, null, OdpsTableCategory.OFFLINE, columns, partitions, null);
      tableResolver.remove(key);
      tableResolver.putIfAbsent(key, info);
      existing = info;
    }
    TreeExt.setTableTypeInfo(name, existing);
    TreeExt.setType(name, existing.type);
    return null;
  }

  @Override
  public Void visit(CreateTableLikeStatement t, TypeCheckingContext ctx) {
    TableTypeInfo like = resolveTable(t.getLikeTable());
    if (like == null) {
      return null;
    }
    EntityKey key = key(t.getTable().getName());
    TableTypeInfo info = new TableTypeInfo(t, null, OdpsTableCategory.OFFLINE, like.columnsType,
        like.partitionsType, null);
    tableResolver.putIfAbsent(key, info);
    TreeExt.setTableTypeInfo(t.getTable(), info);
    TreeExt.setType(t.getTable(), info.type);
    return null;
  }

  @Override
  public Void visit(DropTableStatement t, TypeCheckingContext ctx) {
    EntityKey key = key(t.getName());
    TableTypeInfo info = tableResolver.resolve(key);
    if (info == null && !t.isCheckExists()) {
      error(t.getName(), "table.not.found", t.getName());
    }
    tableResolver.remove(key);
    return null;
  }

  @Override
  public Void visit(AlterTableAddColumns t, TypeCheckingContext ctx) {
    resolveTable((TableNameRef) t.getTable());
    return super.visit(t, ctx);
  }

  // ----- DML -----

  @Override
  public Void visit(InsertTableStatement t, TypeCheckingContext ctx) {
    scan(t.getWith(), ctx);
    scan(t.getInsert(), ctx);
    return null;
  }

  @Override
  public Void visit(InsertTable t, TypeCheckingContext ctx) {
    scan(t.getDataSource(), new TypeCheckingContext());
    InsertTableClause insert = t.getInsert();
    TableType target = checkInsertTarget(insert);
    if (target == null) {
      return null;
    }
    TableType sourceType = TreeExt.type(t.getDataSource()) instanceof TableType
        ? (TableType) TreeExt.type(t.getDataSource()) : null;
    if (sourceType == null || sourceType == TableType.Err) {
      return null;
    }
    if (sourceType.getColumnCount() != target.getColumnCount()) {
      error(t.getDataSource(), "insert.column.count.mismatch", insert.getTable().getName(),
          target.getColumnCount(), sourceType.getColumnCount());
      return null;
    }
    for (int i = 0; i < target.getColumnCount(); ++i) {
      Type from = sourceType.getColumn(i).getType();
      Type to = target.getColumn(i).getType();
      if (from != ErrorType.Err && to != ErrorType.Err && !typeConversion.canInsertTo(from, to)) {
        error(t.getDataSource(), "insert.column.type.mismatch", target.getColumn(i).getName(), to, from);
        return null;
      }
    }
    t.setDataSource(calibrateInsert(t.getDataSource().pt, t.getDataSource(), target));
    return null;
  }

  /**
   * Type of the columns an insert must supply: the table's columns, followed by the partition
   * columns that the insert does not fix (dynamic partitions).
   */
  private TableType checkInsertTarget(InsertTableClause insert) {
    TableNameRef table = insert.getTable();
    TableTypeInfo info = resolveTable(table);
    if (info == null) {
      return null;
    }
    List<ColumnType> cols = new ArrayList<>(info.getColumnsType());
    SyntaxTreeNodeList<PartitionExpression> parts = insert.getPartitions();
    if (info.partitionsType != null) {
      if (parts == null || parts.isEmpty()) {
        error(table, "insert.partition.required", table.getName());
        return null;
      }
      for (ColumnType partCol : info.getPartitionsType()) {
        PartitionExpression given = null;
        for (PartitionExpression p : parts) {
          if (p.getName().name().equalsIgnoreCase(partCol.getName())) {
            given = p;
          }
        }
        if (given == null) {
          error(table, "partition.column.missing", partCol.getName());
          return null;
        }
        if (given.getValue() == null) {
          cols.add(partCol);
        } else {
          scan(given.getValue(), new TypeCheckingContext());
        }
      }
      for (PartitionExpression p : parts) {
        boolean known = false;
        for (ColumnType partCol : info.getPartitionsType()) {
          known |= p.getName().name().equalsIgnoreCase(partCol.getName());
        }
        if (!known) {
          error(p, "partition.column.not.found", p.getName(), table.getName());
          return null;
        }
      }
    } else if (parts != null && !parts.isEmpty()) {
      error(table, "table.not.partitioned", table.getName());
      return null;
    }
    if (insert.getColumns() != null && !insert.getColumns().isEmpty()) {
      List<ColumnType> selected = new ArrayList<>();
      for (Identifier id : insert.getColumns()) {
        ColumnType found = null;
        for (ColumnType c : cols) {
          if (c.getName().equalsIgnoreCase(id.name())) {
            found = c;
          }
        }
        if (found == null) {
          error(id, "column.not.found", id.name());
          return null;
        }
        selected.add(found);
      }
      cols = selected;
    }
    TableType target = new TableType(cols);
    TreeExt.setTargetType(insert, target);
    return target;
  }

  /**
   * Makes the data source of an insert produce exactly the target's column types and names,
   * with casts (and, where needed, an outer select) around it.
   */
  TableExpression calibrateInsert(ParseTreeInfo pt, TableExpression dataSource, TableType target) {
    return insertCalibrator.calibrate(dataSource, target);
  }

  /**
   * Brings both branches of UNION/INTERSECT/EXCEPT to common column types.
   */
  void calibrateSetOp(SetOperation t) {
    TableType lhs = tableType(t.getLHS());
    TableType rhs = tableType(t.getRHS());
    if (lhs == null || rhs == null || lhs == TableType.Err || rhs == TableType.Err) {
      TreeExt.setType(t, TableType.Err);
      return;
    }
    if (lhs.getColumnCount() != rhs.getColumnCount()) {
      error(t, "union.column.count.mismatch", lhs.getColumnCount(), rhs.getColumnCount());
      TreeExt.setType(t, TableType.Err);
      return;
    }
    List<ColumnType> cols = new ArrayList<>(lhs.getColumnCount());
    List<ColumnType> target = new ArrayList<>(lhs.getColumnCount());
    boolean lhsNeedsCast = false;
    boolean rhsNeedsCast = false;
    for (int i = 0; i < lhs.getColumnCount(); ++i) {
      ColumnType l = lhs.getColumn(i);
      ColumnType r = rhs.getColumn(i);
      Type type = typeConversion.getUnionTargetType(l.getType(), r.getType());
      if (type == null) {
        error(t, "union.column.type.mismatch", i + 1, l.getType(), r.getType());
        TreeExt.setType(t, TableType.Err);
        return;
      }
      lhsNeedsCast |= !typeConversion.equalsTo(l.getType(), type);
      rhsNeedsCast |= !typeConversion.equalsTo(r.getType(), type);
      cols.add(new ColumnType(l.pt, type, l.getName(), null, l.nullable || r.nullable));
      target.add(new ColumnType(l.pt, type, l.getName(), null, true));
    }
    TableType targetType = new TableType(target);
    if (lhsNeedsCast) {
      t.setLHS(insertCalibrator.calibrate(t.getLHS(), targetType, "_u1"));
    }
    if (rhsNeedsCast) {
      t.setRHS(insertCalibrator.calibrate(t.getRHS(), targetType, "_u2"));
    }
    TreeExt.setType(t, new TableType(cols));
  }

  // ========================= table expressions =========================

  private EntityKey key(QualifiedName name) {
    String project = name.getProjectName() == null ? defaultProject : name.getProjectName().name();
    String schema = name.getSchemaName() == null ? null : name.getSchemaName().name();
    return new EntityKey(project, schema, name.getName().name());
  }

  /**
   * Resolves a table name; reports and returns null when there is no such table.
   */
  TableTypeInfo resolveTable(TableNameRef ref) {
    TableTypeInfo info = tableResolver.resolve(key(ref.getName()));
    if (info == null) {
      info = tempSqlFunctionResolver.resolve(ref.getName().getName().name());
    }
    if (info == null || info.type == null) {
      error(ref, "table.not.found", ref.getName());
      TreeExt.setType(ref, TableType.Err);
      return null;
    }
    TreeExt.setTableTypeInfo(ref, info);
    TreeExt.setType(ref, info.type.replaceTableName(ref, ref.getName().getName().name()));
    if (info.table != null && seenInputTables.add(info.table)) {
      inputTables.add(info.table);
    }
    return info;
  }

  private static TableType tableType(SyntaxTreeNode t) {
    Type type = TreeExt.type(t);
    return type instanceof TableType ? (TableType) type : null;
  }

  @Override
  public Void visit(TableNameRef t, TypeCheckingContext ctx) {
    resolveTable(t);
    return null;
  }

  @Override
  public Void visit(TableVariableRef t, TypeCheckingContext ctx) {
    Symbol sym = symbols.get(t.getVariable().name);
    if (sym == null) {
      error(t.getVariable(), "variable.not.found", t.getVariable().name);
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    if (!(sym.type instanceof TableType)) {
      error(t.getVariable(), "variable.not.table", t.getVariable().name, sym.type);
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    TreeExt.setType(t.getVariable(), sym.type);
    TreeExt.setDecl(t.getVariable(), sym.decl);
    TreeExt.setType(t, sym.type);
    return null;
  }

  @Override
  public Void visit(TableFactor t, TypeCheckingContext ctx) {
    scan(t.getTable(), ctx);
    TableType type = tableType(t.getTable());
    if (type == null || type == TableType.Err) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    String alias = t.getAlias() == null ? null : t.getAlias().name();
    TableType result = type.replaceTableName(t, alias);
    if (t.getColumns() != null && !t.getColumns().isEmpty()) {
      if (t.getColumns().size() != result.getColumnCount()) {
        error(t, "alias.column.count.mismatch", result.getColumnCount(), t.getColumns().size());
      } else {
        List<ColumnType> cols = new ArrayList<>();
        for (int i = 0; i < result.getColumnCount(); ++i) {
          ColumnType c = result.getColumn(i);
          cols.add(new ColumnType(t, alias, c.columnDecl, t.getColumns().get(i).name(), c.getType(), c.nullable));
        }
        result = new TableType(t, cols);
      }
    }
    TreeExt.setType(t, result);
    return null;
  }

  @Override
  public Void visit(SubQuery t, TypeCheckingContext ctx) {
    scan(t.getQuery(), ctx == null ? new TypeCheckingContext() : ctx.nested(TableType.EMPTY));
    TreeExt.setType(t, TreeExt.type(t.getQuery()));
    return null;
  }

  @Override
  public Void visit(Join t, TypeCheckingContext ctx) {
    scan(t.getLHS(), ctx);
    scan(t.getRHS(), ctx);
    TableType lhs = tableType(t.getLHS());
    TableType rhs = tableType(t.getRHS());
    if (lhs == null || rhs == null || lhs == TableType.Err || rhs == TableType.Err) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    TableType joined = lhs.join(rhs);
    if (t.getCondition() != null) {
      TypeCheckingContext condCtx = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
      condCtx.inputTableType = joined;
      condCtx.allowAggregation = false;
      condCtx.allowWindow = false;
      scan(t.getCondition(), condCtx);
      Type condType = TreeExt.type(t.getCondition());
      if (condType != null && condType != ErrorType.Err && condType != PrimitiveTypes.BOOLEAN) {
        error(t.getCondition(), "condition.not.boolean", condType);
      }
    }
    TableType result = joined;
    if (t.getJoinType() == JoinType.LEFT_SEMI || t.getJoinType() == JoinType.LEFT_ANTI) {
      result = lhs;
    }
    TreeExt.setType(t, result);
    return null;
  }

  @Override
  public Void visit(SetOperation t, TypeCheckingContext ctx) {
    scan(t.getLHS(), ctx);
    scan(t.getRHS(), ctx);
    calibrateSetOp(t);
    return null;
  }

  @Override
  public Void visit(Select t, TypeCheckingContext ctx) {
    TypeCheckingContext outer = ctx;
    // FROM
    TableType input = TableType.EMPTY;
    if (t.getFrom() != null) {
      scan(t.getFrom(), outer);
      TableType fromType = tableType(t.getFrom());
      if (fromType == null || fromType == TableType.Err) {
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      input = fromType;
    }
    TypeCheckingContext rowCtx = outer == null ? new TypeCheckingContext() : outer.nested(input);
    if (outer == null) {
      rowCtx.inputTableType = input;
    }
    PreSelectClauses pre = t.getPreSelect();
    // WHERE
    if (pre != null && pre.getWhere() != null) {
      checkCondition(pre.getWhere().getExpression(), rowCtx);
    }
    // GROUP BY
    GroupByClause groupBy = pre == null ? null : pre.getGroupBy();
    if (groupBy != null) {
      scan(groupBy.getKeys(), rowCtx);
    }
    // select list
    TypeCheckingContext selectCtx = new TypeCheckingContext(rowCtx);
    selectCtx.allowAggregation = true;
    selectCtx.allowWindow = true;
    selectCtx.hasAggregation = false;
    List<ColumnType> outputs = new ArrayList<>();
    SelectClause select = t.getSelect();
    SyntaxTreeNodeList<ColumnSpec> columns = select.getColumns();
    for (int i = 0; i < columns.size(); ++i) {
      ColumnSpec spec = columns.get(i);
      if (spec instanceof ExpressionColumnSpec) {
        ExpressionColumnSpec ecs = (ExpressionColumnSpec) spec;
        Expression exp = ecs.getExpression();
        if (exp instanceof WildCardColumnExpression) {
          Identifier tableName = ((WildCardColumnExpression) exp).getTableName();
          TableType cols = input.lookupWildcard(tableName == null ? null : tableName.name());
          if (cols == null) {
            error(exp, "table.alias.not.found", tableName);
            continue;
          }
          for (ColumnType c : cols) {
            outputs.add(new ColumnType(c.pt, c.getType(), c.getName(), null, c.nullable));
          }
          continue;
        }
        scan(exp, selectCtx);
        exp = ecs.getExpression();
        Type type = TreeExt.type(exp);
        if (type == null) {
          type = ErrorType.Err;
        }
        String name;
        if (ecs.getAliases() != null && !ecs.getAliases().isEmpty()) {
          name = ecs.getAliases().get(0).name();
        } else if (exp instanceof ColumnVariableFactor) {
          name = ((ColumnVariableFactor) exp).getName().name();
        } else {
          name = "_c" + i;
        }
        outputs.add(new ColumnType(exp.pt, type, name, null, true));
      } else {
        scan(spec, selectCtx);
        Type type = TreeExt.type(spec);
        if (type instanceof TableType) {
          for (ColumnType c : (TableType) type) {
            outputs.add(c);
          }
        }
      }
    }
    boolean aggregating = groupBy != null || selectCtx.hasAggregation;
    // HAVING
    if (pre != null && pre.getHaving() != null) {
      TypeCheckingContext havingCtx = new TypeCheckingContext(rowCtx);
      havingCtx.allowAggregation = true;
      checkCondition(pre.getHaving().getExpression(), havingCtx);
      aggregating = true;
    }
    if (aggregating) {
      checkGroupedColumns(t, groupBy);
    }
    TableType outputType = new TableType(t, outputs);
    // ORDER BY and the other post clauses see the output columns first, then the input columns.
    PostSelectClauses post = t.getPostSelect();
    if (post != null) {
      TypeCheckingContext postCtx = new TypeCheckingContext(selectCtx);
      postCtx.inputTableType = outputType.join(input);
      scan(post.getOrderBy(), postCtx);
      scan(post.getDistributeBy(), postCtx);
      scan(post.getSortBy(), postCtx);
      scan(post.getClusterBy(), postCtx);
      if (post.getLimit() != null) {
        scan(post.getLimit(), new TypeCheckingContext());
        Expression limit = post.getLimit().getLimit();
        Type lt = TreeExt.type(limit);
        if (lt != null && lt != ErrorType.Err && !(lt instanceof com.aliyun.odps.compiler.type.IntegerType)) {
          error(limit, "limit.not.integer", lt);
        }
      }
    }
    TreeExt.setType(t, outputType);
    return null;
  }

  private void checkCondition(Expression cond, TypeCheckingContext ctx) {
    if (cond == null) {
      return;
    }
    scan(cond, ctx);
    Type type = TreeExt.type(cond);
    if (type != null && type != ErrorType.Err && type != PrimitiveTypes.BOOLEAN
        && type != PrimitiveTypes.VOID) {
      error(cond, "condition.not.boolean", type);
    }
  }

  /**
   * In an aggregating query every column used outside an aggregate call must be a group key.
   */
  private void checkGroupedColumns(Select t, GroupByClause groupBy) {
    final List<Expression> keys = groupBy == null ? Collections.emptyList() : groupBy.getKeys();
    TreeScanner<Void, Void> checker = new TreeScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall f, Void v) {
        if (isAggregate(f)) {
          return null;
        }
        if (matchesKey(f)) {
          return null;
        }
        return super.visit(f, v);
      }

      @Override
      public Void visit(WindowFunctionCall f, Void v) {
        return null;
      }

      @Override
      public Void visit(AggregateFunctionCall f, Void v) {
        return null;
      }

      @Override
      public Void visit(SubQuery s, Void v) {
        return null;
      }

      @Override
      public Void visit(ColumnVariableFactor c, Void v) {
        if (!matchesKey(c)) {
          error(c, "column.not.in.group.by", c);
        }
        return null;
      }

      @Override
      public Void visit(BinaryExpression b, Void v) {
        return matchesKey(b) ? null : super.visit(b, v);
      }

      private boolean matchesKey(Expression e) {
        for (Expression key : keys) {
          if (key.equals(e)) {
            return true;
          }
          if (key instanceof ColumnVariableFactor && e instanceof ColumnVariableFactor
              && ((ColumnVariableFactor) key).getName().name()
                  .equalsIgnoreCase(((ColumnVariableFactor) e).getName().name())
              && (((ColumnVariableFactor) key).getTableName() == null
                  || ((ColumnVariableFactor) e).getTableName() == null
                  || ((ColumnVariableFactor) key).getTableName().name()
                      .equalsIgnoreCase(((ColumnVariableFactor) e).getTableName().name()))) {
            return true;
          }
        }
        return false;
      }
    };
    for (ColumnSpec spec : t.getSelect().getColumns()) {
      if (spec instanceof ExpressionColumnSpec) {
        checker.scan(((ExpressionColumnSpec) spec).getExpression(), null);
      }
    }
    if (t.getPreSelect() != null && t.getPreSelect().getHaving() != null) {
      checker.scan(t.getPreSelect().getHaving().getExpression(), null);
    }
  }

  private static boolean isAggregate(FunctionCall f) {
    ResolvedFunctionSignature sig = TreeExt.sig(f);
    return sig != null && sig.getTarget() != null
        && sig.getTarget().getCategory() == FunctionCategory.AGGREGATOR
        && !(f instanceof WindowFunctionCall);
  }

  /**
   * A select without GROUP BY whose select list aggregates, e.g. SELECT count(*) FROM t: it
   * yields exactly one row.
   */
  public static boolean isImplicitAggregation(Select select) {
    if (select.getPreSelect() != null && select.getPreSelect().getGroupBy() != null) {
      return false;
    }
    final boolean[] found = {false};
    TreeScanner<Void, Void> finder = new TreeScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall f, Void v) {
        if (isAggregate(f)) {
          found[0] = true;
          return null;
        }
        return super.visit(f, v);
      }

      @Override
      public Void visit(AggregateFunctionCall f, Void v) {
        found[0] = true;
        return null;
      }

      @Override
      public Void visit(WindowFunctionCall f, Void v) {
        return null;
      }

      @Override
      public Void visit(SubQuery s, Void v) {
        return null;
      }
    };
    finder.scan(select.getSelect(), null);
    return found[0];
  }

  /**
   * The languages of a user-defined type (e.g. "java"), or null for built-in types.
   */
  public static Set<String> getUdtLanguages(Type type) {
    if (type == null) {
      return null;
    }
    if (type instanceof JavaClassType) {
      return Collections.singleton("java");
    }
    if (type.isUdtType()) {
      return Collections.singleton("java");
    }
    return null;
  }

  // ========================= expressions =========================

  @Override
  public Void visit(Literal t, TypeCheckingContext ctx) {
    TreeExt.setType(t, t.type());
    return null;
  }

  @Override
  public Void visit(ColumnVariableFactor t, TypeCheckingContext ctx) {
    String tableName = t.getTableName() == null ? null : t.getTableName().name();
    String name = t.getName().name();
    // A bare name may also be a script variable used as a scalar.
    for (TypeCheckingContext c = ctx; c != null; c = c.outer) {
      ColumnType col = c.inputTableType.lookup(tableName, name);
      if (col != null) {
        TreeExt.setType(t, col.getType());
        TreeExt.setColType(t, col);
        if (c != ctx) {
          TreeExt.setFromOuterTable(t, true);
        }
        return null;
      }
    }
    if (tableName == null) {
      Symbol sym = symbols.get(name);
      if (sym == null && !name.startsWith("@")) {
        sym = symbols.get("@" + name);
      }
      if (sym != null && !(sym.type instanceof TableType)) {
        TreeExt.setType(t, sym.type);
        return null;
      }
    }
    if (tableName != null) {
      error(t, "column.not.found.in.table", name, tableName);
    } else {
      error(t, "column.not.found", name);
    }
    TreeExt.setType(t, ErrorType.Err);
    return null;
  }

  @Override
  public Void visit(VariableFactor t, TypeCheckingContext ctx) {
    Variable v = t.getVariable();
    Symbol sym = symbols.get(v.name);
    if (sym == null) {
      error(v, "variable.not.found", v.name);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TreeExt.setDecl(v, sym.decl);
    TreeExt.setType(v, sym.type);
    TreeExt.setType(t, sym.type);
    return null;
  }

  @Override
  public Void visit(BinaryExpression t, TypeCheckingContext ctx) {
    scan(t.getLHS(), ctx);
    scan(t.getRHS(), ctx);
    Type lhs = TreeExt.type(t.getLHS());
    Type rhs = TreeExt.type(t.getRHS());
    if (lhs == null || rhs == null || lhs == ErrorType.Err || rhs == ErrorType.Err) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    OperatorType op = t.getOperator().type();
    if (op == OperatorType.INDEX) {
      ResolvedFunctionSignature sig = typeConversion.resolveOperator(op, lhs, rhs);
      if (sig == null) {
        error(t, "operator.type.mismatch", t.getOperator(), lhs, rhs);
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      TreeExt.setSig(t, sig);
      TreeExt.setType(t, sig.getReturnType());
      return null;
    }
    ResolvedFunctionSignature sig = typeConversion.resolveOperator(op, lhs, rhs);
    if (sig == null) {
      error(t, "operator.type.mismatch", t.getOperator(), lhs, rhs);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    List<Type> expected = sig.getExpectedArgumentTypes();
    if (expected != null && expected.size() == 2) {
      t.setLHS(treeBuilder.cast(t.getLHS(), expected.get(0)));
      t.setRHS(treeBuilder.cast(t.getRHS(), expected.get(1)));
    }
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    return null;
  }

  @Override
  public Void visit(UnaryExpression t, TypeCheckingContext ctx) {
    scan(t.getExpression(), ctx);
    Type type = TreeExt.type(t.getExpression());
    if (type == null || type == ErrorType.Err) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    ResolvedFunctionSignature sig = typeConversion.resolveOperator(t.getOperator().type(), type);
    if (sig == null) {
      error(t, "operator.type.mismatch.unary", t.getOperator(), type);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    List<Type> expected = sig.getExpectedArgumentTypes();
    if (expected != null && expected.size() == 1) {
      t.setExpression(treeBuilder.cast(t.getExpression(), expected.get(0)));
    }
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    return null;
  }

  @Override
  public Void visit(IsNull t, TypeCheckingContext ctx) {
    scan(t.getExpression(), ctx);
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    return null;
  }

  @Override
  public Void visit(InExpression t, TypeCheckingContext ctx) {
    scan(t.getValue(), ctx);
    scan(t.getValueList(), ctx);
    Type target = TreeExt.type(t.getValue());
    for (Expression e : t.getValueList()) {
      Type et = TreeExt.type(e);
      if (target == null || et == null || target == ErrorType.Err || et == ErrorType.Err) {
        TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
        return null;
      }
      Type common = typeConversion.getComparisonTargetType(target, et);
      if (common == null) {
        error(e, "in.type.mismatch", target, et);
        TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
        return null;
      }
      target = common;
    }
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    return null;
  }

  @Override
  public Void visit(CastFunction t, TypeCheckingContext ctx) {
    scan(t.getTypeDeclaration(), ctx);
    scan(t.getExpression(), ctx);
    Type to = TreeExt.type(t.getTypeDeclaration());
    Type from = TreeExt.type(t.getExpression());
    if (to == null || from == null || to == ErrorType.Err || from == ErrorType.Err) {
      TreeExt.setType(t, to == null ? ErrorType.Err : to);
      return null;
    }
    if (from != PrimitiveTypes.VOID && !typeConversion.canCastTo(from, to)) {
      error(t, "cast.not.allowed", from, to);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    if (from != PrimitiveTypes.VOID) {
      com.aliyun.odps.compiler.type.TypeConverter converter = typeConversion.getConverter(from, to);
      if (converter != null) {
        TreeExt.setConverter(t, converter);
        TreeExt.setSig(t, new com.aliyun.odps.compiler.function.ConverterResolvedFunctionSignature(converter));
      }
    }
    TreeExt.setType(t, to);
    return null;
  }

  @Override
  public Void visit(CaseWhen t, TypeCheckingContext ctx) {
    scan(t.getValueExp(), ctx);
    scan(t.getConditions(), ctx);
    scan(t.getResults(), ctx);
    scan(t.getElseResult(), ctx);
    Type resultType = PrimitiveTypes.VOID;
    List<Expression> results = new ArrayList<>(t.getResults());
    if (t.getElseResult() != null) {
      results.add(t.getElseResult());
    }
    for (Expression r : results) {
      Type rt = TreeExt.type(r);
      if (rt == null || rt == ErrorType.Err) {
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      Type common = resultType == PrimitiveTypes.VOID ? rt
          : (rt == PrimitiveTypes.VOID ? resultType : typeConversion.getTargetType(resultType, rt));
      if (common == null) {
        error(r, "case.result.type.mismatch", resultType, rt);
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      resultType = common;
    }
    for (int i = 0; i < t.getResults().size(); ++i) {
      t.getResults().set(i, (Expression) treeBuilder.cast(t.getResults().get(i), resultType));
    }
    if (t.getElseResult() != null) {
      t.setElseResult(treeBuilder.cast(t.getElseResult(), resultType));
    }
    if (t.getValueExp() == null) {
      for (Expression cond : t.getConditions()) {
        Type ct = TreeExt.type(cond);
        if (ct != null && ct != ErrorType.Err && ct != PrimitiveTypes.BOOLEAN && ct != PrimitiveTypes.VOID) {
          error(cond, "condition.not.boolean", ct);
        }
      }
    }
    TreeExt.setType(t, resultType);
    return null;
  }

  @Override
  public Void visit(ExistsExpression t, TypeCheckingContext ctx) {
    scan(t.getSubQuery(), ctx);
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    return null;
  }

  @Override
  public Void visit(InSubQuery t, TypeCheckingContext ctx) {
    scan(t.getValue(), ctx);
    scan(t.getSubQuery(), ctx);
    TableType sub = tableType(t.getSubQuery());
    if (sub != null && sub != TableType.Err && sub.getColumnCount() != 1
        && !(t.getValue() instanceof TupleExpression)) {
      error(t.getSubQuery(), "in.subquery.column.count", sub.getColumnCount());
    }
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    return null;
  }

  @Override
  public Void visit(ScalarSubQuery t, TypeCheckingContext ctx) {
    scan(t.getSubQuery(), ctx);
    TableType sub = tableType(t.getSubQuery());
    if (sub == null || sub == TableType.Err) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    if (sub.getColumnCount() != 1) {
      error(t, "scalar.subquery.column.count", sub.getColumnCount());
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TreeExt.setType(t, sub.getColumn(0).getType());
    return null;
  }

  @Override
  public Void visit(FunctionCall t, TypeCheckingContext ctx) {
    resolveCall(t, ctx, FunctionCategory.SCALAR);
    return null;
  }

  @Override
  public Void visit(AggregateFunctionCall t, TypeCheckingContext ctx) {
    resolveCall(t, ctx, FunctionCategory.AGGREGATOR);
    scan(t.getOrderByClause(), ctx);
    if (t.getWhere() != null) {
      checkCondition(t.getWhere().getExpression(), ctx);
    }
    return null;
  }

  @Override
  public Void visit(WindowFunctionCall t, TypeCheckingContext ctx) {
    if (ctx != null && !ctx.allowWindow) {
      error(t, "window.function.not.allowed", t.getName());
    }
    TypeCheckingContext inner = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
    inner.allowWindow = false;
    inner.allowAggregation = false;
    scan(t.getWindowSpec(), inner);
    resolveCall(t, inner, FunctionCategory.WINDOW);
    return null;
  }

  private List<? extends Function> lookup(QualifiedName name, FunctionCategory category) {
    String project = name.getProjectName() == null ? defaultProject : name.getProjectName().name();
    String fn = name.getName().name();
    List<? extends Function> overloads = tempFunctionResolver.lookupFunction(project, fn, category);
    if (overloads == null || overloads.isEmpty()) {
      overloads = functionResolver.lookupFunction(project, fn, category);
    }
    return overloads;
  }

  private void resolveCall(FunctionCall t, TypeCheckingContext ctx, FunctionCategory preferred) {
    TypeCheckingContext argCtx = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
    argCtx.allowAggregation = false;
    argCtx.allowWindow = false;
    scan(t.getArguments(), argCtx);
    List<FunctionArgumentInfo> args = new ArrayList<>();
    if (t.getArguments() != null) {
      for (Expression arg : t.getArguments()) {
        Type type = TreeExt.type(arg);
        if (type == null || type == ErrorType.Err) {
          TreeExt.setType(t, ErrorType.Err);
          return;
        }
        boolean hasValue = arg instanceof Literal;
        args.add(new SimpleFunctionArgumentInfo(type, hasValue, hasValue ? ((Literal) arg).value() : null));
      }
    }
    List<FunctionCategory> categories = new ArrayList<>();
    categories.add(preferred);
    if (preferred == FunctionCategory.SCALAR) {
      categories.add(FunctionCategory.AGGREGATOR);
    } else if (preferred == FunctionCategory.WINDOW) {
      categories.add(FunctionCategory.AGGREGATOR);
    }
    List<? extends Function> overloads = null;
    FunctionCategory category = null;
    try {
      for (FunctionCategory c : categories) {
        overloads = lookup(t.getName(), c);
        if (overloads != null && !overloads.isEmpty()) {
          category = c;
          break;
        }
      }
    } catch (UdfResolveException e) {
      error(t, e.getMessageKey(), e.getParams());
      TreeExt.setType(t, ErrorType.Err);
      return;
    }
    if (overloads == null || overloads.isEmpty()) {
      error(t.getName(), "function.not.found", t.getName());
      TreeExt.setType(t, ErrorType.Err);
      return;
    }
    if (category == FunctionCategory.AGGREGATOR && preferred != FunctionCategory.WINDOW) {
      if (ctx != null && !ctx.allowAggregation) {
        error(t, "aggregate.function.not.allowed", t.getName());
      } else if (ctx != null) {
        ctx.hasAggregation = true;
      }
    }
    List<FunctionResolveException> exceptions = new ArrayList<>();
    ResolvedFunctionSignature sig;
    try {
      sig = typeConversion.resolveOverloads(overloads,
          new SimpleFunctionArgumentsInfo(args, t.isDistinct(), t.isStar()), exceptions);
    } catch (FunctionResolveException e) {
      exceptions.add(e);
      sig = null;
    }
    if (sig == null) {
      reportResolveFailure(t, exceptions);
      TreeExt.setType(t, ErrorType.Err);
      return;
    }
    List<Type> expected = sig.getExpectedArgumentTypes();
    if (expected != null && t.getArguments() != null && expected.size() == t.getArguments().size()) {
      for (int i = 0; i < expected.size(); ++i) {
        Expression arg = t.getArguments().get(i);
        t.getArguments().set(i, (Expression) treeBuilder.cast(arg, expected.get(i)));
      }
    }
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    if (sig.getTarget() != null && sig.getTarget().isBuiltIn()) {
      functionPostProcessor.check(t);
    }
  }

  private void reportResolveFailure(FunctionCall t, List<FunctionResolveException> exceptions) {
    if (exceptions.isEmpty()) {
      error(t, "function.no.matching.overload", t.getName(), argTypes(t));
      return;
    }
    FunctionResolveException e = exceptions.get(0);
    if (e instanceof FunctionArgumentCountException) {
      FunctionArgumentCountException ce = (FunctionArgumentCountException) e;
      error(t, "function.argument.count", t.getName(), ce.getArgumentCount());
    } else if (e instanceof FunctionArgumentTypeException) {
      FunctionArgumentTypeException te = (FunctionArgumentTypeException) e;
      error(t, "function.argument.type", t.getName(), te.getArgumentIndex() + 1,
          te.getExpectedType(), te.getActualType());
    } else if (e instanceof UdfResolveException) {
      error(t, ((UdfResolveException) e).getMessageKey(), ((UdfResolveException) e).getParams());
    } else {
      error(t, "function.no.matching.overload", t.getName(), argTypes(t));
    }
  }

  private static String argTypes(FunctionCall t) {
    StringBuilder sb = new StringBuilder();
    if (t.getArguments() != null) {
      for (Expression arg : t.getArguments()) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(TreeExt.type(arg));
      }
    }
    return sb.toString();
  }

  @Override
  public Void visit(TupleExpression t, TypeCheckingContext ctx) {
    scan(t.getValueList(), ctx);
    List<Type> types = new ArrayList<>();
    for (Expression e : t.getValueList()) {
      Type type = TreeExt.type(e);
      types.add(type == null ? ErrorType.Err : type);
    }
    TreeExt.setType(t, new com.aliyun.odps.compiler.type.SimpleTupleType(types));
    return null;
  }
}
