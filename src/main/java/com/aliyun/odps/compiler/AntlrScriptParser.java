package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.CompilerInput;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsLexer;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.parser.OdpsParserEx;
import com.aliyun.odps.compiler.parser.OdpsParserListener;
import com.aliyun.odps.compiler.type.Type;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.ANTLRInputStream;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  String currentPath;
  Logger logger;
  TreeBuilder treeBuilder;
  Properties macros;
  OdpsParserListener[] additionalAntlrParserListeners;
  ANTLRErrorListener[] additionalAntlrErrorListeners;

  private boolean hiveCompatible;
  private boolean useLegacyTypes;
  private boolean isLoadEnabled;
  CompilerContext context;

  boolean ignoreInvalidProperty = false;
  boolean ignoreSchemaComment;

  public AntlrScriptParser(Logger logger) {
    this.logger = logger;
  }

  public AntlrScriptParser() {
    this(null);
  }

  @Override
  public void initialize(CompilerContext context) {
    this.context = context;

    CompileCommand compileCommand = context.getCompileCommand();
    this.additionalAntlrParserListeners = compileCommand.getAdditionalAntlrParserListeners();
    this.additionalAntlrErrorListeners = compileCommand.getAdditionalAntlrErrorListeners();
    this.logger = context.getLogger();

    this.macros = context.getCompileCommand().getMacros();

    // The JSON property is read only when no macros were passed directly; it never merges with a
    // non-empty macro set.
    if (macros == null || macros.isEmpty()) {
      String macroJson = context.getCompileCommand().getProperty(
          "odps.sql.compiler.macros.json");
      if (macroJson != null) {
        try {
          macros = new Properties();
          // Gson maps JSON numbers to Double, so a macro value of 1 is stored as 1.0; entries are
          // copied as raw objects, not strings.
          Map m = new Gson().fromJson(macroJson, Map.class);
          for (Object o : m.entrySet()) {
            macros.put(((Map.Entry) o).getKey(), ((Map.Entry) o).getValue());
          }
        } catch (JsonSyntaxException ex) {
          // Bad JSON is reported and parsing goes on with the empty Properties already created
          // above.
          error(Token.EOF, "invalid.json.string", macroJson);
        }
      }
    }

    this.hiveCompatible = context.isHiveCompatible();
    // Legacy types are used only outside Hive-compatible mode, whatever the command asks for.
    this.useLegacyTypes = !hiveCompatible && context.getCompileCommand().isLegacyTypeSystem();
    this.isLoadEnabled = Boolean
        .parseBoolean(context.getCompileCommand().getProperty("odps.sql.enable.load"));
    this.treeBuilder = new TreeBuilder();
    this.treeBuilder.initialize(context);
  }

  private Script parseScript(OdpsParser.ScriptContext parseTree) {
    AntlrAstTreeWalker walker = new AntlrAstTreeWalker(isForCodeCompletion());
    walker.walk(this, parseTree);
    return astOrNull(parseTree);
  }

  public Script parse(CompilerInput input) {
    return parse(Arrays.asList(input));
  }

  @Override
  public Script parse(List<CompilerInput> inputs) {
    // All inputs are appended under one root script, and currentPath names the input being parsed
    // so errors can point at it.
    Script root = new Script(Token.EOF);
    for (CompilerInput input : inputs) {
      currentPath = input.getName();

      try {
        ANTLRInputStream inputContent = new ANTLRInputStream(input.getContent());
        parse(root, inputContent);
      } catch (IOException ioe) {
        throw new RuntimeException("failed to read [" + currentPath + "]", ioe);
      }
    }
    return root;
  }

  public OdpsParserEx getParser(ANTLRInputStream input) {
    OdpsLexer lexer = new OdpsLexer(input);
    // The default console listeners are removed so lexer and parser errors only reach this class's
    // listener and any extra listeners added below.
    lexer.removeErrorListeners();
    lexer.addErrorListener(new AntlrScriptParserErrorListener(this, logger));
    OdpsParserEx parser = new OdpsParserEx(lexer);
    parser.removeErrorListeners();
    parser.addErrorListener(new AntlrScriptParserErrorListener(this, logger));
    if (additionalAntlrParserListeners != null) {
      for (int i = 0; i < additionalAntlrParserListeners.length; i++) {
        parser.addParseListener(additionalAntlrParserListeners[i]);
      }
    }
    if (additionalAntlrErrorListeners != null) {
      for (int i = 0; i < additionalAntlrErrorListeners.length; i++) {
        parser.addErrorListener(additionalAntlrErrorListeners[i]);
      }
    }
    return parser;
  }

  private void parse(Script root, ANTLRInputStream scriptContent) {
    OdpsParserEx parser = getParser(scriptContent);
    OdpsParser.ScriptContext scriptCtx = parser.scriptOrEmpty();
    Script script = parseScript(scriptCtx);

    if (script != null) {
      root.append(script);
    }
  }

  public void setIgnoreSchemaComment(boolean ignoreSchemaComment) {
    this.ignoreSchemaComment = ignoreSchemaComment;
  }

  public void setIgnoreInvalidProperty(boolean ignoreInvalidProperty) {
    this.ignoreInvalidProperty = ignoreInvalidProperty;
  }

  @Override
  public void exitScript(OdpsParser.ScriptContext ctx) {
    SyntaxTreeNodeList<Statement> stmts = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<FunctionDefinition> funDefs = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<CodeBlock> codeBlocks = new SyntaxTreeNodeList<>();

    // Statements with no AST are skipped, so a script whose statements all failed holds neither a
    // program nor functions and raises MissingAstPartException.
    for (OdpsParser.StatementContext stmt : ctx.stmt) {
      SyntaxTreeNode stmtAst = astOrNull(stmt);
      if (stmtAst == null) {
        continue;
      }

      if (stmtAst instanceof FunctionDefinition) {
        funDefs.add((FunctionDefinition) stmtAst);
      } else {
        stmts.add((Statement) stmtAst);
      }
    }

    for (OdpsParser.UserCodeBlockContext codeBlockContext : ctx.cb) {
      CodeBlock code = astOrNull(codeBlockContext);
      if (code != null) {
        codeBlocks.add(code);
      }
    }

    CompoundStatement program = null;
    if (!stmts.isEmpty()) {
      // The compound program takes its position from its first statement, not from the script.
      program = new CompoundStatement(stmts.get(0).pt, stmts);
    }

    if (program == null && funDefs.isEmpty()) {
      throw new MissingAstPartException();
    }

    Script ast = new Script(pt(ctx), program, funDefs, codeBlocks);
    setAst(ctx, ast);
  }

  @Override
  public void exitStatement(OdpsParser.StatementContext ctx) {
    // A function definition is passed through as is, not as a Statement; exitScript sorts it by
    // type.
    if (ctx.funDef != null) {
      setAst(ctx, ast(ctx.funDef));
      return;
    }

    Statement ast = ast(
        ctx.compoundStatement(),
        ctx.execStatement(),
        ctx.ifStatement(),
        ctx.loopStatement(),
        ctx.explainStatement(),
        ctx.setStatement(),
        ctx.setProjectStatement(),
        ctx.functionDefinition(),
        ctx.emptyStatement());

    setAst(ctx, ast);
  }

  @Override
  public void exitEmptyStatement(OdpsParser.EmptyStatementContext ctx) {
    setAst(ctx, new EmptyStatement(pt(ctx)));
  }

  @Override
  public void exitExecStatement(OdpsParser.ExecStatementContext ctx) {
    Statement stmt = ast(
        ctx.queryStatement(),
        ctx.ddlStatement(),
        ctx.deleteStatement(),
        ctx.exportStatement(),
        ctx.importStatement(),
        ctx.loadStatement(),
        ctx.updateStatement(),
        ctx.mergeStatement(),
        ctx.assignStatement(),
        ctx.readStatement(),
        ctx.undoStatement(),
        ctx.redoStatement(),
        ctx.purgeStatement(),
        ctx.dropTableVairableStatement(),
        ctx.msckRepairTableStatement(),
        ctx.authorizationStatement(),
        ctx.statisticStatement(),
        ctx.resourceManagement(),
        ctx.instanceManagement(),
        ctx.createMachineLearningModelStatment(),
        ctx.callStatement());

    setAst(ctx, stmt);
  }

  @Override
  public void exitFunctionDefinition(OdpsParser.FunctionDefinitionContext ctx) {
    QualifiedName name = ast(ctx.name);
    SyntaxTreeNodeList<ParameterDefinition> params = astOrNull(ctx.param);
    Variable retVar = astOrNull(ctx.retvar);
    TypeDeclaration retType = astOrNull(ctx.retType);
    CompoundStatement body = astOrNull(ctx.funBody);
    Expression expr = astOrNull(ctx.expr, ctx.queryExp);

    FunctionDefinition ast = getFunDef(pt(ctx), name, params, null, retVar, retType,
                                       body, expr);

    setAst(ctx, ast);
  }

  @Override
  public void exitCompoundStatement(OdpsParser.CompoundStatementContext ctx) {
    SyntaxTreeNodeList<Statement> stmts = new SyntaxTreeNodeList<>();
    for (OdpsParser.StatementContext stmtCtx : ctx.statement()) {
      // Unlike the script level, a missing statement AST here goes through ast(), not astOrNull.
      stmts.add(ast(stmtCtx));
    }

    CompoundStatement ast = new CompoundStatement(pt(ctx), stmts);
    setAst(ctx, ast);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void exitAssignStatement(OdpsParser.AssignStatementContext ctx) {
    Variable var = ast(ctx.var);
    TypeDeclaration decl = astOrNull(ctx.decl);
    // The cache flag comes only from whether the cache token is present; cache properties are read
    // only in that case and are otherwise null.
    boolean cache = ctx.cache != null;
    Expression exp = astOrNull(ctx.exp != null ? ctx.exp : ctx.queryExp);
    SyntaxTreeNodeList<KeyValueProperty> cacheProperties = null;
    if (cache) {
      cacheProperties = handleAssignmentCacheProperties(ctx.cacheprops, ctx);
    }
    AssignmentStatement ast = new AssignmentStatement(var, decl, exp, cache, cacheProperties);

    setAst(ctx, ast);
  }

  /*
  Adds the cache setting keys found in the compile command properties; these replace the same keys
  given in the statement.
   */
  public SyntaxTreeNodeList<KeyValueProperty> handleAssignmentCacheProperties(
      OdpsParser.TablePropertiesContext propsContext, OdpsParser.AssignStatementContext ctx) {
    SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(propsContext);
    Map<String, Integer> flag2Idx = new HashMap<>();
    if (props != null) {
      for (int i = 0; i < props.size(); i++) {
        // Only the last index of each cache key is recorded, so when the statement repeats a key,
        // the later entry is the one replaced and the earlier one stays.
        if (AssignmentStatement.CACHE_SETTING_KEYS.contains(props.get(i).getKey().value)) {
          flag2Idx.put(props.get(i).getKey().value, i);
        }
      }
    }
    // Keys are added in the iteration order of CACHE_SETTING_KEYS, after the statement's own
    // entries; the result is null only when the statement has no properties and the command sets
    // none of these keys.
    for (String key : AssignmentStatement.CACHE_SETTING_KEYS) {
      if (context.getCompileCommand().getProperty(key) != null) {
        if (props == null) {
          props = new SyntaxTreeNodeList<>();
        }
        KeyValueProperty kv = new KeyValueProperty(pt(ctx), new StringLiteral(pt(ctx), key),
                                                   new StringLiteral(pt(ctx),
                                                                     context.getCompileCommand()
                                                                         .getProperty(key)));
        if (flag2Idx.containsKey(key)) {
          props.set(flag2Idx.get(key), kv);
        } else {
          props.add(kv);
        }
      }
    }
    return props;
  }

  @Override
  public void exitSetStatement(OdpsParser.SetStatementContext ctx) {
    if (ctx.KW_LABEL() != null) {
      // A category label may not be combined with a principal, and a minus sign is rejected in
      // both forms; errors are logged and the statement is still built.
      if (ctx.p != null && ctx.cat != null) {
        error(ctx.cat, "invalid.label", ctx.cat.getText());
      }

      if (ctx.min != null) {
        if (ctx.p != null) {
          error(ctx.min, "invalid.label", "-" + (ctx.num == null ? "" : ctx.num.getText()));
        } else {
          error(ctx.min, "invalid.format", "category", "-");
        }
      }

      BigintLiteral label = astOrNull(ctx.label());
      String category = null;
      if (ctx.cat != null) {
        String labelWithCategory = ctx.cat.getText();
        if (labelWithCategory.length() <= 1) {
          error(ctx.cat, "invalid.label", ctx.cat.getText());
        } else {
          // The category is everything before the final character, so "S2" gives category "S" and
          // level 2; text of one character or less has no category and is rejected.
          category = labelWithCategory.substring(0, labelWithCategory.length() - 1);
          validateCategory(ctx.cat, category);

          // Only the last character of the text is read as the level, so a two-digit level such as
          // "abc10" yields '0' with "abc1" as the category; any non-digit last character gives a
          // value outside 0..9 and is reported, yet a label is still built from it.
          int labelNum = labelWithCategory.charAt(labelWithCategory.length() - 1) - '0';
          // The upper bound here is 10, while exitLabel accepts at most 9; a single digit
          // character can never reach 10.
          if (labelNum < 0 || labelNum > 10) {
            error(ctx.cat, "invalid.label", labelWithCategory);
          }
          label = new BigintLiteral(pt(ctx.cat), labelNum);
        }
      }

      LabelManagementStatement.Type type =
          ctx.unset != null ? LabelManagementStatement.Type.UNSET : LabelManagementStatement.Type.SET;

      PrivilegePrincipal p = astOrNull(ctx.p);
      Identifier t = astOrNull(ctx.t);
      SyntaxTreeNodeList<Identifier> cols = astOrNull(ctx.cols);

      setAst(ctx, new LabelManagementStatement(pt(ctx), type, category, label, t, cols, p, null,
                                               null));
      return;
    }

    Identifier key;
    String value;
    if (ctx.KW_PROJECTPROTECTION() != null) {
      ParseTreeInfo pt = pt(ctx.KW_PROJECTPROTECTION().getSymbol());
      key = new Identifier(pt, ctx.KW_PROJECTPROTECTION().getText());

      if (ctx.KW_TRUE() != null) {
        value = "TRUE";
      } else if (ctx.KW_FALSE() != null) {
        value = "FALSE";
      } else {
        // Neither TRUE nor FALSE: the error is logged and no AST is set for this statement.
        logger.log(new UnexpectedTokenError(new String[]{"TRUE", "FALSE"}, pt(ctx)));
        return;
      }
    } else {
      key = ast(ctx.key);
      // The value is the raw text after the first '=', taken from getText(), which holds no
      // hidden-channel whitespace, so "set a = 1 2" yields "12"; a text with no '=' gives indexOf
      // -1 and the whole text becomes the value.
      value = ctx.getText().substring(ctx.getText().indexOf('=') + 1);
      if (value != null && !ctx.val.isEmpty()) {
        org.antlr.v4.runtime.Token start = ctx.val.get(0).start;
        org.antlr.v4.runtime.Token stop = ctx.val.get(ctx.val.size() - 1).stop;
        // A value whose tokens start and end on different lines is reported but still stored, so
        // the statement is built even after the error.
        if (start.getLine() != stop.getLine()) {
          error(ctx, "set.statement.multi.line");
        }
      }
    }

    SkewInfo skewInfo = astOrNull(ctx.skewInfo);
    StringLiteral filePath = astOrNull(ctx.filePath());

    SetStatement ast = new SetStatement(pt(ctx), key, value, skewInfo, filePath);

    CompileCommand cmd = context.getCompileCommand();
    // A property already present on the compile command wins: a SET statement only fills keys that
    // are still unset, so of two SETs of the same key the first one sticks.
    String orgValue = cmd.getProperty(key.name());
    if (orgValue == null) {
      cmd.setProperty(key.name(), value);
    }

    setAst(ctx, ast);
  }

  @Override
  public void exitAnythingButEqualOrSemi(OdpsParser.AnythingButEqualOrSemiContext ctx) {
    setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
  }

  private void validateCategory(OdpsParser.IdentifierContext cat, String category) {
    // Categories are at most three ASCII letters; the first failing rule is the only one reported.
    if (category.length() > 3) {
      error(cat, "invalid.label.category.length", category);
      return;
    }

    for (int i = 0; i < category.length(); i++) {
      char c = category.charAt(i);
      if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
        error(cat, "invalid.format", "category", category);
        return;
      }
    }
  }

  @Override
  public void exitSetProjectStatement(OdpsParser.SetProjectStatementContext ctx) {
    Identifier key = ast(ctx.key);
    Expression value = ast(ctx.expression());

    setAst(ctx, new SetProjectStatement(pt(ctx), key, value));
  }

  @Override
  public void exitLabel(OdpsParser.LabelContext ctx) {
    Integer label = null;
    if (ctx.Number() != null) {
      try {
        label = Integer.parseInt(ctx.Number().getText());
        // Labels given as a bare number must lie in 0..9; anything outside, or too large for an
        // int, is logged and no AST is set, so callers must read this node with astOrNull.
        if (label > 9 || label < 0) {
          logger.log(
              new ParseError(pt(ctx.Number().getSymbol()), "invalid.label", ctx.Number().getText()));
          label = null;
        }
      } catch (NumberFormatException ex) {
        logger.log(
            new ParseError(pt(ctx.Number().getSymbol()), "invalid.label", ctx.Number().getText()));
      }
    }
    if (label != null) {
      setAst(ctx, new BigintLiteral(pt(ctx), label.intValue()));
    }
  }

  @Override
  public void exitIfStatement(OdpsParser.IfStatementContext ctx) {
    Expression condition = ast(ctx.exp);
    Statement trueStmt = ast(ctx.trueStatement);
    Statement falseStmt = astOrNull(ctx.falseStatement);
    IfStatement ast = new IfStatement(pt(ctx), condition, trueStmt, falseStmt);
    setAst(ctx, ast);
  }

  @Override
  public void exitLoopStatement(OdpsParser.LoopStatementContext ctx) {
    Variable var = ast(ctx.var);
    // The loop variable is marked constant so the loop body cannot assign it.
    var.isConstant = true;

    Expression from = ast(ctx.from);
    Expression to = ast(ctx.to);
    Statement body = ast(ctx.stmt);
    LoopStatement ast = new LoopStatement(pt(ctx), var, from, to, body);
    setAst(ctx, ast);
  }

  @Override
  public void exitDdlStatement(OdpsParser.DdlStatementContext ctx) {
    // These DDL forms are parsed but rejected through unsupported().
    if (ctx.createDatabaseStatement() != null ||
        ctx.dropDatabaseStatement() != null ||
        ctx.lockDatabase() != null ||
        ctx.unlockDatabase() != null) {
      unsupported(ctx, "Database operation");
    }

    if (ctx.reloadFunctionStatement() != null) {
      unsupported(ctx, "RELOAD FUNCTION");
    }

    if (ctx.lockStatement() != null || ctx.unlockStatement() != null) {
      unsupported(ctx, "LOCK / UNLOCK ...");
    }

    if (ctx.createMacroStatement() != null || ctx.dropMacroStatement() != null) {
      unsupported(ctx, "MACRO");
    }

    Statement ast = ast(
        ctx.switchDatabaseStatement(),
        ctx.createTableStatement(),
        ctx.dropTableStatement(),
        ctx.truncateTableStatement(),
        ctx.alterStatement(),
        ctx.descStatement(),
        ctx.showStatement(),
        ctx.listStatement(),
        ctx.createViewStatement(),
        ctx.createMaterializedViewStatement(),
        ctx.createSqlFunctionStatement(),
        ctx.dropViewStatement(),
        ctx.dropMaterializedViewStatement(),
        ctx.createFunctionStatement(),
        ctx.dropFunctionStatement(),
        ctx.cloneTableStatement(),
        ctx.tableHistoryStatement(),
        ctx.setExstore(),
        ctx.createSchemaStatement(),
        ctx.dropSchemaStatement(),
        ctx.createServerStatement(),
        ctx.dropServerStatement()
    );

    setAst(ctx, ast);
  }

  @Override
  public void exitTableHistoryStatement(OdpsParser.TableHistoryStatementContext ctx) {
    TableHistoryStatement tableHistoryStatement = null;

    // SHOW TABLES history takes no table or partitions and returns at once.
    if (ctx.KW_TABLES() != null) {
      tableHistoryStatement = new TableHistoryStatement(pt(ctx), TableHistoryStatement.Type.SHOW);
      setAst(ctx, tableHistoryStatement);
      return;
    }

    TableNameRef table = null;
    Identifier tableId = null;
    OdpsParser.TableOrTableIdContext tableOrTableId = ctx.tableOrTableId();

    if (tableOrTableId.table != null) {
      table = (TableNameRef) ast(tableOrTableId.table);
    }
    if (tableOrTableId.tablePropertiesList() != null) {
      SyntaxTreeNodeList<KeyValueProperty> properties = ast(tableOrTableId.tablePropertiesList());
      for (KeyValueProperty it : properties) {
        // The "id" key is matched ignoring case; if it appears more than once, the last value
        // wins.
        if ("id".equalsIgnoreCase(it.getKey().value())) {
          tableId = new Identifier(it.getValue().value());
        }
      }
    }
    // partitionSpec and partitionIdSpec
    SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>>
        partitionSpecs = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<Identifier> partitionIds = new SyntaxTreeNodeList<>();
    List<OdpsParser.PartitionSpecOrPartitionIdContext> partitionSpecOrPartitionId = ctx.partitionSpecOrPartitionId();
    if (partitionSpecOrPartitionId != null) {
      for (OdpsParser.PartitionSpecOrPartitionIdContext part : partitionSpecOrPartitionId) {
        // A partition given by property list adds only its "id" value, and one without "id" adds
        // nothing; any other partition adds its partition spec.
        if (part.tablePropertiesList() != null) {
          SyntaxTreeNodeList<KeyValueProperty>
              properties = ast(part.tablePropertiesList());
          Identifier partitionId = null;
          for (KeyValueProperty it : properties) {
            if ("id".equalsIgnoreCase(it.getKey().value())) {
              partitionId = new Identifier(it.getValue().value());
            }
          }
          if (partitionId != null) {
            partitionIds.add(partitionId);
          }
        } else {
          partitionSpecs.add(ast(part.partitionSpec()));
        }
      }
    }

    if (ctx.KW_RESTORE() != null) {
      StringLiteral version = astOrNull(ctx.v);
      TableNameRef as = astOrNull(ctx.as);
      tableHistoryStatement =
          new TableHistoryStatement(pt(ctx), TableHistoryStatement.Type.RESOTRE, table, tableId, partitionSpecs,
                                    partitionIds, version, as);
      setAst(ctx, tableHistoryStatement);
    } else {
      tableHistoryStatement =
          new TableHistoryStatement(pt(ctx), TableHistoryStatement.Type.SHOW, table, tableId, partitionSpecs,
                                    partitionIds, null, null);
      setAst(ctx, tableHistoryStatement);
    }
  }

  @Override
  public void exitSwitchDatabaseStatement(OdpsParser.SwitchDatabaseStatementContext ctx) {
    Identifier project = ast(ctx.identifier());
    setAst(ctx, new SwitchProjectStatement(pt(ctx), project));
  }

}
