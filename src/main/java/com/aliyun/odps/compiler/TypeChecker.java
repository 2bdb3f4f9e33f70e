/*
 * Walks the script once in statement order. Each visit first checks its children, then sets the
 * node's type, signature and declaration, and splices casts or rewritten nodes into the tree where
 * types must change. Errors are thrown as TypeError and caught in scan, which logs them and types
 * the node as an error so checking goes on; isErr then keeps later checks quiet on error types.
 * Three fields track the scope: symbols, tempSqlFunctionResolver and defaultProject. Each visitor
 * that changes one restores it in finally. Entries put into tableResolver and the function
 * resolvers make earlier DDL visible to later statements.
 */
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
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The semantic checker: resolves every name of a script (tables, views, WITH tables, columns,
 * variables, functions), gives every expression and table expression its type (TreeExt.setType),
 * resolves function and operator calls to signatures (TreeExt.setSig) and inserts the implicit
 * casts they need, and reports what is wrong as TypeError items. Tables, views and functions
 * created by the script are registered, so later statements see them.
 *
 * Name scopes: each query sees the columns of its FROM clause (TypeCheckingContext.inputTableType);
 * a sub-query also sees the columns of the queries around it, for correlation. Script variables
 * live in SymbolTables attached to the script, function, loop and nested compound statement nodes.
 * WITH tables live in a chain of TempSqlFunctionResolvers, one per WITH clause.
 *
 * Views, WITH tables and table-valued SQL functions become TableFunctionRefs whose call carries
 * the checked definition (TreeExt.def), as the later stages expand them from there.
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
  /**
   * Read from odps.sql.allow.cartesian at initialize.
   */
  boolean allowCartesian;
  /**
   * Innermost symbol table of the code being checked. Scopes swap in a child table and restore the
   * previous one in finally, so an error thrown inside a scope cannot leave it pointing inward.
   */
  SymbolTable symbols;
  /**
   * Physical tables read by the script, in the order first resolved. seenInputTables deduplicates
   * by identity, so a Table object reached through several references is listed once; views are
   * never listed.
   */
  private final List<Table> inputTables = new ArrayList<>();
  private final Set<Table> seenInputTables = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
  /** Definitions (views, WITH tables, SQL functions) already checked, or being checked. */
  private final Set<FunctionDefinition> checkedDefinitions =
      Collections.newSetFromMap(new java.util.IdentityHashMap<>());
  /** Script functions whose bodies are checked on their first call. */
  private final Map<FunctionDefinition, SymbolTable> pendingFunctions = new java.util.IdentityHashMap<>();

  /**
   * What an expression may see and use where it is checked.
   */
  public static class TypeCheckingContext {
    /** Columns visible by name. */
    TableType inputTableType = TableType.EMPTY;
    /** Columns looked up when inputTableType has no such name (ORDER BY sees the input columns). */
    TableType secondaryTableType;
    /** Context of the enclosing query, for correlated references; null at the top. */
    TypeCheckingContext outer;
    /** Aggregate calls are allowed (select list, HAVING, ORDER BY of an aggregating query). */
    boolean allowAggregation;
    /** Window calls are allowed (select list, ORDER BY). */
    boolean allowWindow;
    /** Set when an aggregate call was met. */
    boolean hasAggregation;
    /** Named windows of the query (WINDOW w AS (...)). */
    Map<String, WindowSpec> windows;
    /** Correlation of the sub-query this context checks; null outside sub-queries. */
    CorrelationContext correlation;
    /** Set when a column of an enclosing query was used. */
    boolean correlated;

    public TypeCheckingContext() {
    }

    public TypeCheckingContext(TypeCheckingContext other) {
      // Copies every field except correlated, so a copy starts uncorrelated. Callers that make
      // copies fold the flag back by hand, as Select does after WHERE and resolveCall does after
      // the arguments.
      this.inputTableType = other.inputTableType;
      this.secondaryTableType = other.secondaryTableType;
      this.outer = other.outer;
      this.allowAggregation = other.allowAggregation;
      this.allowWindow = other.allowWindow;
      this.hasAggregation = other.hasAggregation;
      this.windows = other.windows;
      this.correlation = other.correlation;
    }

    /**
     * A copy of ctx (a fresh context when null) where aggregate and window calls are not allowed.
     */
    static TypeCheckingContext rowLevel(TypeCheckingContext ctx) {
      TypeCheckingContext c = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
      c.allowAggregation = false;
      c.allowWindow = false;
      return c;
    }

    TypeCheckingContext nested(TableType input) {
      // A fresh context with only the input and the outer link set: aggregation, windows and
      // correlation are off until the caller turns them on. The outer link is what column lookup
      // walks to find columns of enclosing queries.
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
      // A severity number no greater than ERROR's counts as an error here. Such an item keeps its
      // level but gets the fixed position, category and message in place of its own.
      if (logItem.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
        logger.log(new com.aliyun.odps.compiler.log.CompilerLogItem(logItem.getLevel(), pos, category, key, params));
      } else {
        logger.log(logItem);
      }
    }

    @Override
    public void log(LogItemGroup logItems) {
      // Each item goes through the single-item rule, so a group may come out partly rewritten.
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
    // Temporary functions get the JVM temporary directory unless the compile command names a
    // scratch directory.
    String scratchDir = System.getProperty("java.io.tmpdir");
    if (context.getCompileCommand() != null && context.getCompileCommand().getScratchDir() != null) {
      scratchDir = context.getCompileCommand().getScratchDir().getScratchDir();
    }
    this.tempFunctionResolver = new TempFunctionResolver(scratchDir, context);
    this.tempFunctionResolver.initialize(context);
    // The root WITH scope has no parent; each WithClause pushes a child onto it.
    this.tempSqlFunctionResolver = new TempSqlFunctionResolver(null);
    this.insertCalibrator = new InsertDataSourceCalibrator();
    this.insertCalibrator.initialize(context);
    this.functionPostProcessor = new FunctionPostProcessor(this);
    // Boolean.parseBoolean, so any value other than a case-insensitive "true" leaves cartesian
    // products disallowed.
    this.allowCartesian = Boolean.parseBoolean(
        context.getProperties().getProperty("odps.sql.allow.cartesian", "false"));
    this.symbols = new SymbolTable(null);
  }

  @Override
  public void close() throws java.io.IOException {
    // Only the temporary function resolver holds anything to close; it is null if initialize never
    // ran.
    if (tempFunctionResolver != null) {
      tempFunctionResolver.close();
    }
  }

  public List<Table> getInputTables() {
    return inputTables;
  }

  // ========================= entry points =========================

  public void check(Script script) {
    // Each script gets a new root table, attached to the script node so later stages find its
    // variables. Function signatures are declared before the program is checked, so calls may come
    // first. Bodies not yet reached through a call are checked after the program.
    symbols = new SymbolTable(null);
    TreeExt.setSymbols(script, symbols);
    TypeCheckingContext ctx = new TypeCheckingContext();
    scan(script.getCodeBlocks(), ctx);
    if (script.getFunctions() != null) {
      for (FunctionDefinition def : script.getFunctions()) {
        declareFunction(def);
      }
    }
    scan(script.getProgram(), ctx);
    if (script.getFunctions() != null) {
      for (FunctionDefinition def : script.getFunctions()) {
        // Bodies already checked at their first call are skipped by the checked set in
        // checkDefinition, so each body is checked once.
        checkDefinition(def);
      }
    }
  }

  @Override
  protected Void scan(SyntaxTreeNode t, TypeCheckingContext ctx) {
    // Null children are skipped, so visitors pass optional parts straight in.
    if (t == null) {
      return null;
    }
    try {
      return super.scan(t, ctx);
    } catch (TypeError e) {
      logger.log(e);
      if (t instanceof Expression && TreeExt.type(t) == null) {
        TreeExt.setType(t, t instanceof TableExpression ? TableType.Err : ErrorType.Err);
      }
      return null;
    }
  }

  void warning(SyntaxTreeNode t, String key, Object... params) {
    logger.log(new TypeWarning(t.pt, key, params));
  }

  private static boolean isErr(Type type) {
    // Null counts as an error too, so a node that was never typed does not set off further
    // messages.
    return type == null || type == ErrorType.Err || type == TableType.Err;
  }

  // ========================= statements =========================

  @Override
  public Void visit(CompoundStatement t, TypeCheckingContext ctx) {
    SymbolTable prev = symbols;
    // The script's top block shares the root table set up in check; every other block opens a
    // nested scope attached to its node.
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
    scan(t.getCacheProperties(), ctx);
    Variable var = t.getLHS();
    if (t.getRHS() != null) {
      // The right side is checked in a fresh context: it sees script variables but no query
      // columns.
      scan(t.getRHS(), new TypeCheckingContext());
    }
    Type type = t.getRHS() == null ? null : TreeExt.type(t.getRHS());
    Type declared = t.getTypeDeclaration() == null ? null : TreeExt.type(t.getTypeDeclaration());
    Symbol existing = symbols.get(var.name);
    // Only reported when nothing gives a type: no declaration, no typed right side and no earlier
    // variable.
    if (declared == null && type == null && existing == null) {
      error(var, "variable.type.unknown", var.name);
    }
    if (declared != null) {
      // With a declared scalar type, a value that can be assigned but is not equal is wrapped in a
      // cast, and one that cannot be assigned is reported. Table types skip both steps. From here
      // on the declared type stands for the variable.
      if (!isErr(type) && !(type instanceof TableType) && !(declared instanceof TableType)
          && !typeConversion.canAssignTo(type, declared)) {
        error(t.getRHS(), "assign.type.mismatch", var.name, declared, type);
      } else if (!isErr(type) && !(type instanceof TableType)
          && !typeConversion.equalsTo(type, declared)) {
        t.setRHS(treeBuilder.cast(t.getRHS(), declared));
      }
      type = declared;
    }
    // A typed declaration of a name already in this very scope is a redeclaration.
    if (existing != null && existing.symbolTable == symbols && declared != null) {
      error(var, "variable.redeclared", var.name);
    }
    // Both a reassignment and a typed declaration shadowing an outer variable are checked against
    // the existing symbol: constants may not be reassigned, and types must agree.
    if (existing != null && (declared == null || existing.symbolTable != symbols)) {
      if (existing.isConstant) {
        error(var, "variable.constant.reassigned", var.name);
      }
      Type existingType = existing.type;
      if (existingType == null && type != null) {
        // the first assignment of a return variable declared without a type
        existing.type = type;
        existingType = type;
      }
      if (type == null) {
        type = existingType;
      } else if (!isErr(existingType) && !isErr(type) && !existingType.equals(type)) {
        boolean bothTables = existingType instanceof TableType && type instanceof TableType;
        if (bothTables || (!(existingType instanceof TableType) && !(type instanceof TableType)
            && typeConversion.canAssignTo(type, existingType))) {
          if (!bothTables && t.getRHS() != null) {
            t.setRHS(treeBuilder.cast(t.getRHS(), existingType));
          }
          if (bothTables && !sameColumns((TableType) existingType, (TableType) type)) {
            error(var, "variable.type.mismatch", var.name, existingType, type);
          }
        } else {
          error(var, "variable.type.mismatch", var.name, existingType, type);
        }
        type = existingType;
      }
      // A reassignment without a declared type binds the node to the existing symbol and adds no
      // new one.
      if (declared == null) {
        TreeExt.setType(var, type == null ? ErrorType.Err : type);
        TreeExt.setDecl(var, existing.decl);
        return null;
      }
    }
    if (type == null) {
      // Ensures the variable node always carries a type before it is registered.
      type = ErrorType.Err;
    }
    TreeExt.setType(var, type);
    symbols.putIfAbsent(var);
    return null;
  }

  private static boolean sameColumns(TableType a, TableType b) {
    // Compares positionally: equal counts, equal types and names equal ignoring case. For example,
    // (a BIGINT, b STRING) matches (A BIGINT, B STRING) but not (b STRING, a BIGINT).
    if (a.getColumnCount() != b.getColumnCount()) {
      return false;
    }
    for (int i = 0; i < a.getColumnCount(); ++i) {
      if (!a.getColumn(i).getType().equals(b.getColumn(i).getType())
          || !a.getColumn(i).getName().equalsIgnoreCase(b.getColumn(i).getName())) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Void visit(IfStatement t, TypeCheckingContext ctx) {
    scan(t.getCondition(), new TypeCheckingContext());
    Expression cond = t.getCondition();
    if (cond != null) {
      Type type = TreeExt.type(cond);
      // Only BOOLEAN passes, so unlike checkCondition a bare NULL condition (VOID) is reported
      // here.
      if (!isErr(type) && type != PrimitiveTypes.BOOLEAN) {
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
      // Each bound must be an integer type; a narrower integer is cast to BIGINT, so both bounds
      // match the BIGINT loop variable. Error-typed bounds are passed over silently.
      if (!isErr(type) && !(type instanceof IntegerType)) {
        error(bound, "loop.bound.not.integer", type);
      } else if (!isErr(type) && type != PrimitiveTypes.BIGINT) {
        bound.replaceBy(treeBuilder.cast(bound, PrimitiveTypes.BIGINT));
      }
    }
    SymbolTable prev = symbols;
    // The loop variable lives in a scope of its own, attached to the loop node, so it is visible
    // only in the body.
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

  @Override
  public Void visit(SetStatement t, TypeCheckingContext ctx) {
    return null;
  }

  // ----- functions -----

  /**
   * A script function: its signature is known before the program is checked, so calls may come
   * before the definition; the body is checked at the first call or after the program.
   */
  private void declareFunction(FunctionDefinition def) {
    scanSignature(def);
    // The scope current at declaration is saved, so a body checked later, at a call or after the
    // program, sees the same variables.
    pendingFunctions.put(def, symbols);
    String name = def.getName().getName().name();
    String project = def.getName().getProjectName() == null ? defaultProject
        : def.getName().getProjectName().name();
    if (def.getReturnType() != null && TreeExt.type(def.getReturnType()) instanceof TableType) {
      // a function returning a table is used as a table: FROM f(...)
      try {
        tempSqlFunctionResolver.create(name, def);
      } catch (DuplicateTempEntryException e) {
        error(def.getName(), "function.already.defined", name);
      }
      return;
    }
    // Only the temporary resolver is asked, so a scalar script function may share its name with a
    // catalog or built-in function but not with another temporary one.
    if (tempFunctionResolver.lookupFunction(project, name, FunctionCategory.SCALAR) != null) {
      error(def.getName(), "function.already.defined", name);
      return;
    }
    tempFunctionResolver.registerFunction(project, name,
        Collections.singletonList(ScalarSqlFunction.create(def, compilerContext)));
  }

  private void scanSignature(FunctionDefinition def) {
    // Checks only parameter types and the return type, each in a fresh context, and leaves the
    // body alone. A declared return type is copied onto the definition and its return variable, so
    // calls resolved before the body is checked already see the type.
    if (def.getParameters() != null) {
      for (ParameterDefinition param : def.getParameters()) {
        scan(param.getType(), new TypeCheckingContext());
      }
    }
    scan(def.getReturnType(), new TypeCheckingContext());
    if (def.getReturnType() != null) {
      Type ret = TreeExt.type(def.getReturnType());
      TreeExt.setType(def, ret);
      if (def.getReturnVariable() != null) {
        TreeExt.setType(def.getReturnVariable(), ret);
      }
    }
  }

  /**
   * Checks a definition (view, WITH table, SQL function) once, in the scope it was declared in.
   */
  void checkDefinition(FunctionDefinition def) {
    // add fails for a definition that is checked or still being checked, which stops recursion
    // when a view or function reaches itself. If no return type was declared, the definition is
    // then left untyped, which expandView and resolveCall report as recursive.
    if (!checkedDefinitions.add(def)) {
      return;
    }
    // Removing the entry means pendingFunctions only holds script functions whose bodies are
    // unchecked; any other definition is checked in the scope current now.
    SymbolTable scope = pendingFunctions.remove(def);
    SymbolTable prev = symbols;
    if (scope != null) {
      symbols = scope;
    }
    try {
      scan(def, new TypeCheckingContext());
    } finally {
      symbols = prev;
    }
  }

  @Override
  public Void visit(FunctionDefinition t, TypeCheckingContext ctx) {
    // Marks the definition even when it is reached directly rather than through checkDefinition,
    // so a later checkDefinition does nothing.
    checkedDefinitions.add(t);
    SymbolTable prev = symbols;
    symbols = new SymbolTable(prev);
    TreeExt.setSymbols(t, symbols);
    try {
      if (t.getParameters() != null) {
        for (ParameterDefinition param : t.getParameters()) {
          scan(param.getType(), ctx);
          scan(param.getDefaultValue(), new TypeCheckingContext());
          // A parameter without a declared type takes a type set on the parameter node earlier,
          // else ANY.
          Type type = param.getType() == null
              ? (TreeExt.type(param) != null ? TreeExt.type(param) : PrimitiveTypes.ANY)
              : TreeExt.type(param.getType());
          TreeExt.setType(param.getVariable(), type);
          // A non-null result from putIfAbsent means two parameters share a name.
          if (symbols.putIfAbsent(param.getVariable()) != null) {
            error(param.getVariable(), "variable.redeclared", param.getVariable().name);
          }
        }
      }
      scan(t.getReturnType(), ctx);
      Variable retVar = t.getReturnVariable();
      if (retVar != null) {
        // declared with the parameters; the body assigns it, its type comes from the first
        // assignment when the definition declares none
        TreeExt.setType(retVar, t.getReturnType() == null ? null : TreeExt.type(t.getReturnType()));
        symbols.putIfAbsent(retVar);
      }
      scan(t.getBody(), ctx);
      if (retVar != null) {
        // After the body runs, the symbol gives the return type, which the first assignment may
        // have fixed. A return variable still untyped at this point is reported as not found, and
        // the function is typed as an error.
        Symbol ret = symbols.get(retVar.name);
        Type retType = ret != null ? ret.type
            : (t.getReturnType() != null ? TreeExt.type(t.getReturnType()) : null);
        if (retType == null) {
          error(retVar, "variable.not.found", retVar.name);
          retType = ErrorType.Err;
        }
        TreeExt.setType(retVar, retType);
        TreeExt.setType(t, retType);
        if (t.getReturnType() == null && !isErr(retType) && !(retType instanceof TableType)) {
          // the definition states the type it was found to return
          TypeDeclaration decl = Type2Decl.fromType(retType);
          if (decl != null) {
            TreeExt.setType(decl, retType);
            t.setReturnType(decl);
          }
        }
      }
    } finally {
      symbols = prev;
    }
    return null;
  }

  @Override
  public Void visit(CreateSqlFunctionStatement t, TypeCheckingContext ctx) {
    FunctionDefinition def = t.getQuery();
    if (def == null) {
      return null;
    }
    // The signature comes first so the definition already carries its declared return type. An
    // error-typed definition is never registered.
    scanSignature(def);
    checkDefinition(def);
    if (isErr(TreeExt.type(def))) {
      return null;
    }
    QualifiedName name = t.getName();
    String project = name.getProjectName() == null ? defaultProject : name.getProjectName().name();
    String fn = name.getName().name();
    if (!t.isReplace()) {
      // Without OR REPLACE, an existing scalar function of that name (temporary first, then
      // catalog) blocks the new one; IF NOT EXISTS only silences the error.
      List<? extends Function> existing = lookupFunctions(project, fn, FunctionCategory.SCALAR);
      if (existing != null && !existing.isEmpty()) {
        if (!t.isIfNotExists()) {
          error(name, "function.already.defined", fn);
        }
        return null;
      }
    }
    // Registered with the main function resolver, unlike script functions, so later statements
    // resolve the name like a catalog function.
    functionResolver.registerFunction(project, fn,
        Collections.singletonList(ScalarSqlFunction.create(def, compilerContext)));
    TreeExt.setExpandedFunctionText(t, expandedText(t));
    return null;
  }

  /**
   * The checked (names qualified) text of what a view or SQL function keeps as its original text:
   * the query of a plain view, else the whole statement.
   */
  private static String expandedText(Statement t) {
    String text = t.toString();
    // Only one trailing semicolon of the printed statement is dropped; any other text is kept as
    // printed.
    return text.endsWith(";") ? text.substring(0, text.length() - 1) : text;
  }

  @Override
  public Void visit(CreateUserDefinedFunctionStatement t, TypeCheckingContext ctx) {
    scan(t.getCodeBlocks(), ctx);
    // Only temporary functions with a class path are registered, in the temporary resolver;
    // anything else is just scanned.
    if (t.isTemporary() && t.getClassPath() != null) {
      tempFunctionResolver.create(t.pt, com.aliyun.odps.compiler.meta.provider.ddl.DdlFunction.create(
          compilerContext.getOdps(), defaultProject, t));
    }
    return null;
  }

  // ----- DDL -----

  @Override
  public Void visit(CreateTableStatement t, TypeCheckingContext ctx) {
    scan(t.getColumnSchema(), ctx);
    scan(t.getPartitionSchema(), ctx);
    scan(t.getLifecycle(), ctx);
    if (t.getDataSource() != null) {
      scan(t.getDataSource(), new TypeCheckingContext());
    }
    TableNameRef name = t.getName();
    EntityKey key = key(name.getName());
    // The lookup comes before anything is built, so an existing table is reported without
    // registering a second entry.
    TableTypeInfo existing = tableResolver.resolve(key);
    TableType columns;
    if (t.getColumnSchema() != null) {
      columns = (TableType) TreeExt.type(t.getColumnSchema());
      // An explicit schema is checked for repeated names across data and partition columns
      // together.
      checkDuplicateColumns(t.getColumnSchema(), columns,
          t.getPartitionSchema() == null ? null : (TableType) TreeExt.type(t.getPartitionSchema()));
    } else if (t.getDataSource() != null && TreeExt.type(t.getDataSource()) instanceof TableType) {
      // In CREATE TABLE AS, the columns come from the query with its table qualifier dropped. A
      // NULL-typed (VOID) column becomes STRING, and the first repeated name stops the statement.
      columns = ((TableType) TreeExt.type(t.getDataSource())).replaceTableName(null);
      if (columns == TableType.Err) {
        return null;
      }
      List<ColumnType> cols = new ArrayList<>();
      Set<String> seen = new java.util.HashSet<>();
      for (ColumnType c : columns) {
        if (!seen.add(c.getName().toLowerCase())) {
          error(t.getDataSource(), "column.duplicate", c.getName());
          return null;
        }
        Type type = c.getType() == PrimitiveTypes.VOID ? PrimitiveTypes.STRING : c.getType();
        cols.add(new ColumnType(name, null, null, c.getName(), type, true));
      }
      columns = new TableType(name, cols);
    } else {
      // With neither a schema nor a query, the table has no columns.
      columns = TableType.EMPTY;
    }
    TableType partitions = t.getPartitionSchema() == null ? null : (TableType) TreeExt.type(t.getPartitionSchema());
    TreeExt.setExists(name.getName(), existing != null);
    // An existing table is reported unless IF NOT EXISTS is given; the statement is marked
    // ignored. The name is still bound to the existing table so later nodes type.
    if (existing != null) {
      if (!t.checkExists) {
        error(name, "table.already.exists", name.getName());
      }
      TreeExt.setIgnore(t, true);
      TreeExt.setTableTypeInfo(name, existing);
      TreeExt.setType(name, existing.type);
      return null;
    }
    // the columns of a table are qualified by its name, as those the resolver loads
    String simpleName = name.getName().getName().name();
    columns = columns == TableType.EMPTY ? columns : columns.replaceTableName(simpleName);
    partitions = partitions == null ? null : partitions.replaceTableName(simpleName);
    TableTypeInfo info = new TableTypeInfo(t, null,
        t.isExternal() ? OdpsTableCategory.EXTERNAL : OdpsTableCategory.OFFLINE, columns, partitions, null);
    TreeExt.setTableTypeInfo(name, info);
    try {
      Table table = MetaInfoGen.generate(key.getProjectName(), t);
      info.table = table;
      TreeExt.setTable(name, table);
      if (table != null) {
        info.sd = table.getStorageDescriptor();
      }
    } catch (RuntimeException e) {
      // the table stays known by its type only
    }
    // Registered so later statements of the script resolve the new table.
    tableResolver.putIfAbsent(key, info);
    TreeExt.setType(name, info.type);
    return null;
  }

  private void checkDuplicateColumns(SyntaxTreeNode at, TableType columns, TableType partitions) {
    Set<String> seen = new java.util.HashSet<>();
    List<ColumnType> all = new ArrayList<>(columns.getColumnsType());
    if (partitions != null) {
      all.addAll(partitions.getColumnsType());
    }
    for (ColumnType c : all) {
      // Compares names ignoring case and reports every repeat, at its column declaration when
      // there is one. For example, (a INT, A STRING) reports A.
      if (!seen.add(c.getName().toLowerCase())) {
        error(c.columnDecl != null ? c.columnDecl : at, "column.duplicate", c.getName());
      }
    }
  }

  @Override
  public Void visit(CreateTableLikeStatement t, TypeCheckingContext ctx) {
    // A missing source was already reported by resolveTable. The new table copies the source's
    // column and partition types, requalified by its own simple name.
    TableTypeInfo like = resolveTable(t.getLikeTable());
    if (like == null) {
      return null;
    }
    EntityKey key = key(t.getTable().getName());
    TableTypeInfo existing = tableResolver.resolve(key);
    TreeExt.setExists(t.getTable().getName(), existing != null);
    if (existing != null) {
      if (!t.checkExists) {
        error(t.getTable(), "table.already.exists", t.getTable().getName());
      }
      TreeExt.setTableTypeInfo(t.getTable(), existing);
      TreeExt.setType(t.getTable(), existing.type);
      return null;
    }
    String simpleName = t.getTable().getName().getName().name();
    TableTypeInfo info = new TableTypeInfo(t, null, OdpsTableCategory.OFFLINE,
        like.columnsType.replaceTableName(simpleName),
        like.partitionsType == null ? null : like.partitionsType.replaceTableName(simpleName), null);
    TreeExt.setTableTypeInfo(t.getTable(), info);
    try {
      info.table = MetaInfoGen.generate(key.getProjectName(), t);
    } catch (RuntimeException e) {
      // the table stays known by its type only
    }
    tableResolver.putIfAbsent(key, info);
    TreeExt.setType(t.getTable(), info.type);
    return null;
  }

  @Override
  public Void visit(DropTableStatement t, TypeCheckingContext ctx) {
    EntityKey key = key(t.getName());
    TableTypeInfo info = tableResolver.resolve(key);
    // A missing table is reported unless IF EXISTS is given, and a view is always refused. Only an
    // existing table is removed from the resolver, so later statements no longer see it.
    if (info == null && !t.isCheckExists()) {
      error(t.getName(), "table.not.found", t.getName());
    } else if (info != null && info.isVirtualView()) {
      error(t.getName(), "drop.table.is.view", t.getName());
      return null;
    }
    TreeExt.setExists(t.getName(), info != null);
    if (info != null) {
      tableResolver.remove(key);
    }
    return null;
  }

  @Override
  public Void visit(CreateViewStatement t, TypeCheckingContext ctx) {
    FunctionDefinition def = t.getQuery();
    scan(t.getColumns(), ctx);
    TableNameRef name = t.getName();
    EntityKey key = key(name.getName());
    TableTypeInfo existing = tableResolver.resolve(key);
    TreeExt.setExists(name.getName(), existing != null);
    // An existing name without OR REPLACE is an error unless IF NOT EXISTS is given; either way
    // nothing is registered.
    if (existing != null && !t.isReplace()) {
      if (!t.isIfNotExists()) {
        error(name, "table.already.exists", name.getName());
      }
      return null;
    }
    // OR REPLACE may only replace a view, never a table.
    if (existing != null && !existing.isVirtualView()) {
      error(name, "view.replaces.table", name.getName());
      return null;
    }
    if (def == null) {
      return null;
    }
    checkDefinition(def);
    Type type = TreeExt.type(def);
    if (!(type instanceof TableType) || type == TableType.Err) {
      return null;
    }
    TableType columns = ((TableType) type).replaceTableName(null);
    // Declared column names rename the query's columns by position and must match them in count;
    // the types come from the query.
    if (t.getColumns() != null && !t.getColumns().isEmpty()) {
      if (t.getColumns().size() != columns.getColumnCount()) {
        error(name, "view.column.count.mismatch", columns.getColumnCount(), t.getColumns().size());
        return null;
      }
      List<ColumnType> cols = new ArrayList<>();
      for (int i = 0; i < columns.getColumnCount(); ++i) {
        cols.add(new ColumnType(name, null, t.getColumns().get(i), t.getColumns().get(i).getName().name(),
            columns.getColumn(i).getType(), true));
      }
      columns = new TableType(name, cols);
    }
    // A plain view keeps the printed right side of the single assignment in its body, which is the
    // query alone; other views keep the whole statement text.
    TreeExt.setExpandedViewText(t, t.isPlainOldView()
        ? ((AssignmentStatement) def.getBody().getStatements().get(0)).getRHS().toString() : expandedText(t));
    TableTypeInfo info = new TableTypeInfo(t, null, OdpsTableCategory.OFFLINE, columns, null, null);
    info.setViewQuery(def);
    try {
      info.table = MetaInfoGen.generate(key.getProjectName(), t);
    } catch (RuntimeException e) {
      // the view stays known by its query only
    }
    // Removing first lets putIfAbsent store the new view in place of a replaced one.
    tableResolver.remove(key);
    tableResolver.putIfAbsent(key, info);
    TreeExt.setTableTypeInfo(name, info);
    TreeExt.setType(name, info.type);
    return null;
  }

  @Override
  public Void visit(DropViewStatement t, TypeCheckingContext ctx) {
    EntityKey key = key(t.getName());
    TableTypeInfo info = tableResolver.resolve(key);
    if (info == null) {
      if (!t.isCheckExists()) {
        error(t.getName(), "view.not.found", t.getName());
      }
      return null;
    }
    if (!info.isVirtualView()) {
      error(t.getName(), "drop.view.is.table", t.getName());
      return null;
    }
    tableResolver.remove(key);
    return null;
  }

  /**
   * The table an ALTER statement works on; null (reported) when it does not exist or is a view.
   */
  private TableTypeInfo alterTarget(AbstractAlterTableStatement t) {
    TableRef ref = t.getTable();
    // A target that is not a plain name is scanned as a node, and its table info is read back from
    // the tree.
    if (!(ref instanceof TableNameRef)) {
      scan(ref, null);
      return TreeExt.tableTypeInfo(ref);
    }
    TableTypeInfo info = resolveTable((TableNameRef) ref);
    if (info != null && info.isVirtualView()) {
      error(ref, "alter.table.is.view", ((TableNameRef) ref).getName());
      return null;
    }
    // a table created by the script counts as new for the job details
    TreeExt.setExists(((TableNameRef) ref).getName(), info != null && !(info.decl instanceof Statement));
    return info;
  }

  /**
   * Registers the changed shape of a table altered by the script, so later statements see it.
   */
  private void replaceTable(TableNameRef ref, TableTypeInfo old, TableType columns, TableType partitions) {
    // The new entry keeps everything of the old one except columns and partitions, then takes over
    // the old entry's key.
    TableTypeInfo info = new TableTypeInfo(old.decl, old.table, old.category, columns, partitions,
        old.primaryKeys, old.sd, old.exstorePhysical, old.isMaterializedView());
    EntityKey key = key(ref.getName());
    tableResolver.remove(key);
    tableResolver.putIfAbsent(key, info);
  }

  @Override
  public Void visit(AlterTableAddColumns t, TypeCheckingContext ctx) {
    TableTypeInfo info = alterTarget(t);
    scan(t.getColumnsSchema(), ctx);
    if (info == null || t.getColumnsSchema() == null) {
      return null;
    }
    List<ColumnType> cols = new ArrayList<>(info.getColumnsType());
    for (ColumnOperationDesc c : t.getColumnsSchema()) {
      if (NestedColumnChecker.isNestedColumn(c)) {
        continue;
      }
      String colName = c.getName().name();
      // Each new name is compared, ignoring case, with the table's existing columns; the first
      // clash stops the statement.
      for (ColumnType existing : info.getType()) {
        if (existing.getName().equalsIgnoreCase(colName)) {
          error(c, "column.duplicate", colName);
          return null;
        }
      }
      cols.add(new ColumnType(info.columnsType == null ? null : info.columnsType.decl,
          ((TableNameRef) t.getTable()).getName().getName().name(), c, colName,
          TreeExt.type(c.getType()), c.isNullable()));
    }
    replaceTable((TableNameRef) t.getTable(), info, new TableType(info.columnsType == null ? null
        : info.columnsType.decl, cols), info.partitionsType);
    return null;
  }

  @Override
  public Void visit(AlterTableDropColumn t, TypeCheckingContext ctx) {
    TableTypeInfo info = alterTarget(t);
    if (info == null || t.getColumns() == null) {
      return null;
    }
    List<ColumnType> cols = new ArrayList<>(info.getColumnsType());
    for (ColumnPath path : t.getColumns()) {
      if (NestedColumnChecker.isNestedColumn(path)) {
        continue;
      }
      String colName = path.getRootName().name();
      // removeIf drops every column of that name, ignoring case. A name matching none stops the
      // statement, and dropping every data column is refused.
      boolean removed = cols.removeIf(c -> c.getName().equalsIgnoreCase(colName));
      if (!removed) {
        error(path, "column.not.found", colName);
        return null;
      }
    }
    if (cols.isEmpty()) {
      error(t, "drop.all.columns");
      return null;
    }
    replaceTable((TableNameRef) t.getTable(), info, new TableType(info.columnsType.decl, cols),
        info.partitionsType);
    return null;
  }

  @Override
  public Void visit(AlterTableChangeColumn t, TypeCheckingContext ctx) {
    TableTypeInfo info = alterTarget(t);
    scan(t.getChangeTo(), ctx);
    if (info == null || t.getColumn() == null || NestedColumnChecker.isNestedColumn(t.getColumn())) {
      return null;
    }
    String colName = t.getColumn().getRootName().name();
    List<ColumnType> cols = new ArrayList<>(info.getColumnsType());
    int index = -1;
    for (int i = 0; i < cols.size(); ++i) {
      // The loop keeps the last match.
      if (cols.get(i).getName().equalsIgnoreCase(colName)) {
        index = i;
      }
    }
    if (index < 0) {
      // A partition column of that name is accepted and left unchanged; any other unknown name is
      // reported.
      boolean isPartition = false;
      for (ColumnType c : info.getPartitionsType()) {
        isPartition |= c.getName().equalsIgnoreCase(colName);
      }
      if (!isPartition) {
        error(t.getColumn(), "column.not.found", colName);
      }
      return null;
    }
    ColumnType old = cols.get(index);
    ColumnOperationDesc to = t.getChangeTo();
    // A missing new name or type keeps the old one, and an error-typed new type keeps the old type
    // too.
    String newName = to == null || to.getNewName() == null ? old.getName() : to.getNewName().name();
    Type newType = to == null || to.getType() == null ? old.getType() : TreeExt.type(to.getType());
    // A rename must not clash with another column of the table.
    if (!newName.equalsIgnoreCase(old.getName())) {
      for (ColumnType c : info.getType()) {
        if (c.getName().equalsIgnoreCase(newName)) {
          error(to, "column.duplicate", newName);
          return null;
        }
      }
    }
    cols.set(index, new ColumnType(old.tableDecl, old.tableName, old.columnDecl, newName,
        isErr(newType) ? old.getType() : newType, old.nullable));
    replaceTable((TableNameRef) t.getTable(), info, new TableType(info.columnsType.decl, cols),
        info.partitionsType);
    return null;
  }

  @Override
  public Void visit(AlterTableRename t, TypeCheckingContext ctx) {
    TableTypeInfo info = alterTarget(t);
    if (info == null || !(t.getTable() instanceof TableNameRef)) {
      return null;
    }
    QualifiedName from = ((TableNameRef) t.getTable()).getName();
    String project = from.getProjectName() == null ? defaultProject : from.getProjectName().name();
    String schema = from.getSchemaName() == null ? null : from.getSchemaName().name();
    // The new name keeps the old project and schema. The same info object moves from the old key
    // to the new one.
    EntityKey to = new EntityKey(project, schema, t.getToName().name());
    if (tableResolver.resolve(to) != null) {
      error(t.getToName(), "table.already.exists", t.getToName());
      return null;
    }
    tableResolver.remove(key(from));
    tableResolver.putIfAbsent(to, info);
    return null;
  }

  @Override
  public Void visit(AlterTablePartition t, TypeCheckingContext ctx) {
    TableTypeInfo info = alterTarget(t);
    if (info == null) {
      return null;
    }
    if (!info.isPartitioned()) {
      error(t.getTable(), "table.not.partitioned", ((TableNameRef) t.getTable()).getName());
      return null;
    }
    if (t.getPartitionSpecs() != null) {
      for (PartitionWithLocation spec : t.getPartitionSpecs()) {
        // Partitions being added need every partition column; the specs of a DROP may give a
        // prefix.
        checkPartitionSpec(info, spec.getPartitionSpec(), !t.isDrop());
      }
    }
    if (t.getDropPartitionSpecs() != null) {
      TypeCheckingContext partCtx = new TypeCheckingContext();
      // DROP conditions are checked as row conditions over the partition columns alone.
      partCtx.inputTableType = info.partitionsType;
      for (SyntaxTreeNodeList<Expression> conditions : t.getDropPartitionSpecs()) {
        for (Expression cond : conditions) {
          checkCondition(cond, partCtx);
        }
      }
    }
    return null;
  }

  @Override
  public Void visit(TablePartition t, TypeCheckingContext ctx) {
    TableRef ref = t.getTable();
    TableTypeInfo info;
    if (ref instanceof TableNameRef) {
      info = resolveTable((TableNameRef) ref);
    } else {
      scan(ref, ctx);
      info = TreeExt.tableTypeInfo(ref);
    }
    if (info != null && t.getPartitions() != null && !t.getPartitions().isEmpty()) {
      if (!info.isPartitioned()) {
        error(ref, "table.not.partitioned", ref);
      } else {
        checkPartitionSpec(info, t.getPartitions(), false);
      }
    }
    return null;
  }

  /**
   * Every column of the spec must be a partition column with a constant value; a full spec is
   * required where one partition is created.
   */
  private void checkPartitionSpec(TableTypeInfo info, SyntaxTreeNodeList<PartitionExpression> spec,
                                  boolean full) {
    if (spec == null) {
      return;
    }
    for (PartitionExpression p : spec) {
      ColumnType partCol = null;
      for (ColumnType c : info.getPartitionsType()) {
        // The loop keeps the last match, and the first unknown column stops the check.
        if (c.getName().equalsIgnoreCase(p.getName().name())) {
          partCol = c;
        }
      }
      if (partCol == null) {
        error(p, "partition.column.not.found", p.getName(), info.table == null ? "" : info.table.getName());
        return;
      }
      if (p.getValue() != null) {
        scan(p.getValue(), new TypeCheckingContext());
      }
    }
    // For a table partitioned by (p1, p2), a full spec giving only p1 is reported as incomplete.
    if (full && spec.size() != info.getPartitionsType().size()) {
      error(spec.isEmpty() ? spec : spec.get(0), "partition.spec.incomplete", info.getPartitionNameString(","));
    }
  }

  @Override
  public Void visit(TruncateTableStatement t, TypeCheckingContext ctx) {
    return scan(t.getTablePartition(), ctx);
  }

  // ----- DML -----

  @Override
  public Void visit(InsertTableStatement t, TypeCheckingContext ctx) {
    TempSqlFunctionResolver prev = tempSqlFunctionResolver;
    try {
      scan(t.getWith(), ctx);
      scan(t.getInsert(), ctx);
    } finally {
      // The WITH scope is restored even when checking throws, so WITH tables never leak into the
      // statements after it.
      tempSqlFunctionResolver = prev;
    }
    return null;
  }

  @Override
  public Void visit(MultiInsertStatement t, TypeCheckingContext ctx) {
    TempSqlFunctionResolver prev = tempSqlFunctionResolver;
    try {
      scan(t.getWith(), ctx);
      scan(t.getFrom(), new TypeCheckingContext());
      TableType from = tableType(t.getFrom());
      if (isErr(from)) {
        return null;
      }
      // Branch queries have no FROM of their own. Select uses this source when it is the branch's
      // data source, matched by identity, and both fields are cleared in finally.
      multiInsertSource = from;
      for (InsertTable branch : t.getBranches()) {
        multiInsertBranch = branch.getDataSource();
        scan(branch, ctx);
      }
    } finally {
      multiInsertSource = null;
      multiInsertBranch = null;
      tempSqlFunctionResolver = prev;
    }
    return null;
  }

  /** The FROM of the multi-insert statement being checked: the source of its branches. */
  private TableType multiInsertSource;
  /** The query of the multi-insert branch being checked; it reads multiInsertSource. */
  private TableExpression multiInsertBranch;

  @Override
  public Void visit(InsertTable t, TypeCheckingContext ctx) {
    TypeCheckingContext srcCtx = new TypeCheckingContext();
    // The source is checked before the target, so both types are known for the column-by-column
    // comparison.
    scan(t.getDataSource(), srcCtx);
    InsertTableClause insert = t.getInsert();
    TableType target = checkInsertTarget(insert);
    if (target == null) {
      return null;
    }
    TableType sourceType = tableType(t.getDataSource());
    if (isErr(sourceType)) {
      return null;
    }
    // Counts must match exactly, and each source column must be insertable into the target column
    // at the same position.
    if (sourceType.getColumnCount() != target.getColumnCount()) {
      error(t.getDataSource(), "insert.column.count.mismatch", insert.getTable().getName(),
          target.getColumnCount(), sourceType.getColumnCount());
      return null;
    }
    for (int i = 0; i < target.getColumnCount(); ++i) {
      Type from = sourceType.getColumn(i).getType();
      Type to = target.getColumn(i).getType();
      if (!isErr(from) && !isErr(to) && !typeConversion.canInsertTo(from, to)) {
        error(t.getDataSource(), "insert.column.type.mismatch", target.getColumn(i).getName(), to, from);
        return null;
      }
    }
    // Once the checks pass, the data source is replaced by a calibrated form whose columns have
    // the target's types and names.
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
    if (info.isVirtualView()) {
      error(table, "insert.into.view", table.getName());
      return null;
    }
    List<ColumnType> cols = new ArrayList<>(info.getColumnsType());
    SyntaxTreeNodeList<PartitionExpression> parts = insert.getPartitions();
    if (info.isPartitioned()) {
      if (parts == null || parts.isEmpty()) {
        error(table, "insert.partition.required", table.getName());
        return null;
      }
      // Every partition named by the insert must be a partition column of the table.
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
      // Walks the table's partitions in order. A partition that is not given stops the statement;
      // one given without a value is dynamic and becomes a column the source must supply. Once a
      // partition is dynamic, every later one must be too. For (p1, p2), p1='a', p2 is accepted;
      // p1, p2='b' is refused.
      boolean dynamicSeen = false;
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
          dynamicSeen = true;
          cols.add(partCol);
        } else {
          if (dynamicSeen) {
            error(given, "partition.static.after.dynamic", partCol.getName());
            return null;
          }
          scan(given.getValue(), new TypeCheckingContext());
          Type vt = TreeExt.type(given.getValue());
          if (!isErr(vt) && !typeConversion.canInsertTo(vt, partCol.getType())) {
            error(given, "partition.value.type.mismatch", partCol.getName(), partCol.getType(), vt);
            return null;
          }
        }
      }
    } else if (parts != null && !parts.isEmpty()) {
      error(table, "table.not.partitioned", table.getName());
      return null;
    }
    // An explicit column list picks and reorders from the combined list of data columns and
    // dynamic partitions; the last match by name wins.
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
    // The target type is stored on the insert clause so later stages see the columns it expects.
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
    if (isErr(lhs) || isErr(rhs)) {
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
    // Each column gets the union target type of both sides. A side is recalibrated only when at
    // least one of its columns differs from the target, and the suffixes _u1 and _u2 keep the two
    // sides apart. Output columns keep the left side's names and are nullable when either side is.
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
      cols.add(new ColumnType(t, null, null, l.getName(), type, l.nullable || r.nullable));
      target.add(new ColumnType(l.pt, type, l.getName(), null, true));
    }
    TableType targetType = new TableType(target);
    if (lhsNeedsCast) {
      t.setLHS(insertCalibrator.calibrate(t.getLHS(), targetType, "_u1"));
    }
    if (rhsNeedsCast) {
      t.setRHS(insertCalibrator.calibrate(t.getRHS(), targetType, "_u2"));
    }
    TreeExt.setType(t, new TableType(t, cols));
  }

  @Override
  public Void visit(DeleteFromStatement t, TypeCheckingContext ctx) {
    TablePartition tp = t.getTablePartition();
    scan(tp, ctx);
    TableTypeInfo info = tp == null ? null : TreeExt.tableTypeInfo(tp.getTable());
    if (info == null || t.getFilter() == null) {
      return null;
    }
    // The filter sees only the columns of the table being deleted from.
    TypeCheckingContext rowCtx = new TypeCheckingContext();
    rowCtx.inputTableType = tableType(tp.getTable());
    checkCondition(t.getFilter().getExpression(), rowCtx);
    return null;
  }

  @Override
  public Void visit(UpdateTableStatement t, TypeCheckingContext ctx) {
    TablePartition tp = t.getTablePartition();
    scan(tp, ctx);
    TableTypeInfo info = tp == null ? null : TreeExt.tableTypeInfo(tp.getTable());
    if (info == null) {
      return null;
    }
    TypeCheckingContext rowCtx = new TypeCheckingContext();
    rowCtx.inputTableType = tableType(tp.getTable());
    if (t.getFilter() != null) {
      checkCondition(t.getFilter().getExpression(), rowCtx);
    }
    if (t.getAssignments() != null) {
      for (ColumnAssignmentClause a : t.getAssignments()) {
        scan(a.getValue(), rowCtx);
        Type vt = TreeExt.type(a.getValue());
        // Type checks and casts apply only to single-column assignments; a multi-column assignment
        // only has its column names checked. The inner loop keeps the last match by name.
        for (Identifier col : a.getColumnNames()) {
          ColumnType c = null;
          for (ColumnType ct : info.getColumnsType()) {
            if (ct.getName().equalsIgnoreCase(col.name())) {
              c = ct;
            }
          }
          if (c == null) {
            error(col, "column.not.found", col.name());
          } else if (a.getColumnNames().size() == 1 && !isErr(vt)
              && !typeConversion.canInsertTo(vt, c.getType())) {
            error(a, "assign.type.mismatch", col.name(), c.getType(), vt);
          } else if (a.getColumnNames().size() == 1 && !isErr(vt)
              && !typeConversion.equalsTo(vt, c.getType())) {
            a.setValue(treeBuilder.cast(a.getValue(), c.getType()));
          }
        }
      }
    }
    return null;
  }

  @Override
  public Void visit(MergeIntoStatement t, TypeCheckingContext ctx) {
    scan(t.getTarget(), new TypeCheckingContext());
    scan(t.getSource(), new TypeCheckingContext());
    TableType target = tableType(t.getTarget());
    TableType source = tableType(t.getSource());
    if (isErr(target) || isErr(source)) {
      return null;
    }
    TypeCheckingContext rowCtx = new TypeCheckingContext();
    // ON and each WHEN condition see target and source joined. A SET column is resolved against
    // the target alone, and its value against both. INSERT VALUES see only the source and must
    // give one value per target column.
    rowCtx.inputTableType = target.join(source);
    checkCondition(t.getCondition(), rowCtx);
    if (t.getMergeActionExpressions() == null) {
      return null;
    }
    for (MergeActionExpression action : t.getMergeActionExpressions()) {
      checkCondition(action.getCondition(), rowCtx);
      if (action.getAssigns() != null) {
        for (MergeColumnAssignmentClause a : action.getAssigns()) {
          TypeCheckingContext targetCtx = new TypeCheckingContext();
          targetCtx.inputTableType = target;
          scan(a.getColumn(), targetCtx);
          scan(a.getValue(), rowCtx);
          Type to = TreeExt.type(a.getColumn());
          Type vt = TreeExt.type(a.getValue());
          if (!isErr(to) && !isErr(vt)) {
            if (!typeConversion.canInsertTo(vt, to)) {
              error(a, "assign.type.mismatch", a.getColumn(), to, vt);
            } else if (!typeConversion.equalsTo(vt, to)) {
              a.setValue(treeBuilder.cast(a.getValue(), to));
            }
          }
        }
      }
      if (action.getValues() != null && action.getValues().getValues() != null) {
        TypeCheckingContext srcCtx = new TypeCheckingContext();
        srcCtx.inputTableType = source;
        SyntaxTreeNodeList<Expression> values = action.getValues().getValues();
        scan(values, srcCtx);
        if (values.size() != target.getColumnCount()) {
          error(action, "insert.column.count.mismatch", t.getTarget(), target.getColumnCount(),
              values.size());
        }
      }
    }
    return null;
  }

  // ========================= table expressions =========================

  /**
   * Key of a table name; a name without project gets the default project (a generated
   * identifier), so the later stages always see qualified table names.
   */
  private EntityKey key(QualifiedName name) {
    if (name.getProjectName() == null && defaultProject != null) {
      // The generated project identifier is written into the name node itself, so every later
      // stage sees the qualified name in the tree.
      Identifier project = new Identifier(defaultProject);
      TreeExt.setGenerated(project, true);
      name.setProjectName(project);
    }
    String project = name.getProjectName() == null ? defaultProject : name.getProjectName().name();
    String schema = name.getSchemaName() == null ? null : name.getSchemaName().name();
    return new EntityKey(project, schema, name.getName().name());
  }

  /**
   * Resolves a table name (a WITH table of the scope first, unless the name has a project);
   * reports and returns null when there is no such table.
   */
  TableTypeInfo resolveTable(TableNameRef ref) {
    QualifiedName name = ref.getName();
    TableTypeInfo info = null;
    // Only a name without project and schema can be a WITH table; anything else goes straight to
    // the table resolver.
    if (name.getProjectName() == null && name.getSchemaName() == null) {
      info = tempSqlFunctionResolver.resolve(name.getName().name());
    }
    if (info == null) {
      info = tableResolver.resolve(key(name));
    }
    // A view entry may lack a type until it is expanded; any other entry without a type counts as
    // not found.
    if (info == null || (info.type == null && !info.isVirtualView())) {
      error(ref, "table.not.found", name);
      TreeExt.setType(ref, TableType.Err);
      return null;
    }
    TreeExt.setTableTypeInfo(ref, info);
    if (info.table != null) {
      TreeExt.setTable(ref, info.table);
    }
    if (info.type != null) {
      // The type is requalified with the reference node and the table's simple name.
      TreeExt.setType(ref, info.type.replaceTableName(ref, name.getName().name()));
    }
    // Views are never listed as input tables, and each Table object is listed once.
    if (info.table != null && !info.isVirtualView() && seenInputTables.add(info.table)) {
      inputTables.add(info.table);
    }
    return info;
  }

  static TableType tableType(SyntaxTreeNode t) {
    Type type = t == null ? null : TreeExt.type(t);
    // Non-table types map to null, so isErr treats them as errors.
    return type instanceof TableType ? (TableType) type : null;
  }

  @Override
  public Void visit(TableNameRef t, TypeCheckingContext ctx) {
    TableTypeInfo info = resolveTable(t);
    if (info != null && info.isVirtualView()) {
      expandView(t, info);
    }
    return null;
  }

  /**
   * A reference to a view or WITH table becomes a call of its definition, e.g. FROM v is checked
   * as FROM v() whose body is the view query.
   */
  private void expandView(TableNameRef ref, TableTypeInfo info) {
    FunctionDefinition def = info.getViewQuery();
    if (def == null) {
      error(ref, "view.load.fail", ref.getName());
      TreeExt.setType(ref, TableType.Err);
      return;
    }
    // A view body is checked in isolation: it does not see the WITH tables of the referencing
    // query. A qualified reference makes its project the default for names inside the view. Both
    // settings are restored in finally.
    if (!checkedDefinitions.contains(def)) {
      TempSqlFunctionResolver prevCte = tempSqlFunctionResolver;
      String prevProject = defaultProject;
      tempSqlFunctionResolver = new TempSqlFunctionResolver(null);
      if (ref.getName().getProjectName() != null) {
        defaultProject = ref.getName().getProjectName().name();
      }
      try {
        checkDefinition(def);
      } finally {
        tempSqlFunctionResolver = prevCte;
        defaultProject = prevProject;
      }
    }
    Type type = TreeExt.type(def);
    if (!(type instanceof TableType) || type == TableType.Err) {
      // No type after checking means the definition was re-entered while in progress, as when a
      // view reaches itself; other failures were reported inside the view.
      if (type == null) {
        error(ref, "view.recursive", ref.getName());
      }
      TreeExt.setType(ref, TableType.Err);
      return;
    }
    TableType viewType = (TableType) type;
    if (info.columnsType != null && info.columnsType.getColumnCount() == viewType.getColumnCount()
        && !info.columnsType.isEmpty()) {
      // declared column names of the view win over the names of its query
      List<ColumnType> cols = new ArrayList<>();
      for (int i = 0; i < viewType.getColumnCount(); ++i) {
        cols.add(new ColumnType(ref, null, null, info.columnsType.getColumn(i).getName(),
            viewType.getColumn(i).getType(), true));
      }
      viewType = new TableType(ref, cols);
    }
    // The call has no arguments, and any errors from resolving its signature are collected but not
    // reported.
    FunctionCall call = new FunctionCall(ref.pt, TreeExt.clone(ref.getName()),
        new SyntaxTreeNodeList<>(), false, false);
    SqlFunction function = TableTypeSqlFunction.create(def, compilerContext);
    List<FunctionResolveException> errors = new ArrayList<>();
    ResolvedFunctionSignature sig = function.resolve(
        new SimpleFunctionArgumentsInfo(new ArrayList<>(), false, false), errors);
    TreeExt.setSig(call, sig);
    TreeExt.setDef(call, def);
    TreeExt.setType(call, viewType);
    TableFunctionRef fref = new TableFunctionRef(ref.pt, call);
    TreeExt.setTableTypeInfo(fref, info);
    TreeExt.setType(fref, viewType.replaceTableName(fref, ref.getName().getName().name()));
    // The parent is read before the replacement, so the enclosing TableFactor can still be given
    // an alias.
    SyntaxTreeNode parent = ref.getParent();
    ref.replaceBy(fref);
    if (parent instanceof TableFactor && ((TableFactor) parent).getAlias() == null) {
      // the rows of the expanded view are still known by the view's name
      ((TableFactor) parent).setAlias(new Identifier(ref.getName().getName().name()));
    }
  }

  @Override
  public Void visit(TableVariableRef t, TypeCheckingContext ctx) {
    // The name must be a variable of table type. Its columns are requalified by the variable's
    // name, so FROM @t makes them t-qualified.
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
    TreeExt.setType(t, ((TableType) sym.type).replaceTableName(t, t.getVariable().name));
    return null;
  }

  @Override
  public Void visit(TableFactor t, TypeCheckingContext ctx) {
    scan(t.getTable(), ctx);
    scan(t.getTableSample(), ctx);
    TableType type = tableType(t.getTable());
    if (isErr(type)) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    // Without an alias, columns are qualified by defaultAlias, which is null for sub-queries.
    String alias = t.getAlias() == null ? defaultAlias(t.getTable()) : t.getAlias().name();
    TableType result = type.replaceTableName(t, alias);
    // A column alias list renames by position and must match the column count; types and
    // nullability are kept.
    if (t.getColumns() != null && !t.getColumns().isEmpty()) {
      if (t.getColumns().size() != result.getColumnCount()) {
        error(t, "alias.column.count.mismatch", result.getColumnCount(), t.getColumns().size());
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      List<ColumnType> cols = new ArrayList<>();
      for (int i = 0; i < result.getColumnCount(); ++i) {
        ColumnType c = result.getColumn(i);
        cols.add(new ColumnType(t, alias, c.columnDecl, t.getColumns().get(i).name(), c.getType(), c.nullable));
      }
      result = new TableType(t, cols);
    }
    TableTypeInfo info = TreeExt.tableTypeInfo(t.getTable());
    if (info != null) {
      TreeExt.setTableTypeInfo(t, info);
    }
    TreeExt.setType(t, result);
    return null;
  }

  /**
   * Name by which the columns of an unaliased table are qualified: a table's own name, a
   * variable's name; sub-queries have none.
   */
  private static String defaultAlias(TableExpression t) {
    if (t instanceof TableNameRef) {
      return ((TableNameRef) t).getName().getName().name();
    }
    if (t instanceof TableFunctionRef) {
      return ((TableFunctionRef) t).getFunction().getName().getName().name();
    }
    if (t instanceof TableVariableRef) {
      return ((TableVariableRef) t).getVariable().name;
    }
    return null;
  }

  @Override
  public Void visit(SubQuery t, TypeCheckingContext ctx) {
    // The query is checked in the caller's context, so correlated columns resolve. The qualifier
    // is dropped, so the sub-query's columns stay unqualified until a TableFactor aliases them.
    scan(t.getQuery(), ctx == null ? new TypeCheckingContext() : ctx);
    Type type = TreeExt.type(t.getQuery());
    TreeExt.setType(t, type instanceof TableType ? ((TableType) type).replaceTableName(t, null) : TableType.Err);
    return null;
  }

  @Override
  public Void visit(From t, TypeCheckingContext ctx) {
    scan(t.getHints(), ctx);
    scan(t.getOperand(), ctx);
    TableType type = tableType(t.getOperand());
    TreeExt.setType(t, type == null ? TableType.Err : type);
    markMapJoinTables(t);
    return null;
  }

  /**
   * Tables named in a MAPJOIN hint are the small side of their joins.
   */
  private void markMapJoinTables(From from) {
    MapJoinHint hint = from.getMapJoinHint();
    if (hint == null || hint.getHintArgs() == null) {
      return;
    }
    // Hint names are matched ignoring case against each factor's alias, or its default alias when
    // it has none.
    Set<String> names = new java.util.HashSet<>();
    for (Identifier arg : hint.getHintArgs()) {
      names.add(arg.name().toLowerCase());
    }
    new TreeNoSubQueryScanner<Void, Void>() {
      @Override
      public Void visit(TableFactor f, Void v) {
        String alias = f.getAlias() != null ? f.getAlias().name() : defaultAlias(f.getTable());
        if (alias != null && names.contains(alias.toLowerCase())) {
          TreeExt.setSmallTable(f);
        }
        return null;
      }
    }.scan(from.getOperand(), null);
  }

  @Override
  public Void visit(Join t, TypeCheckingContext ctx) {
    scan(t.getLHS(), ctx);
    scan(t.getRHS(), ctx);
    TableType lhs = tableType(t.getLHS());
    TableType rhs = tableType(t.getRHS());
    if (isErr(lhs) || isErr(rhs)) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    TableType joined = lhs.join(rhs);
    if (t.getUsingCols() != null && !t.getUsingCols().isEmpty()) {
      Expression cond = null;
      // Each USING column becomes an equality of the two sides, AND-ed in order, with each side
      // qualified by the table name found on that side. The result is used only when no ON is
      // given.
      for (Identifier col : t.getUsingCols()) {
        ColumnType l = lhs.lookup(null, col.name());
        ColumnType r = rhs.lookup(null, col.name());
        if (l == null || r == null) {
          error(col, "column.not.found", col.name());
          TreeExt.setType(t, TableType.Err);
          return null;
        }
        Expression eq = treeBuilder.eq(new ColumnVariableFactor(col.pt, l.tableName, l.getName()),
            new ColumnVariableFactor(col.pt, r.tableName, r.getName()));
        cond = cond == null ? eq : treeBuilder.and(cond, eq);
      }
      if (t.getCondition() == null) {
        t.setCondition(cond);
      }
    }
    if (t.getCondition() != null) {
      // ON is row-level and sees only the columns of the two joined sides.
      TypeCheckingContext condCtx = TypeCheckingContext.rowLevel(ctx);
      condCtx.inputTableType = joined;
      condCtx.secondaryTableType = null;
      scan(t.getCondition(), condCtx);
      Type condType = TreeExt.type(t.getCondition());
      if (!isErr(condType) && condType != PrimitiveTypes.BOOLEAN) {
        error(t.getCondition(), "condition.not.boolean", condType);
      }
    }
    if (t.getUserDefinedJoin() != null) {
      TypeCheckingContext udjCtx = new TypeCheckingContext();
      udjCtx.inputTableType = joined;
      scan(t.getUserDefinedJoin().getParams(), udjCtx);
      scan(t.getUserDefinedJoin().getLeftParams(), udjCtx);
      scan(t.getUserDefinedJoin().getRightParams(), udjCtx);
    }
    TableType result = joined;
    // Semi and anti joins output only the left side's columns.
    if (t.getJoinType() == JoinType.LEFT_SEMI || t.getJoinType() == JoinType.LEFT_ANTI) {
      result = lhs;
    }
    TreeExt.setType(t, new TableType(t, result.getColumnsType()));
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
  public Void visit(WithTableExpression t, TypeCheckingContext ctx) {
    TempSqlFunctionResolver prev = tempSqlFunctionResolver;
    try {
      scan(t.getWith(), ctx);
      scan(t.getExpression(), ctx);
      TreeExt.setType(t, tableType(t.getExpression()) == null ? TableType.Err : TreeExt.type(t.getExpression()));
    } finally {
      tempSqlFunctionResolver = prev;
    }
    return null;
  }

  /**
   * Each WITH table is visible to the WITH tables after it and to the query; the scope ends with
   * the statement or expression holding the WITH clause.
   */
  @Override
  public Void visit(WithClause t, TypeCheckingContext ctx) {
    // Each WITH clause gets a child resolver. A branch is registered only after its own body is
    // checked, so it sees the branches before it but not itself.
    tempSqlFunctionResolver = new TempSqlFunctionResolver(tempSqlFunctionResolver);
    for (WithAsClause branch : t.getBranches()) {
      FunctionDefinition def = branch.getFunctionDefinition();
      scanSignature(def);
      checkDefinition(def);
      try {
        tempSqlFunctionResolver.create(branch.getName().name(), def);
      } catch (DuplicateTempEntryException e) {
        error(branch.getName(), "cte.duplicate", branch.getName().name());
      }
    }
    return null;
  }

  @Override
  public Void visit(ValuesTable t, TypeCheckingContext ctx) {
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> rows = t.getValues();
    int width = -1;
    List<Type> types = null;
    for (SyntaxTreeNodeList<Expression> row : rows) {
      scan(row, new TypeCheckingContext());
      // The first row sets the width and the starting column types.
      if (width < 0) {
        width = row.size();
        types = new ArrayList<>();
        for (Expression e : row) {
          types.add(TreeExt.type(e));
        }
        continue;
      }
      if (row.size() != width) {
        error(row.isEmpty() ? t : row.get(0), "values.column.count.mismatch", width, row.size());
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      for (int i = 0; i < width; ++i) {
        Type a = types.get(i);
        Type b = TreeExt.type(row.get(i));
        if (isErr(a) || isErr(b)) {
          TreeExt.setType(t, TableType.Err);
          return null;
        }
        // NULL (VOID) gives way to the other side; otherwise the union target type is taken. For
        // example, rows (NULL) and ('x') give column 0 the type of 'x'.
        Type common = a == PrimitiveTypes.VOID ? b : (b == PrimitiveTypes.VOID ? a : typeConversion.getUnionTargetType(a, b));
        if (common == null) {
          error(row.get(i), "values.column.type.mismatch", i + 1, a, b);
          TreeExt.setType(t, TableType.Err);
          return null;
        }
        types.set(i, common);
      }
    }
    if (width < 0) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    // A second pass casts every cell whose type differs from its column's final type.
    for (SyntaxTreeNodeList<Expression> row : rows) {
      for (int i = 0; i < width; ++i) {
        if (isErr(types.get(i))) {
          TreeExt.setType(t, TableType.Err);
          return null;
        }
        if (!typeConversion.equalsTo(TreeExt.type(row.get(i)), types.get(i))) {
          row.set(i, treeBuilder.cast(row.get(i), types.get(i)));
        }
      }
    }
    SyntaxTreeNodeList<Identifier> names = t.getColumnNames();
    if (names != null && !names.isEmpty() && names.size() != width) {
      error(t, "alias.column.count.mismatch", width, names.size());
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    String tableName = t.getTableName() == null ? null : t.getTableName().name();
    List<ColumnType> cols = new ArrayList<>();
    for (int i = 0; i < width; ++i) {
      // Default names are _c0, _c1 and so on, and a column that is still NULL-typed becomes
      // STRING.
      String colName = names != null && !names.isEmpty() ? names.get(i).name() : "_c" + i;
      Type type = types.get(i) == PrimitiveTypes.VOID ? PrimitiveTypes.STRING : types.get(i);
      cols.add(new ColumnType(t, tableName, null, colName, type, true));
    }
    TreeExt.setType(t, new TableType(t, cols));
    return null;
  }

  @Override
  public Void visit(TableFunctionRef t, TypeCheckingContext ctx) {
    FunctionCall call = t.getFunction();
    TypeCheckingContext argCtx = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
    QualifiedName name = call.getName();
    // a table-valued SQL function (a WITH table with parameters, or a script function)
    TableTypeInfo cte = name.getProjectName() == null ? tempSqlFunctionResolver.resolve(name.getName().name()) : null;
    if (cte != null && cte.getViewQuery() != null) {
      FunctionDefinition def = cte.getViewQuery();
      checkDefinition(def);
      scan(call.getArguments(), argCtx);
      List<FunctionArgumentInfo> args = argumentInfos(call);
      // An argument with an error type stops the call; argumentInfos has already typed the call as
      // an error.
      if (args == null) {
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      SqlFunction function = TableTypeSqlFunction.create(def, compilerContext);
      List<FunctionResolveException> errors = new ArrayList<>();
      ResolvedFunctionSignature sig = function.resolve(new SimpleFunctionArgumentsInfo(args, false, false), errors);
      if (!errors.isEmpty() || sig == null) {
        reportResolveFailure(call, errors);
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      applyExpectedTypes(call, sig);
      TreeExt.setSig(call, sig);
      TreeExt.setDef(call, def);
      Type type = TreeExt.type(def);
      TreeExt.setType(call, type);
      TreeExt.setType(t, isErr(type) || !(type instanceof TableType) ? TableType.Err
          : ((TableType) type).replaceTableName(t, name.getName().name()));
      return null;
    }
    // Any other name is resolved as a table-valued function.
    resolveCall(call, argCtx, FunctionCategory.TABLE_VALUED);
    Type type = TreeExt.type(call);
    if (isErr(type)) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    ResolvedFunctionSignature sig = TreeExt.sig(call);
    if (sig != null && sig.getTarget() instanceof SqlFunction) {
      TreeExt.setDef(call, ((SqlFunction) sig.getTarget()).getDefinition());
    }
    if (type instanceof TableType) {
      TreeExt.setType(t, ((TableType) type).replaceTableName(t, name.getName().name()));
      return null;
    }
    // A result that is not a table is spread into columns by fieldsOf.
    List<String> names = new ArrayList<>();
    List<Type> types = new ArrayList<>();
    fieldsOf(type, names, types);
    List<ColumnType> cols = new ArrayList<>();
    for (int i = 0; i < types.size(); ++i) {
      cols.add(new ColumnType(t, null, null, names.get(i), types.get(i), true));
    }
    TreeExt.setType(t, new TableType(t, cols));
    return null;
  }

  /**
   * Columns produced by a table-valued function that returns a table or struct, a tuple or one value.
   */
  private static void fieldsOf(Type type, List<String> names, List<Type> types) {
    // For example, STRUCT<a:INT, b:STRING> gives columns a and b, a two-field tuple gives _c0 and
    // _c1, and any other type gives one column _c0.
    if (type instanceof StructType) {
      StructType st = (StructType) type;
      for (int i = 0; i < st.getFieldCount(); ++i) {
        names.add(st.getFieldName(i));
        types.add(st.getFieldType(i));
      }
    } else if (type instanceof TupleType) {
      List<Type> fieldTypes = ((TupleType) type).getFieldTypes();
      for (int i = 0; i < fieldTypes.size(); ++i) {
        names.add("_c" + i);
        types.add(fieldTypes.get(i));
      }
    } else {
      names.add("_c0");
      types.add(type);
    }
  }

  @Override
  public Void visit(LateralView t, TypeCheckingContext ctx) {
    TableType input;
    if (t.getOperand() != null) {
      scan(t.getOperand(), ctx);
      input = tableType(t.getOperand());
    } else {
      // A lateral view without an operand of its own reads the context's input columns.
      input = ctx == null ? TableType.EMPTY : ctx.inputTableType;
    }
    if (isErr(input)) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    TypeCheckingContext argCtx = TypeCheckingContext.rowLevel(ctx);
    argCtx.inputTableType = input;
    argCtx.secondaryTableType = null;
    resolveCall(t.getFunction(), argCtx, FunctionCategory.TABLE_VALUED);
    Type type = TreeExt.type(t.getFunction());
    if (isErr(type)) {
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    List<String> names = new ArrayList<>();
    List<Type> types = new ArrayList<>();
    fieldsOf(type, names, types);
    SyntaxTreeNodeList<Identifier> aliases = t.getColumnAliases();
    if (aliases != null && !aliases.isEmpty() && aliases.size() != types.size()) {
      error(t, "udtf.alias.count.mismatch", t.getFunction().getName(), types.size(), aliases.size());
      TreeExt.setType(t, TableType.Err);
      return null;
    }
    String tableAlias = t.getTableAlias() == null ? null : t.getTableAlias().name();
    // Output is every input column followed by the function's columns, named by the aliases when
    // any are given.
    List<ColumnType> cols = new ArrayList<>(input.getColumnsType());
    for (int i = 0; i < types.size(); ++i) {
      String colName = aliases != null && !aliases.isEmpty() ? aliases.get(i).name() : names.get(i);
      cols.add(new ColumnType(t, tableAlias, null, colName, types.get(i), true));
    }
    TreeExt.setType(t, new TableType(t, cols));
    return null;
  }

  // ----- SELECT -----

  @Override
  public Void visit(Select t, TypeCheckingContext ctx) {
    TypeCheckingContext outer = ctx;
    // FROM
    TableType input = TableType.EMPTY;
    if (t.getFrom() != null) {
      scan(t.getFrom(), outer);
      TableType fromType = tableType(t.getFrom());
      if (isErr(fromType)) {
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      input = fromType;
    } else if (t == multiInsertBranch && multiInsertSource != null) {
      input = multiInsertSource;
    }
    PreSelectClauses pre = t.getPreSelect();
    if (pre != null && pre.getLateralView() != null) {
      // A lateral view's columns become the input for everything after it.
      TypeCheckingContext lvCtx = outer == null ? new TypeCheckingContext() : outer.nested(input);
      lvCtx.inputTableType = input;
      scan(pre.getLateralView(), lvCtx);
      TableType lvType = tableType(pre.getLateralView());
      if (isErr(lvType)) {
        TreeExt.setType(t, TableType.Err);
        return null;
      }
      input = lvType;
    }
    // The row context nests under the outer context, so column lookup can walk out to enclosing
    // queries. It inherits the sub-query's CorrelationContext, so outer references found here mark
    // it.
    TypeCheckingContext rowCtx = outer == null ? new TypeCheckingContext() : outer.nested(input);
    rowCtx.inputTableType = input;
    if (outer != null) {
      rowCtx.correlation = outer.correlation;
    }
    // WINDOW clause
    if (pre != null && pre.getWindows() != null) {
      rowCtx.windows = new HashMap<>();
      TypeCheckingContext winCtx = new TypeCheckingContext(rowCtx);
      winCtx.allowAggregation = true;
      for (WindowAsClause w : pre.getWindows().getWindows()) {
        // Named windows are checked with aggregation allowed; a repeated name is reported, and the
        // later definition replaces the earlier one in the map.
        scan(w.getSpec(), winCtx);
        if (rowCtx.windows.put(w.getName().name().toLowerCase(), w.getSpec()) != null) {
          error(w.getName(), "window.duplicate", w.getName().name());
        }
      }
    }
    // WHERE
    if (pre != null && pre.getWhere() != null) {
      TypeCheckingContext whereCtx = TypeCheckingContext.rowLevel(rowCtx);
      checkCondition(pre.getWhere().getExpression(), whereCtx);
      // WHERE runs in a row-level copy, and copies do not carry correlation back, so the flag is
      // folded in by hand.
      rowCtx.correlated |= whereCtx.correlated;
    }
    // GROUP BY
    GroupByClause groupBy = pre == null ? null : pre.getGroupBy();
    if (groupBy != null) {
      TypeCheckingContext keyCtx = TypeCheckingContext.rowLevel(rowCtx);
      scan(groupBy.getKeys(), keyCtx);
      scan(groupBy.getGroupingSets(), keyCtx);
      for (Expression key : groupBy.getKeys()) {
        Type kt = TreeExt.type(key);
        // A key must be orderable or at least comparable for equality.
        if (!isErr(kt) && !kt.isComparable() && !kt.isEqualityComparable()) {
          error(key, "group.by.type.not.comparable", kt);
        }
      }
    }
    // select list
    TypeCheckingContext selectCtx = new TypeCheckingContext(rowCtx);
    selectCtx.allowAggregation = true;
    selectCtx.allowWindow = true;
    selectCtx.hasAggregation = false;
    List<ColumnType> outputs = new ArrayList<>();
    SelectClause select = t.getSelect();
    SyntaxTreeNodeList<ColumnSpec> columns = select.getColumns();
    boolean udtf = false;
    for (int i = 0; i < columns.size(); ++i) {
      ColumnSpec spec = columns.get(i);
      if (spec instanceof ExpressionColumnSpec && isTableValuedCall(((ExpressionColumnSpec) spec).getExpression())) {
        // f(x) AS a or f(x) AS (a, b) with a table-valued f: the function makes the rows
        ExpressionColumnSpec ecs = (ExpressionColumnSpec) spec;
        FunctionCall call = (FunctionCall) ecs.getExpression();
        // A Null takes the call's slot first, so the call is detached before it becomes the child
        // of the new spec.
        ecs.setExpression(new Null(call.pt));
        TableValuedColumnSpec tvs = new TableValuedColumnSpec(call, ecs.getAliases());
        spec.replaceBy(tvs);
        spec = tvs;
      }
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
          // expandColumns turned one item into n, so i jumps to the last inserted item. For * over
          // three columns at i=0, i becomes 2 and the loop's ++ moves on to 3.
          i += expandColumns(ecs, cols, outputs, t, input) - 1;
          continue;
        }
        if (exp instanceof RegexColumnExpression) {
          RegexColumnExpression rce = (RegexColumnExpression) exp;
          TableType cols;
          try {
            cols = input.lookupRegex(rce.getTableName() == null ? null : rce.getTableName().name(),
                rce.getRegex().name());
          } catch (java.util.regex.PatternSyntaxException e) {
            error(rce, "regex.column.invalid", rce.getRegex().name());
            continue;
          }
          if (cols == null || cols.isEmpty()) {
            error(rce, "regex.column.no.match", rce.getRegex().name());
            continue;
          }
          i += expandColumns(ecs, cols, outputs, t, input) - 1;
          continue;
        }
        scan(exp, selectCtx);
        // The expression is read again because checking may have replaced it, for example a column
        // turned into a field access.
        exp = ecs.getExpression();
        Type type = TreeExt.type(exp);
        if (type == null) {
          type = ErrorType.Err;
        }
        if (type instanceof TableType) {
          error(exp, "select.expression.is.table");
          type = ErrorType.Err;
        }
        // The name is the alias, else the column or field name, else _c followed by the item's
        // position after earlier expansions.
        String name;
        if (ecs.getAliases() != null && !ecs.getAliases().isEmpty()) {
          name = ecs.getAliases().get(0).name();
        } else if (exp instanceof ColumnVariableFactor) {
          name = ((ColumnVariableFactor) exp).getName().name();
        } else if (exp instanceof FieldExpression && ((FieldExpression) exp).getField() != null) {
          name = ((FieldExpression) exp).getField().name();
        } else {
          name = "_c" + i;
        }
        if (ecs.getAliases() == null || ecs.getAliases().isEmpty()) {
          // the implicit alias (no position) is printed only where it differs from the column
          ecs.setAliases(new SyntaxTreeNodeList<>(new Identifier(name)));
        }
        outputs.add(new ColumnType(t, null, ecs, name, type, true));
      } else if (spec instanceof TableValuedColumnSpec) {
        udtf = true;
        TableValuedColumnSpec tvs = (TableValuedColumnSpec) spec;
        // A table-valued call's arguments are row-level; an error in the call makes the whole
        // query an error.
        TypeCheckingContext argCtx = TypeCheckingContext.rowLevel(rowCtx);
        resolveCall(tvs.getFunction(), argCtx, FunctionCategory.TABLE_VALUED);
        Type type = TreeExt.type(tvs.getFunction());
        if (isErr(type)) {
          TreeExt.setType(t, TableType.Err);
          return null;
        }
        List<String> names = new ArrayList<>();
        List<Type> types = new ArrayList<>();
        fieldsOf(type, names, types);
        SyntaxTreeNodeList<Identifier> aliases = tvs.getAliases();
        if (aliases == null || aliases.isEmpty()) {
          aliases = new SyntaxTreeNodeList<>();
          for (String n : names) {
            aliases.add(new Identifier(n));
          }
          tvs.setAliases(aliases);
        }
        // Aliases supplied by default match by construction, so only user aliases can miss the
        // column count.
        if (aliases.size() != types.size()) {
          error(tvs, "udtf.alias.count.mismatch", tvs.getFunction().getName(), types.size(),
              aliases == null ? 0 : aliases.size());
          TreeExt.setType(t, TableType.Err);
          return null;
        }
        List<ColumnType> udtfCols = new ArrayList<>();
        for (int k = 0; k < types.size(); ++k) {
          ColumnType c = new ColumnType(t, null, tvs, aliases.get(k).name(), types.get(k), true);
          udtfCols.add(c);
          outputs.add(c);
        }
        TreeExt.setType(tvs, new TableType(tvs, udtfCols));
      } else if (spec instanceof SelectTransformColumnSpec) {
        udtf = true;
        SelectTransformColumnSpec sts = (SelectTransformColumnSpec) spec;
        TypeCheckingContext argCtx = TypeCheckingContext.rowLevel(rowCtx);
        scan(sts.getInputs(), argCtx);
        List<ColumnType> cols = new ArrayList<>();
        if (sts.getOutputs() != null && !sts.getOutputs().isEmpty()) {
          scan(sts.getOutputs(), argCtx);
          for (NameType nt : sts.getOutputs()) {
            Type type = nt.getType() == null ? PrimitiveTypes.STRING : TreeExt.type(nt.getType());
            cols.add(new ColumnType(t, null, nt, nt.getName().name(), type, true));
          }
        } else {
          // A transform without an output list yields two STRING columns, key and value.
          cols.add(new ColumnType(t, null, sts, "key", PrimitiveTypes.STRING, true));
          cols.add(new ColumnType(t, null, sts, "value", PrimitiveTypes.STRING, true));
        }
        outputs.addAll(cols);
        TreeExt.setType(sts, new TableType(sts, cols));
      } else {
        scan(spec, selectCtx);
      }
    }
    // A table-valued call or transform must be the only item of the select list.
    if (udtf && columns.size() > 1) {
      error(select, "udtf.select.only.column");
    }
    // The query aggregates if it has GROUP BY, aggregates in the select list, or, as folded in
    // below, in HAVING.
    boolean aggregating = groupBy != null || selectCtx.hasAggregation;
    // HAVING
    if (pre != null && pre.getHaving() != null) {
      // HAVING may aggregate and, through the secondary type, see the output columns by name.
      TypeCheckingContext havingCtx = new TypeCheckingContext(rowCtx);
      havingCtx.allowAggregation = true;
      havingCtx.allowWindow = false;
      havingCtx.secondaryTableType = new TableType(t, outputs);
      checkCondition(pre.getHaving().getExpression(), havingCtx);
      aggregating |= havingCtx.hasAggregation || groupBy != null;
      if (!aggregating) {
        error(pre.getHaving(), "having.without.aggregation");
      }
    }
    if (aggregating) {
      checkGroupedColumns(t, groupBy);
    }
    TableType outputType = new TableType(t, outputs);
    // ORDER BY and the other post clauses see the output columns first, then the input columns.
    PostSelectClauses post = t.getPostSelect();
    if (post != null) {
      // With DISTINCT, ORDER BY sees only the output columns. ORDER BY may aggregate only in an
      // aggregating query. DISTRIBUTE, SORT, CLUSTER and ZORDER BY are row-level. LIMIT and OFFSET
      // must be integers.
      TypeCheckingContext postCtx = new TypeCheckingContext(selectCtx);
      postCtx.inputTableType = outputType;
      postCtx.secondaryTableType = select.isDistinct() ? null : input;
      postCtx.allowAggregation = aggregating;
      postCtx.allowWindow = true;
      scan(post.getOrderBy(), postCtx);
      TypeCheckingContext distCtx = TypeCheckingContext.rowLevel(postCtx);
      scan(post.getDistributeBy(), distCtx);
      scan(post.getSortBy(), distCtx);
      scan(post.getClusterBy(), distCtx);
      scan(post.getZorderBy(), distCtx);
      if (post.getLimit() != null) {
        for (Expression e : new Expression[]{post.getLimit().getLimit(), post.getLimit().getOffset()}) {
          if (e == null) {
            continue;
          }
          scan(e, new TypeCheckingContext());
          Type lt = TreeExt.type(e);
          if (!isErr(lt) && !(lt instanceof IntegerType)) {
            error(e, "limit.not.integer", lt);
          }
        }
      }
    }
    if (ctx != null) {
      // Correlation found anywhere in the query is passed up to the caller's context.
      ctx.correlated |= rowCtx.correlated || selectCtx.correlated;
    }
    TreeExt.setType(t, outputType);
    return null;
  }

  /**
   * A plain call of a function that exists only as a table-valued function (e.g. explode).
   */
  private boolean isTableValuedCall(Expression e) {
    // Only an exact FunctionCall qualifies, not a subclass. A name that also has a scalar or
    // aggregate overload stays scalar, and a lookup failure counts as not table-valued.
    if (e == null || e.getClass() != FunctionCall.class) {
      return false;
    }
    QualifiedName name = ((FunctionCall) e).getName();
    try {
      List<? extends Function> scalar = lookup(name, FunctionCategory.SCALAR);
      if (scalar != null && !scalar.isEmpty()) {
        return false;
      }
      List<? extends Function> agg = lookup(name, FunctionCategory.AGGREGATOR);
      if (agg != null && !agg.isEmpty()) {
        return false;
      }
      List<? extends Function> tvf = lookup(name, FunctionCategory.TABLE_VALUED);
      return tvf != null && !tvf.isEmpty();
    } catch (RuntimeException ex) {
      return false;
    }
  }

  /**
   * Replaces a * (or a regular-expression column) of the select list by one item per column it
   * stands for; returns the number of items.
   */
  private int expandColumns(ExpressionColumnSpec spec, TableType cols, List<ColumnType> outputs, Select t,
                            TableType input) {
    List<SyntaxTreeNode> items = new ArrayList<>();
    for (ColumnType c : cols) {
      // a column is qualified by its table only where its name alone would be ambiguous
      int sameName = 0;
      for (ColumnType other : input) {
        sameName += other.getName().equalsIgnoreCase(c.getName()) ? 1 : 0;
      }
      // For example, over input t1(id, x) and t2(id), * yields t1.id, x, t2.id.
      ColumnVariableFactor ref = c.tableName == null || sameName < 2
          ? new ColumnVariableFactor(spec.pt, new Identifier(spec.pt, c.getName()))
          : new ColumnVariableFactor(spec.pt, new Identifier(spec.pt, c.tableName),
              new Identifier(spec.pt, c.getName()));
      bindColumn(ref, c);
      ExpressionColumnSpec item = new ExpressionColumnSpec(spec.pt, ref,
          new SyntaxTreeNodeList<>(new Identifier(c.getName())));
      items.add(item);
      outputs.add(new ColumnType(t, null, item, c.getName(), c.getType(), c.nullable));
    }
    // The one * item is replaced in place by the generated items.
    spec.replaceByList(items);
    return items.size();
  }

  @Override
  public Void visit(OrderByExpression t, TypeCheckingContext ctx) {
    scan(t.getExpression(), ctx);
    Type type = TreeExt.type(t.getExpression());
    if (!isErr(type) && !type.isComparable()) {
      error(t, "order.by.type.not.comparable", type);
    }
    return null;
  }

  @Override
  public Void visit(Filter t, TypeCheckingContext ctx) {
    checkCondition(t.getExpression(), ctx == null ? new TypeCheckingContext() : ctx);
    return null;
  }

  private void checkCondition(Expression cond, TypeCheckingContext ctx) {
    if (cond == null) {
      return;
    }
    scan(cond, ctx);
    Type type = TreeExt.type(cond);
    // VOID is accepted, so a NULL condition passes.
    if (!isErr(type) && type != PrimitiveTypes.BOOLEAN && type != PrimitiveTypes.VOID) {
      error(cond, "condition.not.boolean", type);
    }
  }

  /**
   * In an aggregating query every column used outside an aggregate call must be a group key.
   */
  private void checkGroupedColumns(Select t, GroupByClause groupBy) {
    final List<Expression> keys = new ArrayList<>();
    if (groupBy != null) {
      // Columns of grouping sets count as keys too.
      keys.addAll(groupBy.getKeys());
      if (groupBy.getGroupingSets() != null) {
        for (SyntaxTreeNodeList<Expression> set : groupBy.getGroupingSets()) {
          keys.addAll(set);
        }
      }
    }
    // Aggregates, window calls, sub-queries and lambdas are not entered. An expression equal to a
    // key stops the descent, so with GROUP BY a + b the select item a + b passes although a alone
    // would not.
    TreeScanner<Void, Void> checker = new TreeScanner<Void, Void>() {
      @Override
      public Void visit(FunctionCall f, Void v) {
        if (isAggregate(f) || matchesKey(f)) {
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
      public Void visit(LambdaExpression s, Void v) {
        return null;
      }

      @Override
      public Void visit(ColumnVariableFactor c, Void v) {
        // Columns of enclosing queries and virtual columns such as grouping__id are never required
        // to be keys.
        if (TreeExt.isFromOuterTable(c) || c.getTag("virtualcolumn") != null) {
          return null;
        }
        if (!matchesKey(c)) {
          error(c, "column.not.in.group.by", c);
        }
        return null;
      }

      @Override
      public Void visit(BinaryExpression b, Void v) {
        return matchesKey(b) ? null : super.visit(b, v);
      }

      @Override
      public Void visit(CastFunction b, Void v) {
        return matchesKey(b) ? null : super.visit(b, v);
      }

      @Override
      public Void visit(FieldExpression b, Void v) {
        return matchesKey(b) ? null : super.visit(b, v);
      }

      @Override
      public Void visit(CaseWhen b, Void v) {
        return matchesKey(b) ? null : super.visit(b, v);
      }

      private boolean matchesKey(Expression e) {
        for (Expression key : keys) {
          if (sameExpression(key, e)) {
            return true;
          }
        }
        return false;
      }
    };
    for (ColumnSpec spec : t.getSelect().getColumns()) {
      if (spec instanceof ExpressionColumnSpec) {
        Expression exp = ((ExpressionColumnSpec) spec).getExpression();
        // A * in an aggregating query passes only when each column it stands for is a bare-column
        // key with that name; only the first ungrouped column is reported.
        if (exp instanceof WildCardColumnExpression || exp instanceof RegexColumnExpression) {
          TableType cols = tableType(exp);
          if (cols != null) {
            for (ColumnType c : cols) {
              boolean grouped = false;
              for (Expression key : keys) {
                grouped |= key instanceof ColumnVariableFactor
                    && ((ColumnVariableFactor) key).getName().name().equalsIgnoreCase(c.getName());
              }
              if (!grouped) {
                error(exp, "column.not.in.group.by", c.getName());
                break;
              }
            }
          }
          continue;
        }
        checker.scan(exp, null);
      }
    }
    if (t.getPreSelect() != null && t.getPreSelect().getHaving() != null) {
      checker.scan(t.getPreSelect().getHaving().getExpression(), null);
    }
  }

  /**
   * Two expressions are the same group key when they print the same, ignoring the implicit
   * casts the checker added and the qualifier of a column that has none on one side.
   */
  static boolean sameExpression(Expression key, Expression e) {
    // Two column references with the same name match when both are bound to the same ColumnType,
    // or to columns of the same table name. Unbound columns match unless both are qualified
    // differently. Anything else is compared as printed text, ignoring case.
    if (key.equals(e)) {
      return true;
    }
    if (key instanceof ColumnVariableFactor && e instanceof ColumnVariableFactor) {
      ColumnVariableFactor k = (ColumnVariableFactor) key;
      ColumnVariableFactor c = (ColumnVariableFactor) e;
      if (!k.getName().name().equalsIgnoreCase(c.getName().name())) {
        return false;
      }
      ColumnType kt = TreeExt.colType(k);
      ColumnType ct = TreeExt.colType(c);
      if (kt != null && ct != null) {
        return kt == ct || (kt.tableName != null && kt.tableName.equalsIgnoreCase(ct.tableName)
            && kt.getName().equalsIgnoreCase(ct.getName()));
      }
      return k.getTableName() == null || c.getTableName() == null
          || k.getTableName().name().equalsIgnoreCase(c.getTableName().name());
    }
    return key.toString().equalsIgnoreCase(e.toString());
  }

  private static boolean isAggregate(FunctionCall f) {
    if (f instanceof AggregateFunctionCall) {
      return true;
    }
    ResolvedFunctionSignature sig = TreeExt.sig(f);
    // A function in the aggregator category counts unless it is used as a window call.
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
    // The finder stops at the first aggregate and does not look inside window calls or
    // sub-queries.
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
    // A Java class type and any user-defined type both report java; every other type gives null.
    if (type instanceof JavaClassType || type.isUdtType()) {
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
    // Walks the contexts from the innermost outward, and the first context with a match wins; a
    // reference found in two tables of one context is reported as ambiguous.
    for (TypeCheckingContext c = ctx; c != null; c = c.outer) {
      ColumnType col;
      try {
        col = c.inputTableType == null ? null : c.inputTableType.lookup(tableName, name);
        if (col == null && c.secondaryTableType != null) {
          col = c.secondaryTableType.lookup(tableName, name);
        }
      } catch (TypeError e) {
        // reported where the column is used, not where the two tables are
        error(t, "column.ambiguous", e.getItems()[0].getParams());
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      if (col != null) {
        bindColumn(t, col);
        // A column found in an enclosing query is marked as outer. Every context from here up to,
        // but not including, the one that owns the column is flagged correlated, along with its
        // CorrelationContext. That flag is what sends a sub-query to decorrelation.
        if (c != ctx) {
          TreeExt.setFromOuterTable(t, true);
          ctx.correlated = true;
          for (TypeCheckingContext in = ctx; in != c && in != null; in = in.outer) {
            in.correlated = true;
            if (in.correlation != null) {
              in.correlation.hasCorelatedCols = true;
            }
          }
        }
        return null;
      }
      // t.f where t is a struct column of the scope: a field access
      if (tableName != null && t.getQualifiedName().getProjectName() == null) {
        ColumnType structCol = c.inputTableType == null ? null : c.inputTableType.lookup(null, tableName);
        if (structCol != null && structCol.getType() instanceof StructType) {
          ColumnVariableFactor base = new ColumnVariableFactor(t.getTableName().pt, t.getTableName());
          FieldExpression field = new FieldExpression(t.pt, base, t.getName());
          t.replaceBy(field);
          scan(field, ctx);
          return null;
        }
      }
    }
    if (tableName == null) {
      // If no column matches, a non-table script variable of that name, or of that name with @
      // prepended, is used.
      Symbol sym = symbols.get(name);
      if (sym == null && !name.startsWith("@")) {
        sym = symbols.get("@" + name);
      }
      if (sym != null && !(sym.type instanceof TableType)) {
        TreeExt.setType(t, sym.type);
        return null;
      }
    }
    if (tableName == null && name.equalsIgnoreCase("grouping__id")) {
      // the grouping id of the row of a grouping-sets query
      t.setTag("virtualcolumn", "grouping__id");
      TreeExt.setType(t, GroupingSetsUtil.groupingIdType);
      return null;
    }
    if (tableName != null) {
      error(t, "column.not.found.in.table", name, tableName);
    } else {
      error(t, "column.not.found", name);
    }
    TreeExt.setType(t, ErrorType.Err);
    return null;
  }

  private static void bindColumn(ColumnVariableFactor t, ColumnType col) {
    TreeExt.setType(t, col.getType());
    TreeExt.setColType(t, col);
    // The declaration recorded is the table reference when the column comes from a named table,
    // else the column's own declaration, else its table node.
    SyntaxTreeNode decl = col.tableDecl instanceof TableNameRef ? col.tableDecl
        : (col.columnDecl != null ? col.columnDecl : col.tableDecl);
    if (decl != null) {
      TreeExt.setDecl(t.getName(), decl);
    }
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
    // A table variable is accepted only as a direct argument, that is, inside a list whose parent
    // is a FunctionCall.
    boolean argument = t.getParent() instanceof SyntaxTreeNodeList
        && t.getParent().getParent() instanceof FunctionCall;
    if (sym.type instanceof TableType && !argument) {
      // a table variable is a value only as the argument of a (table-valued) function
      error(v, "variable.is.table", v.name);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TreeExt.setType(t, sym.type);
    return null;
  }

  @Override
  public Void visit(Variable t, TypeCheckingContext ctx) {
    return null;
  }

  @Override
  public Void visit(BinaryExpression t, TypeCheckingContext ctx) {
    scan(t.getLHS(), ctx);
    scan(t.getRHS(), ctx);
    Type lhs = TreeExt.type(t.getLHS());
    Type rhs = TreeExt.type(t.getRHS());
    if (isErr(lhs) || isErr(rhs)) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    OperatorType op = t.getOperator().type();
    // The operator's signature decides the result type. Each operand whose type differs from the
    // expected one is cast.
    ResolvedFunctionSignature sig = typeConversion.resolveOperator(op, lhs, rhs);
    if (sig == null) {
      error(t, "operator.type.mismatch", t.getOperator(), lhs, rhs);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    List<Type> expected = sig.getExpectedArgumentTypes();
    if (expected != null && expected.size() == 2) {
      if (!typeConversion.equalsTo(lhs, expected.get(0))) {
        t.setLHS(treeBuilder.cast(t.getLHS(), expected.get(0)));
      }
      if (!typeConversion.equalsTo(rhs, expected.get(1))) {
        t.setRHS(treeBuilder.cast(t.getRHS(), expected.get(1)));
      }
    }
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    return null;
  }

  @Override
  public Void visit(UnaryExpression t, TypeCheckingContext ctx) {
    scan(t.getExpression(), ctx);
    Type type = TreeExt.type(t.getExpression());
    if (isErr(type)) {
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
    if (expected != null && expected.size() == 1 && !typeConversion.equalsTo(type, expected.get(0))) {
      t.setExpression(treeBuilder.cast(t.getExpression(), expected.get(0)));
    }
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    return null;
  }

  @Override
  public Void visit(IsNull t, TypeCheckingContext ctx) {
    scan(t.getExpression(), ctx);
    // The result is BOOLEAN even when the operand failed, and a signature is set only for
    // non-table operands.
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    if (!isErr(TreeExt.type(t.getExpression())) && !(TreeExt.type(t.getExpression()) instanceof TableType)) {
      TreeExt.setSig(t, treeBuilder.resolveIsNotNull(t));
    }
    return null;
  }

  @Override
  public Void visit(InExpression t, TypeCheckingContext ctx) {
    scan(t.getValue(), ctx);
    scan(t.getValueList(), ctx);
    Type target = TreeExt.type(t.getValue());
    // The common comparison type is folded from left to right, with NULL giving way to the other
    // side. An error or mismatch still leaves the result typed BOOLEAN.
    for (Expression e : t.getValueList()) {
      Type et = TreeExt.type(e);
      if (isErr(target) || isErr(et)) {
        TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
        return null;
      }
      Type common = target == PrimitiveTypes.VOID ? et
          : (et == PrimitiveTypes.VOID ? target : typeConversion.getComparisonTargetType(target, et));
      if (common == null) {
        error(e, "in.type.mismatch", target, et);
        TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
        return null;
      }
      target = common;
    }
    // For a tuple value, no casts are inserted.
    if (!(target instanceof com.aliyun.odps.compiler.type.TupleType)) {
      if (!typeConversion.equalsTo(TreeExt.type(t.getValue()), target)) {
        t.setValue(treeBuilder.cast(t.getValue(), target));
      }
      for (int i = 0; i < t.getValueList().size(); ++i) {
        Expression e = t.getValueList().get(i);
        if (!typeConversion.equalsTo(TreeExt.type(e), target)) {
          t.getValueList().set(i, treeBuilder.cast(e, target));
        }
      }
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
    if (isErr(to) || isErr(from)) {
      TreeExt.setType(t, to == null ? ErrorType.Err : to);
      return null;
    }
    // NULL can be cast to any type. Otherwise the conversion must be allowed, and its converter,
    // when there is one, is recorded as the cast's signature.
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
      if (isErr(rt)) {
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      // The result type is folded over the THEN and ELSE branches, with NULL giving way. If every
      // branch is NULL, the type stays VOID and nothing is cast.
      Type common = resultType == PrimitiveTypes.VOID ? rt
          : (rt == PrimitiveTypes.VOID ? resultType : typeConversion.getTargetType(resultType, rt));
      if (common == null) {
        error(r, "case.result.type.mismatch", resultType, rt);
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      resultType = common;
    }
    if (resultType != PrimitiveTypes.VOID) {
      for (int i = 0; i < t.getResults().size(); ++i) {
        Expression r = t.getResults().get(i);
        if (!typeConversion.equalsTo(TreeExt.type(r), resultType)) {
          t.getResults().set(i, treeBuilder.cast(r, resultType));
        }
      }
      if (t.getElseResult() != null && !typeConversion.equalsTo(TreeExt.type(t.getElseResult()), resultType)) {
        t.setElseResult(treeBuilder.cast(t.getElseResult(), resultType));
      }
    }
    // A searched CASE needs BOOLEAN (or NULL) conditions. A simple CASE needs each WHEN value to
    // be comparable with the CASE value.
    if (t.getValueExp() == null) {
      for (Expression cond : t.getConditions()) {
        Type ct = TreeExt.type(cond);
        if (!isErr(ct) && ct != PrimitiveTypes.BOOLEAN && ct != PrimitiveTypes.VOID) {
          error(cond, "condition.not.boolean", ct);
        }
      }
    } else {
      Type vt = TreeExt.type(t.getValueExp());
      for (Expression cond : t.getConditions()) {
        Type ct = TreeExt.type(cond);
        if (!isErr(vt) && !isErr(ct) && vt != PrimitiveTypes.VOID && ct != PrimitiveTypes.VOID
            && typeConversion.getComparisonTargetType(vt, ct) == null) {
          error(cond, "case.when.type.mismatch", vt, ct);
        }
      }
    }
    TreeExt.setType(t, resultType);
    return null;
  }

  @Override
  public Void visit(FieldExpression t, TypeCheckingContext ctx) {
    scan(t.getOperand(), ctx);
    Type type = TreeExt.type(t.getOperand());
    if (isErr(type)) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    // The field is looked up through TreeBuilder; an unknown field is reported with the operand's
    // type.
    ResolvedFunctionSignature sig = treeBuilder.resolveField(t);
    if (sig == null) {
      error(t, "field.not.found", t.getField(), type);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    return null;
  }

  // ----- sub-queries -----

  private TypeCheckingContext subQueryContext(TypeCheckingContext ctx, SubQuery sub,
                                              CorrelationContext.Type kind, boolean inHaving) {
    TypeCheckingContext outer = ctx == null ? new TypeCheckingContext() : ctx;
    // The CorrelationContext records the outer input type and is attached to the sub-query. subCtx
    // is a row-level copy of the enclosing context with the correlation flags cleared. The
    // sub-query's Select nests under it, so a column found here counts as an outer reference.
    CorrelationContext correlation = new CorrelationContext(kind, outer.inputTableType, inHaving, false);
    TreeExt.setCorrelation(sub, correlation);
    TypeCheckingContext subCtx = TypeCheckingContext.rowLevel(outer);
    subCtx.hasAggregation = false;
    subCtx.correlated = false;
    subCtx.correlation = correlation;
    return subCtx;
  }

  @Override
  public Void visit(ExistsExpression t, TypeCheckingContext ctx) {
    TypeCheckingContext subCtx = subQueryContext(ctx, t.getSubQuery(), CorrelationContext.Type.EXISTS, false);
    scan(t.getSubQuery(), subCtx);
    propagateCorrelation(ctx, subCtx);
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    return null;
  }

  @Override
  public Void visit(InSubQuery t, TypeCheckingContext ctx) {
    scan(t.getValue(), ctx);
    TypeCheckingContext subCtx = subQueryContext(ctx, t.getSubQuery(), CorrelationContext.Type.IN, false);
    scan(t.getSubQuery(), subCtx);
    propagateCorrelation(ctx, subCtx);
    TableType sub = tableType(t.getSubQuery());
    Type value = TreeExt.type(t.getValue());
    TreeExt.setType(t, PrimitiveTypes.BOOLEAN);
    if (isErr(sub) || isErr(value)) {
      return null;
    }
    List<Type> valueTypes = new ArrayList<>();
    if (t.getValue() instanceof TupleExpression) {
      for (Expression e : ((TupleExpression) t.getValue()).getValueList()) {
        valueTypes.add(TreeExt.type(e));
      }
    } else {
      valueTypes.add(value);
    }
    // The sub-query must return one column per value; a tuple value supplies several.
    if (sub.getColumnCount() != valueTypes.size()) {
      error(t.getSubQuery(), "in.subquery.column.count", sub.getColumnCount());
      return null;
    }
    for (int i = 0; i < valueTypes.size(); ++i) {
      Type vt = valueTypes.get(i);
      Type st = sub.getColumn(i).getType();
      if (!isErr(vt) && !isErr(st) && vt != PrimitiveTypes.VOID && st != PrimitiveTypes.VOID
          && typeConversion.getComparisonTargetType(vt, st) == null) {
        error(t, "in.type.mismatch", vt, st);
        return null;
      }
    }
    return null;
  }

  @Override
  public Void visit(ScalarSubQuery t, TypeCheckingContext ctx) {
    TypeCheckingContext subCtx = subQueryContext(ctx, t.getSubQuery(), CorrelationContext.Type.SCALAR, false);
    scan(t.getSubQuery(), subCtx);
    propagateCorrelation(ctx, subCtx);
    TableType sub = tableType(t.getSubQuery());
    if (isErr(sub)) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    if (sub.getColumnCount() != 1) {
      error(t, "scalar.subquery.column.count", sub.getColumnCount());
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TableExpression query = t.getSubQuery().getQuery();
    // A scalar sub-query that aggregates without GROUP BY yields exactly one row, which is
    // recorded on the node.
    if (query instanceof Select && isImplicitAggregation((Select) query)) {
      TreeExt.setSingleRow(t, true);
    }
    TreeExt.setType(t, sub.getColumn(0).getType());
    return null;
  }

  private static void propagateCorrelation(TypeCheckingContext ctx, TypeCheckingContext subCtx) {
    if (ctx != null && subCtx.correlated) {
      // a sub-query that uses columns of queries further out makes this query correlated too
      ctx.correlated |= ctx.outer != null && subCtx.correlation != null && ctx.correlation != null;
    }
  }

  // ----- calls -----

  @Override
  public Void visit(FunctionCall t, TypeCheckingContext ctx) {
    resolveCall(t, ctx, FunctionCategory.SCALAR);
    return null;
  }

  @Override
  public Void visit(AggregateFunctionCall t, TypeCheckingContext ctx) {
    resolveCall(t, ctx, FunctionCategory.AGGREGATOR);
    TypeCheckingContext inner = TypeCheckingContext.rowLevel(ctx);
    // The aggregate's ORDER BY and WHERE are row-level, so they cannot nest aggregates.
    scan(t.getOrderByClause(), inner);
    if (t.getWhere() != null) {
      checkCondition(t.getWhere().getExpression(), inner);
    }
    return null;
  }

  @Override
  public Void visit(WindowFunctionCall t, TypeCheckingContext ctx) {
    if (ctx != null && !ctx.allowWindow) {
      error(t, "window.function.not.allowed", t.getName());
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    WindowSpec spec = t.getWindowSpec();
    // A reference to a named window is looked up case-insensitively. A call naming an unknown
    // window is typed as an error.
    if (spec != null && spec.getRefName() != null) {
      WindowSpec named = ctx == null || ctx.windows == null ? null
          : ctx.windows.get(spec.getRefName().name().toLowerCase());
      if (named == null) {
        error(spec.getRefName(), "window.not.found", spec.getRefName().name());
        TreeExt.setType(t, ErrorType.Err);
        return null;
      }
      // the call gets its own copy of the named window, completed by what it adds
      WindowSpec merged = TreeExt.clone(named);
      if (spec.getPartitionBy() != null) {
        merged.setPartitionBy(spec.getPartitionBy());
      }
      if (spec.getOrderBy() != null) {
        merged.setOrderBy(spec.getOrderBy());
      }
      if (spec.getWindowing() != null) {
        merged.setWindowing(spec.getWindowing());
      }
      t.setWindowSpec(merged);
      spec = merged;
    }
    // The window spec and the call's arguments are checked with window calls disallowed;
    // aggregates found there are passed back to the caller's context.
    TypeCheckingContext specCtx = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
    specCtx.allowWindow = false;
    scan(spec, specCtx);
    if (ctx != null) {
      ctx.hasAggregation |= specCtx.hasAggregation;
    }
    TypeCheckingContext inner = ctx == null ? new TypeCheckingContext() : new TypeCheckingContext(ctx);
    inner.allowWindow = false;
    resolveCall(t, inner, FunctionCategory.WINDOW);
    if (ctx != null) {
      ctx.hasAggregation |= inner.hasAggregation;
    }
    if (spec != null && !isErr(TreeExt.type(t))) {
      new WindowingClauseChecker(spec, (node, key, args) -> error(node, key, args), typeConversion,
          treeBuilder).check();
    }
    return null;
  }

  private List<? extends Function> lookupFunctions(String project, String fn, FunctionCategory category) {
    // Temporary functions shadow catalog functions of the same project and name.
    List<? extends Function> overloads = tempFunctionResolver.lookupFunction(project, fn, category);
    if (overloads == null || overloads.isEmpty()) {
      overloads = functionResolver.lookupFunction(project, fn, category);
    }
    return overloads;
  }

  private List<? extends Function> lookup(QualifiedName name, FunctionCategory category) {
    String project = name.getProjectName() == null ? defaultProject : name.getProjectName().name();
    List<? extends Function> overloads = lookupFunctions(project, name.getName().name(), category);
    if ((overloads == null || overloads.isEmpty()) && name.getProjectName() != null) {
      // project.function may also name a built-in qualified by a project
      overloads = null;
    }
    return overloads;
  }

  /**
   * Types of the call's arguments as the resolver wants them; null (the call is typed as an error)
   * when an argument has no valid type.
   */
  private List<FunctionArgumentInfo> argumentInfos(FunctionCall t) {
    List<FunctionArgumentInfo> args = new ArrayList<>();
    if (t.getArguments() != null) {
      for (Expression arg : t.getArguments()) {
        Type type = TreeExt.type(arg);
        if (isErr(type)) {
          TreeExt.setType(t, ErrorType.Err);
          return null;
        }
        // Literal arguments pass their value to the resolver, so overloads can depend on constant
        // arguments.
        boolean hasValue = arg instanceof Literal;
        args.add(new SimpleFunctionArgumentInfo(type, hasValue, hasValue ? ((Literal) arg).value() : null));
      }
    }
    return args;
  }

  private void applyExpectedTypes(FunctionCall t, ResolvedFunctionSignature sig) {
    List<Type> expected = sig.getExpectedArgumentTypes();
    if (expected != null && t.getArguments() != null && expected.size() == t.getArguments().size()) {
      for (int i = 0; i < expected.size(); ++i) {
        Expression arg = t.getArguments().get(i);
        Type at = TreeExt.type(arg);
        Type et = expected.get(i);
        // No cast is inserted for table, function-typed or lambda arguments, type parameters, or
        // types already equal to the expected one.
        if (et == null || at instanceof TableType || et instanceof TableType || at instanceof FunctionType
            || et.isTypeParameter() || typeConversion.equalsTo(at, et)) {
          continue;
        }
        t.getArguments().set(i, treeBuilder.cast(arg, et));
      }
    }
  }

  private void resolveCall(FunctionCall t, TypeCheckingContext ctx, FunctionCategory preferred) {
    TypeCheckingContext argCtx = TypeCheckingContext.rowLevel(ctx);
    if (t.getArguments() != null) {
      for (Expression arg : t.getArguments()) {
        // A lambda is not checked here. It gets a function type with ANY parameters and a resolver
        // that checks its body once the call fixes its parameter types.
        if (arg instanceof LambdaExpression) {
          LambdaExpression lambda = (LambdaExpression) arg;
          int n = lambda.getDef().getParameters() == null ? 0 : lambda.getDef().getParameters().size();
          List<Type> params = new ArrayList<>(Collections.nCopies(n, (Type) PrimitiveTypes.ANY));
          FunctionType type = new FunctionType(params, PrimitiveTypes.ANY);
          type.setResolver(new FunctionTypeResolverImpl(lambda, this, argCtx));
          TreeExt.setType(lambda, type);
        } else {
          scan(arg, argCtx);
        }
      }
    }
    if (ctx != null) {
      ctx.correlated |= argCtx.correlated;
    }
    List<FunctionArgumentInfo> args = argumentInfos(t);
    if (args == null) {
      return;
    }
    // Categories are tried in order. A scalar or window call may also resolve to an aggregator, an
    // aggregate call to a scalar, and a table-valued call only to its own category.
    List<FunctionCategory> categories = new ArrayList<>();
    categories.add(preferred);
    if (preferred == FunctionCategory.SCALAR || preferred == FunctionCategory.WINDOW) {
      categories.add(FunctionCategory.AGGREGATOR);
    }
    if (preferred == FunctionCategory.AGGREGATOR) {
      categories.add(FunctionCategory.SCALAR);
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
      // A missing scalar that exists as a window function is reported as a window call without
      // OVER.
      if (preferred == FunctionCategory.SCALAR && lookup(t.getName(), FunctionCategory.WINDOW) != null) {
        error(t, "window.function.without.over", t.getName());
      } else {
        error(t.getName(), "function.not.found", t.getName());
      }
      TreeExt.setType(t, ErrorType.Err);
      return;
    }
    // Resolving to an aggregator outside a window call needs a context that allows aggregation,
    // and then marks that context as aggregating.
    if (category == FunctionCategory.AGGREGATOR && preferred != FunctionCategory.WINDOW) {
      if (ctx != null && !ctx.allowAggregation) {
        error(t, "aggregate.function.not.allowed", t.getName());
        TreeExt.setType(t, ErrorType.Err);
        return;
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
    applyExpectedTypes(t, sig);
    TreeExt.setSig(t, sig);
    TreeExt.setType(t, sig.getReturnType());
    if (sig.getTarget() instanceof SqlFunction) {
      FunctionDefinition def = ((SqlFunction) sig.getTarget()).getDefinition();
      TreeExt.setDef(t, def);
      // A SQL function reached before its body was checked has its body checked now. The call is
      // then resolved again so it picks up the return type found in the body.
      if (!checkedDefinitions.contains(def)) {
        checkDefinition(def);
        ResolvedFunctionSignature again = typeConversion.resolveOverloads(overloads,
            new SimpleFunctionArgumentsInfo(args, t.isDistinct(), t.isStar()), new ArrayList<>());
        if (again != null) {
          TreeExt.setSig(t, again);
          TreeExt.setType(t, again.getReturnType());
        }
      }
      // A type still missing here means the function reached itself while its body was being
      // checked.
      if (TreeExt.type(t) == null) {
        error(t, "function.recursive", t.getName());
        TreeExt.setType(t, ErrorType.Err);
      }
    }
    // Built-in functions get extra checks from the post-processor.
    if (sig.getTarget() != null && sig.getTarget().isBuiltIn()) {
      functionPostProcessor.check(t);
    }
  }

  private void reportResolveFailure(FunctionCall t, List<FunctionResolveException> exceptions) {
    if (exceptions.isEmpty()) {
      error(t, "function.no.matching.overload", t.getName(), argTypes(t));
      return;
    }
    // Only the first collected exception decides the message.
    FunctionResolveException e = exceptions.get(0);
    if (e instanceof FunctionArgumentCountException) {
      error(t, "function.argument.count", t.getName(),
          t.getArguments() == null ? 0 : t.getArguments().size());
    } else if (e instanceof FunctionArgumentTypeException) {
      error(t, "function.no.matching.overload", t.getName(), argTypes(t));
    } else if (e instanceof UdfResolveException) {
      error(t, ((UdfResolveException) e).getMessageKey(), ((UdfResolveException) e).getParams());
    } else {
      error(t, "function.no.matching.overload", t.getName(), argTypes(t));
    }
  }

  private static String argTypes(FunctionCall t) {
    // For example, arguments typed BIGINT and STRING print as "BIGINT, STRING".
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
  public Void visit(VariableCall t, TypeCheckingContext ctx) {
    Variable v = t.getVariable();
    Symbol sym = symbols.get(v.name);
    if (sym == null) {
      error(v, "variable.not.found", v.name);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TypeCheckingContext argCtx = TypeCheckingContext.rowLevel(ctx);
    scan(t.getArguments(), argCtx);
    TreeExt.setDecl(v, sym.decl);
    TreeExt.setType(v, sym.type);
    if (!(sym.type instanceof FunctionType)) {
      error(v, "variable.not.function", v.name, sym.type);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    FunctionType ft = (FunctionType) sym.type;
    // Only the argument count is checked against the function type; argument types are not
    // compared.
    int n = t.getArguments() == null ? 0 : t.getArguments().size();
    if (ft.getParams() != null && ft.getParams().size() != n) {
      error(t, "function.argument.count", v.name, n);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    TreeExt.setType(t, ft.getReturnType());
    return null;
  }

  @Override
  public Void visit(LambdaExpression t, TypeCheckingContext ctx) {
    // checked when the call it is passed to is resolved (FunctionTypeResolverImpl)
    return null;
  }

  @Override
  public Void visit(TupleExpression t, TypeCheckingContext ctx) {
    scan(t.getValueList(), ctx);
    List<Type> types = new ArrayList<>();
    for (Expression e : t.getValueList()) {
      Type type = TreeExt.type(e);
      // Untyped elements become error types inside the tuple type.
      types.add(type == null ? ErrorType.Err : type);
    }
    TreeExt.setType(t, new com.aliyun.odps.compiler.type.SimpleTupleType(types));
    return null;
  }

  @Override
  public Void visit(IntervalExpression t, TypeCheckingContext ctx) {
    scan(t.getExpr(), ctx);
    Type type = TreeExt.type(t.getExpr());
    if (isErr(type)) {
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    if (!(type instanceof IntegerType) && type != PrimitiveTypes.STRING) {
      error(t, "interval.value.invalid", type);
      TreeExt.setType(t, ErrorType.Err);
      return null;
    }
    // A non-zero month factor gives a year-month interval; otherwise the interval is day-time.
    TreeExt.setType(t, t.getMonthFactor() != null && t.getMonthFactor() != 0
        ? com.aliyun.odps.compiler.type.IntervalYearMonthType.INTERVAL_YEAR_MONTH
        : com.aliyun.odps.compiler.type.IntervalDayTimeType.INTERVAL_DAY_TIME);
    return null;
  }
}
