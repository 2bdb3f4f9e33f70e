/*
 * Turns MaxCompute-style SQL script text into the compiler's syntax tree by acting as an ANTLR
 * parse-tree listener. initialize(context) must run first: it reads the extra listeners, logger,
 * macros and type-system flags and creates the tree builder. parse(inputs) builds one lexer/parser
 * per input with getParser, parses it with the scriptOrEmpty rule and walks the result with this
 * listener. Each exit callback runs after its children and reads their finished nodes back from
 * the parse-tree data slot through the ast/astOrNull helpers, then stores its own node there with
 * setAst. Problems are logged through the logger; a required part that has no node raises
 * MissingAstPartException. currentPath, macros, logger and the lazily created dateTimeProvider are
 * shared by all callbacks for the whole parse.
 */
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
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import java.util.Date;
import org.antlr.v4.runtime.tree.TerminalNode;
import com.aliyun.odps.compiler.parser.OdpsParserRuleContext;
import java.util.Collections;
import java.util.Comparator;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.operator.OperatorType;
import java.util.HashSet;
import java.util.Set;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.CharStream;
import com.aliyun.odps.compiler.type.StringType;
import java.util.Collection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.function.builtin.odps.DecimalUtil;
import com.aliyun.odps.compiler.type.AbstractPrimitiveType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.TimestampType;
import java.math.BigDecimal;
import java.sql.Timestamp;
import com.aliyun.odps.compiler.util.IntervalFactory;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.antlr.v4.runtime.tree.SyntaxTree;

/**
 * Bottom-up builder: ANTLR calls each exit method only after every child rule has been exited, so
 * child nodes are already stored on their contexts when a parent reads them; nodes are never built
 * on entry.
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  /**
   * Name of the input now being parsed. parse(List) sets it before each input, and every pt
   * overload copies it into the ParseTreeInfo it creates, so error positions name the right input.
   */
  String currentPath;

  /**
   * Receives every error and warning. initialize replaces it with the context logger, and
   * parsePolicyProperties reassigns it to a proxy wrapper.
   */
  Logger logger;

  /**
   * Makes literal and identifier nodes when defaults are synthesized, for example the primary-key
   * ENABLE/VALIDATE/RELY flags and the default PRIMARY name; initialize creates it with the same
   * context.
   */
  TreeBuilder treeBuilder;

  /**
   * Values for ${name} macros in identifiers and string literals; null or empty turns replacement
   * off everywhere.
   */
  Properties macros;

  /**
   * Extra parse listeners that getParser attaches to each parser; a non-null array also makes
   * isForCodeCompletion true.
   */
  OdpsParserListener[] additionalAntlrParserListeners;

  /**
   * Extra error listeners that getParser appends after this class's own error listener.
   */
  ANTLRErrorListener[] additionalAntlrErrorListeners;


  /**
   * Copied from the context in initialize; it switches several rules to lenient handling, such as
   * partitioned views, SORT BY without DISTRIBUTE BY, and bare DATE/TIMESTAMP keywords.
   */
  private boolean hiveCompatible;

  /**
   * True only outside hive-compatible mode when the command asks for the legacy type system; then
   * INT maps to BIGINT and plain integer literals skip the INT step.
   */
  private boolean useLegacyTypes;

  /**
   * Parsed from the odps.sql.enable.load command property in initialize; an absent property parses
   * as false.
   */
  private boolean isLoadEnabled;

  /**
   * Compile context set by initialize; supplies the command, properties, default project and query
   * timestamp.
   */
  CompilerContext context;


  /**
   * When true, checkPartitionProperties returns at its first property without validating any of
   * them.
   */
  boolean ignoreInvalidProperty = false;

  /**
   * When true, astOfComment drops table and column comments and clears the comment node's stored
   * AST.
   */
  boolean ignoreSchemaComment;


  /**
   * The logger may be null here; initialize later replaces it with the context's logger.
   */
  public AntlrScriptParser(Logger logger) {
    this.logger = logger;
  }


  /**
   * Creates a parser without a logger; initialize must supply one before parsing.
   */
  public AntlrScriptParser() {
    this(null);
  }


  @Override
  public void initialize(CompilerContext context) {
    // Everything getParser and the exit callbacks read is set here, so this must run before any
    // parse call.
    this.context = context;

    CompileCommand compileCommand = context.getCompileCommand();
    this.additionalAntlrParserListeners = compileCommand.getAdditionalAntlrParserListeners();
    this.additionalAntlrErrorListeners = compileCommand.getAdditionalAntlrErrorListeners();
    this.logger = context.getLogger();

    // Macros from the command take precedence; the JSON property is consulted only when these are
    // null or empty.
    this.macros = context.getCompileCommand().getMacros();

    if (macros == null || macros.isEmpty()) {
      // The property holds one JSON object, and each top-level entry becomes one macro:
      // {"env":"prod"} yields a macro env whose value is prod.
      String macroJson = context.getCompileCommand().getProperty(
          "odps.sql.compiler.macros.json");
      if (macroJson != null) {
        try {
          // The new Properties is assigned before parsing the JSON, so on a syntax error the error
          // is logged at EOF and macros stays empty, which disables replacement.
          macros = new Properties();
          Map m = new Gson().fromJson(macroJson, Map.class);
          for (Object o : m.entrySet()) {
            macros.put(((Map.Entry) o).getKey(), ((Map.Entry) o).getValue());
          }
        } catch (JsonSyntaxException ex) {
          error(Token.EOF, "invalid.json.string", macroJson);
        }
      }
    }

    this.hiveCompatible = context.isHiveCompatible();
    // Legacy types never apply in hive-compatible mode, whatever the command says.
    this.useLegacyTypes = !hiveCompatible && context.getCompileCommand().isLegacyTypeSystem();
    this.isLoadEnabled = Boolean
        .parseBoolean(context.getCompileCommand().getProperty("odps.sql.enable.load"));
    // The tree builder is initialized with the same context so its nodes follow the same settings.
    this.treeBuilder = new TreeBuilder();
    this.treeBuilder.initialize(context);
  }


  private Script parseScript(OdpsParser.ScriptContext parseTree) {
    // Walks the whole script tree with this listener and then reads the Script that exitScript
    // stored on the root. The result is null when exitScript stored nothing.
    AntlrAstTreeWalker walker = new AntlrAstTreeWalker(isForCodeCompletion());
    walker.walk(this, parseTree);
    return astOrNull(parseTree);
  }


  public Script parse(CompilerInput input) {
    // Single-input form; it behaves exactly like passing a one-element list.
    return parse(Arrays.asList(input));
  }


  @Override
  public Script parse(List<CompilerInput> inputs) {
    // All inputs go into one root Script in list order. Each input is lexed and parsed on its own,
    // and currentPath is updated first so positions record their input.
    Script root = new Script(Token.EOF);
    for (CompilerInput input : inputs) {
      currentPath = input.getName();

      try {
        // Reading the content can fail with IOException; it is rethrown unchecked, naming the
        // input.
        ANTLRInputStream inputContent = new ANTLRInputStream(input.getContent());
        parse(root, inputContent);
      } catch (IOException ioe) {
        throw new RuntimeException("failed to read [" + currentPath + "]", ioe);
      }
    }
    return root;
  }


  public OdpsParserEx getParser(ANTLRInputStream input) {
    // Builds a fresh lexer and parser for one input. ANTLR's default console listeners are
    // removed, so syntax errors go only to this class's listener, which reports through the
    // logger; configured extras are added afterwards.
    OdpsLexer lexer = new OdpsLexer(input);
    lexer.removeErrorListeners();
    lexer.addErrorListener(new AntlrScriptParserErrorListener(this, logger));
    OdpsParserEx parser = new OdpsParserEx(lexer);
    parser.removeErrorListeners();
    parser.addErrorListener(new AntlrScriptParserErrorListener(this, logger));
    // Extra parse listeners receive events during parsing, on top of the tree walk done later.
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
    // scriptOrEmpty is the entry rule. When the walk leaves no Script on the root, nothing is
    // appended.
    OdpsParserEx parser = getParser(scriptContent);
    OdpsParser.ScriptContext scriptCtx = parser.scriptOrEmpty();
    Script script = parseScript(scriptCtx);

    if (script != null) {
      root.append(script);
    }
  }


  /**
   * Must be set before parsing to take effect, since astOfComment checks it as each comment is
   * reached.
   */
  public void setIgnoreSchemaComment(boolean ignoreSchemaComment) {
    this.ignoreSchemaComment = ignoreSchemaComment;
  }


  /**
   * Must be set before parsing; checkPartitionProperties checks it each time it runs.
   */
  public void setIgnoreInvalidProperty(boolean ignoreInvalidProperty) {
    this.ignoreInvalidProperty = ignoreInvalidProperty;
  }


  @Override
  public void exitScript(OdpsParser.ScriptContext ctx) {
    // Splits top-level statements into function definitions and executable statements and collects
    // user code blocks into one Script. Statements with no AST, for example after an error, are
    // skipped.
    SyntaxTreeNodeList<Statement> stmts = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<FunctionDefinition> funDefs = new SyntaxTreeNodeList<>();
    SyntaxTreeNodeList<CodeBlock> codeBlocks = new SyntaxTreeNodeList<>();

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

    // The compound program takes its position from the first statement, not from the start of the
    // script.
    CompoundStatement program = null;
    if (!stmts.isEmpty()) {
      program = new CompoundStatement(stmts.get(0).pt, stmts);
    }

    // A script with neither executable statements nor functions cannot form a Script, so this node
    // aborts.
    if (program == null && funDefs.isEmpty()) {
      throw new MissingAstPartException();
    }

    Script ast = new Script(pt(ctx), program, funDefs, codeBlocks);
    setAst(ctx, ast);
  }


  @Override
  public void exitStatement(OdpsParser.StatementContext ctx) {
    // A function definition wins. Otherwise the first alternative that has an AST becomes this
    // statement, and ast throws when none has one.
    if (ctx.funDef != null) {
      setAst(ctx, ast(ctx.funDef));
      return;
    }

    // The grammar matches one alternative; order matters only if a child is missing its node, in
    // which case later ones are tried.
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
    // Same first-non-null selection, over every executable statement kind the grammar accepts.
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
    // The body is a compound block or a single expression/query; getFunDef turns the
    // single-expression form into an assignment to the return variable.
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
    // ast on each child throws when any nested statement lacks an AST, so one failed statement
    // drops the whole block.
    SyntaxTreeNodeList<Statement> stmts = new SyntaxTreeNodeList<>();
    for (OdpsParser.StatementContext stmtCtx : ctx.statement()) {
      stmts.add(ast(stmtCtx));
    }

    CompoundStatement ast = new CompoundStatement(pt(ctx), stmts);
    setAst(ctx, ast);
  }


  @Override
  @SuppressWarnings("unchecked")
  public void exitAssignStatement(OdpsParser.AssignStatementContext ctx) {
    // The right-hand side is a plain expression or a query expression; only a cached assignment
    // gets properties, merged with command-level cache settings.
    Variable var = ast(ctx.var);
    TypeDeclaration decl = astOrNull(ctx.decl);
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
    // flag2Idx maps each cache setting key found in the statement to its list index so a command
    // value can overwrite it in place. For a statement listing keys A and B where B is a cache key
    // also set by the command, entry 1 is replaced and the list keeps two entries in the same
    // order.
    SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(propsContext);
    Map<String, Integer> flag2Idx = new HashMap<>();
    if (props != null) {
      for (int i = 0; i < props.size(); i++) {
        if (AssignmentStatement.CACHE_SETTING_KEYS.contains(props.get(i).getKey().value)) {
          flag2Idx.put(props.get(i).getKey().value, i);
        }
      }
    }
    // Keys that only the command sets are appended at the end. When neither side names any cache
    // key, props stays null and null is returned.
    for (String key : AssignmentStatement.CACHE_SETTING_KEYS) {
      if (context.getCompileCommand().getProperty(key) != null) {
        if (props == null) {
          props = new SyntaxTreeNodeList<>();
        }
        // The synthesized property has no source text of its own, so it takes the position of the
        // whole assignment statement.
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
    // Two forms: SET LABEL becomes a LabelManagementStatement, and SET key=value becomes a
    // SetStatement that also fills the command property when it has no value yet.
    if (ctx.KW_LABEL() != null) {
      // A principal together with a category-suffixed label is rejected; the error is logged and
      // building continues.
      if (ctx.p != null && ctx.cat != null) {
        error(ctx.cat, "invalid.label", ctx.cat.getText());
      }

      // A minus sign before the label is never valid: with a principal it is reported as a bad
      // label, otherwise as a bad category.
      if (ctx.min != null) {
        if (ctx.p != null) {
          error(ctx.min, "invalid.label", "-" + (ctx.num == null ? "" : ctx.num.getText()));
        } else {
          error(ctx.min, "invalid.format", "category", "-");
        }
      }

      // Plain numeric label from the label rule; null when that rule stored nothing. It is
      // replaced below when the category form is used.
      BigintLiteral label = astOrNull(ctx.label());
      String category = null;
      if (ctx.cat != null) {
        // The last character is the level and the rest is the category: "ABC2" gives category
        // "ABC" and label 2. Text of one character has no category and is rejected.
        String labelWithCategory = ctx.cat.getText();
        if (labelWithCategory.length() <= 1) {
          error(ctx.cat, "invalid.label", ctx.cat.getText());
        } else {
          category = labelWithCategory.substring(0, labelWithCategory.length() - 1);
          validateCategory(ctx.cat, category);

          // Subtracting '0' gives the digit value. A result below 0 or above 10 is reported, and
          // the literal is still built from that value.
          int labelNum = labelWithCategory.charAt(labelWithCategory.length() - 1) - '0';
          if (labelNum < 0 || labelNum > 10) {
            error(ctx.cat, "invalid.label", labelWithCategory);
          }
          label = new BigintLiteral(pt(ctx.cat), labelNum);
        }
      }

      // The UNSET token selects UNSET; otherwise the statement sets the label.
      LabelManagementStatement.Type type =
          ctx.unset != null ? LabelManagementStatement.Type.UNSET : LabelManagementStatement.Type.SET;

      PrivilegePrincipal p = astOrNull(ctx.p);
      Identifier t = astOrNull(ctx.t);
      SyntaxTreeNodeList<Identifier> cols = astOrNull(ctx.cols);

      // Expiry and properties do not apply to SET/UNSET LABEL, so the last two arguments are null.
      setAst(ctx, new LabelManagementStatement(pt(ctx), type, category, label, t, cols, p, null,
                                               null));
      return;
    }

    Identifier key;
    String value;
    // PROJECTPROTECTION accepts only TRUE or FALSE; anything else logs an unexpected-token error
    // and this node gets no AST.
    if (ctx.KW_PROJECTPROTECTION() != null) {
      ParseTreeInfo pt = pt(ctx.KW_PROJECTPROTECTION().getSymbol());
      key = new Identifier(pt, ctx.KW_PROJECTPROTECTION().getText());

      if (ctx.KW_TRUE() != null) {
        value = "TRUE";
      } else if (ctx.KW_FALSE() != null) {
        value = "FALSE";
      } else {
        logger.log(new UnexpectedTokenError(new String[]{"TRUE", "FALSE"}, pt(ctx)));
        return;
      }
    } else {
      key = ast(ctx.key);
      // The value is everything after the first '=' in ctx.getText(), which joins child token
      // texts without the hidden-channel text between them, so whitespace between value tokens is
      // not kept.
      value = ctx.getText().substring(ctx.getText().indexOf('=') + 1);
      // value is never null here; what matters is whether the value tokens start and end on the
      // same line, otherwise a multi-line error is logged.
      if (value != null && !ctx.val.isEmpty()) {
        org.antlr.v4.runtime.Token start = ctx.val.get(0).start;
        org.antlr.v4.runtime.Token stop = ctx.val.get(ctx.val.size() - 1).stop;
        if (start.getLine() != stop.getLine()) {
          error(ctx, "set.statement.multi.line");
        }
      }
    }

    SkewInfo skewInfo = astOrNull(ctx.skewInfo);
    StringLiteral filePath = astOrNull(ctx.filePath());

    SetStatement ast = new SetStatement(pt(ctx), key, value, skewInfo, filePath);

    // A command property that already has a value wins: SET only fills the command when the key
    // was unset, and the SetStatement is built either way.
    CompileCommand cmd = context.getCompileCommand();
    String orgValue = cmd.getProperty(key.name());
    if (orgValue == null) {
      cmd.setProperty(key.name(), value);
    }

    setAst(ctx, ast);
  }


  @Override
  public void exitAnythingButEqualOrSemi(OdpsParser.AnythingButEqualOrSemiContext ctx) {
    // Takes the raw text of the key tokens as one identifier.
    setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
  }


  private void validateCategory(OdpsParser.IdentifierContext cat, String category) {
    // Categories are one to three ASCII letters: "AB" passes, "A1" fails the letter check, "ABCD"
    // fails the length check. The first problem is logged and checking stops.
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
    // A key written as one quoted name (as SetProjectStatement prints a dotted key) is unquoted.
    Identifier key = ctx.key.getChildCount() == 1 ? handleIdentifier(ctx.key) : ast(ctx.key);
    // The value may be any expression; it is required.
    Expression value = ast(ctx.expression());

    setAst(ctx, new SetProjectStatement(pt(ctx), key, value));
  }


  @Override
  public void exitLabel(OdpsParser.LabelContext ctx) {
    // Accepts levels 0 through 9. Out-of-range or unparsable text is logged and no AST is stored,
    // so callers using astOrNull see null.
    Integer label = null;
    if (ctx.Number() != null) {
      try {
        label = Integer.parseInt(ctx.Number().getText());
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
    // The condition and the true branch are required; only the else branch may be missing.
    Expression condition = ast(ctx.exp);
    Statement trueStmt = ast(ctx.trueStatement);
    Statement falseStmt = astOrNull(ctx.falseStatement);
    IfStatement ast = new IfStatement(pt(ctx), condition, trueStmt, falseStmt);
    setAst(ctx, ast);
  }


  @Override
  public void exitLoopStatement(OdpsParser.LoopStatementContext ctx) {
    // The loop variable is flagged constant before the loop node is built; both bounds and the
    // body are required.
    Variable var = ast(ctx.var);
    var.isConstant = true;

    Expression from = ast(ctx.from);
    Expression to = ast(ctx.to);
    Statement body = ast(ctx.stmt);
    LoopStatement ast = new LoopStatement(pt(ctx), var, from, to, body);
    setAst(ctx, ast);
  }


  @Override
  public void exitDdlStatement(OdpsParser.DdlStatementContext ctx) {
    // Database, RELOAD FUNCTION, LOCK and MACRO forms only log an unsupported error; the selection
    // below then throws when no listed alternative produced an AST.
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

    // First-non-null selection over the supported DDL kinds.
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
    // SHOW TABLES history takes no table and returns at once; the other forms name a table and
    // optional partitions.
    TableHistoryStatement tableHistoryStatement = null;

    if (ctx.KW_TABLES() != null) {
      tableHistoryStatement = new TableHistoryStatement(pt(ctx), TableHistoryStatement.Type.SHOW);
      setAst(ctx, tableHistoryStatement);
      return;
    }

    TableNameRef table = null;
    Identifier tableId = null;
    OdpsParser.TableOrTableIdContext tableOrTableId = ctx.tableOrTableId();

    // The table is given by name or, in the property form, by a key "id" matched
    // case-insensitively; when id appears more than once the last one wins.
    if (tableOrTableId.table != null) {
      table = (TableNameRef) ast(tableOrTableId.table);
    }
    if (tableOrTableId.tablePropertiesList() != null) {
      SyntaxTreeNodeList<KeyValueProperty> properties = ast(tableOrTableId.tablePropertiesList());
      for (KeyValueProperty it : properties) {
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
      // Each entry is a property list, from which only an id is taken, or a partition spec. A
      // property list without an id adds nothing.
      for (OdpsParser.PartitionSpecOrPartitionIdContext part : partitionSpecOrPartitionId) {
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

    // RESTORE may carry a version and a target table; the show form leaves both null.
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
    // Switches the current project to the named one.
    Identifier project = ast(ctx.identifier());
    setAst(ctx, new SwitchProjectStatement(pt(ctx), project));
  }


  @Override
  public void exitTruncateTableStatement(OdpsParser.TruncateTableStatementContext ctx) {
    // A column list and a partition target are reported as unsupported, but the statement is still
    // built with the table partition.
    if (ctx.columnNameList() != null) {
      unsupported(ctx, "TRUNCATE TABLE ... COLUMNLIST ...");
    }

    TablePartition tp = ast(ctx.tablePartitionPrefix());
    if (tp.getPartitions() != null) {
      unsupported(ctx, "TRUNCATE TABLE ... PARTITION ...");
    }
    setAst(ctx, new TruncateTableStatement(pt(ctx), tp));
  }

  
  @Override
  public void exitTablePartitionPrefix(OdpsParser.TablePartitionPrefixContext ctx) {
    // The result takes the table name's position, not the whole prefix; the partition spec is
    // optional.
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partitions = astOrNull(ctx.partitionSpec());
    setAst(ctx, new TablePartition(table.pt, table, partitions));
  }


  @Override
  public void exitSetExstore(OdpsParser.SetExstoreContext ctx) {
    TableNameRef table = ast(ctx.tableName());
    // Unlike the table prefix rule, the partition spec is mandatory here.
    SyntaxTreeNodeList<PartitionExpression> partitions = ast(ctx.partitionSpec());
    setAst(ctx, new ExstoreStatement(pt(ctx), new TablePartition(table.pt, table, partitions)));
  }


  @Override
  public void exitDescStatement(OdpsParser.DescStatementContext ctx) {
    // Branches in order: CHANGELOGS, table variable, non-table targets (package, role, server,
    // other) when there is no partTypeExpr, and finally DESCRIBE of a table or partition.
    ParseTreeInfo pt = pt(ctx);

    if (ctx.KW_CHANGELOGS() != null) {
      TableNameRef table = (TableNameRef) ast(ctx.tableName());
      SyntaxTreeNodeList<PartitionExpression> partitions = (SyntaxTreeNodeList) astOrNull(ctx.partitionSpec());
      Identifier logId = null;
      // A log id must be ASCII digits only; a bad id is logged and the node gets no AST.
      String log = ctx.Number() == null ? null : ctx.Number().getText();

      if (log != null) {
        for (char c : log.toCharArray()) {
          if (c < '0' || c > '9') {
            error(ctx.Number().getSymbol(), "invalid.format", "LogId", log);
            return;
          }
        }

        logId = new Identifier(pt(ctx.Number().getSymbol()), log);
      
      }

      setAst(ctx, new ShowMetaStatement(pt, ShowMetaStatement.Type.CHANGELOGS, null,
                                        new TablePartition(table.pt, table, partitions), null, logId));
    } else if (ctx.variableName() != null) {// table variable
      setAst(ctx, new TableVariableStatement(pt, TableVariableStatement.Type.DESCRIBE,
                                             new Variable(pt(ctx.variableName())),
                                             ctx.KW_EXTENDED() != null));
    } else if (ctx.partTypeExpr() == null) {
      if (ctx.KW_PACKAGE() != null) {
        Identifier projName = (Identifier) astOrNull(ctx.proj);
        SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());

        if (ctx.pkgName != null) {
          // describe package  projectname.packagename
          QualifiedName packageName = (QualifiedName) ast(ctx.pkgName);
          // A separately written project fills in a package name that has none; a package name
          // that already names its project keeps it.
          packageName = packageName.getProjectName() == null && projName != null
              ? new QualifiedName(projName.pt, projName, packageName.getName())
              : packageName;

          setAst(ctx, PackageOperationStatement.desc(pt, packageName, properties));

        } else {
          // describe the package items of a privilege object
          PrivilegeObject object = ast(ctx.obj);

          setAst(ctx, PackageOperationStatement.descItems(pt, projName, object));
        }
      } else if (ctx.KW_ROLE() != null) {
        Identifier roleName = ast(ctx.roleName());
        setAst(ctx, new RoleOperationStatement(pt, RoleOperationStatement.Type.DESCRIBE,
                                               roleName, (StringLiteral) null,
                                               null, null, ctx.KW_TENANT() != null));
      } else if (ctx.KW_SERVER() != null) {// describe server
        setAst(ctx, new DescribeStatement(pt, ctx.KW_EXTENDED() != null, (Identifier) ast(ctx.identifier())));
      } else {
        // Other DESC targets report their first two tokens as unsupported; with fewer than two
        // children there is nothing to name and the node aborts.
        if (ctx.children.size() < 2) {
          throw new MissingAstPartException();
        }

        unsupported(ctx, String.format("%s %s xxx", ctx.start.getText(), ctx.children.get(1)));
      }
    } else {
      // FORMATTED and PRETTY return without an AST after the unsupported error.
      if (ctx.KW_FORMATTED() != null || ctx.KW_PRETTY() != null) {
        unsupported(ctx, "DESCRIBE FORMATTED|PRETTY ...");
        return;
      }
      setAst(ctx, new DescribeStatement(pt,
                                        ctx.KW_EXTENDED() != null,
                                        (TablePartition) ast(ctx.partTypeExpr())));
    }
  }


  private PrivilegeObject.ObjectType parseObjectType(OdpsParser.PrivilegeObjectTypeContext objt) {
    // Maps the type text, upper-cased, to the enum constant. Absent text means TABLE, and unknown
    // text is logged and also falls back to TABLE, so the result is never null.
    if (objt == null) {
      return PrivilegeObject.ObjectType.TABLE;
    }

    try {
      return PrivilegeObject.ObjectType.valueOf(objt.getText().toUpperCase());
    } catch (IllegalArgumentException ex) {
      logger.log(
          new ParseError(pt(objt), "unsupported.enum", "object type", objt.getText()));
      return PrivilegeObject.ObjectType.TABLE;
    }
  }


  @Override
  public void exitProjectName(OdpsParser.ProjectNameContext ctx) {
    // Passes the identifier's node through unchanged.
    setAst(ctx, ast(ctx.identifier()));
  }

  
  @Override
  public void exitPartTypeExpr(OdpsParser.PartTypeExprContext ctx) {
    // Turns a DESC target into a table partition. Element, key and value type selectors are
    // unsupported, as are field paths and names with more than two parts.
    OdpsParser.TabTypeExprContext table = ctx.tabTypeExpr();
    
    if (table.KW_ELEM_TYPE().size() > 0
        || table.KW_KEY_TYPE().size() > 0
        || table.KW_VALUE_TYPE().size() > 0) {
      unsupported(ctx, "$VALUE$ | $KEY$ | $ELEM$");
    }
    
    SyntaxTreeNodeList<Identifier> names = ast(ctx.tabTypeExpr().allIdentifiers());

    if (ctx.tabTypeExpr().identifier() != null || names != null && names.size() > 2) {
      unsupported(ctx, "DESC field");
    }
    
    QualifiedName tableName;
    // One part is a bare table and two parts are project and table; a name with more parts uses
    // its first two after the error.
    if (names.size() == 1) {
      tableName = new QualifiedName(names.pt, names.get(0));
    } else {
      tableName = new QualifiedName(names.pt, names.get(0), names.get(1));
    }

    SyntaxTreeNodeList<PartitionExpression> pars = astOrNull(ctx.partitionSpec());

    setAst(ctx, new TablePartition(pt(ctx), new TableNameRef(tableName), pars));
  }


  @Override
  public void exitShowStatement(OdpsParser.ShowStatementContext ctx) {
    // Dispatches on the keyword after SHOW and stores a ShowMetaStatement, ShowStatement,
    // TableVariableStatement or ShowCreateTableStatement; unknown forms report SHOW plus the next
    // one or two tokens.
    if (ctx.KW_DATABASES() != null || ctx.KW_SCHEMAS() != null) {
      error(ctx, "unsupported.show.statement", "SHOW DATABASES|SCHEMA", "LIST PROJECTS");
      // SHOW DATABASES and SHOW SCHEMAS point the user at LIST PROJECTS and abort this node.
      throw new MissingAstPartException();
    } else if (ctx.KW_TABLES() != null) { // show kw_tables
      Identifier db = (Identifier) astOrNull(ctx.db_name);
      StringLiteral pattern = (StringLiteral) astOrNull(ctx.showStmtIdentifier());

      if (pattern != null) {
        // LIKE patterns may not contain %, ^, # or (; the error is logged but the statement is
        // still built.
        if (pattern.value.contains("%") || pattern.value.contains("^")
            || pattern.value.contains("#") || pattern.value.contains("(")) {
          error(ctx.showStmtIdentifier(), "invalid.like.pattern", pattern.value);
        }
      }

      setAst(ctx, new ShowMetaStatement(pt(ctx), ShowMetaStatement.Type.TABLES, db, null,
                                        pattern, null));
    } else if (ctx.KW_TABLE() != null && ctx.KW_EXTENDED() != null) {
      Identifier db = (Identifier) astOrNull(ctx.db_name);
      SyntaxTreeNodeList<PartitionExpression> partition =
          (SyntaxTreeNodeList) astOrNull(ctx.partitionSpec());
      StringLiteral pattern = (StringLiteral) ast(ctx.showStmtIdentifier());
      TablePartition tp = null;

      // With a partition spec the pattern names one table and becomes its TablePartition, so the
      // pattern itself is cleared; without a spec the pattern is kept.
      if (partition != null) {
        tp = new TablePartition(pattern.pt,
                                new TableNameRef(new QualifiedName(
                                    pattern.pt, db,
                                    new Identifier(pattern.pt, pattern.value))),
                                partition);
        pattern = null;
      }

      setAst(ctx, new ShowMetaStatement(pt(ctx), ShowMetaStatement.Type.TABLE_EXTENDED,
                                        db, tp, pattern, null));
    } else if (ctx.KW_VARIABLES() != null) { // show kw_variables
      StringLiteral pattern = (StringLiteral) astOrNull(ctx.showStmtIdentifier());
      setAst(ctx, new TableVariableStatement(pt(ctx), TableVariableStatement.Type.LIST, pattern));
    } else if (ctx.KW_FUNCTIONS() != null) {
      // The statement is stored before the LIKE check, so SHOW FUNCTIONS LIKE still yields a plain
      // SHOW FUNCTIONS after the error.
      setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.FUNCTIONS, null, null, null, null));
      if (ctx.KW_LIKE() != null) { // SHOW FUNCTION LIKE ...
        error(ctx, "unsupported.show.statement", "SHOW FUNCTIONS LIKE", "LIST FUNCTIONS");
      }
    } else if (ctx.KW_PARTITIONS() != null) {
      TableNameRef table = (TableNameRef) ast(ctx.tabName);
      SyntaxTreeNodeList<PartitionExpression> partitions =
          (SyntaxTreeNodeList) astOrNull(ctx.partitionSpec());
      setAst(ctx, new ShowMetaStatement(pt(ctx), ShowMetaStatement.Type.PARTITIONS, null,
                                        new TablePartition(pt(ctx.tableName()), table, partitions),
                                        null, null));
    } else if (ctx.KW_P() != null) {
      try {
        SyntaxTreeNodeList<StringLiteral> dates = (SyntaxTreeNodeList) astOrNull(ctx.bareDate());
        // One bare date gives only the lower bound, two give both bounds; extra dates are ignored.
        // The trailing number is optional.
        StringLiteral from = dates == null || dates.size() == 0 ? null : dates.get(0);
        StringLiteral to = dates == null || dates.size() < 2 ? null : dates.get(1);
        BigintLiteral number = getBigint(ctx.Number());
        setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.P, null, from, to, number));
      } catch (NumberFormatException ex) {
        logger.log(new ParseError(pt(ctx), "invalid.format", "number", ctx.getText()));
      }
    } else if (ctx.KW_JOB() != null) {
      StringLiteral name = ast(ctx.stringLiteral());
      SyntaxTreeNodeList<StringLiteral> dates = (SyntaxTreeNodeList) astOrNull(ctx.bareDate());
      StringLiteral from = dates == null || dates.size() == 0 ? null : dates.get(0);
      StringLiteral to = dates == null || dates.size() < 2 ? null : dates.get(1);
      setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.JOB, name, from, to, null));
    } else if (ctx.KW_FLAGS() != null) {
      setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.FLAGS));
    } else if (ctx.KW_CHANGELOGS() != null) {
      TableNameRef table = (TableNameRef) ast(ctx.tableName());
      SyntaxTreeNodeList<PartitionExpression> partitions = (SyntaxTreeNodeList) astOrNull(ctx.partitionSpec());
      Identifier logId = null;
      String log = ctx.Number() == null ? null : ctx.Number().getText();

      if (log != null) {
        for (char c : log.toCharArray()) {
          if (c < '0' || c > '9') {
            error(ctx.Number().getSymbol(), "invalid.format", "LogId", log);
            return;
          }
        }

        logId = new Identifier(pt(ctx.Number().getSymbol()), log);
      
      }

      setAst(ctx, new ShowMetaStatement(pt(ctx), ShowMetaStatement.Type.CHANGELOGS, null,
                                        new TablePartition(table.pt, table, partitions), null, logId));
    } else if (ctx.KW_RECYCLEBIN() != null) {
      Identifier project = (Identifier) astOrNull(ctx.db_name);
      setAst(ctx, new ShowMetaStatement(pt(ctx), ShowMetaStatement.Type.RECYCLEBIN, project, null, null,
          null));
    } else if (ctx.KW_CREATE() != null) {
      TableNameRef tableName = (TableNameRef) ast(ctx.tabName);
      // SHOW CREATE TABLE also sets odps.sql.type.system.odps2=true in the context properties
      // while it is parsed.
      context.getProperties().setProperty("odps.sql.type.system.odps2", "true");
      setAst(ctx, new ShowCreateTableStatement(pt(ctx), tableName));
    } else if (ctx.KW_SERVERS() != null) {
      setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.SERVERS, null, null, null, null));
    } else {
      unsupported(ctx, String.format("SHOW %s %s", ctx.children.get(1).getText(),
                                     ctx.children.size() > 2 ? ctx.children.get(2).getText() : ""));
    }

  }


  @Override
  public void exitDropTableVairableStatement(OdpsParser.DropTableVairableStatementContext ctx) {
    // Drops the table variable named at the variable token.
    setAst(ctx, new TableVariableStatement(pt(ctx), TableVariableStatement.Type.DROP,
                                           new Variable(pt(ctx.variableName()))));
  }


  @Override
  public void exitMsckRepairTableStatement(OdpsParser.MsckRepairTableStatementContext ctx) {
    TableNameRef tableName = (TableNameRef) ast(ctx.tableName());
    // The DROP keyword selects DROP; without it the operation type is ADD.
    MsckRepairTableStatement.OperationType type =
        ctx.KW_DROP() == null ? MsckRepairTableStatement.OperationType.ADD
                              : MsckRepairTableStatement.OperationType.DROP;
    setAst(ctx, new MsckRepairTableStatement(pt(ctx), tableName.getName(), type));
  }


  @Override
  public void exitListStatement(OdpsParser.ListStatementContext ctx) {
    // ACCOUNTPROVIDERS and TEMPORARY are special-cased.
    if (ctx.KW_ACCOUNTPROVIDERS() != null) {
        setAst(ctx, new AccountProviderStatement(pt(ctx), AccountProviderStatement.Type.LIST, null));
    } else if (ctx.KW_TEMPORARY() != null) {
      setAst(ctx, new ListStatement(pt(ctx), ListStatement.Type.TEMPORARY_OUTPUT));
    } else {
      // For other LIST forms the second token, upper-cased, must name a ListStatement.Type
      // constant; valueOf throws IllegalArgumentException when it does not.
      setAst(ctx, new ListStatement(pt(ctx), 
          ListStatement.Type.valueOf(ctx.children.get(1).getText().toUpperCase())));
    }
  }


  @Override
  public void exitBareDate(OdpsParser.BareDateContext ctx) {
    // A quoted date keeps its string AST; an unquoted one is taken verbatim from the rule's text.
    StringLiteral dateStr = (StringLiteral) astOrNull(ctx.stringLiteral());
    if (dateStr == null) {
      dateStr = new StringLiteral(pt(ctx), ctx.getText());
    }
    setAst(ctx, dateStr);
  }

  
  @Override
  public void exitShowStmtIdentifier(OdpsParser.ShowStmtIdentifierContext ctx) {
    // The identifier form is turned into a string literal, so callers always receive a
    // StringLiteral pattern.
    StringLiteral s = (StringLiteral) astOrNull(ctx.simpleStringLiteral());
    if (s != null) {
      setAst(ctx, s);
    } else {
      Identifier id = (Identifier) ast(ctx.identifier());
      setAst(ctx, new StringLiteral(id.parseTreeInfo(), id.toString()));
    }
  }

  
  @Override
  public void exitCreateSqlFunctionStatement(OdpsParser.CreateSqlFunctionStatementContext ctx) {
    // Builds the function definition the same way as exitFunctionDefinition and also keeps the
    // full statement text from its first to its last token.
    boolean replace = ctx.orReplace() != null;
    boolean ifNotExists = ctx.ifNotExists() != null;
    QualifiedName name = (QualifiedName)ast(ctx.name);
    SyntaxTreeNodeList<ParameterDefinition> params = (SyntaxTreeNodeList<ParameterDefinition>) astOrNull(ctx.param);
    Variable retVar = (Variable) astOrNull(ctx.retvar);
    TypeDeclaration retType = (TypeDeclaration) astOrNull(ctx.retType);
    FunctionDefinition funDef = getFunDef(pt(ctx), name, params, null, retVar, retType,
        (CompoundStatement)astOrNull(ctx.funBody), (Expression)astOrNull(ctx.query,ctx.exp));
    // Reading the interval straight from the char stream keeps the original spacing and comments,
    // unlike getText.
    String queryText = ctx.start.getInputStream().getText(
        new Interval(ctx.start.getStartIndex(), ctx.stop.getStopIndex()));
    StringLiteral comments = astOfComment(ctx.tableComment());
    SyntaxTreeNodeList<StringLiteral> resources = (SyntaxTreeNodeList<StringLiteral>) 
        astOrNull(ctx.res);
    CreateSqlFunctionStatement ast = new CreateSqlFunctionStatement(pt(ctx), replace,
        ifNotExists, name, comments, queryText,
            funDef, resources);
    setAst(ctx, ast);
  }


  private FunctionDefinition getFunDef(ParseTreeInfo pt, QualifiedName name,
      SyntaxTreeNodeList<ParameterDefinition> params,
      SyntaxTreeNodeList<NameType> columns,
      Variable retVar, TypeDeclaration retType,
      CompoundStatement compoundBody, Expression expBody) {
    // Brings the three ways a function can be written into one FunctionDefinition: explicit or
    // generated return variable, declared type or column list, and compound body or single
    // expression.
    if (retVar == null) {
      // A function f with no declared return variable gets a variable named @f, flagged as
      // generated.
      retVar = new Variable(name.pt, "@" + name.getName(), false);
      TreeExt.setGenerated(retVar, true);
    }
    // A column list, as in a view, replaces any declared return type with a table type built from
    // those columns.
    if (columns != null) {
      retType = new TableTypeDeclaration(columns.pt, columns);
    }
    CompoundStatement body = compoundBody;
    // An expression body becomes a one-statement body assigning to the return variable and
    // replaces any compound body.
    if (expBody != null) {
      AssignmentStatement assignStmt = new AssignmentStatement(retVar, null, expBody);
      body = new CompoundStatement(expBody.pt, new SyntaxTreeNodeList<Statement>(assignStmt));
    }
    // The definition receives the clone that TreeExt.clone returns for name rather than the
    // caller's node.
    FunctionDefinition funDef = new FunctionDefinition(pt, TreeExt.clone(name), params, retVar, retType,
        body);
    return funDef;
  }

  
  @Override
  public void exitCreateViewStatement(OdpsParser.CreateViewStatementContext ctx) {
    // Partitioned views only warn in hive-compatible mode and are errors otherwise.
    if (ctx.viewPartition() != null) { 
      if (hiveCompatible) {
        unsupportedWarning(ctx, "CREATE VIEW xxx PARTITIONED ON ...");
      } else {
        unsupported(ctx, "CREATE VIEW xxx PARTITIONED ON ...");
      }
    }

    // The view is also modelled as a function through getFunDef, with the column list becoming its
    // table return type.
    boolean replace = ctx.orReplace() != null;
    boolean ifNotExists = ctx.ifNotExists() != null;
    TableNameRef name = (TableNameRef)ast(ctx.name);
    SyntaxTreeNodeList<ParameterDefinition> params = (SyntaxTreeNodeList<ParameterDefinition>) astOrNull(ctx.param);
    SyntaxTreeNodeList<NameType> columns = 
        (SyntaxTreeNodeList<NameType>)astOrNull(ctx.columnNameCommentList());
  
    Variable retVar = (Variable)astOrNull(ctx.retvar);
    TypeDeclaration retType = (TypeDeclaration)astOrNull(ctx.retType);
    FunctionDefinition funDef = getFunDef(pt(ctx), name.getName(), params, 
        columns, retVar, retType,
        (CompoundStatement)astOrNull(ctx.funBody), (Expression)astOrNull(ctx.query));
    StringLiteral comments = astOfComment(ctx.tableComment());
    SyntaxTreeNodeList<StringLiteral> resources = (SyntaxTreeNodeList<StringLiteral>) astOrNull(ctx.res);
    SyntaxTreeNodeList<KeyValueProperty> tblProperties =
        (SyntaxTreeNodeList<KeyValueProperty>) astOrNull(ctx.prop);
    if (tblProperties != null) {
      checkTableProperties(tblProperties);
    }
    // A plain view, with neither parameters nor a function body, stores only its query text; a
    // parameterized view stores the whole statement text.
    boolean isPlainOldView =  ctx.param == null && ctx.funBody == null;
    ParserRuleContext queryTextCtx = isPlainOldView ? ctx.query : ctx;
    String queryText = ctx.start.getInputStream().getText(
        new Interval(queryTextCtx.start.getStartIndex(), queryTextCtx.stop.getStopIndex()));
    CreateViewStatement ast = new CreateViewStatement(pt(ctx), replace, ifNotExists, name, columns,
        comments, tblProperties, queryText,
        funDef, resources, isPlainOldView);
    setAst(ctx, ast);
  }


  @Override
  public void exitViewResource(OdpsParser.ViewResourceContext ctx) {
    setAst(ctx, ast(ctx.res));
  }


  @Override
  public void exitCreateMaterializedViewStatement(OdpsParser.CreateMaterializedViewStatementContext ctx) {
    // The stored query text covers only the query, and rewrite is on unless explicitly disabled.
    boolean ifNotExists = ctx.ifNotExists() != null;
    TableNameRef name = (TableNameRef)ast(ctx.name);
    boolean rewriteDisabled = ctx.rewriteDisabled() != null;
    StringLiteral comments = astOfComment(ctx.tableComment());
    SyntaxTreeNodeList<KeyValueProperty> tblProperties =
        (SyntaxTreeNodeList<KeyValueProperty>) astOrNull(ctx.prop);
    if (tblProperties != null) {
      checkTableProperties(tblProperties);
    }
    FunctionDefinition funDef = getFunDef(pt(ctx), name.getName(), null,
                                          null,
                                          null, null,
                                          null, (Expression)astOrNull(ctx.query));
    String queryText = ctx.start.getInputStream().getText(
        new Interval(ctx.query.start.getStartIndex(), ctx.query.stop.getStopIndex()));
    CreateMaterializedViewStatement ast = new CreateMaterializedViewStatement(pt(ctx), ifNotExists,
                                                                              name,
                                                                              comments, tblProperties,
                                                                              funDef,
                                                                              queryText,
                                                                              !rewriteDisabled,
                                                                              (TableExpression)astOrNull(ctx.query));
    setAst(ctx, ast);
  }


  void checkTableProperties(SyntaxTreeNodeList<KeyValueProperty> tableProperties) {
    // Checks properties in order and stops at the first whitelist failure or bad strategy value;
    // bad booleans and lifecycles are logged without stopping. In hive-compatible mode every key
    // passes the whitelist but values are still checked.
    for (KeyValueProperty p : tableProperties) {
      String key = p.getKey().value();
      if (!hiveCompatible && !checkTablePropertyWhiteList(key)) {
        error(p.getKey(), "unsupported.tblproperty", p.getKey());
        return;
      }
      StringLiteral v = p.getValue();
      // Cache keys get their own value checks; the boolean result is not needed here because the
      // whitelist already admitted them.
      checkCacheProperties(key, v);

      // Strategy values compare case-insensitively, and a null value counts as invalid.
      if (key.equals("compressionstrategy")) {
        if (v == null
            || !(v.value().equalsIgnoreCase("normal")
                || v.value().equalsIgnoreCase("high")
                || v.value().equalsIgnoreCase("extreme")
                || v.value().equalsIgnoreCase("none")
                || v.value().equalsIgnoreCase("legacy"))) {
          error(p, "unsupported.tblproperty.compression.strategy", key);
          return;
        }
      } else if (key.equals("storagestrategy")) {
        if (v == null
            || !(v.value().equalsIgnoreCase("normal")
                || v.value().equalsIgnoreCase("hot")
                || v.value().equalsIgnoreCase("archive")
                || v.value().equalsIgnoreCase("freeze")
                || v.value().equalsIgnoreCase("none"))) {
          error(p, "unsupported.tblproperty.storage.strategy", key);
          return;
        }
      } else if (key.equals("storagestrategy.hint")) {
        if (v == null
            || !(v.value().equalsIgnoreCase("restore")
                || v.value().equalsIgnoreCase("freeze")
                || v.value().equalsIgnoreCase("none"))) {
          error(p, "unsupported.tblproperty.storage.strategy.hint", key);
          return;
        }
      } else if (key.equals("auto.purge") || key.equals("transactional")) {
        // These flags compare case-sensitively: only lower-case true or false pass.
        if (v == null || !(v.value().equals("true") || v.value().equals("false"))) {
          error(p, "invalid.format", "BOOLEAN", key);
        }
      } else if (key.equals("lifecycle")) {
        try {
          long l = Long.parseLong(p.getValue().value());
          // Lifecycle is in days and must be 1..37231: 0 or 40000 logs a range error, and
          // non-numeric text logs a format error.
          if (l <= 0 || l > 37231) {
            error(p.getValue().pt, "lifecycle.range", 1, 37231);
          }
        } catch (NumberFormatException e) {
          logger.log(new ParseError(p.getValue().pt, "invalid.format", "BIGINT",p.getValue().value()));
        }
      }
    }
  }


  static boolean checkTablePropertyWhiteList(String key) {
    // Exact keys plus three prefix families; matching is case-sensitive, so "Comment" is not
    // admitted.
    return key.equals("comment")
        || key.equals("lifecycle")
        || key.equals("changelogs")
        || key.equals("auto.purge")
        || key.equals("compressionstrategy")
        || key.equals("storagestrategy")
        || key.equals("storagestrategy.hint")
        || key.startsWith("odps.federation.jdbc.")
        || key.startsWith("odps.federation.hbase.")
        || key.startsWith("mcfed.")
        || key.equals("cache")
        || key.equals("cache_expiration")
        || key.equals("odps.timemachine.retention.days")
        || key.equals("columnar.nested.type")
        || key.equals("lifecycle.auto.purge")
        ||  key.equals("transactional");
  }


  public void exitTablePropertiesPrefixed(OdpsParser.TablePropertiesPrefixedContext ctx) {
    // ast throws when the inner list has no AST, so the null check never decides anything.
    SyntaxTreeNodeList<KeyValueProperty> tableProperties = ast(ctx.tableProperties());
    if (tableProperties != null) {
      setAst(ctx, tableProperties);
    }
  }


  public void exitTableProperties(OdpsParser.TablePropertiesContext ctx) {
    SyntaxTreeNodeList<KeyValueProperty> tableProperties = ast(ctx.tablePropertiesList());
    if (tableProperties != null) {
      setAst(ctx, tableProperties);
    }
  }


  public void exitTablePropertiesList(OdpsParser.TablePropertiesListContext ctx) {
    // An empty property list stores nothing, so an enclosing rule calling ast on it throws, while
    // astOrNull callers see null.
    SyntaxTreeNodeList<KeyValueProperty> tableProperties = ast(ctx.keyValueProperty());
    if (tableProperties == null || tableProperties.isEmpty()) {
      return;
    }
    setAst(ctx, tableProperties);
  }


  public void exitPrivilegeProperties(OdpsParser.PrivilegePropertiesContext ctx) {
    setAst(ctx, ast(ctx.keyValueProperty()));
  }


  public void exitKeyValueProperty(OdpsParser.KeyValuePropertyContext ctx) {
    StringLiteral key = ast(ctx.key);
    StringLiteral value = ast(ctx.value);
    // Values longer than 10240 characters are reported but still kept.
    if (value.value().length() > 10240) {
      error(ctx, "parameter.value.too.long", 10240);
    }
    setAst(ctx, new KeyValueProperty(pt(ctx), key, value));
  }


  public void exitKeyProperty(OdpsParser.KeyPropertyContext ctx) {
    // Keys without values are always rejected in table properties, and no AST is stored.
    unsupported(ctx, "TBLPROPERTIES Key without Value");
  }


  public void exitKeyPrivProperty(OdpsParser.KeyPrivPropertyContext ctx) {
    // Privilege property keys may appear alone; their value is null.
    setAst(ctx, new KeyValueProperty(pt(ctx), ast(ctx.key), null));
  }


  public void exitPrivilegePropertieKeys(OdpsParser.PrivilegePropertieKeysContext ctx) {
    setAst(ctx, ast(ctx.keyPrivProperty()));
  }


  public void exitDropViewStatement(OdpsParser.DropViewStatementContext ctx) {
    boolean ifExists = ctx.ifExists() != null;
    TableNameRef name = ast(ctx.name);
    setAst(ctx, new DropViewStatement(pt(ctx), name.getName(), ifExists));
  }

  
  public void exitDropMaterializedViewStatement(OdpsParser.DropMaterializedViewStatementContext ctx) {
    boolean ifExists = ctx.ifExists() != null;
    TableNameRef name = ast(ctx.name);
    setAst(ctx, new DropMaterializedViewStatement(pt(ctx), name.getName(), ifExists));
  }


  public void exitColumnNameCommentList(OdpsParser.ColumnNameCommentListContext ctx) {
    // View column entries in order.
    setAst(ctx, ast(ctx.columnNameComment()));
  }


  public void exitColumnNameComment(OdpsParser.ColumnNameCommentContext ctx) {
    Identifier name = ast(ctx.colName);
    // View columns carry only a name and comment; their type is a placeholder ANY positioned at
    // EOF.
    TypeDeclaration typeInfo = new PrimitiveTypeDeclaration(Token.EOF, PrimitiveTypes.ANY);
    StringLiteral comment = astOfComment(ctx.comment);
    NameType ast = new NameType(name, typeInfo, comment);
    setAst(ctx, ast);
  }


  public void exitCreateFunctionStatement(OdpsParser.CreateFunctionStatementContext ctx) {
    QualifiedName name = ast(ctx.functionIdentifier());
    // The implementation class string is mandatory and aborts the node when missing.
    ensureNotNull(ctx.simpleStringLiteral());
    StringLiteral implClass = ast(ctx.simpleStringLiteral());
    SyntaxTreeNodeList<StringLiteral> resources = astOrNull(ctx.resourceList());
    boolean isTemp = ctx.temp != null;
    // Permanent functions must list resources, and their absence aborts this node after logging;
    // temporary ones may omit them and may carry an inline code block.
    if (!isTemp) {
      if (resources == null) {
        error(ctx, "create.function.resource.required");
        throw new MissingAstPartException();
      }
    }

    CodeBlock codeBlock = astOrNull(ctx.codeBlock);
    CreateUserDefinedFunctionStatement ast =
        new CreateUserDefinedFunctionStatement(pt(ctx), name.getName(), implClass,
            resources, codeBlock == null ? null : new SyntaxTreeNodeList<>(codeBlock),
            isTemp);
    setAst(ctx, ast);
  }


  public void exitResourceList(OdpsParser.ResourceListContext ctx) {
    setAst(ctx, ast(ctx.resource()));
  }


  public void exitResource(OdpsParser.ResourceContext ctx) {
    // A typed resource (JAR, FILE, ARCHIVE) is reported, but its name is still used.
    if (ctx.resourceType() != null) {
      unsupported(ctx, "... JAR|FILE|ARCHIVE '<resourceName>'");
    }
    setAst(ctx, ast(ctx.simpleStringLiteral()));
  }


  public void exitDropFunctionStatement(OdpsParser.DropFunctionStatementContext ctx) {
    // Drops the function under its possibly project-qualified name.
    boolean ifExists = ctx.ifExists() != null;
    QualifiedName name = ast(ctx.functionIdentifier());
    setAst(ctx, new DropFunctionStatement(pt(ctx), name, ifExists));
  }


  public void exitCreateMacroStatement(OdpsParser.CreateMacroStatementContext ctx) {
    unsupported(ctx, "CREATE MACRO");
  }


  public void exitCreateIndexStatement(OdpsParser.CreateIndexStatementContext ctx) {
    unsupported(ctx, "INDEX");
  }


  public void exitIndexComment(OdpsParser.IndexCommentContext ctx) {
    // The comment is taken as the raw token text, quotes included.
    setAst(ctx, new StringLiteral(pt(ctx.comment), ctx.comment.getText()));
  }


  public void exitIndexTblName(OdpsParser.IndexTblNameContext ctx) {
    setAst(ctx, ast(ctx.tableName()));
  }


  public void exitColumnNameList(OdpsParser.ColumnNameListContext ctx) {
    setAst(ctx, ast(ctx.columnName()));
  }


  public void exitColumnName(OdpsParser.ColumnNameContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }


  public void exitDropIndexStatement(OdpsParser.DropIndexStatementContext ctx) {
    unsupported(ctx, "INDEX");
  }


  public void exitDataFormatDesc(OdpsParser.DataFormatDescContext ctx) {
    // The file-format part is STORED BY a storage handler or a plain file format, decided by
    // whether a handler was given; row format, location and resource are optional.
    StoredByClause storedBy = null;
    TableRowFormat tableRowFormat = null;
    TableFileFormat tableFileFormat = null;
    tableRowFormat = astOrNull(ctx.rf);
    if (ctx.ff != null) {
      if (ctx.ff.storageHandler != null) {
        storedBy = ast(ctx.ff);
      }else{
        tableFileFormat = ast(ctx.ff);
      }
    }
    StringLiteral location = astOrNull(ctx.loc);
    StringLiteral resource = astOrNull(ctx.res);
    setAst(ctx, new DataFormatDesc(pt(ctx), tableRowFormat, tableFileFormat, storedBy, location, resource));
  }


  public void exitCreateTableStatement(OdpsParser.CreateTableStatementContext ctx) {
    // Temporary, skewed and external-like forms only log errors; the statement is still built.
    if (ctx.temp != null) {
      unsupported(ctx, "CREATE TEMPORARY TABLE");
    }
    if (ctx.skewed != null) {
      unsupported(ctx, "CREATE TABLE ... SKEWED BY (...)");
    }
    if (ctx.ext != null && ctx.likeName != null) {
      unsupported(ctx, "CREATE EXTERNAL TABLE LIKE");
    }

    TableNameRef tableName = ast(ctx.name);
    boolean ifNotExists = ctx.ine != null;
    ParseTreeInfo startToken = pt(ctx);
    boolean isExternal = ctx.ext != null;
    Statement ast;
    // CREATE TABLE LIKE keeps only the name, existence check, source table and lifecycle; every
    // other clause belongs to the full form below.
    if (ctx.likeName != null) {
      TableNameRef likeTable = ast(ctx.likeName);
      LifecycleClause lifecycleDays = astOrNull(ctx.lifecycle);
      ast = new CreateTableLikeStatement(startToken, tableName, ifNotExists,
          likeTable, lifecycleDays);
    } else {
      ClusteredByClause distribute = null;
      if (ctx.buckets != null) {
        distribute = ast(ctx.buckets);
      }

      SyntaxTreeNodeList<NameType> columns = astOrNull(ctx.columns);
      ConstraintsSpec oolConstraints = astOrNull(ctx.outOfLineConstraints());
      // Inline column primary keys are merged into the out-of-line spec before checkPrimaryKey
      // fills defaults, so the check sees one combined key.
      oolConstraints = combineCreateTableConstraints(columns, oolConstraints);
      checkPrimaryKey(ctx, oolConstraints);

      TableTypeDeclaration columnsType = null;
      if (columns != null) {
        columnsType = new TableTypeDeclaration(columns.parseTreeInfo(), columns);
      }
      StringLiteral comment = astOfComment(ctx.comment);
      TableTypeDeclaration partitions = astOrNull(ctx.partitions);
      LifecycleClause lifecycleDays = astOrNull(ctx.lifecycle);
      SyntaxTreeNodeList<KeyValueProperty> tableProperties = astOrNull(ctx.prop);
      if (tableProperties != null) {
        checkTableProperties(tableProperties);
      }
      // A data source makes this CREATE TABLE AS a query; null when absent.
      TableExpression dataSource = astOrNull(ctx.dataSource);
      BigintLiteral shards = null;
      if (ctx.shards != null) {
        shards = getBigint(ctx.shards);
      }
      BigintLiteral hubLifecycle = null;
      if (ctx.hubLifeCycle != null) {
        hubLifecycle = getBigint(ctx.hubLifeCycle);
      }
      BigintLiteral changeLogs = null;
      if (ctx.changeLogs != null) {
        changeLogs = getBigint(ctx.changeLogs);
      }

      // A zero shard count, hub lifecycle or changelog count is reported; null means the clause
      // was absent or its number did not parse.
      if (shards != null && shards.value.longValue() == 0) {
        error(shards.pt, "invalid.format", "BIGINT", shards);
      }

      if (hubLifecycle != null && hubLifecycle.value.longValue() == 0) {
        error(hubLifecycle, "invalid.format", "BIGINT", hubLifecycle);
      }

      if (changeLogs != null && changeLogs.value.longValue() == 0) {
        error(changeLogs, "invalid.format", "BIGINT", changeLogs);
      }

      DataFormatDesc dd = astOrNull(ctx.dd);
      // Managed tables may not use STORED BY, LOCATION or USING. For an external table with a
      // format description but no LOCATION, the error is logged and the table is built as managed.
      if (!isExternal) {
        if (dd != null && (dd.getStoredBy() != null || dd.getLocation() != null
            || dd.getResources() != null)) {
          unsupported(ctx, "non-external table with STORED BY/LOCATION/USING");
        }
      } else {
        if (dd != null && dd.getLocation() == null) {
          unsupported(ctx, "CREATE EXTERANL TABLE ... without LOCATION...");
          isExternal = false;
        }
      }

      ast = new CreateTableStatement(startToken, tableName, isExternal, ifNotExists, columnsType,
          partitions, comment, lifecycleDays,
          tableProperties, shards, hubLifecycle, changeLogs, distribute, dd, oolConstraints,
      dataSource);
    }
    setAst(ctx, ast);
  }


  private void checkPrimaryKey(OdpsParser.CreateTableStatementContext ctx, ConstraintsSpec
      oolConstraints) {
    // Fills missing ENABLE, VALIDATE and RELY flags and then validates them; null means the table
    // has no primary key.
    if (oolConstraints == null) {
      return;
    }

    // Every spec that reaches here carries a primary key, because exitOutOfLineConstraints and
    // combineCreateTableConstraints always build one with it.
    PrimaryKeySpec pk = oolConstraints.getPrimaryKey();
    // External tables force ENABLE and VALIDATE to false, reporting an explicit true, and RELY
    // defaults to false.
    if (ctx.ext != null) {
      if (pk.getEnableSpec() != null && pk.getEnableSpec().value) { // default false
        error(pk.getEnableSpec(), "external.primary.key.spec", "ENABLE");
        pk.getEnableSpec().value = false;
      } else {
        pk.setEnableSpec(treeBuilder.literal(false));
      }
      if (pk.getValidateSpec() != null && pk.getValidateSpec().value) { // default false
        error(pk.getValidateSpec(), "external.primary.key.spec", "VALIDATE");
        pk.getValidateSpec().value = false;
      } else {
        pk.setValidateSpec(treeBuilder.literal(false));
      }
      if (pk.getRelySpec() == null) {
        // RELY defaults to false
        pk.setRelySpec(treeBuilder.literal(false));
      }
    } else {
      // Managed tables default ENABLE to true, VALIDATE to ENABLE and RELY to VALIDATE.
      if (pk.getEnableSpec() == null) { // default true
        pk.setEnableSpec(treeBuilder.literal(true));
      }
      if (pk.getValidateSpec() == null) { // defaults to ENABLE
        // With no flags written, a managed table gets true, true, true; DISABLE alone gives false
        // for all three.
        pk.setValidateSpec(treeBuilder.literal(pk.getEnableSpec().value.booleanValue()));
      }
      if (pk.getRelySpec() == null) { // defaults to VALIDATE
        pk.setRelySpec(treeBuilder.literal(pk.getValidateSpec().value.booleanValue()));
      }
    }

    // DISABLE together with VALIDATE is contradictory and is reported.
    if (!pk.getEnableSpec().value && pk.getValidateSpec().value) {
      error(pk.getValidateSpec(), "primary.key.disable.validate");
    }

    // Unless odps.sql.pk.inner.enable is true, a key that ends up enabled or validated is an
    // error, so a managed-table key passes only with ENABLE and VALIDATE both false, for example
    // by writing DISABLE.
    if (!Boolean.parseBoolean(
        context.getProperties().getProperty("odps.sql.pk.inner.enable", "false"))) {
      if (pk.getEnableSpec().value() || pk.getValidateSpec().value) {
        error(pk, "create.primary.key.enabled");
      }
    }

    // Default constraint name
    if (pk.getName() == null) {
      pk.setName(treeBuilder.identifier("PRIMARY"));
    }
  }


  private ConstraintsSpec combineCreateTableConstraints(
      SyntaxTreeNodeList<NameType> columns, ConstraintsSpec oolConstraints) {
    // Moves an inline PRIMARY KEY from a column into a table-level spec; without columns the
    // out-of-line spec is returned as is.
    if (columns == null) {
      return oolConstraints;
    }
    PrimaryKeySpec inline = null;
    for (NameType column : columns) {
      ConstraintsSpec constraints = column.getConstraints();
      if (constraints == null) {
        continue;
      }
      PrimaryKeySpec primaryKey = constraints.getPrimaryKey();
      if (primaryKey == null) {
        continue;
      }
      // Only one primary key may exist: an inline key next to an out-of-line one, or a second
      // inline key, is reported and ignored.
      if (oolConstraints != null) {
        error(primaryKey, "constraints.redefine", "PRIMARY KEY");
      } else if (inline != null) {
        error(primaryKey, "multiple.inline.primary.key");
      } else {
        inline = primaryKey;
        // The first inline key gets its own column as its column list when it lists none.
        if (primaryKey.getColumns() == null) {
          primaryKey.setColumns(
              new SyntaxTreeNodeList<>(TreeExt.clone(column.getName())));
        }

        // A column with no other constraints loses its spec entirely; otherwise only the primary
        // key node inside it is replaced by null, keeping default and nullability.
        if (constraints.getDefaultValue() == null && constraints.getNullable() == null) {
          column.setConstraints(null);
        } else {
          primaryKey.replaceBy(null);
        }
      }
    }
    // The returned spec holds only the primary key and takes the inline key's position.
    return inline == null ? oolConstraints : new ConstraintsSpec(inline.pt,  null, null, inline);
  }


  public void exitTableBuckets(OdpsParser.TableBucketsContext ctx) {
    // A range keyword selects range buckets, whose bucket columns keep their sort direction.
    boolean isRange = ctx.range != null;
    SyntaxTreeNodeList<OrderByExpression> bucketCols = ast(ctx.bucketCols);
    SyntaxTreeNodeList<OrderByExpression> sortCols = astOrNull(ctx.sortCols);
    Expression numOfBuckets = null;
    // The bucket count is optional and stays null when getBigint cannot parse it.
    if (ctx.num != null) {
      numOfBuckets = getBigint(ctx.num);
    }

    if (!isRange) {
      // only range buckets keep the sort direction
      bucketCols.forEach(s -> s.setDesc(false));
    }
    ClusteredByClause ast =
        new ClusteredByClause(pt(ctx), bucketCols, sortCols, numOfBuckets, isRange);
    setAst(ctx, ast);
  }


  public void exitTableRowFormat(OdpsParser.TableRowFormatContext ctx) {
    final ParseTreeInfo pt = pt(ctx);
    final TableRowFormat ast;
    // The delimited form reads each optional delimiter clause; the escape belongs to the field
    // clause and may be absent even when the field delimiter is given.
    if (ctx.rfd != null) {
      final OdpsParser.RowFormatDelimitedContext rfd = ctx.rfd;

      ast = new TableRowFormat(pt,
          rfd.fd != null ? (StringLiteral) ast(rfd.fd.fldIdnt) : null,
          rfd.fd != null ? (StringLiteral) astOrNull(rfd.fd.fldEscape) : null,
          rfd.cd != null ? (StringLiteral) ast(rfd.cd.collIdnt) : null,
          rfd.md != null ? (StringLiteral) ast(rfd.md.mapKeysIdnt) : null,
          rfd.ld != null ? (StringLiteral) ast(rfd.ld.linesIdnt) : null,
          rfd.nul != null ? (StringLiteral) ast(rfd.nul.nullIdnt) : null);
    } else {
      assert ctx.rfs != null;

      // The SERDE form takes a class name and optional properties.
      ast = new TableRowFormat(pt, ast(ctx.rfs.name), astOrNull(ctx.rfs.serdeprops));
    }
    setAst(ctx, ast);
  }


  public void exitTableFileFormat(OdpsParser.TableFileFormatContext ctx) {
    SyntaxTreeNodeList<KeyValueProperty> serDeProps = null;
    // Three forms checked in order: storage handler, explicit input/output formats, or a named
    // generic format; when none matches, no AST is stored.
    if (ctx.storageHandler != null) {
      StringLiteral storageHandler = ast(ctx.storageHandler);
      serDeProps = astOrNull(ctx.serdeprops);
      StoredByClause storedBy = new StoredByClause(pt(ctx), storageHandler, serDeProps);
      setAst(ctx, storedBy);
    } else if (ctx.inFmt != null) {
      StringLiteral inputFormat = ast(ctx.inFmt);
      StringLiteral outputFormat = ast(ctx.outFmt);
      if (ctx.inDriver != null || ctx.outDriver != null) {
        unsupported(ctx, "CREATE TABLE ... STORED AS ... INPUTDRIVER ... OUTPUTDRIVER ...");
      }
      setAst(ctx, new TableFileFormat(pt(ctx), inputFormat, outputFormat));
    } else if (ctx.genericSpec != null) {
      Identifier formatName = ast(ctx.genericSpec);
      setAst(ctx, new TableFileFormat(pt(ctx), formatName));
    }
  }


  public void exitTableComment(OdpsParser.TableCommentContext ctx) {
    StringLiteral ast = ast(ctx.comment);
    setAst(ctx, ast);
  }


  public void exitRowFormatSerde(OdpsParser.RowFormatSerdeContext ctx) {
    StringLiteral ast = ast(ctx.name);
    setAst(ctx, ast);
  }


  public void exitExternalTableResource(OdpsParser.ExternalTableResourceContext ctx) {
    StringLiteral ast = ast(ctx.res);
    setAst(ctx, ast);
  }


  public void exitTableLocation(OdpsParser.TableLocationContext ctx) {
    StringLiteral ast = ast(ctx.locn);
    setAst(ctx, ast);
  }


  @Override
  public void exitTablePartition(OdpsParser.TablePartitionContext ctx) {

    // Partition columns become a table type whose position spans the whole PARTITIONED BY clause.
    SyntaxTreeNodeList<NameType> partitions = ast(ctx
        .partitionColumnNameTypeList());

    TableTypeDeclaration partitionsType = new TableTypeDeclaration(pt(ctx),
        partitions);
    setAst(ctx, partitionsType);
  }


  @Override
  public void exitPartitionColumnNameTypeList(
      OdpsParser.PartitionColumnNameTypeListContext ctx) {
    setAst(ctx, ast(ctx.partitionColumnNameType()));
  }


  @Override
  public void exitPartitionColumnNameType(
      OdpsParser.PartitionColumnNameTypeContext ctx) {
    Identifier name = (Identifier) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);

    // Partition columns accept only a NULL/NOT NULL constraint, wrapped in a spec with no default
    // and no key.
    ConstraintsSpec constraintsSpec = null;
    if (ctx.n != null) {
      NullableSpec n = (NullableSpec) ast(ctx.n);
      constraintsSpec = new ConstraintsSpec(n.pt, n, null, null);
    }

    NameType ast = new NameType(name, type, comment, constraintsSpec);

    setAst(ctx, ast);
  }


  @Override
  public void exitTableLifecycle(OdpsParser.TableLifecycleContext ctx) {
    // A missing or unparsable lifecycle number aborts this node; the range is checked only for
    // lifecycle properties.
    BigintLiteral lifecycleDays = getBigint(ctx.Number());
    if (lifecycleDays == null) {
      throw new MissingAstPartException();
    }
    LifecycleClause ast = new LifecycleClause(pt(ctx), lifecycleDays);
    setAst(ctx, ast);
  }


  @Override
  public void exitDropTableStatement(OdpsParser.DropTableStatementContext ctx) {
    // A replication clause returns without an AST after the error.
    if (ctx.replicationClause() != null) {
      unsupported(ctx, "DROP TABLE FOR KW_REPLICATION");
      return;
    }
    TableNameRef tableName = ast(ctx.tableName());
    boolean checkExists = ctx.ifExists() != null;
    boolean purge = ctx.KW_PURGE() != null;
    DropTableStatement ast =
        new DropTableStatement(pt(ctx), tableName.getName(), checkExists, purge);
    setAst(ctx, ast);
  }


  @Override
  public void exitWithClause(OdpsParser.WithClauseContext ctx) {
    // WITH branches in written order.
    SyntaxTreeNodeList<WithAsClause> branches = ast(ctx.branches);
    WithClause ast = new WithClause(pt(ctx), branches);
    setAst(ctx, ast);
  }


  @Override
  public void exitCteStatement(OdpsParser.CteStatementContext ctx) {
    // Each WITH branch becomes a function definition, so a branch may take parameters, declared
    // columns or a body.
    Identifier table = ast(ctx.id);
    SyntaxTreeNodeList<NameType> cols = astOrNull(ctx.cols);
    SyntaxTreeNodeList<ParameterDefinition> params = astOrNull(ctx.param);
    Variable retVar = astOrNull(ctx.retvar);
    TypeDeclaration retType = astOrNull(ctx.retType);
    Expression exp = astOrNull(ctx.queryExp, ctx.exp);
    CompoundStatement compound = astOrNull(ctx.cpd);
    // 如果直接返回表达式，则封装为一个变量
    if (exp != null && retVar == null) {
      // The generated name is "@cte_" plus the current time in milliseconds.
      retVar = new Variable(table.pt, "@cte_" + new Date().getTime(), false);
    }
    WithAsClause branch = new WithAsClause(
        pt(ctx),
        getFunDef(pt(ctx), new QualifiedName(table.pt, table), params, cols,
            retVar, retType, compound, exp));

    setAst(ctx, branch);
  }


  @Override
  public void exitExplainStatement(OdpsParser.ExplainStatementContext ctx) {
    // EXTENDED and FORMATTED map to options; other options and REWRITE only log errors, and the
    // statement is still built.
    ExplainStatement.ExplainOption explainOption = ExplainStatement.ExplainOption.NONE;
    if (ctx.option != null) {
      if (ctx.option.KW_EXTENDED() != null) {
        explainOption = ExplainStatement.ExplainOption.EXTENDED;
      } else if (ctx.option.KW_FORMATTED() != null) {
        explainOption = ExplainStatement.ExplainOption.FORMATTED;
      } else {
        unsupported(ctx, "EXPLAIN DEPENDENCY|LOGICAL|AUTHORIZATION ...");
      }
    }
    if (ctx.KW_REWRITE() != null) {
      unsupported(ctx, "EXPLAIN REWRITE ...");
    }

    Statement stmt = (Statement) ast(ctx.execStatement());
    setAst(ctx, new ExplainStatement(pt(ctx), stmt, explainOption));
  }


  @Override
  public void exitLoadStatement(OdpsParser.LoadStatementContext ctx) {
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.p);
    // UNLOAD takes an optional query or table partition plus a required format description.
    if (ctx.KW_UNLOAD() != null) {
      Select source = (Select) astOrNull(ctx.q);
      TablePartition tablePartition = (TablePartition) astOrNull(ctx.t);
      DataFormatDesc dataFormatDesc = (DataFormatDesc) ast(ctx.dd);
      setAst(ctx, new UnloadStatement(pt(ctx), source, tablePartition,
          dataFormatDesc, properties));
      return;
    }

    // LOAD overwrites unless INTO is written and targets a table with an optional partition.
    boolean isOverwrite = ctx.KW_INTO() == null;
    DataFormatDesc dataFormatDesc = (DataFormatDesc) ast(ctx.dd);
    TableNameRef table = (TableNameRef) ast(ctx.tableOrPartition().table);
    SyntaxTreeNodeList<PartitionExpression> partitionSpec = (SyntaxTreeNodeList<PartitionExpression>) astOrNull(ctx
        .tableOrPartition().partitions);
    InsertTableClause insertTableClause = new InsertTableClause(pt(ctx),
        isOverwrite, false, table, partitionSpec, null);
    setAst(ctx, new LoadStatement(pt(ctx), insertTableClause, dataFormatDesc,
        properties));
  }


  @Override
  public void exitExportStatement(OdpsParser.ExportStatementContext ctx) {
    // EXPORT TABLE without TO and without partitions becomes SHOW CREATE TABLE for that table;
    // every other export form is unsupported and gets no AST.
    if (ctx.to != null) {
      unsupported(ctx, "EXPORT TABLE xxx TO ...");
      return;
    }
    TablePartition tp = ast(ctx.tab);
    if (tp.getPartitions() != null) {
      unsupported(ctx, "EXPORT TABLE xxx TO ...");
      return;
    }
    setAst(ctx, new ShowCreateTableStatement(pt(ctx), (TableNameRef) tp.getTable()));
  }


  @Override
  public void exitImportStatement(OdpsParser.ImportStatementContext ctx) {
    // IMPORT is always unsupported and stores no AST.
    unsupported(ctx, "IMPORT TABLE xxx FROM ...");
  }


  @Override
  public void exitDeleteStatement(OdpsParser.DeleteStatementContext ctx) {
    // The WHERE filter is optional; without one the whole table partition is targeted.
    TablePartition tp = ast(ctx.tp);
    Filter f = astOrNull(ctx.w);
    setAst(ctx, new DeleteFromStatement(pt(ctx), tp, f));
  }


  @Override
  public void exitUpdateStatement(OdpsParser.UpdateStatementContext ctx) {
    // At least one SET assignment is required; the filter is optional.
    TablePartition tp = ast(ctx.tp);
    SyntaxTreeNodeList<ColumnAssignmentClause> assigns = ast(ctx.s);
    Filter filter = astOrNull(ctx.w);
    setAst(ctx, new UpdateTableStatement(pt(ctx), tp, assigns, filter));
  }


  @Override
  public void exitMergeStatement(OdpsParser.MergeStatementContext ctx) {
    // The target must be a table factor and the source any table expression, followed by one or
    // more actions.
    TableFactor target = (TableFactor) ast(ctx.target);
    TableExpression source = (TableExpression) ast(ctx.source);
    Expression condition = (Expression) ast(ctx.mergeOn);
    SyntaxTreeNodeList<MergeActionExpression> mergeActionExpressions = ast(ctx
        .mergeAction());
    setAst(ctx, new MergeIntoStatement(pt(ctx), target, source, condition,
        mergeActionExpressions));
  }


  @Override
  public void exitMergeTargetTable(OdpsParser.MergeTargetTableContext ctx) {
    TableFactor ast = null;
    // No AST is stored when the target table is absent.
    if (ctx.t != null) {
      if (ctx.alias != null) {
        ast = new TableFactor(pt(ctx), (TableExpression) ast(ctx.t),
            (Identifier) ast(ctx.alias));
      } else {
        ast = new TableFactor(pt(ctx), (TableExpression) ast(ctx.t), null);
      }
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitMergeSourceTable(OdpsParser.MergeSourceTableContext ctx) {
    TableExpression ast = null;
    // No AST is stored when the join source is absent.
    if (ctx.js != null) {
      ast = (TableExpression) ast(ctx.js);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitMergeAction(OdpsParser.MergeActionContext ctx) {
    Expression condition = null;
    // The extra AND condition is optional.
    if (ctx.mergeAnd != null) {
      condition = (Expression) ast(ctx.mergeAnd);
    }
    // The first flag is true when the action has no NOT. DELETE actions carry only the condition;
    // others carry optional VALUES and SET assignments.
    if (ctx.KW_DELETE() != null) {
      setAst(ctx, new MergeActionExpression(pt(ctx), ctx.KW_NOT() == null,
          condition));
    } else {
      MergeValues values = null;
      SyntaxTreeNodeList<MergeColumnAssignmentClause> assigns = null;
      if (ctx.values != null) {
        values = (MergeValues) ast(ctx.values);
      }
      if (ctx.s != null) {
        assigns = ast(ctx.s.mergeColumnAssignmentClause());
      }
      setAst(ctx, new MergeActionExpression(pt(ctx), ctx.KW_NOT() == null,
          false, condition, values, assigns));
    }
  }


  @Override
  public void exitMergeValuesCaluse(OdpsParser.MergeValuesCaluseContext ctx) {
    // Null entries in the values list are skipped.
    SyntaxTreeNodeList<Expression> values = new SyntaxTreeNodeList<Expression>();
    if (ctx.cols != null) {
      for (OdpsParser.MathExpressionContext item : ctx.cols) {
        if (item != null) {
          values.add((Expression) ast(item));
        }
      }
    }
    setAst(ctx, new MergeValues(pt(ctx), values));
  }


  @Override
  public void exitTableAndColumnRef(OdpsParser.TableAndColumnRefContext ctx) {
    Identifier tableName = (Identifier) ast(ctx.t);
    Identifier columnName = (Identifier) ast(ctx.c);
    // Qualified column reference table.column.
    Expression ast = new ColumnVariableFactor(tableName, columnName);
    setAst(ctx, ast);
  }


  @Override
  public void exitMergeSetColumnsClause(
      OdpsParser.MergeSetColumnsClauseContext ctx) {
    setAst(ctx, ast(ctx.mergeColumnAssignmentClause()));
  }


  @Override
  public void exitMergeColumnAssignmentClause(
      OdpsParser.MergeColumnAssignmentClauseContext ctx) {
    // The column comes from the qualified or the unqualified reference rule; when neither matched,
    // no AST is stored.
    Expression value = (Expression) ast(ctx.expression());
    if (ctx.tableAndColumnRef() != null) {
      ColumnVariableFactor column = (ColumnVariableFactor) ast(ctx
          .tableAndColumnRef());
      setAst(ctx, new MergeColumnAssignmentClause(pt(ctx), column, value));
    } else if (ctx.tableOrColumnRef() != null) {
      ColumnVariableFactor column = (ColumnVariableFactor) ast(ctx
          .tableOrColumnRef());
      setAst(ctx, new MergeColumnAssignmentClause(pt(ctx), column, value));
    }
  }


  @Override
  public void exitSetColumnsClause(OdpsParser.SetColumnsClauseContext ctx) {
    setAst(ctx, ast(ctx.columnAssignmentClause()));
  }


  @Override
  public void exitColumnAssignmentClause(OdpsParser.ColumnAssignmentClauseContext ctx) {
    // A single column equals an expression, stored as a one-element list.
    if (ctx.tableOrColumn() != null && ctx.expression() != null) {
      SyntaxTreeNodeList<Identifier> syntaxTreeNodeList = new SyntaxTreeNodeList<Identifier>();
      Identifier id = (Identifier) ast(ctx.tableOrColumn());
      Expression value = (Expression) ast(ctx.expression());
      syntaxTreeNodeList.add(id);
      setAst(ctx,
          new ColumnAssignmentClause(pt(ctx), syntaxTreeNodeList, value));

    } else if (ctx.columnNameListInParentheses() != null) {

      // For (a, b) the right side is a parenthesized tuple or a scalar subquery; when both are
      // present the subquery version is stored last and wins.
      if (ctx.expressionsInParenthese() != null) {
        setAst(
            ctx,
            new ColumnAssignmentClause(pt(ctx), ast(ctx
                .columnNameListInParentheses()), new TupleExpression(pt(ctx),
                (SyntaxTreeNodeList<Expression>) ast(ctx
                    .expressionsInParenthese()))));
      }
      if (ctx.scalarSubQueryExpression() != null) {
        setAst(ctx, new ColumnAssignmentClause(pt(ctx), ast(ctx
            .columnNameListInParentheses()), (Expression) ast(ctx
            .scalarSubQueryExpression())));
      }
    }
  }


  @Override
  public void exitColumnNameListInParentheses(
      OdpsParser.ColumnNameListInParenthesesContext ctx) {
    // Unwraps the parentheses and returns the inner column names.
    setAst(ctx, ast(ctx.columnNameList().columnName()));
  }


  @Override
  public void exitReadStatement(OdpsParser.ReadStatementContext ctx) {
    // Partitions, columns and line count are optional; the count is null when absent or
    // unparsable.
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partitions = astOrNull(ctx
        .partitionSpec());
    SyntaxTreeNodeList<Identifier> columns = astOrNull(ctx.columnNameList());
    BigintLiteral lines = getBigint(ctx.Number());
    setAst(ctx, new ReadStatement(pt(ctx), table, partitions, columns, lines));
  }


  @Override
  public void exitUndoStatement(OdpsParser.UndoStatementContext ctx) {
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partitions = astOrNull(ctx
        .partitionSpec());
    // A log id is required and must be ASCII digits only; otherwise the node gets no AST.
    if (ctx.Number() == null) {
      throw new MissingAstPartException();
    }
    String logId = ctx.Number().getText();
    for (char c : logId.toCharArray()) {
      if (!(c >= '0' && c <= '9')) {
        error(ctx.Number().getSymbol(), "invalid.format", "logId", logId);
        return;
      }
    }
    Identifier log = new Identifier(pt(ctx.Number().getSymbol()), logId);
    setAst(
        ctx,
        new UndoStatement(pt(ctx), new TablePartition(table.pt, table, partitions), log));
  }


  @Override
  public void exitRedoStatement(OdpsParser.RedoStatementContext ctx) {
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partitions = astOrNull(ctx
        .partitionSpec());
    // Same log id rules as UNDO.
    if (ctx.Number() == null) {
      throw new MissingAstPartException();
    }
    String logId = ctx.Number().getText();
    for (char c : logId.toCharArray()) {
      if (!(c >= '0' && c <= '9')) {
        error(ctx.Number().getSymbol(), "invalid.format", "logId", logId);
        return;
      }
    }
    Identifier log = new Identifier(pt(ctx.Number().getSymbol()), logId);
    setAst(
        ctx,
        new RedoStatement(pt(ctx), new TablePartition(table.pt, table, partitions), log));
  }


  @Override
  public void exitPurgeStatement(OdpsParser.PurgeStatementContext ctx) {
    // TEMPORARY purges by optional instance id; otherwise by optional table and an hours count.
    if (ctx.KW_TEMPORARY() != null) {
      Identifier id = astOrNull(ctx.instanceId());
      setAst(ctx, new PurgeStatement(pt(ctx), id));
    } else {
      TableNameRef table = astOrNull(ctx.t);
      setAst(ctx, new PurgeStatement(pt(ctx), table, getInt(ctx.hours)));
    }
  }


  private BigintLiteral getBigint(org.antlr.v4.runtime.Token tok) {
    // Parses the token text as a long. A null token gives null, and unparsable or overflowing text
    // logs a BIGINT format error and gives null: "12" gives 12, "99999999999999999999" gives null.
    if (tok != null) {
      try {
        return new BigintLiteral(pt(tok), Long.parseLong(tok.getText()));
      } catch (NumberFormatException ex) {
        logger.log(new ParseError(pt(tok), "invalid.format", "BIGINT", tok.getText()));
        return null;
      }
    } else {
      return null;
    }
  }


  private BigintLiteral getBigint(TerminalNode number) {
    // Null-safe wrapper over the token form.
    return number == null ? null : getBigint(number.getSymbol());
  }


  private IntLiteral getInt(org.antlr.v4.runtime.Token tok) {
    // Same as getBigint but within int range: "2147483648" logs an INT format error and gives
    // null.
    if (tok != null) {
      try {
        return new IntLiteral(pt(tok), Integer.parseInt(tok.getText()));
      } catch (NumberFormatException ex) {
        logger.log(new ParseError(pt(tok), "invalid.format", "INT", tok.getText()));
        return null;
      }
    } else {
      return null;
    }
  }


  private IntLiteral getInt(TerminalNode number) {
    // Null-safe wrapper over the token form.
    return number == null ? null : getInt(number.getSymbol());
  }


  @Override
  public void exitCloneTableStatement(OdpsParser.CloneTableStatementContext ctx) {
    // Source and destination tables are required; the partition specs are optional.
    TableNameRef src = (TableNameRef) ast(ctx.src);
    TableNameRef dest = (TableNameRef) ast(ctx.dest);
    SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> specs = astOrNull(ctx.par);
    setAst(ctx, new CloneTableStatement(pt(ctx), src, specs, dest, ctx.o != null, ctx.i != null));
  }


    // * ------------ statement ----------------
    // alterStatement
    @Override
    public void exitAlterStatement(OdpsParser.AlterStatementContext ctx) {

        // Dispatches ALTER by target: table suffix, view, materialized view, index, database, user
        // or role, and schema. Branches that only report leave ast null, and setAst then stores
        // null, so parents using ast throw while astOrNull callers skip it.
        Statement ast = null;
        if (ctx.tableSuffix != null) {
            OdpsParser.AlterTableStatementSuffixContext tableSuffix = ctx.tableSuffix;

            // Table-level suffixes are tested first; the tblPartition group holds suffixes that
            // may follow a partition spec.
            if (tableSuffix.addPartition != null) {
                ast = handleAlterTableAddPartition(ctx, tableSuffix.addPartition);

            } else if (tableSuffix.rename != null) {
                ast = handleAlterTableRename(ctx, tableSuffix.rename);

            } else if (tableSuffix.dropPartition != null) {
                ast = handleAlterTableDropPartition(ctx, tableSuffix.dropPartition);

            } else if (tableSuffix.alterStatementSuffixProperties() != null) {
                ast = handleAlterTableSetProperties(ctx, tableSuffix.alterStatementSuffixProperties());

            } else if (tableSuffix.alterTableEnableHubTable() != null) {
                ast = handleAlterTableEnableHubTable(ctx, tableSuffix.alterTableEnableHubTable());

            } else if (tableSuffix.tblPartition != null) {
                // alter partition
                if (tableSuffix.tblPartition.alterStatementSuffixSerdeProperties() != null) {
                    unsupported(ctx, "ALTER TABLE ... SET SERDE ...");
                }
                // Merge-files takes precedence: CONCATENATE is reported and then still treated as
                // merging small files.
                if (tableSuffix.tblPartition.alterStatementSuffixMergeFiles() != null) {
                    if (tableSuffix.tblPartition.alterStatementSuffixMergeFiles().KW_CONCATENATE() != null) {
                        unsupported(ctx, "ALTER TABLE ... CONCATENATE");
                    }
                    ast = handleAlterTableMergeSmallFiles(ctx);
                } else if (tableSuffix.tblPartition.alterStatementSuffixPartitionLifecycle() != null) {
                    ast = handleAlterTableLifecycle(ctx, tableSuffix.tblPartition.alterStatementSuffixPartitionLifecycle());

                } else if (tableSuffix.tblPartition.properties != null) {
                    ast = handleAlterPartitionProperties(ctx,
                        ctx.tableSuffix.tblPartition.properties.tableProperties());

                } else if (ctx.tableSuffix.partition != null &&
                    ctx.tableSuffix.tblPartition.alterStatementSuffixRenamePart() != null) {
                    // Renaming a partition needs a source partition; without one the fall-through
                    // branch reports alter.missing.source.
                    ast = handleAlterTableChangePartition(ctx, ctx.tableSuffix.tblPartition);

                } else if (ctx.tableSuffix.tblPartition.alterStatementSuffixBucketNum() != null) {
                    ast = handleAlterTableChangeShards(ctx, ctx.tableSuffix.tblPartition.alterStatementSuffixBucketNum());

                } else if (ctx.tableSuffix.tblPartition.alterStatementSuffixClusterbySortby() != null) {
                    OdpsParser.AlterStatementSuffixClusterbySortbyContext cluster =
                        ctx.tableSuffix.tblPartition.alterStatementSuffixClusterbySortby();
                    // Three cluster forms: CLUSTERED BY buckets, SHARDS with keys, or NOT
                    // CLUSTERED / NOT SORTED flags.
                    if (cluster.buckets != null) {
                        ast = new AlterTableClustered(pt(ctx), ast(ctx.tableName()),
                            astOrNull(ctx.tableSuffix.partition),
                            ast(cluster.buckets),
                            false, false);
                    } else if (cluster.shards != null) {
                        ast = handleAlterTableChangeShards2(ctx, cluster.shards);
                    } else {
                        ast = new AlterTableClustered(pt(ctx), ast(ctx.tableName()),
                            astOrNull(ctx.tableSuffix.partition),
                            null,
                            cluster.notClustered != null,
                            cluster.notSorted != null);
                    }

                } else if (tableSuffix.tblPartition.addCol != null) {
                    ast = handleAlterTableAddColumns(ctx, tableSuffix.tblPartition.addCol);

                } else if (tableSuffix.tblPartition.renameCol != null) {
                    ast = handleAlterTableChangeColumns(ctx, tableSuffix.tblPartition.renameCol);

                } else if (tableSuffix.tblPartition.alterStatementSuffixDropCol() != null) {
                    // DROP COLUMN needs odps.sql.allow.schema.evolution=true; otherwise it is
                    // reported but still built.
                    if (!isSchemaEvolution2Enabled()) {
                        unsupported(ctx, "ALTER TABLE ... DROP COLUMN ...");
                    }
                    ast = handleAlterTableDropColumns(ctx, tableSuffix.tblPartition.alterStatementSuffixDropCol());

                } else {

                    if (tableSuffix.tblPartition.alterStatementSuffixRenamePart() != null) {
                        error(ctx.tableName(), "alter.missing.source");
                        throw new MissingAstPartException();
                    }

                    // SET FILEFORMAT applies to whole tables only; a partition spec is reported
                    // and the statement is still built.
                    if (tableSuffix.tblPartition.alterStatementSuffixFileFormat() != null) {
                        if (tableSuffix.partition != null) {
                            unsupported(ctx, "ALTER TABLE ... PARTITION ... SET FILEFORMAT");
                        }
                        ast = handleAlterTableSetFileFormat(ctx, tableSuffix.tblPartition.alterStatementSuffixFileFormat());
                    } else {
                        unsupported(ctx, "ALTER TABLE ... PARTITION ... " + tableSuffix.tblPartition.start.getText() + "...");
                    }
                }
            } else if (tableSuffix.alterStatementSuffixTouch() != null) {
                ast = handleAlterTableTouch(ctx, tableSuffix.alterStatementSuffixTouch());

            } else if (tableSuffix.alterTableChangeOwner() != null) {
                ast = handleAlterTableChangeOwner(ctx, tableSuffix.alterTableChangeOwner());
            } else if (tableSuffix.alterTableMergePartitionSuffix() != null) {
                ast = handleAlterTableMergePartition(ctx, tableSuffix.alterTableMergePartitionSuffix());
            } else if (tableSuffix.alterStatementSuffixAddConstraint() != null) {
                ast = handleAlterTableConstraints(ctx, tableSuffix.alterStatementSuffixAddConstraint());
            } else {
                unsupported(ctx, "ALTER TABLE xxx " + tableSuffix.start.getText() + "...");
            }
        } else if (ctx.viewSuffix != null) {
            // View alterations: rename, owner, properties or one column comment.
            TableNameRef name = ast(ctx.tableName());

            OdpsParser.AlterViewStatementSuffixContext alter = ctx.viewSuffix;
            if (alter.alterStatementSuffixRename() != null) {
                Identifier to = ast(alter.alterStatementSuffixRename().identifier());
                ast = new AlterViewRename(pt(ctx), name.getName(), to);
            } else if (alter.alterViewChangeOwner() != null) {
                StringLiteral owner = ast(alter.alterViewChangeOwner().stringLiteral());
                ast = new AlterViewChangeOwner(pt(ctx), name.getName(), owner);
            } else if (alter.alterViewSuffixProperties() != null) {
                SyntaxTreeNodeList<KeyValueProperty> properties =
                    astOrNull(alter.alterViewSuffixProperties().prop);
                // Only the comment property may change on a view; each other key is reported, yet
                // the statement is built with every key.
                if (properties != null) {
                    for (KeyValueProperty property : properties) {
                        if (!property.getKey().value.equalsIgnoreCase("comment")) {
                            unsupported(ctx, "ALTER VIEW PROPERTIES " + property.getKey());
                        }
                    }
                    ast = new AlterViewProperties(pt(ctx), name.getName(), properties);
                } else if (alter.alterViewSuffixProperties().KW_UNSET() != null) {
                    unsupported(ctx, "ALTER VIEW UNSET ...");
                }
            } else if (alter.alterViewColumnCommentSuffix() != null) {
                OdpsParser.AlterViewColumnCommentSuffixContext recomment = alter.alterViewColumnCommentSuffix();
                Identifier column = ast(recomment.col);
                StringLiteral comment = ast(recomment.cmt);
                ast = new AlterViewChangeColumn(pt(ctx), name.getName(), column, comment);
            } else {
                unsupported(ctx, "ALTER VIEW ADD/DROP PARTITION");
            }
        } else if (ctx.alterMaterializedViewStatementSuffix() != null) {
            OdpsParser.AlterMaterializedViewStatementSuffixContext mvContext = ctx.materializedViewSuffix;
            if (mvContext.alterMaterializedViewSuffixRewrite() != null) {
                OdpsParser.AlterMaterializedViewSuffixRewriteContext rewriteContext = mvContext.alterMaterializedViewSuffixRewrite();
                // With neither keyword, rewrite stays false after the error.
                boolean rewriteEnabled = false;
                if (rewriteContext.rewriteEnabled() != null) {
                    rewriteEnabled = true;
                } else if (rewriteContext.rewriteDisabled() != null) {
                    rewriteEnabled = false;
                } else {
                    unsupported(ctx, "ALTER MATERIALIZED VIEW");
                }
                TableNameRef name = ast(ctx.tableName());
                ast = new AlterMaterializedViewRewriteStatement(pt(ctx), name, rewriteEnabled);
            } else if (mvContext.alterMaterializedViewSuffixRebuild() != null) {
                TableNameRef name = ast(ctx.tableName());
                ast = new AlterMaterializedViewRebuildStatement(pt(ctx), name);
            }
        } else if (ctx.idxSuffix != null) {
            unsupported(ctx, "ALTER INDEX ...");
        } else if (ctx.dbSuffix != null) {
            unsupported(ctx, "ALTER DATABASE ...");
        } else if (ctx.uname != null) {
            Identifier userName = ast(ctx.uname);
            // The property list comes from ctx.p or ctx.k. UNSETPROPS is chosen when ctx.p is null
            // and SETPROPS otherwise; ctx.u selects a user statement instead of a role statement.
            SyntaxTreeNodeList<KeyValueProperty> props = ast(ctx.p, ctx.k);
            if (ctx.u != null) {
                ast = new UserOperationStatement(pt(ctx), ctx.p == null ?
                    UserOperationStatement.Type.UNSETPROPS : UserOperationStatement.Type.SETPROPS,
                    userName, null, props, ctx.KW_TENANT() != null);
            } else {
                ast = new RoleOperationStatement(pt(ctx), ctx.p == null ?
                    RoleOperationStatement.Type.UNSETPROPS : RoleOperationStatement.Type.SETPROPS,
                    userName, null, props, null, ctx.KW_TENANT() != null);
            }
        } else if (ctx.schemaSuffix != null) {
            // The schema name is parsed with the table-name rule, and its qualified name is
            // reused.
            QualifiedName schemaName = ((TableNameRef) ast(ctx.schemaName)).getName();
            if (ctx.schemaSuffix.alterStatementSuffixChangeOwner() != null) {
                ast = new AlterSchemaChangeOwner(pt(ctx),
                    schemaName, ast(ctx.schemaSuffix.alterStatementSuffixChangeOwner()));
            } else if (ctx.schemaSuffix.alterStatementSuffixRename() != null) {
                ast = new AlterSchemaRename(pt(ctx),
                    schemaName, ast(ctx.schemaSuffix.alterStatementSuffixRename()));
            }
        }

        setAst(ctx, ast);
    }


    private boolean isSchemaEvolution2Enabled() {
        // Reads odps.sql.allow.schema.evolution from the context properties; an absent property
        // means false.
        Properties properties = context.getProperties();
        return Boolean.parseBoolean(
            properties.getProperty("odps.sql.allow.schema.evolution", "false"));
    }


    private Statement handleAlterTableConstraints(OdpsParser.AlterStatementContext ctx,
                                                  OdpsParser.AlterStatementSuffixAddConstraintContext c) {
        // ADD when a constraint spec is given, RENAME when only a new name is given, REMOVE
        // otherwise.
        Identifier name = astOrNull(c.n);
        Identifier newName = astOrNull(c.nn);
        ConstraintsSpec spec = astOrNull(c.oolc);
        AlterTableConstraintStatement.OpType type = AlterTableConstraintStatement.OpType.REMOVE;
        if (spec != null) {
            type = AlterTableConstraintStatement.OpType.ADD;
            PrimaryKeySpec primaryKey = spec.getPrimaryKey();
            assert primaryKey != null;
            // An added primary key must be written with explicit DISABLE and NOVALIDATE; a missing
            // or true flag is reported, and missing flags are then filled as false.
            if (primaryKey.getEnableSpec() == null || primaryKey.getEnableSpec().value() ||
                    primaryKey.getValidateSpec() == null || primaryKey.getValidateSpec().value()) {
                error(primaryKey, "add.primary.key.enabled");
            }
            if (primaryKey.getEnableSpec() == null) {
                primaryKey.setEnableSpec(new BooleanLiteral(pt(ctx), false));
            }
            if (primaryKey.getValidateSpec() == null) {
                primaryKey.setValidateSpec(new BooleanLiteral(pt(ctx), false));
            }
            if (primaryKey.getRelySpec() == null) {
                primaryKey.setRelySpec(new BooleanLiteral(pt(ctx), false));
            }
            if (primaryKey.getName() == null) {
                // An unnamed key gets the name PRIMARY, as in CREATE TABLE.
                primaryKey.setName(treeBuilder.identifier("PRIMARY"));
            }
        } else if (newName != null) {
            type = AlterTableConstraintStatement.OpType.RENAME;
        }
        return new AlterTableConstraintStatement(pt(ctx), type, ast(ctx.tableName()),
            name, newName, spec == null ? null : spec.getPrimaryKey());
    }


    private Statement handleAlterTableMergePartition(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterTableMergePartitionSuffixContext t) {
        // Several source partitions merge into one destination; IF EXISTS and PURGE are flags.
        TableNameRef table = ast(ctx.tableName());
        boolean checkExists = t.c != null;
        SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> src = ast(t.src);
        SyntaxTreeNodeList<PartitionExpression> dest = ast(t.dest);
        boolean purge = t.p != null;
        return new AlterTableMergePartition(pt(ctx), table, src, dest, checkExists, purge);
    }


    private Statement handleAlterTableLifecycle(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterStatementSuffixPartitionLifecycleContext t) {
        // ENABLE switches the partition lifecycle on, and any other keyword switches it off; the
        // partition is optional.
        TableNameRef table = ast(ctx.tableName());
        SyntaxTreeNodeList<PartitionExpression> partition =
            astOrNull(ctx.tableSuffix.partitionSpec());
        boolean enable = t.KW_ENABLE() != null;
        return new AlterPartitionLifecycle(pt(ctx), new TablePartition(table.pt, table, partition), enable);
    }


    private Statement handleAlterTableChangeOwner(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterTableChangeOwnerContext t) {
        TableNameRef table = ast(ctx.tableName());
        // The new owner is given as a string.
        StringLiteral newOwner = ast(t.stringLiteral());
        return new AlterTableChangeOwner(pt(ctx), table, newOwner);
    }


    private Statement handleAlterTableEnableHubTable(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterTableEnableHubTableContext t) {
        TableNameRef table = ast(ctx.tableName());
        // Enabling a hub table requires two numbers, shard count then hub lifecycle; fewer aborts
        // the node.
        if (t.Number() != null && t.Number().size() >= 2) {
            BigintLiteral shards = getBigint(t.Number(0));
            BigintLiteral hub = getBigint(t.Number(1));
            return new AlterTableEnableHub(pt(ctx), table, shards, hub);
        }
        throw new MissingAstPartException();
    }


    private void checkPartitionProperties(SyntaxTreeNodeList<KeyValueProperty> props) {
        // Keys and values are lower-cased before checks. is_exstore must be true or false,
        // storagestrategy.hint restore, freeze or none, and cache keys go through
        // checkCacheProperties; any other key is unsupported.
        if (props == null) {
            return;
        }
        for (KeyValueProperty prop : props) {
            String key = prop.getKey().value().toLowerCase();
            String value = prop.getValue().value().toLowerCase();
            // The flag is tested inside the loop, so with it set the method returns at the first
            // property before validating anything.
            if (ignoreInvalidProperty) {
                return;
            }
            if (key.equals("is_exstore")) {
                if (!value.equals("true") && !value.equals("false")) {
                    error(prop.getValue(), "unsupported.enum", "boolean", value);
                    // A bad value stops the loop, while an unknown key below is reported and
                    // checking continues.
                    return;
                }
            } else if (key.equals("storagestrategy.hint")) {
                if (value == null ||
                    !(value.equals("restore")
                        || value.equals("freeze")
                        || value.equals("none"))) {
                    error(prop.getValue(), "unsupported.partition.property.storage.strategy", value);
                    return;
                }
            } else if (!checkCacheProperties(key, prop.getValue())) {
                error(prop.getKey(), "unsupported.enum", "partition properties", key);
            }
        }
    }


    private boolean checkCacheProperties(String key, StringLiteral value) {
        // Returns whether key is one of the two cache keys, logging bad values along the way:
        // cache must be true or false in any case, and cache_expiration must fit in an int, so
        // 3600 passes and 1e3 fails.
        if (key.equals("cache")) {
            if (!value.value.equalsIgnoreCase("true")
                && !value.value.equalsIgnoreCase("false")) {
                error(value, "unsupported.enum", "boolean", value);
            }
            return true;
        } else if (key.equals("cache_expiration")) {
            try {
                Integer.parseInt(value.value);
            } catch (NumberFormatException nfe) {
                error(value, "invalid.format", "BIGINT", value);
            }
            return true;
        }
        return false;
    }


    private Statement handleAlterPartitionProperties(OdpsParser.AlterStatementContext ctx,
        OdpsParser.TablePropertiesContext properties) {
        TableNameRef table = ast(ctx.tableName());
        // A partition spec is required; its absence is reported, and the statement is still built
        // with a null partition.
        SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(properties);
        SyntaxTreeNodeList<PartitionExpression> partition =
            astOrNull(ctx.tableSuffix.partitionSpec());
        if (partition == null) {
            error(ctx, "alter.table.partition.required");
        }
        checkPartitionProperties(props);
        return new AlterPartitionProperties(pt(ctx),
            new TablePartition(table.pt, table, partition),
            props);
    }


    private Statement handleAlterTableTouch(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterStatementSuffixTouchContext touch) {
        // TOUCH with no partitions targets the whole table, signalled by a null list.
        TableNameRef table = ast(ctx.tableName());

        SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions = new SyntaxTreeNodeList<>();
        for (OdpsParser.PartitionSpecContext context : touch.partitionSpec()) {
            SyntaxTreeNodeList<PartitionExpression> p = ast(context);
            partitions.add(p);
        }
        return new AlterTableTouch(pt(ctx), table, partitions.isEmpty() ? null : partitions);
    }


    private Statement handleAlterTableChangeShards(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterStatementSuffixBucketNumContext bucket) {
        // Shard count and hub lifecycle come from the first and second Number tokens when their
        // labels are present.
        TableNameRef table = ast(ctx.tableName());
        BigintLiteral shards = bucket.num == null ? null : getBigint(bucket.Number(0));
        BigintLiteral hub = bucket.hubLifeCycle == null ? null : getBigint(bucket.Number(1));
        return new AlterTableShards(pt(ctx), table, null, null, shards, hub);
    }


    private Statement handleAlterTableChangeShards2(OdpsParser.AlterStatementContext ctx, OdpsParser.TableShardsContext cluster) {
        // SHARDS form of CLUSTERED BY: a count plus optional key and sort columns, with no hub
        // lifecycle.
        TableNameRef table = ast(ctx.tableName());
        BigintLiteral shards = getBigint(cluster.Number());
        SyntaxTreeNodeList<Identifier> keys = astOrNull(cluster.columnNameList());
        SyntaxTreeNodeList<OrderByExpression> sorts = astOrNull(cluster.columnNameOrderList());
        return new AlterTableShards(pt(ctx), table, keys, sorts, shards, null);
    }


    private Statement handleAlterTableClustered(OdpsParser.AlterStatementContext ctx, OdpsParser.TableBucketsContext cluster) {
        // Reads count, cluster keys and sort columns from a bucket clause into an AlterTableShards
        // statement.
        TableNameRef table = ast(ctx.tableName());
        BigintLiteral shards = getBigint(cluster.Number());
        SyntaxTreeNodeList<Identifier> keys = astOrNull(cluster.clusterColumnNameOrderList());
        SyntaxTreeNodeList<OrderByExpression> sorts = astOrNull(cluster.columnNameOrderList());
        ClusteredByClause clusteredBy = ast(cluster);
        return new AlterTableShards(pt(ctx), table, keys, sorts, shards, null);
    }


    // columnNameOrderList
    @Override
    public void exitColumnNameOrderList(OdpsParser.ColumnNameOrderListContext ctx) {
        // Null when the list has no entries with an AST.
        setAst(ctx, astOrNull(ctx.columnNameOrder()));
    }


    // clusterColumnNameOrderList
    @Override
    public void exitClusterColumnNameOrderList(OdpsParser.ClusterColumnNameOrderListContext ctx) {
        // Same as exitColumnNameOrderList for the cluster column list.
        setAst(ctx, astOrNull(ctx.columnNameOrder()));
    }


    // NULLS FIRST/LAST ordering needs streamline v2 and is not offered in public mode
    private void checkStreamlineV2Enabled(OdpsParserRuleContext ctx) {
        // Each missing dependency logs its own error, so one clause can report up to three; public
        // mode rejects the feature outright.
        Properties properties = context.getProperties();

        if (properties.getProperty("alsario.odps.mode.public", "false").equals("true")) {
            error(ctx, "nullOrder.not.supported");
        }

        // Both settings compare case-insensitively: streamlinex enable.all must be true and the
        // streamline version must be v2.
        String streamlinexEnable = properties.getProperty("odps.sql.executionengine.streamlinex.enable.all");
        if (streamlinexEnable == null || !streamlinexEnable.equalsIgnoreCase("true")) {
            error(ctx, "nullOrder.dependency", "odps.sql.executionengine.streamlinex.enable.all=true");
        }

        String streamlineVer = properties.getProperty("odps.sql.executionengine.streamline.version");
        if (streamlineVer == null ||
            !streamlineVer.equalsIgnoreCase("v2")) {
            error(ctx, "nullOrder.dependency", "odps.sql.executionengine.streamline.version=v2");
        }
    }


    // columnNameOrder
    @Override
    public void exitColumnNameOrder(OdpsParser.ColumnNameOrderContext ctx) {
        // A column in a CLUSTERED/SORTED list becomes an order expression. nullFirst stays null
        // unless NULLS FIRST or LAST is written, and either one triggers the streamline checks.
        Identifier columnName = ast(ctx.identifier());
        boolean desc = ctx.desc != null;

        Boolean nullFirst = null;
        if (ctx.first != null) {
            checkStreamlineV2Enabled(ctx);
            nullFirst = true;
        } else if (ctx.last != null) {
            checkStreamlineV2Enabled(ctx);
            nullFirst = false;
        }

        OrderByExpression ast = new OrderByExpression(new ColumnVariableFactor(
            columnName.pt, columnName), desc, nullFirst);
        setAst(ctx, ast);
    }


  private Statement handleAlterTableMergeSmallFiles(
      OdpsParser.AlterStatementContext ctx) {
    // The merge.task.supported error is logged first. Then a table-level or partition-level merge
    // is built, depending on whether a non-empty partition spec was given.
    error(ctx, "merge.task.supported");
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partition =
        astOrNull(ctx.tableSuffix.partitionSpec());
    return partition == null || partition.isEmpty() ?
        new AlterTableMergeFiles(pt(ctx), table)
        :
        new AlterPartitionMergeFiles(pt(ctx), new TablePartition(table.pt, table, partition));
  }


  private Statement handleAlterTableSetProperties(
      OdpsParser.AlterStatementContext ctx,
      OdpsParser.AlterStatementSuffixPropertiesContext t) {
    // All properties are validated first, and UNSET is reported but the statement is still built.
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<KeyValueProperty> properties =
        astOrNull(t.tableProperties());
    if (properties != null) {
      checkTableProperties(properties);
    }
    if (t.KW_UNSET() != null) {
      unsupported(ctx, "ALTER TABLE UNSET TBLPROPERTIES ...");
    }
    LifecycleClause lifecycle =
        astOrNull(t.tableLifecycle());
    StringLiteral comment =
        astOrNull(t.tableComment());
    // CHANGELOGS and HUBLIFECYCLE both read the single Number token; the keyword that is present
    // decides which field gets it.
    BigintLiteral logs =
        t.KW_CHANGELOGS() == null ? null : getBigint(t.Number());
    BigintLiteral hubLifecycle =
        t.KW_HUBLIFECYCLE() == null ? null : getBigint(t.Number());
    return new AlterTableProperties(pt(ctx), table, properties, lifecycle, comment, logs,
                                    hubLifecycle);
  }


  private Statement handleAlterTableChangePartition(
      OdpsParser.AlterStatementContext ctx,
      OdpsParser.AlterTblPartitionStatementSuffixContext alter) {
    // The source partition comes from the ALTER's partition spec and the target from the rename
    // suffix.
    TableNameRef t = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression>
        from = ast(ctx.tableSuffix.partitionSpec());
    SyntaxTreeNodeList<PartitionExpression> to =
        ast(alter.alterStatementSuffixRenamePart());
    return new AlterPartitionRename(pt(ctx), new TablePartition(t.pt, t, from), to);
  }


  @Override
  public void exitAlterStatementSuffixRenamePart(
      OdpsParser.AlterStatementSuffixRenamePartContext ctx) {
    setAst(ctx, ast(ctx.partitionSpec()));
  }


  private Statement handleAlterTableChangeColumns(
      OdpsParser.AlterStatementContext ctx,
      OdpsParser.AlterStatementSuffixRenameColContext t) {
    // CHANGE may give a full new definition or just a new name, comment or constraints; at least
    // one is needed or the node aborts.
    TableNameRef
        table =
        ast(ctx.tableName());
    ColumnPath column = ast(t.oldName);
    Identifier targetName = astOrNull(t.newName);
    StringLiteral comment = astOrNull(t.stringLiteral());
    ConstraintsSpec constraints = combineConstraints(astOrNull(t.n));
    ColumnOperationDesc changeTo =
        astOrNull(t.columnNameTypeConstraintWithPos());
    if (t.restrictOrCascade() != null) {
      unsupported(ctx, "ALTER TABLE xx CHANGE xx RESTRICT|CASCADE");
    }
    if (targetName == null && comment == null && constraints == null && changeTo == null) {
      throw new MissingAstPartException();
    }
    // Without a full definition, the first present of new name, comment and constraints is wrapped
    // in a ColumnOperationDesc; any others given with it are not carried over.
    if (changeTo == null) {
      if (targetName != null) {
        changeTo = new ColumnOperationDesc(targetName.pt,
                                           new ColumnPath(targetName.pt, targetName),
                                           null, null, null, null, false);
      } else if (comment != null) {
        changeTo = new ColumnOperationDesc(comment.pt,
                                           null, null, comment, null, null, false);
      } else if (constraints != null) {
        changeTo = new ColumnOperationDesc(constraints.pt,
                                           null, null, null, constraints, null, false);
      }
    }
    return new AlterTableChangeColumn(pt(ctx), table, column, changeTo);
  }


  @Override
  public void exitConstraints(OdpsParser.ConstraintsContext ctx) {
    // A constraint is exactly one of default value, nullability or primary key.
    setAst(ctx, ast(ctx.d, ctx.n, ctx.p));
  }


  private ConstraintsSpec combineConstraints(SyntaxTreeNodeList<ConstraintSpec> constraints) {
    // Folds a column's constraint list into one spec holding at most one of each kind; a repeat is
    // reported and the later one kept. NOT NULL DEFAULT 1 NULL gives the final NULL spec and one
    // redefine error.
    if (constraints == null || constraints.isEmpty()) {
      return null;
    }
    NullableSpec nullable = null;
    DefaultValueSpec defaultVal = null;
    PrimaryKeySpec primaryKey = null;
    for (ConstraintSpec constraint : constraints) {
      if (constraint instanceof NullableSpec) {
        if (nullable != null) {
          error(constraint, "constraints.redefine",
                "NOT NULL"); // Recoverable. Continue with the latter.
        }
        nullable = (NullableSpec) constraint;
      } else if (constraint instanceof DefaultValueSpec) {
        if (defaultVal != null) {
          error(constraint, "constraints.redefine",
                "DEFAULT VALUE"); // Recoverable. Continue with the latter.
        }
        defaultVal = (DefaultValueSpec) constraint;
      } else {
        if (primaryKey != null) {
          error(constraint, "constraints.redefine",
                "PRIMARY KEY"); // Recoverable. Continue with the latter.
        }
        primaryKey = (PrimaryKeySpec) constraint;
      }
    }
    return new ConstraintsSpec(constraints.pt, nullable, defaultVal, primaryKey);
  }


  @Override
  public void exitDefaultValue(OdpsParser.DefaultValueContext ctx) {
    // The default must be a constant literal.
    setAst(ctx, new DefaultValueSpec(pt(ctx), (Literal) ast(ctx.constant())));
  }


  @Override
  public void exitNullableSpec(OdpsParser.NullableSpecContext ctx) {
    // The flag is true when NOT NULL was written.
    setAst(ctx, new NullableSpec(pt(ctx), ctx.not != null));
  }


  @Override
  public void exitPrimaryKey(OdpsParser.PrimaryKeyContext ctx) {
    // An inline PRIMARY KEY starts with no name, columns or flags; combineCreateTableConstraints
    // and checkPrimaryKey fill them in.
    setAst(ctx, new PrimaryKeySpec(pt(ctx), null, null, null, null, null));
  }


  private Statement handleAlterTableRename(OdpsParser.AlterStatementContext ctx,
                                           OdpsParser.AlterStatementSuffixRenameContext rename) {
    Identifier
        toName =
        ast(rename.identifier());
    // The new name is a single identifier.
    TableNameRef fromName = ast(ctx.tableName());
    return new AlterTableRename(pt(ctx), fromName, toName);
  }


  Statement handleAlterTableAddPartition(OdpsParser.AlterStatementContext ctx,
                                                 OdpsParser.AlterStatementSuffixAddPartitionsContext addPartition) {
    // Each added partition may carry its own location; an empty list aborts.
    if (addPartition.elem.size() == 0) {
      throw new MissingAstPartException();
    }
    SyntaxTreeNodeList<PartitionWithLocation>
        partitionSpecs =
        new SyntaxTreeNodeList<>();
    for (OdpsParser.AlterStatementSuffixAddPartitionsElementContext
         elem : addPartition.elem) {
      partitionSpecs.add(
          new PartitionWithLocation(pt(elem.spec),
                                       (SyntaxTreeNodeList) ast(elem.spec),
                                       (StringLiteral) astOrNull(elem.location)));
    }
    TableNameRef table = ast(ctx.tableName());
    boolean checkExits = addPartition.ifNotExists() != null;
    return new AlterTablePartition(pt(ctx), table, false, checkExits, false,
                                            partitionSpecs,
                                            null);
  }


  Statement handleAlterTableDropPartition(OdpsParser.AlterStatementContext ctx,
                                                  OdpsParser.AlterStatementSuffixDropPartitionsContext dropPartition) {
    if (dropPartition.elem.size() == 0) {
      throw new MissingAstPartException();
    }
    // Each dropped partition is kept as a list of expressions, one per dropVal, rather than
    // name/value pairs.
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>
        partitionSpecs =
        new SyntaxTreeNodeList<>();
    for (OdpsParser.DropPartitionSpecContext elem : dropPartition.elem) {
      SyntaxTreeNodeList<Expression> partitions = new SyntaxTreeNodeList<>();
      for (OdpsParser.ExpressionContext dropVal : elem.dropVal) {
        partitions.add(ast(dropVal));
      }
      partitionSpecs.add(partitions);
    }
    TableNameRef table = ast(ctx.tableName());
    boolean checkExits = dropPartition.ifExists() != null;
    boolean purge = dropPartition.purge != null;
    return new AlterTablePartition(pt(ctx), table, true, checkExits, purge, null,
                                            partitionSpecs);
  }


  Statement handleAlterTableAddColumns(OdpsParser.AlterStatementContext ctx,
                                               OdpsParser.AlterStatementSuffixAddColContext addCol) {
    // RESTRICT/CASCADE and REPLACE COLUMNS are reported, but ADD COLUMNS is still built.
    if (addCol.restrictOrCascade() != null) {
      unsupported(ctx, "ALTER TABLE ... ADD COLUMNS ... RESTRICT|CASCADE");
    }
    if (addCol.KW_REPLACE() != null) {
      unsupported(ctx, "ALTER TABLE ... REPLACE COLUMNS ...");
    }
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<ColumnOperationDesc> columns = ast(addCol.cols);
    return new AlterTableAddColumns(pt(ctx), table, columns);
  }


  Statement handleAlterTableDropColumns(OdpsParser.AlterStatementContext ctx,
                                                OdpsParser.AlterStatementSuffixDropColContext dropCol) {
    // Columns are paths, so nested fields can be named.
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<ColumnPath> columns = ast(dropCol.part);
    return new AlterTableDropColumn(pt(ctx), table, columns);
  }


  Statement handleAlterTableSetFileFormat(OdpsParser.AlterStatementContext ctx,
                                                  OdpsParser.AlterStatementSuffixFileFormatContext alterCtx) {
    OdpsParser.FileFormatContext fileFormatCtx = alterCtx.fileFormat();
    // Only a named format is accepted; explicit input/output formats, SERDE or drivers are
    // reported, and the format identifier must still be present.
    if (fileFormatCtx.inFmt != null || fileFormatCtx.outFmt != null
        || fileFormatCtx.serdeCls != null
        || fileFormatCtx.inDriver != null
        || fileFormatCtx.outDriver != null) {
      unsupported(ctx, "ALTER TABLE ... SET INPUTFORMAT ... OUTPUTFORMAT ... SERDE ...");
    }
    TableNameRef table = ast(ctx.tableName());
    return new AlterTableSetFileFormat(pt(ctx), table,
                                                new TableFileFormat(pt(ctx),
                                                                         (Identifier) ast(
                                                                             fileFormatCtx.identifier())));
  }



  @Override
  public void exitStatisticStatement(OdpsParser.StatisticStatementContext ctx) {
    // First alternative with an AST among the statistic statement kinds.
    setAst(ctx, ast(
        ctx.addRemoveStatisticStatement(),
        ctx.showStatisticStatement(),
        ctx.showStatisticListStatement(),
        ctx.analyzeStatement(),
        ctx.countTableStatement()
                   ));
  }


  @Override
  public void exitAddRemoveStatisticStatement(OdpsParser.AddRemoveStatisticStatementContext ctx) {
    // A missing ADD keyword means REMOVE.
    StatisticStatement.Type opType = StatisticStatement.Type.ADD;
    if (ctx.KW_ADD() == null) {
      opType = StatisticStatement.Type.REMOVE;
    }
    TableNameRef table = ast(ctx.tab);
    StatisticInfo info = ast(ctx.info);
    setAst(ctx, new StatisticStatement(pt(ctx), opType, table, info));
  }


  @Override
  public void exitStatisticInfo(OdpsParser.StatisticInfoContext ctx) {
    // The category name, upper-cased, must match a StatisticInfo.Category constant, and valueOf
    // throws when it does not.
    if (ctx.sName == null) {
      throw new MissingAstPartException();
    }
    StatisticInfo.Category cat = StatisticInfo.Category.valueOf(ctx.sName.getText().toUpperCase());
    SyntaxTreeNodeList<ColumnVariableFactor> columns = null;
    SyntaxTreeNodeList<Identifier> colIds = astOrNull(ctx.identifier());
    if (colIds != null) {
      columns = new SyntaxTreeNodeList<ColumnVariableFactor>(colIds.size());
      for (Identifier colId : colIds) {
        ColumnVariableFactor colExpr =
            new ColumnVariableFactor(colId.pt, colId);
        columns.add(colExpr);
      }
      // Columns sort by name as case-sensitive strings, so b, a, C become C, a, b and the same set
      // in any order yields the same list.
      Collections.sort(columns, new Comparator<ColumnVariableFactor>() {
        @Override
        public int compare(ColumnVariableFactor o1, ColumnVariableFactor o2) {
          return o1.getName().name().compareTo(o2.getName().name());
        }
      });
    }
    OdpsParser.ExpressionContext expression = ctx.expression();
    Expression filterExp = astOrNull(expression);
    if (filterExp != null) {
      // The filter's source text is read from the input stream, keeping its spacing, and saved
      // next to its AST.
      String text = expression.start.getInputStream().getText(
          new Interval(expression.start.getStartIndex(), expression.stop.getStopIndex()));
      TreeExt.setOriginStatDef(filterExp, text);
    }
    StatisticInfo ast = new StatisticInfo(pt(ctx), cat, columns, filterExp);
    setAst(ctx, ast);
  }


  @Override
  public void exitExpressionList(OdpsParser.ExpressionListContext ctx) {
    // Expressions in order; ast throws when none has an AST.
    setAst(ctx, ast(ctx.expression()));
  }


  @Override
  public void exitCountTableStatement(OdpsParser.CountTableStatementContext ctx) {
    // The partition spec is optional; without it the count covers the whole table.
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partitions = astOrNull(ctx.partitionSpec());
    TablePartition tp = new TablePartition(table.pt, table, partitions);
    setAst(ctx, new CountTableStatement(pt(ctx), tp));
  }


  @Override
  public void exitShowStatisticStatement(OdpsParser.ShowStatisticStatementContext ctx) {
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> par = astOrNull(ctx.partitionSpec());
    TablePartition tp = new TablePartition(table.pt, table, par);
    SyntaxTreeNodeList<Identifier> columns = null;
    // COLUMNS with no list means all columns, signalled by an empty list; no COLUMNS keyword gives
    // null.
    if (ctx.KW_COLUMNS() != null) {
      if (ctx.columnNameList() == null) {
        columns = new SyntaxTreeNodeList<>();
      } else {
        columns = astOrNull(ctx.columnNameList());
      }
    }
    setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.STATISTIC, tp, columns));
  }


  @Override
  public void exitShowStatisticListStatement(OdpsParser.ShowStatisticListStatementContext ctx) {
    // The table is optional; without it the list is not limited to one table.
    TableNameRef table = astOrNull(ctx.tableName());
    TablePartition tp = table == null ? null : new TablePartition(table.pt, table, null);
    setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.STATISTIC_LIST, tp, null));
  }


  @Override
  public void exitForColumnsStatement(OdpsParser.ForColumnsStatementContext ctx) {
    // Passes the column list through, or null.
    setAst(ctx, astOrNull(ctx.cols));
  }


  @Override
  public void exitAnalyzeStatement(OdpsParser.AnalyzeStatementContext ctx) {
    // NOSCAN and PARTIALSCAN are reported and the statement is still built.
    if (ctx.KW_NOSCAN() != null || ctx.KW_PARTIALSCAN() != null) {
      unsupported(ctx, "ANALYZE TABLE ... (NOSCAN | PARTIALSCAN)...");
    }

    boolean forColumns = ctx.forColumns != null;
    TablePartition table = ast(ctx.parttype);
    SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns = astOrNull(ctx.forColumns);
    // The delete form becomes DeleteStatisticValueStatement; otherwise an ANALYZE with optional
    // FOR COLUMNS.
    if (ctx.del != null) {
      setAst(ctx, new DeleteStatisticValueStatement(pt(ctx), table, columns));
    } else {
      setAst(ctx, new AnalyzeStatement(pt(ctx), table, forColumns, columns));
    }
  }


  @Override
  public void exitColumnNameOrList(OdpsParser.ColumnNameOrListContext ctx) {
    // A single column name is wrapped into a one-element list, so callers always get a list.
    SyntaxTreeNodeList<Identifier>
        res = astOrNull(ctx.columnNameList());
    if (res == null) {
      res = new SyntaxTreeNodeList<Identifier>(
          new Identifier[]{(Identifier) ast(ctx.columnName())});
    }
    setAst(ctx, res);
  }


  @Override
  public void exitResourceManagement(OdpsParser.ResourceManagementContext ctx) {
    // First alternative with an AST among the resource statements.
    setAst(ctx, ast(ctx.addResource(), ctx.dropResource(),
                    ctx.getResource(), ctx.dropOfflineModel()));
  }


  @Override
  public void exitAddResource(OdpsParser.AddResourceContext ctx) {
    boolean withF = false;
    // Only the -F option, in any case, is accepted; others are reported and withF stays false.
    if (ctx.options() != null) {
      if (ctx.options().getText().toUpperCase().equals("-F")) {
        withF = true;
      } else {
        error(ctx.options(), "unsupported.options", ctx.options().getText());
      }
    }
    // The resource type is the second token, upper-cased, and must name a ResourceType constant.
    ResourceManagementStatement.ResourceType
        type =
        ResourceManagementStatement.ResourceType.valueOf(
            ctx.getChild(1).getText().toUpperCase());
    StringLiteral path = astOrNull(ctx.filePath());
    TableNameRef table = astOrNull(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> pe = astOrNull(ctx.partitionSpec());
    TablePartition tp = table == null ? null : new TablePartition(table.pt, table, pe);
    Identifier alias = astOrNull(ctx.identifier());
    StringLiteral comment = astOrNull(ctx.stringLiteral());
    setAst(ctx, new ResourceManagementStatement(pt(ctx),
                                                ResourceManagementStatement.Type.ADD, type, path,
                                                null, tp, alias, comment, withF));
  }


  @Override
  public void exitDropResource(OdpsParser.DropResourceContext ctx) {
    Identifier resourceName = ast(ctx.resourceId());
    setAst(ctx, new ResourceManagementStatement(pt(ctx),
                                                ResourceManagementStatement.Type.DROP, null, null,
                                                null, null, resourceName, null, false));
  }


  @Override
  public void exitResourceId(OdpsParser.ResourceIdContext ctx) {
    // Resource ids are taken verbatim from the rule's text, which may span several tokens.
    setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
  }


  @Override
  public void exitGetResource(OdpsParser.GetResourceContext ctx) {
    // The project is optional; the resource name and target path are required.
    Identifier project = astOrNull(ctx.identifier());
    Identifier name = ast(ctx.resourceId());
    StringLiteral path = ast(ctx.filePath());
    setAst(ctx, new ResourceManagementStatement(pt(ctx),
                                                ResourceManagementStatement.Type.GET, null, path,
                                                project, null,
                                                name, null, false));
  }


  @Override
  public void exitDropOfflineModel(OdpsParser.DropOfflineModelContext ctx) {
    Identifier modelName = ast(ctx.identifier());
    // IF EXISTS makes dropping a missing model acceptable to the statement.
    boolean checkExists = ctx.ifExists() != null;
    setAst(ctx, new DropOfflineModelStatement(pt(ctx), checkExists, modelName));
  }


  @Override
  public void exitInstanceManagement(OdpsParser.InstanceManagementContext ctx) {
    // STATUS or KILL, whichever matched.
    setAst(ctx, ast(ctx.instanceStatus(), ctx.killInstance()));
  }


  @Override
  public void exitInstanceStatus(OdpsParser.InstanceStatusContext ctx) {
    setAst(ctx, new InstanceManagementStatement(pt(ctx),
                                                InstanceManagementStatement.Type.STATUS,
                                                (Identifier) ast(ctx.instanceId())));
  }


  @Override
  public void exitInstanceId(OdpsParser.InstanceIdContext ctx) {
    // Instance ids are taken verbatim from the rule's text.
    setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
  }


  @Override
  public void exitKillInstance(OdpsParser.KillInstanceContext ctx) {
    setAst(ctx, new InstanceManagementStatement(pt(ctx),
                                                InstanceManagementStatement.Type.KILL,
                                                (Identifier) ast(ctx.instanceId())));
  }


  // ---------------- Authorization Statements ------------------
  @Override
  public void exitAuthorizationStatement(OdpsParser.AuthorizationStatementContext ctx) {
    // SET ROLE and SHOW CURRENT ROLE are reported; when no listed alternative has an AST, ast then
    // throws.
    if (ctx.setRole() != null || ctx.showCurrentRole() != null) {
      unsupported(ctx, "Current Role");
    }
    setAst(ctx, ast(
        ctx.addUserStatement(),
        ctx.addGroupStatement(),
        ctx.removeUserStatement(),
        ctx.removeGroupStatement(),
        ctx.addAccountProvider(),
        ctx.removeAccountProvider(),
        ctx.listUsers(),
        ctx.listGroups(),
        ctx.whoami(),
        ctx.showAcl(),
        ctx.listRoles(),
        ctx.removeTrustedProject(),
        ctx.addTrustedProject(),
        ctx.listTrustedProjects(),
        ctx.createRoleStatement(),
        ctx.dropRoleStatement(),
        ctx.addRoleToProject(),
        ctx.removeRoleFromProject(),
        ctx.grantPrivileges(),
        ctx.revokePrivileges(),
        ctx.purgePrivileges(),
        ctx.grantSuperPrivilege(),
        ctx.revokeSuperPrivilege(),
        ctx.showGrants(),
        ctx.showRoleGrants(),
        ctx.showRolePrincipals(),
        ctx.showRoles(),
        ctx.grantRole(),
        ctx.revokeRole(),
        ctx.putPolicy(),
        ctx.getPolicy(),
        ctx.clearExpiredGrants(),
        ctx.grantLabel(),
        ctx.revokeLabel(),
        ctx.showLabel(),
        ctx.showSecurityConfiguration(),
        ctx.showPackages(),
        ctx.showItems(),
        ctx.createPackage(),
        ctx.deletePackage(),
        ctx.installPackage(),
        ctx.uninstallPackage(),
        ctx.addToPackage(),
        ctx.removeFromPackage(),
        ctx.allowPackage(),
        ctx.disallowPackage()
                   ));
  }


  @Override
  public void exitAddUserStatement(OdpsParser.AddUserStatementContext ctx) {
    // The comment is optional; the tenant flag comes from the TENANT keyword.
    setAst(ctx,new UserOperationStatement(pt(ctx),
                                                   UserOperationStatement.Type.ADD,
                                                   (Identifier) ast(ctx.name),(StringLiteral) astOrNull(ctx.comment), null, ctx.KW_TENANT() != null));
  }


  @Override public void exitAddGroupStatement(OdpsParser.AddGroupStatementContext ctx) {
    setAst(ctx,new GroupOperationStatement(pt(ctx),
                                                       GroupOperationStatement.Type.ADD,
                                                       (Identifier) ast(ctx.name),(StringLiteral) astOrNull(ctx.comment), null,
                                                       ctx.KW_TENANT() != null));
  }


  @Override
  public void exitUserRoleComments(OdpsParser.UserRoleCommentsContext ctx) {
    // Only the -m option may precede a comment; others are reported but the comment is still used.
    if (ctx.options() != null && !ctx.options().getText().equals("-m")) {
      error(ctx.options(), "invalid.format", "option", ctx.options().getText());
    }
    setAst(ctx, ast(ctx.stringLiteral()));
  }


  @Override
  public void exitRemoveUserStatement(OdpsParser.RemoveUserStatementContext ctx) {
    // The user name keeps its exact text through exitUser.
    setAst(ctx, new UserOperationStatement(pt(ctx), UserOperationStatement.Type.REMOVE,
                                           ast(ctx.user()), null, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitRemoveGroupStatement(OdpsParser.RemoveGroupStatementContext ctx) {
    setAst(ctx, new GroupOperationStatement(pt(ctx), GroupOperationStatement.Type.REMOVE,
                                            ast(ctx.principalIdentifier()), null, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitAddAccountProvider(OdpsParser.AddAccountProviderContext ctx) {
    setAst(ctx, new AccountProviderStatement(pt(ctx), AccountProviderStatement.Type.ADD,
                                             ast(ctx.accountProvider().identifier())));
  }


  @Override
  public void exitRemoveAccountProvider(OdpsParser.RemoveAccountProviderContext ctx) {
    setAst(ctx, new AccountProviderStatement(pt(ctx), AccountProviderStatement.Type.REMOVE,
                                             ast(ctx.accountProvider().identifier())));
  }


  @Override
  public void exitListUsers(OdpsParser.ListUsersContext ctx) {
    // Lists users, optionally at tenant level.
    setAst(ctx, new UserOperationStatement(pt(ctx), UserOperationStatement.Type.LIST, null,
                                           null, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitListGroups(OdpsParser.ListGroupsContext ctx) {
    // The user filter is optional.
    setAst(ctx, new GroupOperationStatement(pt(ctx), GroupOperationStatement.Type.LIST, null, null,
                                            astOrNull(ctx.user()), ctx.KW_TENANT() != null));
  }


  @Override
  public void exitWhoami(OdpsParser.WhoamiContext ctx) {
    setAst(ctx, new WhoAmIStatement(pt(ctx)));
  }


  @Override
  public void exitListTrustedProjects(OdpsParser.ListTrustedProjectsContext ctx) {
    setAst(ctx, new TrustedProjectOperationStatement(pt(ctx),
                                                     TrustedProjectOperationStatement.Type.LIST, null));
  }


  @Override
  public void exitAddTrustedProject(OdpsParser.AddTrustedProjectContext ctx) {
    // The project name is required.
    Identifier projectName = ast(ctx.projectName().identifier());
    setAst(ctx, new TrustedProjectOperationStatement(pt(ctx),
                                                     TrustedProjectOperationStatement.Type.ADD, projectName));
  }


  @Override
  public void exitRemoveTrustedProject(OdpsParser.RemoveTrustedProjectContext ctx) {
    Identifier projectName = ast(ctx.projectName().identifier());
    setAst(ctx, new TrustedProjectOperationStatement(pt(ctx),
                                                     TrustedProjectOperationStatement.Type.REMOVE, projectName));
  }


  @Override
  public void exitShowSecurityConfiguration(OdpsParser.ShowSecurityConfigurationContext ctx) {
    setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.SECURITYCONFIGURATION));
  }


  @Override
  public void exitShowPackages(OdpsParser.ShowPackagesContext ctx) {
    // Object and properties are both optional filters.
    PrivilegeObject object = astOrNull(ctx.privilegeObject());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    setAst(ctx, PackageOperationStatement.list(pt(ctx), object, properties));
  }


  @Override
  public void exitPackageName(OdpsParser.PackageNameContext ctx) {
    Identifier name = ast(ctx.identifier());
    // A package name without a project.
    setAst(ctx, new QualifiedName(pt(ctx), name));
  }


  @Override
  public void exitPackageNameWithProject(OdpsParser.PackageNameWithProjectContext ctx) {
    Identifier name = ast(ctx.name);
    Identifier proj = astOrNull(ctx.proj);
    // The project is required; when missing it is reported and the name is built with a null
    // project.
    if (proj == null){
      error(ctx, "package.project.required");
    }
    setAst(ctx, new QualifiedName(pt(ctx), proj, name));
  }


  @Override
  public void exitCreatePackage(OdpsParser.CreatePackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    setAst(ctx, PackageOperationStatement.create(pt(ctx), packageName));
  }


  @Override
  public void exitDeletePackage(OdpsParser.DeletePackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    setAst(ctx, PackageOperationStatement.delete(pt(ctx), packageName));
  }


  @Override
  public void exitAddToPackage(OdpsParser.AddToPackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    // Each privilege must allow the object's type per its objectTypes set; mismatches are logged
    // and the privilege is kept.
    PrivilegeObject object = ast(ctx.privilegeObject());
    SyntaxTreeNodeList<Privilege> privileges = astOrNull(ctx.privilege());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.props);
    if (privileges != null) {
      for (Privilege priv : privileges) {
        if (!priv.type.objectTypes.contains(object.type)) {
          logger.log(new ParseError(priv.pt, "invalid.privilege.type", priv.type.name(),
                                    object.type.name()));
        }
      }
    }
    setAst(ctx, PackageOperationStatement.addItem(pt(ctx), packageName,
                                                  privileges, object, properties));
  }


  @Override
  public void exitRemoveFromPackage(OdpsParser.RemoveFromPackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    PrivilegeObject object = ast(ctx.privilegeObject());
    setAst(ctx, PackageOperationStatement.removeItem(pt(ctx),packageName, object));
  }


  @Override
  public void exitInstallPackage(OdpsParser.InstallPackageContext ctx) {
    QualifiedName packageName = ast(ctx.pkg);
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    setAst(ctx, PackageOperationStatement.install(pt(ctx), packageName, properties));
  }


  @Override
  public void exitUninstallPackage(OdpsParser.UninstallPackageContext ctx) {
    QualifiedName packageName = ast(ctx.pkg);
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    setAst(ctx, PackageOperationStatement.uninstall(pt(ctx), packageName, properties));
  }


  @Override
  public void exitAllowPackage(OdpsParser.AllowPackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    // A missing project means every project, written as "*" at the position of ctx.st; the expiry
    // number is optional.
    Identifier projectName = ctx.pj != null ? ast(ctx.pj.identifier()) :
                             new Identifier(pt(ctx.st), "*");
    BigintLiteral label = astOrNull(ctx.label());
    BigintLiteral expire = getBigint(ctx.Number());
    SyntaxTreeNodeList<Privilege> privileges = astOrNull(ctx.privilege());
    setAst(ctx, PackageOperationStatement.allow(pt(ctx), packageName, projectName,
                                                privileges, label, expire));
  }


  @Override
  public void exitDisallowPackage(OdpsParser.DisallowPackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    Identifier projectName = astOrNull(ctx.projectName());
    // Same "*" default as ALLOW.
    if (projectName == null){
      projectName = new Identifier(pt(ctx.st), "*");
    }
    setAst(ctx, PackageOperationStatement.disallow(pt(ctx), packageName, projectName));
  }


  @Override
  public void exitShowAcl(OdpsParser.ShowAclContext ctx) {
    // The object type defaults to TABLE through parseObjectType.
    Identifier object = ast(ctx.privilegeObjectName());
    PrivilegeObject.ObjectType objectType = parseObjectType(ctx.privilegeObjectType());
    setAst(ctx, new ShowPrivilegeStatusStatement(pt(ctx),
                                                 ShowPrivilegeStatusStatement.Type.SHOW_ACL,
                                                 null, new PrivilegeObject(pt(ctx), objectType, object, null),
                                                 null, false));
  }


  @Override
  public void exitListRoles(OdpsParser.ListRolesContext ctx) {
    // Lists roles, optionally at tenant level.
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.LIST, null, null, null, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitCreateRoleStatement(OdpsParser.CreateRoleStatementContext ctx) {
    Identifier name = ast(ctx.role);
    // Comment and properties are optional.
    StringLiteral comment = astOrNull(ctx.comment);
    SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(ctx.props);
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.CREATE, name, comment, props, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitDropRoleStatement(OdpsParser.DropRoleStatementContext ctx) {
    Identifier name = ast(ctx.roleName());
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.DROP, name, null, null, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitAddRoleToProject(OdpsParser.AddRoleToProjectContext ctx) {
    Identifier name = ast(ctx.roleName());
    Identifier projectName = astOrNull(ctx.projectName());
    // Without a project, the context's default project is used, positioned at the role name.
    if (projectName == null) {
      projectName = new Identifier(name.pt, context.getDefaultProject());
    }
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.ADDTOPROJECT, name, projectName));
  }


  @Override
  public void exitRemoveRoleFromProject(OdpsParser.RemoveRoleFromProjectContext ctx) {
    Identifier name = ast(ctx.roleName());
    Identifier projectName = astOrNull(ctx.projectName());
    // Same default project rule as adding a role.
    if (projectName == null) {
      projectName = new Identifier(name.pt, context.getDefaultProject());
    }
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.REMOVEFROMPROJECT, name, projectName));
  }


  @Override
  public void exitGrantRole(OdpsParser.GrantRoleContext ctx) {
    // WITH ADMIN OPTION and grants to roles are reported; the statement is still built.
    if (ctx.withAdminOption() != null) {
      unsupported(ctx, "WITH ADMIN OPTION");
    }
    SyntaxTreeNodeList<Identifier> roleNames = ast(ctx.roleName());
    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    for (PrivilegePrincipal pri : privPrincipal) {
      if (pri.getType() == PrivilegePrincipal.PrincipalType.ROLE) {
        unsupported(ctx, "GRANT ROLE to ROLE");
      }
    }
    setAst(ctx, new GrantRoleStatement(pt(ctx), roleNames, privPrincipal, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitRevokeRole(OdpsParser.RevokeRoleContext ctx) {
    // ADMIN OPTION FOR and revokes from roles are reported; the statement is still built.
    if (ctx.adminOptionFor() != null) {
      unsupported(ctx, "ADMIN OPTION FOR");
    }
    SyntaxTreeNodeList<Identifier> roleNames = ast(ctx.roleName());
    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    for (PrivilegePrincipal pri : privPrincipal) {
      if (pri.getType() == PrivilegePrincipal.PrincipalType.ROLE) {
        unsupported(ctx, "REVOKE ROLE from ROLE");
      }
    }
    setAst(ctx, new RevokeRoleStatement(pt(ctx), roleNames, privPrincipal, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitPutPolicy(OdpsParser.PutPolicyContext ctx) {
    // The file path is required and the role optional.
    StringLiteral filePath = ast(ctx.filePath());
    Identifier roleName = astOrNull(ctx.roleName());
    setAst(ctx, new PolicyManagementStatement(pt(ctx), PolicyManagementStatement.Type.PUT,
                                              filePath, roleName, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitGetPolicy(OdpsParser.GetPolicyContext ctx) {
    Identifier roleName = astOrNull(ctx.roleName());
    setAst(ctx, new PolicyManagementStatement(pt(ctx), PolicyManagementStatement.Type.GET,
                                              null, roleName, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitGrantLabel(OdpsParser.GrantLabelContext ctx) {
    // The label, table and principal are required; columns, expiry and properties are optional.
    BigintLiteral label = ast(ctx.label());
    Identifier table = ast(ctx.tabName);
    SyntaxTreeNodeList<Identifier> columns = astOrNull(ctx.columnNameList());
    PrivilegePrincipal user = ast(ctx.p);
    BigintLiteral exp = getBigint(ctx.Number());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.props);
    setAst(ctx, new LabelManagementStatement(pt(ctx), LabelManagementStatement.Type.GRANT,
                                             label, table, columns, user, exp, properties));
  }


  @Override
  public void exitRevokeLabel(OdpsParser.RevokeLabelContext ctx) {
    // The label level is not part of a revoke.
    Identifier table = ast(ctx.tabName);
    SyntaxTreeNodeList<Identifier> columns = astOrNull(ctx.columnNameList());
    PrivilegePrincipal user = ast(ctx.p);
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.props);
    setAst(ctx, new LabelManagementStatement(pt(ctx), LabelManagementStatement.Type.REVOKE,
                                             null, table, columns, user, null, properties));
  }


  @Override
  public void exitClearExpiredGrants(OdpsParser.ClearExpiredGrantsContext ctx) {
    setAst(ctx, new LabelManagementStatement(pt(ctx), LabelManagementStatement.Type.CLEAR));
  }


  @Override
  public void exitShowLabel(OdpsParser.ShowLabelContext ctx) {
    // The FOR TABLE form only logs a for.table.name warning.
    if (ctx.forTable != null) {
      warning(ctx.forTable, "for.table.name");
    }
    Identifier table = astOrNull(ctx.tabName);
    BigintLiteral label = astOrNull(ctx.label());
    PrivilegePrincipal user = astOrNull(ctx.p);
    SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(ctx.props);
    setAst(ctx, new LabelManagementStatement(pt(ctx), LabelManagementStatement.Type.SHOW,
                                             label, table, null, user, null, props));
  }


  @Override
  public void exitFilePath(OdpsParser.FilePathContext ctx) {
    // Quoted paths keep their string AST. Unquoted paths are rebuilt by joining the child texts,
    // which leaves out whitespace between tokens.
    if (ctx.stringLiteral() != null) {
      setAst(ctx, ast(ctx.stringLiteral()));
    } else {
      StringBuilder sb = new StringBuilder();
      if (ctx.children != null) {
        for (ParseTree pt : ctx.children) {
          sb.append(pt.getText());
        }
      }
      setAst(ctx, new StringLiteral(pt(ctx), sb.toString()));
    }
  }


  @Override
  public void exitGrantPrivileges(OdpsParser.GrantPrivilegesContext ctx) {
    // WITH GRANT OPTION is reported and the grant is still built.
    if (ctx.withGrantOption() != null) {
      unsupported(ctx, "WITH GRANT OPTION");
    }
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegeObject privObject = ast(ctx.privilegeObject());
    // Mismatched privilege and object types are logged and kept.
    for (Privilege priv : privileges) {
      if (!priv.type.objectTypes.contains(privObject.type)) {
        logger.log(new ParseError(priv.pt, "invalid.privilege.type", priv.type.name(),
                                  privObject.type.name()));
      }
    }
    SyntaxTreeNodeList<PrivilegePrincipal> principals = ast(ctx.principalSpecification());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    // A conditions property is parsed into a policy expression and attached as the
    // policy_conditions tag; without one no tag is set.
    Expression exp = parsePolicyProperties(properties);
    GrantPrivilegesStatement stmt = new GrantPrivilegesStatement(pt(ctx), false,
        privileges, privObject, principals, properties);
    if (exp != null) {
      stmt.setTag("policy_conditions", exp);
    }
    setAst(ctx, stmt);
  }


  private Expression parsePolicyProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    // Takes the last conditions property and parses its value as a separate input; null when there
    // are no properties or no conditions key.
    if (properties == null) {
      return null;
    }

    StringLiteral conditions = null;
    for (KeyValueProperty property : properties) {
      switch (property.getKey().value) {
        case "conditions":
          conditions = property.getValue();
          break;
      }
    }

    if (conditions != null) {
      // This reassigns the logger field to a TypeChecker.ProxyLogger built with the property's
      // position; getParser reads the field, so the sub-parser's error listeners receive the
      // wrapper.
      logger = new TypeChecker.ProxyLogger(logger, conditions.pos(), "ParseError",
                               "illegal.condition.format", "conditions");
      OdpsParserEx parser = getParser(new ANTLRInputStream(conditions.value));
      OdpsParser.PolicyConditionContext
          policyConditionContext = parser.policyCondition();
      // The same listener walks the condition tree, so the policy rules below store their nodes on
      // it; a plain ParseTreeWalker is used here.
      new ParseTreeWalker().walk(this, policyConditionContext);
      return ast(policyConditionContext);
    }

    return null;
  }


  @Override
  public void exitPolicyCondition(OdpsParser.PolicyConditionContext ctx) {
    // Conditions chain with AND from left to right; a single condition is stored as is.
    Expression lhs = astOrNull(ctx.lhs);
    Expression rhs = ast(ctx.rhs);
    if (lhs == null) {
      setAst(ctx, rhs);
    } else {
      setAst(ctx, new BinaryExpression(pt(ctx), lhs, rhs,
                                       new Operator(pt(ctx.and), OperatorType.AND)));
    }
  }


  /**
   * Operator names allowed in function-style policy conditions, compared after upper-casing.
   */
  private static Set<String> AVAILABLE_POLICY_CONDITION_OP = new HashSet<String>(Arrays.asList(
      "INTERSECT_SET_EMPTY",
      "NOT_INTERSECT_SET_EMPTY",
      "INTERSECT_SET_EMPTY_IGNORE_CASE",
      "NOT_INTERSECT_SET_EMPTY_IGNORE_CASE",
      "SUB_SET",
      "NOT_SUB_SET",
      "SUB_SET_IGNORE_CASE",
      "NOT_SUB_SET_IGNORE_CASE"));

  /**
   * Created lazily by initDateTimeProvider on first use and then reused for every date, datetime
   * and timestamp literal.
   */
  BuiltInDateTimeFunctionProvider dateTimeProvider;


  @Override
  public void exitPolicyConditionOp(OdpsParser.PolicyConditionOpContext ctx) {
    // Three shapes: name(key, values...) for the operators listed above, key [NOT] IN (values),
    // and key op value for one comparison.
    PolicyKey key = (PolicyKey) astOrNull(ctx.key);

    SyntaxTreeNodeList<Expression> expr = ast(ctx.val);
    if (ctx.op != null) {
      // use func anyway
      Identifier name = ast(ctx.op);
      // Unknown operator names are reported but still turned into a call with the key as the first
      // argument.
      if (!AVAILABLE_POLICY_CONDITION_OP.contains(name.name().toUpperCase())) {
        error(name, "invalid.policy.condition.op", name);
      }
      SyntaxTreeNodeList<Expression> params = new SyntaxTreeNodeList<Expression>(expr.size() + 1);
      params.add(key);
      params.addAll(expr);
      setAst(ctx, new FunctionCall(new QualifiedName(name.pt, name), params, false, false));
      return;
    }

    if (ctx.in != null) {
      Expression in = new InExpression(key, expr);
      if (ctx.not != null) {
        in = new UnaryExpression(in, new Operator(pt(ctx.not), OperatorType.NOT));
      }
      setAst(ctx, in);
      return;
    }

    Operator op;
    if (ctx.eq != null) {
      op = new Operator(pt(ctx.eq), OperatorType.EQUAL);
    } else if (ctx.ne != null) {
      op = new Operator(pt(ctx.ne), OperatorType.NE);
    } else if (ctx.like != null && ctx.not != null) {
      op = new Operator(pt(ctx.not), OperatorType.NOT_LIKE);
    } else if (ctx.like != null) {
      op = new Operator(pt(ctx.like), OperatorType.LIKE);
    } else if (ctx.lt != null) {
      op = new Operator(pt(ctx.lt), OperatorType.LT);
    } else if (ctx.le != null) {
      op = new Operator(pt(ctx.le), OperatorType.LE);
    } else if (ctx.gt != null) {
      op = new Operator(pt(ctx.gt), OperatorType.GT);
    } else {
      op = new Operator(pt(ctx.ge), OperatorType.GE);
    }
    // A comparison takes exactly one value; this is only asserted, and the first value is used.
    assert (expr.size() == 1);
    setAst(ctx, new BinaryExpression(pt(ctx), key, expr.get(0), op));
  }


  @Override
  public void exitPolicyKey(OdpsParser.PolicyKeyContext ctx) {
    // The lower-casing function and the prefix are optional; the key is required.
    Identifier fn = astOrNull(ctx.lower);
    Identifier prefix = astOrNull(ctx.prefix);
    Identifier key = ast(ctx.key);
    setAst(ctx, new PolicyKey(pt(ctx), fn, prefix, key));
  }


  @Override
  public void exitPolicyValue(OdpsParser.PolicyValueContext ctx) {
    // Unquoted values keep their raw text as a string.
    if (ctx.str != null) {
      setAst(ctx, ast(ctx.str));
    } else {
      setAst(ctx, new StringLiteral(pt(ctx), ctx.getText()));
    }
  }


  @Override
  public void exitGrantSuperPrivilege(OdpsParser.GrantSuperPrivilegeContext ctx) {
    // Super privileges have no object; the single principal is wrapped in a list.
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegePrincipal principal = ast(ctx.principalName());
    SyntaxTreeNodeList<PrivilegePrincipal> principals = new SyntaxTreeNodeList<>(principal);
    setAst(ctx, new GrantPrivilegesStatement(pt(ctx), true, privileges, null, principals, null));
  }


  @Override
  public void exitPurgePrivileges(OdpsParser.PurgePrivilegesContext ctx) {
    // Removes all privileges of the listed principals.
    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    PurgePrivilegeStatement ast = new PurgePrivilegeStatement(pt(ctx), privPrincipal);
    setAst(ctx, ast);
  }


  @Override
  public void exitRevokePrivileges(OdpsParser.RevokePrivilegesContext ctx) {
    // GRANT OPTION FOR is reported and the revoke is still built.
    if (ctx.grantOptionFor() != null) {
      unsupported(ctx, "GRANT OPTION FOR");
    }
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegeObject privObject = ast(ctx.privilegeObject());

    for (Privilege priv : privileges) {
      if (!priv.type.objectTypes.contains(privObject.type)) {
        logger.log(new ParseError(priv.pt, "invalid.privilege.type",
                                  priv.type.name(), privObject.type.name()));
      }
    }

    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());

    Expression exp = parsePolicyProperties(properties);

    RevokePrivilegesStatement stmt = new RevokePrivilegesStatement(
        pt(ctx), false, privileges, privObject, privPrincipal, properties);
    // Unlike grant, the tag is set even when no conditions were given, so it may hold null.
    stmt.setTag("policy_conditions", exp);
    setAst(ctx, stmt);
  }


  @Override
  public void exitRevokeSuperPrivilege(OdpsParser.RevokeSuperPrivilegeContext ctx) {
    // Same shape as the super-privilege grant.
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegePrincipal principal = ast(ctx.principalName());
    SyntaxTreeNodeList<PrivilegePrincipal> principals = new SyntaxTreeNodeList<>(principal);
    setAst(ctx, new RevokePrivilegesStatement(pt(ctx), true, privileges, null, principals, null));
  }


  @Override
  public void exitShowGrants(OdpsParser.ShowGrantsContext ctx) {
    // A bare object type without a name becomes an object carrying only its type.
    PrivilegePrincipal privPrincipal = astOrNull(ctx.principalName());
    PrivilegeObject object = astOrNull(ctx.privilegeObject());
    if (object == null && ctx.privilegeObjectType() != null) {
      PrivilegeObject.ObjectType type = parseObjectType(ctx.privilegeObjectType());
      object = new PrivilegeObject(pt(ctx.privilegeObjectType()), type, null, null);
    }
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    setAst(ctx, new ShowPrivilegeStatusStatement(pt(ctx), ShowPrivilegeStatusStatement.Type.SHOW_GRANTS, privPrincipal, object, properties, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitShowItems(OdpsParser.ShowItemsContext ctx) {
    // With a package, list that package's items; otherwise list a project's items filtered by
    // object type, which parseObjectType defaults to TABLE.
    QualifiedName packageName = astOrNull(ctx.pkg);
    if (packageName != null) {
      SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
      setAst(ctx, PackageOperationStatement.listItems(pt(ctx), packageName, properties));
    } else {
      Identifier projectName = astOrNull(ctx.prj);
      PrivilegeObject.ObjectType objectType = parseObjectType(ctx.privilegeObjectType());
      setAst(ctx, PackageOperationStatement.listItems(pt(ctx), projectName,
                                                      objectType == null ? null
                                                                         : new PrivilegeObject(
                                                                             Token.EOF,
                                                                             objectType, null,
                                                                             null)));
    }
  }


  @Override
  public void exitShowRoleGrants(OdpsParser.ShowRoleGrantsContext ctx) {
    // Roles granted to roles are reported; the statement uses the principal's name and tenant
    // flag.
    PrivilegePrincipal privPrincipal = ast(ctx.principalName());
    if (privPrincipal.getType() == PrivilegePrincipal.PrincipalType.ROLE) {
      unsupported(ctx, "grant role to role");
    }
    setAst(ctx, new UserOperationStatement(pt(ctx),
        UserOperationStatement.Type.SHOWROLE, privPrincipal.getName(), null, null,
                                           privPrincipal.isTenant()));
  }


  @Override
  public void exitShowRoles(OdpsParser.ShowRolesContext ctx) {
    // Same as listing roles without the tenant flag.
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.LIST, null,
                                           (StringLiteral) null));
  }


  @Override
  public void exitShowRolePrincipals(OdpsParser.ShowRolePrincipalsContext ctx) {
    // The tenant flag comes from the TENANT keyword.
    Identifier roleName = ast(ctx.roleName());
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.SHOWPRINCIPAL,
                                           roleName, null, null, null, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitUser(OdpsParser.UserContext ctx) {
    // User names keep their exact text; see getIdentifierWithoutWhitespaces.
    getIdentifierWithoutWhitespaces(ctx);
  }


  @Override
  public void exitRoleName(OdpsParser.RoleNameContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }


  @Override
  public void exitPrincipalSpecification(OdpsParser.PrincipalSpecificationContext ctx) {
    // One or more principals in order.
    SyntaxTreeNodeList<PrivilegePrincipal> principals = ast(ctx.principalName());
    setAst(ctx, principals);
  }


  @Override
  public void exitPrincipalName(OdpsParser.PrincipalNameContext ctx) {
    // A principal rule with no children has nothing to build from.
    if (ctx.children == null) {
      throw new MissingAstPartException();
    }
    // The name comes from whichever identifier form matched.
    Identifier identifier = ast(ctx.principalIdentifier(), ctx.user(), ctx.identifier());
    // The type defaults to USER; otherwise the type keyword, upper-cased, must name a
    // PrincipalType constant.
    PrivilegePrincipal.PrincipalType type = ctx.t == null ? PrivilegePrincipal.PrincipalType.USER :
        PrivilegePrincipal.PrincipalType.valueOf(ctx.t.getText().toUpperCase());
    setAst(ctx, new PrivilegePrincipal(pt(ctx), type, identifier, ctx.KW_TENANT() != null));
  }


  @Override
  public void exitPrincipalIdentifier(OdpsParser.PrincipalIdentifierContext ctx) {
    setAst(ctx, ast(ctx.id));
  }


  @Override
  public void exitPrivilege(OdpsParser.PrivilegeContext ctx) {
    // Column-level privileges are reported and the privilege is still built.
    if (ctx.columnNameList() != null) {
      unsupported(ctx, "column name in privilege type");
    }
    Privilege.PrivilegeType type = Privilege.PrivilegeType.ALL;
    // Unknown privilege names are logged and fall back to ALL; a type whose enabled flag is false
    // is reported as unsupported.
    try {
      type = Privilege.PrivilegeType.valueOf(ctx.privilegeType().getText().toUpperCase());
    } catch (IllegalArgumentException ex) {
      logger.log(new ParseError(pt(ctx.privilegeType()), "unsupported.enum", "privilege type",
                                ctx.privilegeType().getText()));
    }
    if (!type.enabled) {
      unsupported(ctx, "privilege type " + type.name());
    }
    setAst(ctx, new Privilege(pt(ctx), type));
  }


  @Override
  public void exitPrivilegeObject(OdpsParser.PrivilegeObjectContext ctx) {
    // Partition-level privileges are reported.
    if (ctx.parts != null) {
      unsupported(ctx.partitionSpec(), "partition level privileges");
    }
    // The name comes from the object-name rule, or else from a table name, whose last part is
    // used.
    Identifier name = astOrNull(ctx.privilegeObjectName());
    if (name == null) {
      TableNameRef table = ast(ctx.tableName());
      if (ctx.partitionSpec() != null) {
        unsupported(ctx.partitionSpec(), "partition level privileges");
      }
      name = table.getName().getName();
    }
    if (name == null) {
      throw new MissingAstPartException();
    }
    // The type defaults to TABLE; URI and SERVER abort the node after the error.
    PrivilegeObject.ObjectType type = parseObjectType(ctx.privilegeObjectType());
    if (type == PrivilegeObject.ObjectType.URI || type == PrivilegeObject.ObjectType.SERVER) {
      unsupported(ctx, "object type SERVER|URI");
      throw new MissingAstPartException();
    }

    setAst(ctx, new PrivilegeObject(pt(ctx), type, name, (SyntaxTreeNodeList) astOrNull(ctx.cols)));
  }


  @Override
  public void exitPrivilegeObjectName(OdpsParser.PrivilegeObjectNameContext ctx) {
    // @, $, # and - in object names are deprecated and only draw a warning.
    if (ctx.AT().size() > 0 || ctx.DOLLAR().size() > 0 || ctx.SHARP().size() > 0
        || ctx.MINUS().size() > 0) {
      warning(ctx, "deprecated.character");
    }
    getIdentifierWithoutWhitespaces(ctx);
  }


  private void getIdentifierWithoutWhitespaces(ParserRuleContext ctx) {
    // Compares the raw source span with the joined token text; any difference means whitespace
    // inside the name, which is an error.
    CharStream stream = ctx.start.getInputStream();
    String ori = stream.getText(new Interval(ctx.start.getStartIndex(), ctx.stop.getStopIndex()));
    if (!ori.equals(ctx.getText())) {
      error(ctx, "invalid.white.space");
    }

    // "``" is an escaped backquote; single backquotes are quoting and get dropped
    String[] parts = ori.split("``");
    StringBuilder value = new StringBuilder();
    for (int i = 0; i < parts.length; i++) {
      if (i != 0) {
        value.append("`");
      }
      value.append(parts[i].replace("`", ""));
    }
    setAst(ctx, new Identifier(pt(ctx), value.toString()));
  }


  @Override
  public void exitQueryStatement(OdpsParser.QueryStatementContext ctx) {
    // Attaches an optional WITH clause to one of three query shapes: select, FROM-first, or
    // insert.
    WithClause withClause = astOrNull(ctx.w);

    Statement ast;
    if (ctx.s != null) {
      ast = ast(ctx.s);
      if (withClause != null) {
        // The select branch is cast on the assumption that it holds an ExpressionStatement with a
        // table expression.
        TableExpression exp = (TableExpression) ((ExpressionStatement) ast).getExpression();
        ast = new ExpressionStatement(new WithTableExpression(pt(ctx), withClause, exp));
      }
    } else if (ctx.f != null) {
      // A FROM-first query yields an ExpressionStatement or, with insert branches, a
      // MultiInsertStatement; each is rebuilt to carry the WITH clause.
      SyntaxTreeNode fromAst = ast(ctx.f);
      if (fromAst instanceof ExpressionStatement) {
        ExpressionStatement fromStmt = (ExpressionStatement) fromAst;
        if (withClause != null) {
          WithTableExpression
              withExp =
              new WithTableExpression(pt(ctx), withClause, (TableExpression) fromStmt.getExpression());
          ast = new ExpressionStatement(withExp);
        } else {
          ast = fromStmt;
        }
      } else {
        MultiInsertStatement multiInsertStmt = (MultiInsertStatement) ast(ctx.f);
        if (withClause != null) {
          // The rebuilt multi-insert takes the WITH clause's position.
          ast = new MultiInsertStatement(withClause.pt, withClause, multiInsertStmt.getFrom(),
                                         multiInsertStmt.getBranches());
        } else {
          ast = multiInsertStmt;
        }
      }
    } else {
      ast = ast(ctx.i);
      if (ast instanceof InsertTableStatement) {
        InsertTableStatement insertStmt = (InsertTableStatement) ast;
        if (withClause != null) {
          // The rebuilt insert keeps the original insert and takes the WITH clause's position.
          ast = new InsertTableStatement(withClause.pt, withClause, insertStmt.getInsert());
        }
      }
    }

    setAst(ctx, ast);
  }


  @Override
  public void exitInsertStatementWithCTE(OdpsParser.InsertStatementWithCTEContext ctx) {
    // The WITH clause is optional; with one the insert is rebuilt at its position.
    InsertTableStatement ast = ast(ctx.i);
    WithClause withClause = astOrNull(ctx.w);
    if (withClause != null) {
      ast = new InsertTableStatement(withClause.pt, withClause, ast.getInsert());
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitInsertStatement(OdpsParser.InsertStatementContext ctx) {
    InsertTableClause insertClause = ast(ctx.i);
    // Data comes from VALUES when present, else from the query.
    TableExpression dataSource = ast(ctx.v != null ? ctx.v : ctx.q);
    InsertTable insertTable = new InsertTable(insertClause, dataSource);
    InsertTableStatement ast = new InsertTableStatement(insertClause.pt, null, insertTable);
    setAst(ctx, ast);
  }


  @Override
  public void exitValuesClause(OdpsParser.ValuesClauseContext ctx) {
    // VALUES marks the compile as using a 2.0-only feature.
    context.getCompileCommand().setCompiling2dot0OnlyFeature();

    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> rows = new SyntaxTreeNodeList<>();
    // Each row keeps its expressions in written order.
    for (OdpsParser.ValueRowConstructorContext rowCtx : ctx.values.rows) {
      SyntaxTreeNodeList<Expression> row = new SyntaxTreeNodeList<>();
      for (OdpsParser.MathExpressionContext colCtx : rowCtx.cols) {
        row.add(ast(colCtx));
      }
      rows.add(row);
    }
    ValuesTable ast = new ValuesTable(pt(ctx), rows);
    setAst(ctx, ast);
  }


  @Override
  public void exitSkewInfoVal(OdpsParser.SkewInfoValContext ctx) {
    TableNameRef skewSourceTable = ast(ctx.skewSource);
    QualifiedName skewedSource = skewSourceTable.getName();
    // All expression lists are flattened into one value list.
    SyntaxTreeNodeList<Identifier> skewedKey = ast(ctx.key);
    SyntaxTreeNodeList<Expression> skewedValues = new SyntaxTreeNodeList<>();
    for (OdpsParser.ExpressionListContext expressionListContext : ctx.expressionList()) {
      SyntaxTreeNodeList<Expression> exps = ast(expressionListContext.expression());
      skewedValues.addAll(exps);
    }

    SkewInfo ast = new SkewInfo(skewedSource, skewedKey, skewedValues);
    setAst(ctx, ast);
  }


  @Override
  public void exitSetOperationFactor(OdpsParser.SetOperationFactorContext ctx) {
    SyntaxTreeNode ast = ast(ctx.q, ctx.s);
    // Parenthesized operands are flagged through TreeExt.setHasParen.
    if (ctx.LPAREN() != null) {
      TreeExt.setHasParen(ast);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitQueryExpression(OdpsParser.QueryExpressionContext ctx) {
    TableExpression expr = ast(ctx.s, ctx.q);
    // Set operations fold from the left: a UNION b MINUS c becomes (a UNION b) MINUS c.
    for (OdpsParser.SetRHSContext rhs : ctx.rhs) {
      expr = handleTableSetOp(expr, rhs.op, rhs.operand);
    }
    setAst(ctx, expr);
  }


  @Override
  public void exitQueryExpressionWithCTE(OdpsParser.QueryExpressionWithCTEContext ctx) {
    WithClause withClause = astOrNull(ctx.w);
    TableExpression ast = ast(ctx.exp);
    if (withClause != null) {
      ast = new WithTableExpression(pt(ctx), withClause, ast);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitSelectQueryExpression(OdpsParser.SelectQueryExpressionContext ctx) {
    // Select-first query: select clause, then the rest with FROM, lateral view and the pre/post
    // clauses.
    setAst(ctx,
           handleQueryExpression(ctx, ctx.s, ctx.rest.f, ctx.rest.lv, ctx.rest.pre, ctx.rest.post));
  }


  @Override
  public void exitFromQueryExpression(OdpsParser.FromQueryExpressionContext ctx) {
    // FROM-first query with its select clause in the rest.
    setAst(ctx, handleQueryExpression(ctx, ctx.rest.s, ctx.f, null, ctx.rest.pre, ctx.rest.post));
  }


  @Override
  public void exitSimpleQueryExpression(OdpsParser.SimpleQueryExpressionContext ctx) {
    // A FROM-first rest or a plain select, whichever matched.
    setAst(ctx, ast(ctx.f, ctx.s));
  }


  @Override
  public void exitFromStatement(OdpsParser.FromStatementContext ctx) {
    // FROM-first syntax has three outcomes: with a select rest, a query plus optional set
    // operations; with insert branches, a multi-insert sharing one FROM; with neither, a query
    // made of just the FROM.
    assert ctx.f != null;

    Statement ast;
    if (ctx.rest != null) {
      TableExpression exp =
          handleQueryExpression(ctx, ctx.rest.s, ctx.f, null, ctx.rest.pre, ctx.rest.post);
      for (OdpsParser.SetRHSContext rhs : ctx.rhs) {
        exp = handleTableSetOp(exp, rhs.op, rhs.operand);
      }
      ast = new ExpressionStatement(exp);
    } else if (!ctx.branch.isEmpty()) {
      // multiple insert statement, from_clause insert_clause
      From f = ast(ctx.f);
      SyntaxTreeNodeList<InsertTable> branches = new SyntaxTreeNodeList<>();
      for (OdpsParser.MultiInsertBranchContext b : ctx.branch) {
        InsertTableClause insertClause = ast(b.i);
        TableExpression dataSource = ast(b.m);
        InsertTable branch = new InsertTable(insertClause, dataSource);
        branches.add(branch);
      }
      ast = new MultiInsertStatement(f.pt, null, f, branches);
    } else {
      // from_clause
      TableExpression exp = handleQueryExpression(ctx, null, ctx.f, null, null, null);
      ast = new ExpressionStatement(exp);
    }

    setAst(ctx, ast);
  }


  @Override
  public void exitMultiInsertSetOperationFactor(OdpsParser.MultiInsertSetOperationFactorContext ctx) {
    // First alternative with an AST.
    setAst(ctx, ast(ctx.f, ctx.m));
  }


  @Override
  public void exitMultiInsertFromRest(OdpsParser.MultiInsertFromRestContext ctx) {
    // Each multi-insert branch builds its own Select without a FROM.
    Select select = (Select) handleQueryExpression(ctx, ctx.s, null, ctx.lv, ctx.pre, ctx.post);
    setAst(ctx,  select);
  }


  @Override
  public void exitFromRest(OdpsParser.FromRestContext ctx) {
    // A rest of a FROM-first query built without FROM or lateral view.
    setAst(ctx, handleQueryExpression(ctx, ctx.s, null, null, ctx.pre, ctx.post));
  }


  @Override
  public void exitMultiInsertSelect(OdpsParser.MultiInsertSelectContext ctx) {
    // Set operations fold from the left, as in exitQueryExpression.
    TableExpression expr = ast(ctx.f, ctx.m);
    for (OdpsParser.MultiInsertSetRHSContext rh : ctx.rhs) {
      expr = handleTableSetOp(expr, rh.op, rh.operand);
    }
    setAst(ctx, expr);
  }


  @Override
  public void exitSelectQueryStatement(OdpsParser.SelectQueryStatementContext ctx) {
    // Folds set operations and wraps the result as a statement.
    TableExpression exp = ast(ctx.s, ctx.q);
    for (OdpsParser.SetRHSContext rhs : ctx.rhs) {
      exp = handleTableSetOp(exp, rhs.op, rhs.operand);
    }
    setAst(ctx, new ExpressionStatement(exp));
  }


  @Override
  public void exitInsertClause(OdpsParser.InsertClauseContext ctx) {
    boolean overwrite;
    // IF NOT EXISTS is a flag.
    boolean ifNotExists = ctx.ine != null;
    TableNameRef table;
    SyntaxTreeNodeList<PartitionExpression> partitionSpec;
    SyntaxTreeNodeList<Identifier> targetCols;
    // The OVERWRITE form reads a table partition and takes no target columns; the INTO form may
    // list them.
    if (ctx.dest != null) {
      overwrite = true;
      TablePartition tp = ast(ctx.dest);
      table = (TableNameRef) tp.getTable();
      partitionSpec = tp.getPartitions();
      targetCols = null;
    } else {
      overwrite = false;
      table = ast(ctx.intoTable.table);
      partitionSpec = astOrNull(ctx.intoTable.partitions);
      targetCols = astOrNull(ctx.targetCols);
    }
    InsertTableClause
        ast =
        new InsertTableClause(pt(ctx), overwrite, ifNotExists, table, partitionSpec, targetCols);
    setAst(ctx, ast);
  }


  @Override
  public void exitTableOrPartition(OdpsParser.TableOrPartitionContext ctx) {
    // The partition spec is optional.
    TableNameRef table = ast(ctx.table);
    SyntaxTreeNodeList<PartitionExpression> partitionSpec = astOrNull(ctx.partitionSpec());
    setAst(ctx, new TablePartition(pt(ctx), table, partitionSpec));
  }


  @Override
  public void exitDestination(OdpsParser.DestinationContext ctx) {
    // INSERT ... DIRECTORY is reported; the target table is still read.
    if (ctx.KW_DIRECTORY() != null) {
      unsupported(ctx, "INSERT ... DIRECTORY");
    }
    setAst(ctx, ast(ctx.table));
  }


  @Override
  public void exitPartitionLocation(OdpsParser.PartitionLocationContext ctx) {
    setAst(ctx, ast(ctx.locn));
  }


  @Override
  public void exitPartitionSpec(OdpsParser.PartitionSpecContext ctx) {
    // One expression per name=value pair.
    SyntaxTreeNodeList<PartitionExpression> ast = ast(ctx.partitionVal());
    setAst(ctx, ast);
  }


  @Override
  public void exitPartitionVal(OdpsParser.PartitionValContext ctx) {
    Identifier name = ast(ctx.identifier());
    // The value is a constant or a variable; it may be absent for dynamic partitions.
    Expression value = astOrNull(ctx.constant(), ctx.variableRef());
    PartitionExpression ast = new PartitionExpression(name, value);
    setAst(ctx, ast);
  }


  @Override
  public void exitDateWithoutQuote(OdpsParser.DateWithoutQuoteContext ctx) {
    // Dates written without quotes must pass strict date parsing; a failure aborts the node.
    String dateStr = ctx.getText();
    java.sql.Date date = makeDate(dateStr);
    if (date == null) {
      error(ctx, "invalid.format", "DATE", dateStr);
      throw new MissingAstPartException();
    }
    setAst(ctx, new DateLiteral(pt(ctx), date, dateTimeProvider));
  }


  private TableExpression handleQueryExpression(
      ParserRuleContext ctx, OdpsParser.SelectClauseContext s, OdpsParser.FromClauseContext f,
      OdpsParser.LateralViewContext lv, OdpsParser.PreSelectClausesContext pre,
      OdpsParser.PostSelectClausesContext post) {
    // Assembles one Select from optional parts.
    final ParseTreeInfo pt = pt(ctx);
    // A null or AST-less select clause throws MissingAstPartException, except in code-completion
    // mode, where a placeholder SELECT * is used.
    final SelectClause select = ast(s, SelectClause.class);
    final From from = (From) astOrNull(f);

    if (from != null) {
      if (select != null) {
        // Hints written in the select clause are copied onto FROM.
        if (select.getHints() != null) {
          from.setHints(select.getHints());
        }
      }
    }

    PreSelectClauses preSelect = null;
    if (pre != null) {
      Filter where = (Filter) astOrNull(pre.w);
      GroupByClause groupBy = (GroupByClause) astOrNull(pre.g);
      Filter having = (Filter) astOrNull(pre.h);
      WindowClause windows = (WindowClause) astOrNull(pre.win);
      // Pre-select clauses are built only when at least one of WHERE, GROUP BY, HAVING or WINDOW
      // exists.
      if (where != null || groupBy != null || having != null || windows != null) {
        preSelect = new PreSelectClauses(pt(pre.start), null, where, groupBy, having, windows);
      }
      if (lv != null) {
        preSelect.setLateralView((LateralView) ast(lv));
      }
    } else if (lv != null) {
      preSelect = new PreSelectClauses(pt(lv), (LateralView) ast(lv), null, null, null, null);
    }

    OrderByClause orderBy;
    DistributeByClause distributeBy;
    SortByClause sortBy;
    ClusterByClause clusterBy;
    LimitClause limit;
    ZorderByClause zorderBy;

    if (post != null) {
      orderBy = (OrderByClause) astOrNull(post.o);
      distributeBy = (DistributeByClause) astOrNull(post.d);
      sortBy = (SortByClause) astOrNull(post.sort);
      clusterBy = (ClusterByClause) astOrNull(post.c);
      limit = (LimitClause) astOrNull(post.l);
      zorderBy = (ZorderByClause) astOrNull(post.zorder);
    } else {
      orderBy = null;
      distributeBy = null;
      sortBy = null;
      clusterBy = null;
      limit = null;
      zorderBy = null;
    }
    // In hive-compatible mode, SORT BY without DISTRIBUTE BY and without ORDER BY is rebuilt as an
    // ORDER BY over the sort columns with the flag false, and SORT BY is cleared.
    if (distributeBy == null && sortBy != null && hiveCompatible) {
      if (orderBy == null) {
        orderBy = new OrderByClause(sortBy.pt, sortBy.getColumns(), false);
        sortBy = null;
      }
    }

    PostSelectClauses postSelectClauses;
    if (orderBy == null && distributeBy == null && sortBy == null && clusterBy == null
        && limit == null && zorderBy == null) {
      postSelectClauses = null;
    } else {
      // post is non-null here because every post clause was read from it.
      postSelectClauses =
          new PostSelectClauses(pt(post.start), orderBy, distributeBy, sortBy, clusterBy,
                                limit, zorderBy);
    }

    return new Select(pt, from, preSelect, select, postSelectClauses);
  }


  private TableExpression handleTableSetOp(TableExpression lhs, OdpsParser.SetOperatorContext op,
                                           ParserRuleContext operand) {
    // Combines lhs and rhs into one set operation; UNION is the default, and INTERSECT and MINUS
    // mark 2.0-only features.
    TableExpression rhs = ast(operand);
    SetOperation.Operator type = SetOperation.Operator.UNION;
    if (op.intersect != null) {
      type = SetOperation.Operator.INTERSECT;
      context.getCompileCommand().setCompiling2dot0OnlyFeature();
    } else if (op.minus != null) {
      type = SetOperation.Operator.MINUS;
      context.getCompileCommand().setCompiling2dot0OnlyFeature();
    }
    // ALL is a flag; the position is that of the operator.
    SetOperation setOperation = new SetOperation(pt(op.start), lhs, rhs, type, op.all != null);
    // Only the new node is marked top-level, and operands that are set operations lose the mark,
    // so after folding only the root has it.
    TreeExt.setTopLevel(setOperation, true);
    if (lhs instanceof SetOperation) {
      TreeExt.setTopLevel((SetOperation) lhs, false);
    }
    if (rhs instanceof SetOperation) {
      TreeExt.setTopLevel((SetOperation) rhs, false);
    }
    return setOperation;
  }


  @Override
  public void exitSelectClause(OdpsParser.SelectClauseContext ctx) {
    // Columns come from the select list or from a TRANSFORM clause; DISTINCT is a flag and hints
    // may be absent.
    SyntaxTreeNodeList<ColumnSpec> columns =
        ast(ctx.selectList(), ctx.trfm, ctx.trfmc);
    SyntaxTreeNodeList<Hint> hints = (SyntaxTreeNodeList<Hint>) astOrNull(ctx.hintClause());
    SelectClause ast = new SelectClause(pt(ctx.start), ctx.dist != null, hints, columns);
    setAst(ctx, ast);
  }


  @Override
  public void exitSelectTrfmClause(OdpsParser.SelectTrfmClauseContext ctx) {
    // The script, inputs and output definitions; outputs are typed columns or plain aliases.
    final StringLiteral using = ast(ctx.using);
    final SyntaxTreeNodeList<Expression> inputs = ast(ctx.exprs);
    final SyntaxTreeNodeList<NameType> outputs =
        (SyntaxTreeNodeList<NameType>) astOrNull(ctx.columnNameTypeList(), ctx.aliases);
    final TableRowFormat readFormat = (TableRowFormat) astOrNull(ctx.outSerde);
    final StringLiteral reader = (StringLiteral) astOrNull(ctx.outRec.reader);
    final TableRowFormat writerFormat = (TableRowFormat) astOrNull(ctx.inSerde);
    final StringLiteral writer = (StringLiteral) astOrNull(ctx.inRec.writer);
    final SyntaxTreeNodeList<StringLiteral> resources = (SyntaxTreeNodeList<StringLiteral>) astOrNull(ctx.res);

    // A TRANSFORM yields one column spec wrapped in a list.
    setAst(ctx, new SyntaxTreeNodeList<ColumnSpec>(
        new SelectTransformColumnSpec(pt(ctx), inputs, outputs, using, resources,
                                      readFormat, reader, writerFormat, writer)));
  }



  @Override
  public void exitTrfmClause(OdpsParser.TrfmClauseContext ctx) {
    final StringLiteral using = ast(ctx.using);
    final SyntaxTreeNodeList<Expression> inputs = ast(ctx.exprs);
    final SyntaxTreeNodeList<NameType> outputs =
        (SyntaxTreeNodeList<NameType>) astOrNull(ctx.columnNameTypeList(), ctx.aliases);
    final TableRowFormat readFormat = (TableRowFormat) astOrNull(ctx.outSerde);
    final StringLiteral reader = (StringLiteral) astOrNull(ctx.outRec.reader);
    final TableRowFormat writerFormat = (TableRowFormat) astOrNull(ctx.inSerde);
    final StringLiteral writer = (StringLiteral) astOrNull(ctx.inRec.writer);
    final SyntaxTreeNodeList<StringLiteral> resources = (SyntaxTreeNodeList<StringLiteral>) astOrNull(ctx.res);

    // Outside hive-compatible mode RECORDREADER and RECORDWRITER are reported.
    if (!hiveCompatible) {
      if (reader != null) {
        unsupported(reader.pt, "RECORDREADER");
      }
      if (writer != null) {
        unsupported(writer.pt, "RECORDWRITER");
      }
    }
    setAst(ctx, new SyntaxTreeNodeList<ColumnSpec>(
        new SelectTransformColumnSpec(pt(ctx), inputs, outputs, using, resources,
                                      readFormat, reader, writerFormat, writer)));
  }


  @Override
  public void exitSelectExpressionList(OdpsParser.SelectExpressionListContext ctx) {
    List<OdpsParser.SelectExpressionContext> exprs = ctx.selectExpression();
    // An empty expression list aborts.
    if (exprs == null || exprs.isEmpty()) {
      throw new MissingAstPartException();
    }

    SyntaxTreeNodeList<Expression> columnSpecs = new SyntaxTreeNodeList<>();
    for (OdpsParser.SelectExpressionContext expr : exprs) {
      // Wildcards become WildCardColumnExpression with an optional table; items with neither a
      // wildcard nor an expression are skipped.
      if (expr.wildcardCol != null) {
        Identifier tableName = (Identifier) astOrNull(expr.wildcardCol.table);
        columnSpecs.add(new WildCardColumnExpression(pt(expr), tableName));
      } else if (expr.exp != null) {
        columnSpecs.add(ast(expr.exp));
      }
    }
    setAst(ctx, columnSpecs);
  }


  @Override
  public void exitAliasList(OdpsParser.AliasListContext ctx) {
    final SyntaxTreeNodeList<Identifier> ids = ast(ctx.ids);
    final SyntaxTreeNodeList<NameType> cols = new SyntaxTreeNodeList<>();
    // Aliases without types default to STRING columns.
    for (Identifier id : ids) {
      cols.add(new NameType(id, new PrimitiveTypeDeclaration(Token.EOF, StringType.STRING), null));
    }
    setAst(ctx, cols);
  }


  @Override
  public void exitHintClause(OdpsParser.HintClauseContext ctx) {
    // Passes the hint list through.
    setAst(ctx, ast(ctx.hintList()));
  }


  @Override
  public void exitHintList(OdpsParser.HintListContext ctx) {
    // Every MAPJOIN hint is merged into the first by appending its small tables, and the merged
    // hint goes last; other hints keep their order. An empty result stores null.
    MapJoinHint mapjoin = null;
    final SyntaxTreeNodeList<Hint> hints = new SyntaxTreeNodeList<>();
    for (OdpsParser.HintItemContext hintItem : ctx.hintItem()) {
      Hint item = (Hint) ast(hintItem);
      if (item == null) {
        continue;
      }
      if (MapJoinHint.isMapJoinHint(item)) {
        MapJoinHint mapJoinHintItem = (MapJoinHint) item;
        if (mapjoin == null) {
          mapjoin = mapJoinHintItem;
        } else {
          mapjoin.getSmallTables().addAll(mapJoinHintItem.getSmallTables());
        }
      } else {
        hints.add(item);
      }
    }
    if (mapjoin != null) {
      hints.add(mapjoin);
    }
    setAst(ctx, hints.isEmpty() ? null : hints);
  }


  @Override
  public void exitHintItem(OdpsParser.HintItemContext ctx) {
    OdpsParser.HintNameContext hintName = ctx.hintName();
    if (hintName != null) {
      // Unknown hint names only warn; the AST is whichever known hint matched, or null.
      unsupportedWarning(hintName, "hint " + hintName.getText());
    }
    setAst(ctx, astOrNull(ctx.mapjoin, ctx.selectivity, ctx.dynamicfilter, ctx.skewjoin));
  }


  @Override
  public void exitDynamicfilterHint(OdpsParser.DynamicfilterHintContext ctx) {
    // DYNAMICFILTER needs arguments; otherwise an error is logged and no AST is stored.
    if (ctx.hintArgs() != null && !ctx.hintArgs().isEmpty()) {
      SyntaxTreeNodeList<Identifier> args = ast(ctx.hintArgs());
      DynamicFilterHint ast = new DynamicFilterHint(pt(ctx), args);
      setAst(ctx, ast);
    } else {
      error(ctx, "dynamicfilter.no.consumer");
    }
  }


  @Override
  public void exitMapJoinHint(OdpsParser.MapJoinHintContext ctx) {
    // MAPJOIN without table arguments logs an error and stores nothing.
    if (ctx.hintArgs() != null) {
      SyntaxTreeNodeList<Identifier> args = ast(ctx.hintArgs());
      MapJoinHint ast = new MapJoinHint(pt(ctx), args);
      setAst(ctx, ast);
    } else {
      error(ctx, "mapjoin.no.smalltable");
    }
  }


  @Override
  public void exitSkewJoinHint(OdpsParser.SkewJoinHintContext ctx) {
    // Skew join hints report problems as lexer errors and then store nothing.
    if (ctx.multipleSkewHintArgs() != null) {
      SyntaxTreeNodeList<SkewJoinHintArgs> multipleHints = ast(ctx.multipleSkewHintArgs());
      SkewJoinHint ast = new SkewJoinHint(pt(ctx), multipleHints);
      setAst(ctx, ast);
    } else {
      lexerError(pt(ctx), "skew.join.hint", "no skew join hint");
    }
  }


  @Override
  public void exitMultipleSkewHintArgs(OdpsParser.MultipleSkewHintArgsContext ctx) {
    // Each skew hint in order.
    if (ctx.multipleSkewHints == null || ctx.multipleSkewHints.isEmpty()) {
      lexerError(pt(ctx), "skew.join.hint", "no multiple skew hints");
    } else {
      SyntaxTreeNodeList<SkewJoinHintArgs> args = new SyntaxTreeNodeList<>();
      ctx.multipleSkewHints.forEach(h -> args.add(ast(h)));
      setAst(ctx, args);
    }
  }


  @Override
  public void exitSkewJoinHintArgs(OdpsParser.SkewJoinHintArgsContext ctx) {
    // A table is required; columns are optional and value lists may repeat.
    if (ctx.table != null) {
      Identifier tableName = ast(ctx.table);
      SyntaxTreeNodeList<Identifier> columns = new SyntaxTreeNodeList<>();
      if (ctx.columns != null) {
        columns.addAll((Collection) ast(ctx.columns));
      }
      SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> values = new SyntaxTreeNodeList<>();
      for (OdpsParser.SkewJoinHintKeyValuesContext keyValue : ctx.keyValues) {
        values.add(ast(keyValue));
      }
      SkewJoinHintArgs ast = new SkewJoinHintArgs(pt(ctx), tableName, columns, values);
      setAst(ctx, ast);
    } else {
      lexerError(pt(ctx), "skew.join.hint", "no args");
    }
  }


  @Override
  public void exitSkewColumns(OdpsParser.SkewColumnsContext ctx) {
    // Skew keys in order.
    if (ctx.skewKeys != null) {
      SyntaxTreeNodeList<Identifier> skewKeys = new SyntaxTreeNodeList<>();
      ctx.skewKeys.forEach(k -> skewKeys.add(ast(k)));
      setAst(ctx, skewKeys);
    } else {
      lexerError(pt(ctx), "skew.join.hint", "no skew keys");
    }
  }


  @Override
  public void exitSkewJoinHintKeyValues(OdpsParser.SkewJoinHintKeyValuesContext ctx) {
    // Each skew value is a constant.
    if (ctx.keyValue != null) {
      SyntaxTreeNodeList<Expression> value = new SyntaxTreeNodeList<>();
      for (OdpsParser.ConstantContext constant : ctx.keyValue) {
        value.add(ast(constant));
      }
      setAst(ctx, value);
    } else {
      lexerError(pt(ctx), "skew.join.hint", "no skew value");
    }
  }


  @Override
  public void exitSelectivityHint(OdpsParser.SelectivityHintContext ctx) {
    // Only a hint with a numeric argument gets an AST, and the number must parse as a double.
    try {
      if (ctx.num != null) {
        setAst(ctx, new Hint<>(
            pt(ctx),
            new Identifier(pt(ctx), ctx.name.getText()),
            new DoubleLiteral(pt(ctx), Double.parseDouble(ctx.num.getText()))));
      }
    } catch (NumberFormatException nfe) {
      lexerError(pt(ctx), "invalid.number", "DOUBLE");
    }
  }


  @Override
  public void exitHintArgs(OdpsParser.HintArgsContext ctx) {
    // Argument names in order.
    SyntaxTreeNodeList<Identifier> ast = ast(ctx.hintArgName());
    setAst(ctx, ast);
  }


  @Override
  public void exitHintArgName(OdpsParser.HintArgNameContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }


  @Override
  public void exitSelectList(OdpsParser.SelectListContext ctx) {
    // Select items in order.
    SyntaxTreeNodeList<ColumnSpec> ast = ast(ctx.selectItem());
    setAst(ctx, ast);
  }


  @Override
  public void exitSelectItem(OdpsParser.SelectItemContext ctx) {
    final ColumnSpec ast;
    // t.* becomes a wildcard column spec.
    if (ctx.tableAllColumns() != null) {
      Expression colExp = (Expression) ast(ctx.tableAllColumns());
      ast = new ExpressionColumnSpec(colExp);
    } else {
      Expression colExp = (Expression) ast(ctx.expression());
      SyntaxTreeNodeList<Identifier> aliases = (SyntaxTreeNodeList<Identifier>) astOrNull(ctx.alias);
      // With no alias the expression may become a regex column; one alias makes a plain column;
      // several aliases are a table-valued function call or a scalar subquery, and anything else
      // reports expect.table.function but is kept.
      if (aliases == null || aliases.isEmpty()) {
        colExp = handleRegexCol(colExp);
        ast = new ExpressionColumnSpec(colExp);
      } else if (aliases.size() == 1) {
        ast = new ExpressionColumnSpec(colExp, aliases);
      } else if (colExp instanceof FunctionCall) {
        ast = new TableValuedColumnSpec((FunctionCall) colExp, aliases);
      } else if (colExp instanceof ScalarSubQuery) {
        ast = new ExpressionColumnSpec(colExp, aliases);
      } else {
        error(ctx, "expect.table.function");
        ast = new ExpressionColumnSpec(colExp, aliases);
      }
    }
    setAst(ctx, ast);
  }


  static Expression handleRegexCol(Expression exp) {
    // A bare column such as a_1 stays a column, while `a.*` or t.`x+` become regex column
    // expressions.
    if (exp instanceof ColumnVariableFactor) {
      ColumnVariableFactor colVar = (ColumnVariableFactor) exp;
      if (isRegex(colVar.getName().name())) {
        exp = new RegexColumnExpression(exp.pt, colVar.getTableName(), colVar.getName());
      }
    } else if (exp instanceof FieldExpression) {
      FieldExpression fieldExp = (FieldExpression) exp;
      // For a field access on a column, the column's name is used as the table name.
      if (fieldExp.getOperand() instanceof ColumnVariableFactor && isRegex(fieldExp.getField().name)) {
        Identifier tableName = ((ColumnVariableFactor) fieldExp.getOperand()).getName();
        exp = new RegexColumnExpression(exp.pt, tableName, fieldExp.getField());
      }
    }
    return exp;
  }


  static boolean isRegex(String pattern) {
    // Any character other than a letter, digit or underscore marks a regex: "col_1" is not one and
    // "col.*" is; letters follow Character.isLetterOrDigit, so non-ASCII letters count.
    for (int i = 0; i < pattern.length(); i++) {
      if (!Character.isLetterOrDigit(pattern.charAt(i)) && pattern.charAt(i) != '_') {
        return true;
      }
    }
    return false;
  }



  @Override
  public void exitTableAllColumns(OdpsParser.TableAllColumnsContext ctx) {
    Identifier tableName = (Identifier) astOrNull(ctx.table);
    // The table qualifier is optional; the position is the start token.
    WildCardColumnExpression ast = new WildCardColumnExpression(pt(ctx.start), tableName);
    setAst(ctx, ast);
  }


  @Override
  public void exitFromClause(OdpsParser.FromClauseContext ctx) {
    // Hints on FROM are optional.
    TableExpression dataSource = (TableExpression) ast(ctx.joinSource());
    SyntaxTreeNodeList<Hint> hint = (SyntaxTreeNodeList<Hint>) astOrNull(ctx.hintClause());
    From ast = new From(pt(ctx.start), dataSource, hint);
    setAst(ctx, ast);
  }


  @Override
  public void exitJoinSource(OdpsParser.JoinSourceContext ctx) {
    // With a TableNameRef class, the left side falls back to a placeholder table in
    // code-completion mode.
    TableExpression ast = ast(ctx.lhs, TableNameRef.class);
    if (ctx.rhs.isEmpty()) { // FromSource :  T只有一个，没有Join
      setAst(ctx, ast);
      return;
    }

    // JoinSource
    List<OdpsParser.JoinRHSContext> rhsCtx = ctx.rhs;
    // Folds the join chain left to right: each right-hand item is a lateral view over what has
    // been built so far or a join of it with a new table.
    for (int r = 0; r < rhsCtx.size(); r++) {
      OdpsParser.JoinRHSContext joinRHS = rhsCtx.get(r);
      // An ON on a lateral view is pushed into the innermost join of the lateral-view chain when
      // that join has no condition: a JOIN b LATERAL VIEW f ON c becomes a JOIN (b LATERAL VIEW f)
      // ON c.
      if (joinRHS.lv != null) {
        LateralView lv = astOrNull(joinRHS.lv);
        if (lv != null) {
          lv.setOperand(ast);
          // Check for condition
          SyntaxTreeNodeList<Expression> conditions = astOrNull(joinRHS.joinOn);

          if (conditions != null) {
            // Only one ON per item is supported; later ones are reported and the first is used.
            if (conditions.size() > 1) {
              error(conditions.get(1), "multiple.on.not.supported");
            }

            // Check if we should insert before a join operand.
            LateralView parent = lv;
            TableExpression op = lv.getOperand();
            while (op instanceof LateralView) {
              parent = (LateralView) op;
              op = parent.getOperand();
            }

            if (op instanceof Join && ((Join) op).getCondition() == null) {
              Join join = (Join) op;
              join.setCondition(conditions.get(0));
              parent.setOperand(join.getRHS());
              join.setRHS(lv);

              ast = join;
              continue;
            }
          }

          ast = lv;
        }
      } else {
        // a comma marks an implicit join
        boolean implicit = joinRHS.joinType != null &&
            joinRHS.joinType.start.getType() == OdpsLexer.COMMA;
        boolean natural = joinRHS.natural != null;

        TableExpression rhs = ast(joinRHS.joinTable);
        JoinType joinType = getJoinType(joinRHS.joinType);

        ParseTreeInfo joinTokenPt = pt(joinRHS.joinType);

        // For the first join, "t inner join x" can parse as table t aliased inner followed by
        // JOIN; the alias is removed and its position becomes the join token's.
        if (r == 0 && ast instanceof TableFactor) {
          TableFactor lhsTableFactor = (TableFactor) ast;
          if (lhsTableFactor.getAlias() != null) {
            String alias = lhsTableFactor.getAlias().name();

            if (!(lhsTableFactor.getTable() instanceof SubQuery)
                && alias.equalsIgnoreCase("inner")
                && joinRHS.joinType.getText().equalsIgnoreCase("join")) {
              joinTokenPt = lhsTableFactor.getAlias().pt;
              lhsTableFactor.setAlias(null);
            }

            if (alias.equalsIgnoreCase("left") || alias.equalsIgnoreCase("right")
                && joinRHS.joinTable.getText().equalsIgnoreCase("join")) {
              warning(lhsTableFactor.getAlias().pt, "token.used.as.alias", alias);
            }
          }
        }

        SyntaxTreeNodeList<Expression> conditions = astOrNull(joinRHS.joinOn);
        SyntaxTreeNodeList<Identifier> usingCols = astOrNull(joinRHS.commonCols);
        Expression condition = null;

        if (conditions != null) {
          if (conditions.size() > 1) {
            error(conditions.get(1), "multiple.on.not.supported");
          }
          condition = conditions.get(0);
        }

        // A comma join cannot carry ON, USING or NATURAL; if it does, the error is logged and it
        // is treated as an explicit join.
        if (implicit && (condition != null || usingCols != null || natural)) {
          error(joinTokenPt, "implicit.join.with.explicit.condition");
          implicit = false;
        }

        UserDefinedJoin cj = null;
        if (joinRHS.cbn != null) {// 自定义join
          QualifiedName name = (QualifiedName) ast(joinRHS.cbn);
          Identifier tableAlias = null;
          SyntaxTreeNodeList<Expression> params = (SyntaxTreeNodeList<Expression>) astOrNull(joinRHS.exprs);
          SyntaxTreeNodeList<Identifier> aliases = astOrNull(joinRHS.alias);
          SyntaxTreeNodeList<KeyValueProperty> properties = null;
          OdpsParser.UserDefinedJoinPropertiesListContext userDefinedJoinPropertiesListContext = joinRHS.userDefinedJoinPropertiesList();
          if (userDefinedJoinPropertiesListContext != null
              && userDefinedJoinPropertiesListContext.keyValueProperty() != null
              && !userDefinedJoinPropertiesListContext.keyValueProperty().isEmpty()) {
            properties = ast(userDefinedJoinPropertiesListContext.keyValueProperty());
          }
          SyntaxTreeNodeList<OrderByExpression> columnList = null;

          // Without a table alias, "_UDJ_TBL_ALIAS_" plus the current time in milliseconds is
          // used.
          if (joinRHS.tableAlias() != null) {
            tableAlias = (Identifier) astOrNull(joinRHS.tableAlias().aliasIdentifier());
          } else {
            tableAlias =
                new Identifier("_UDJ_TBL_ALIAS_" + System.currentTimeMillis() );
          }

          // A sort clause gives the sort columns, with or without parentheses.
          if (joinRHS.sort != null) {
            OdpsParser.SortByClauseContext sort = joinRHS.sort;
            columnList =
                (SyntaxTreeNodeList<OrderByExpression>) astOrNull(sort.expsNoParen != null ?
                    sort.expsNoParen : sort.expsParen);
          }

          cj =
              new UserDefinedJoin(name, tableAlias, params, aliases, properties, columnList, null,
                  null, null, null);
          // A user-defined join may appear alone or after INNER; other join types are reported,
          // and the type becomes USER_DEFINED either way.
          if (joinType != JoinType.INNER && joinType != JoinType.USER_DEFINED) {
            error(cj, "userdefinedjoin.redu.specifier", joinType);
          }
          joinType = JoinType.USER_DEFINED;

          // 多表join cn时将多表join转换为userdefined的形式
          if (ast instanceof Join) {
            convertUserDefined((Join) ast, cj);
            cj.setIsSubset(false);
          }
          // Parameters and sort keys are narrowed to columns of the two sides joined here; when
          // nothing matches, the lists as written are kept.
          SyntaxTreeNodeList<Expression> params2 = resolveUserDefinedJoinParams(cj, ast, rhs);
          SyntaxTreeNodeList<OrderByExpression> columnList2 =
              resloveUserDefinedJoinSortKey(cj, ast, rhs);
          if (!params2.isEmpty()) {
            cj.setParams(params2);
          }
          if (!columnList2.isEmpty()) {
            cj.setColumnList(columnList2);
          }
        }

        // Each join wraps everything built so far as its left side.
        ast = new Join(pt(ctx), ast, rhs, new JoinToken(joinTokenPt, joinType), implicit,
            condition, cj, natural, usingCols);
      }
    }

    setAst(ctx, ast);
  }

  
  /**
   * 将CJ后面的Join都合并到最初的CJ中.
   * 具体过程是将已在一个Join里面的cn子句迁移出来，成为多个cn子句 
   * * 正确的连接: userdefined join. jointype only for decoration with inner join
   * * 错误的连接: userdefined with other jointype(inner decorator not included)
   * @param l
   * @param t
   */
  void convertUserDefined(Join l, UserDefinedJoin t) {

    // Recursion stops at a join that is already user-defined; a non-inner join is reported and
    // left unchanged.
    if (JoinType.USER_DEFINED == l.getJoinType()) { // already converted
      return;
    } else if (JoinType.INNER != l.getJoinType()) {
      error(t, "userdefinedjoin.invalid.jointype", t.getName(), l.getJoinType());
      return;
    }

    // Each converted inner join gets its own clone, is retyped, and recurses down the left spine
    // before its own parameters and sort keys are narrowed.
    UserDefinedJoin u = TreeExt.clone(t);
    l.setUserDefinedJoin(u);
    l.setJoinType(JoinType.USER_DEFINED);
    if (l.getLHS() instanceof Join) {
      convertUserDefined((Join) l.getLHS(), l.getUserDefinedJoin());
    }

    SyntaxTreeNodeList<Expression> params = resolveUserDefinedJoinParams(u, l.getLHS(), l.getRHS());
    SyntaxTreeNodeList<OrderByExpression> columnList =
        resloveUserDefinedJoinSortKey(u, l.getLHS(), l.getRHS());
    if (!params.isEmpty()) {
      u.setParams(params);
    }
    if (!columnList.isEmpty()) {
      u.setColumnList(columnList);
    }

    // Converted joins lose the aliases and are flagged as a subset of the outer definition.
    u.setAliases(null);
    u.setIsSubset(true);
  }

  
  /**
   * 解析<cn> 的 params 参数，可能从任一表中
   * 
   * @param cj
   * @param lhs
   * @param rhs
   * @return  所有本table的params list
   */
  SyntaxTreeNodeList<Expression> resolveUserDefinedJoinParams(UserDefinedJoin cj,
      TableExpression lhs, TableExpression rhs) {
    
    // Keeps parameters qualified by a side's alias, or by its bare table name when unaliased;
    // matching is case-sensitive. Joining a and b, params a.x, b.y, c.z give [a.x, b.y].
    SyntaxTreeNodeList<Expression> param = new SyntaxTreeNodeList<Expression>();
    if (cj.getParams() != null) {
      SyntaxTreeNodeList<Expression> leftParams = null;
      SyntaxTreeNodeList<Expression> rightParams = null;
      for (Expression e : cj.getParams()) {
        if (e instanceof ColumnVariableFactor) {
          ColumnVariableFactor col = (ColumnVariableFactor) e;
          Identifier tableName = col.getTableName();
          // An unqualified or non-column parameter is reported and the matches gathered so far are
          // returned without calling appendParams.
          if (null == tableName) {
            error(cj, "userdefinedjoin.invalid.param", e.toString());
            return param;
          }
          String tableRefName = col.getTableName() != null ? col.getTableName().name() : null;
          // Only table factors are matched; a side that is itself a join contributes nothing.
          if (lhs instanceof TableFactor) {
            TableFactor tf = (TableFactor) lhs;
            String tblName =
                (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                    : tf.getAlias().name());

            if (tblName.equals(tableRefName)) {
              param.add(e);
              if (leftParams == null) {
                leftParams = new SyntaxTreeNodeList<Expression>();
              }
              leftParams.add(e);
            }
          }
          if (rhs instanceof TableFactor) {
            TableFactor tf = (TableFactor) rhs;
            String tblName =
                (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                    : tf.getAlias().name());
            if (tblName.equals(tableRefName)) {
              param.add(e);
              if (rightParams == null) {
                rightParams = new SyntaxTreeNodeList<Expression>();
              }
              rightParams.add(e);
            }
          }
        } else {
          error(cj, "userdefinedjoin.invalid.param", e.toString());
          return param;
        }
      }

      cj.appendParams(leftParams, rightParams);
    }
    return param;
  }

  
  /**
   * 解析<cn> 的 columnList 参数，可能从任一表中取排序列
   * 
   * @param cj
   * @param lhs
   * @param rhs
   * @return  所有本table的sort by list
   */
  SyntaxTreeNodeList<OrderByExpression> resloveUserDefinedJoinSortKey(UserDefinedJoin cj,
      TableExpression lhs, TableExpression rhs) {
    // Same matching as the parameters but over the sort list; each entry's expression is cast to
    // ColumnVariableFactor.
    SyntaxTreeNodeList<OrderByExpression> columnList = new SyntaxTreeNodeList<OrderByExpression>();
    if (cj.getColumnList() != null && !cj.getColumnList().isEmpty()) {
      SyntaxTreeNodeList<OrderByExpression> leftSortByList = null;
      SyntaxTreeNodeList<OrderByExpression> rightSortByList = null;
      for (OrderByExpression orderByExpression : cj.getColumnList()) {
        ColumnVariableFactor col = (ColumnVariableFactor) orderByExpression.getExpression();

        String tableRefName = col.getTableName() != null ? col.getTableName().name() : null;
        if (lhs instanceof TableFactor) {
          TableFactor tf = (TableFactor) lhs;
          String tblName =
              (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                  : tf.getAlias().name());
          if (tblName.equals(tableRefName)) {
            if (leftSortByList == null) {
              leftSortByList = new SyntaxTreeNodeList<OrderByExpression>();
            }
            leftSortByList.add(orderByExpression);
            columnList.add(orderByExpression);
          }
        }
        if (rhs instanceof TableFactor) {
          TableFactor tf = (TableFactor) rhs;
          String tblName =
              (tf.getAlias() == null ? (((TableNameRef) tf.getTable()).getName().getName().name)
                  : tf.getAlias().name());
          if (tblName.equals(tableRefName)) {
            if (rightSortByList == null) {
              rightSortByList = new SyntaxTreeNodeList<OrderByExpression>();
            }
            rightSortByList.add(orderByExpression);
            columnList.add(orderByExpression);
          }
        }
      }

      // Left and right matches are recorded on the join definition; either list may be null.
      cj.appendSortByList(leftSortByList, rightSortByList);
    }
    return columnList;
  }


  /**
   * Helper to get join type from JoinTokenContext.
   */
  JoinType getJoinType(OdpsParser.JoinTokenContext ctx) {
    JoinType joinType = null;

    // keyed by the type of the join clause's first token
    switch (ctx.start.getType()) {
      case OdpsLexer.KW_JOIN:
        joinType = JoinType.INNER;
        break;
      case OdpsLexer.KW_LEFT:
        if (ctx.semi != null) {
          joinType = JoinType.LEFT_SEMI;
          context.getCompileCommand().setCompiling2dot0OnlyFeature();
        } else if (ctx.anti != null) {
          joinType = JoinType.LEFT_ANTI;
          context.getCompileCommand().setCompiling2dot0OnlyFeature();
        } else {
          joinType = JoinType.LEFT_OUTER;
        }
        break;
      case OdpsLexer.KW_RIGHT:
        joinType = JoinType.RIGHT_OUTER;
        break;
      case OdpsLexer.KW_FULL:
        joinType = JoinType.FULL_OUTER;
        break;
      case OdpsLexer.KW_INNER:
        joinType = JoinType.INNER;
        break;
      case OdpsLexer.KW_CROSS:
        joinType = JoinType.INNER;
        break;
      case OdpsLexer.COMMA:
        joinType = JoinType.INNER;
        break;
      default:
        assert false;
    }
    return joinType;
  }


  @Override
  public void exitUniqueJoinSource(OdpsParser.UniqueJoinSourceContext ctx) {
    // UNIQUEJOIN is always unsupported and gets no AST.
    unsupported(ctx, "UNIQUEJOIN");
  }


  @Override
  public void exitFromSource(OdpsParser.FromSourceContext ctx) {
    // First of table, subquery, values table, table variable, table function or nested join that
    // has an AST.
    TableExpression ast = ast(ctx.t, ctx.sq, ctx.vt, ctx.tv, ctx.tf, ctx.js);
    setAst(ctx, ast);
  }


  @Override
  public void exitLateralView(OdpsParser.LateralViewContext ctx) {
    FunctionCall tableFunctionCall = ast(ctx.function());
    Identifier tableAlias =
        (Identifier) ast(ctx.tableAlias().aliasIdentifier());
    SyntaxTreeNodeList<Identifier> columnsAliases = ast(ctx.identifier());
    // The operand stays null until exitJoinSource sets it; OUTER is a flag.
    LateralView lateralView =
        new LateralView(pt(ctx), null, tableFunctionCall, tableAlias, columnsAliases, ctx.outer != null);
    setAst(ctx, lateralView);
  }


  @Override
  public void exitWhereClause(OdpsParser.WhereClauseContext ctx) {
    // The filter's flag is false for WHERE and true for HAVING.
    Expression condition = ast(ctx.expression());
    Filter ast = new Filter(pt(ctx), condition, false);
    setAst(ctx, ast);
  }

  
  public void exitGroupingSetExpression(OdpsParser.GroupingSetExpressionContext ctx) {
    // When both alternatives have nodes, the single-expression form is stored last and wins.
    if(ctx.groupingSetExpressionMultiple() != null) {
      setAst(ctx, ast(ctx.groupingSetExpressionMultiple()));
    }
    
    if(ctx.groupingExpressionSingle() != null) {
      setAst(ctx, ast(ctx.groupingExpressionSingle()));
    }
  }

  
  public void exitGroupingSetExpressionMultiple(OdpsParser.GroupingSetExpressionMultipleContext ctx) {
    // Duplicates in one grouping set are removed by GroupingSetsUtil.dedupe; an empty set () stays
    // an empty list.
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    List<OdpsParser.ExpressionContext> expression = ctx.expression();
    SyntaxTreeNodeList<Expression> expressions;
    if(expression.isEmpty()) {
      expressions = new SyntaxTreeNodeList<Expression>();
    } else {
      expressions = GroupingSetsUtil.dedupe(ast(expression));
    }
    setAst(ctx, expressions);
  }

  
  public void exitGroupingExpressionSingle(OdpsParser.GroupingExpressionSingleContext ctx) {
    // A single expression is a one-element set.
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    Expression exp = ast(ctx.expression());
    setAst(ctx, new SyntaxTreeNodeList<Expression>(exp));
  }

  
  public void exitFunctionTypeCubeOrRollup(OdpsParser.FunctionTypeCubeOrRollupContext ctx) {
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets = null;
    // Items of a CUBE or ROLLUP, each a list of expressions.
    List<SyntaxTreeNodeList<Expression>> items = ast(ctx.gs);
    
    if(ctx.c != null) {
      // CUBE item count is capped by GroupingSetsUtil.getMaxCubeItemCount; items past the limit
      // are reported at the first excess one and dropped before expansion.
      int maxCubeCount = GroupingSetsUtil.getMaxCubeItemCount(context.getCompileCommand().getProperties());
      if(maxCubeCount < items.size()) {
        error(items.get(maxCubeCount), "group.by.groupingsets.cube.max.item", maxCubeCount);
        items = items.subList(0, maxCubeCount);
      }
      
      groupingSets = GroupingSetsUtil.getGroupingSetsForCube(GroupingSetsUtil.dedupe(items));
    } else if(ctx.r != null) {
      groupingSets = GroupingSetsUtil.getGroupingSetsForRollup(GroupingSetsUtil.dedupe(items));
    }
    setAst(ctx, groupingSets);
  }

  
  public void exitGroupingSetsItem(OdpsParser.GroupingSetsItemContext ctx) {
    // Flattens nested CUBE/ROLLUP sets and plain sets, then removes duplicates.
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets =
        new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>();
    if(ctx.functionTypeCubeOrRollup() != null) {
      groupingSets.addAll((Collection) ast(ctx.functionTypeCubeOrRollup()));
    }
    if(ctx.groupingSetExpression() != null) {
      groupingSets.add(ast(ctx.groupingSetExpression()));
    }
    setAst(ctx, GroupingSetsUtil.dedupe(groupingSets));
  }

  
  public void exitGroupingSetsClause(OdpsParser.GroupingSetsClauseContext ctx) {
    // All items' sets, concatenated and deduplicated.
    context.getCompileCommand().setCompiling2dot0OnlyFeature();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSets =
        new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>();
    if(!ctx.groupingSetsItem().isEmpty()) {
      for (OdpsParser.GroupingSetsItemContext it : ctx.groupingSetsItem()) {
        groupingSets.addAll((Collection) ast(it));
      }
    }
    setAst(ctx, GroupingSetsUtil.dedupe(groupingSets));
  }


  @Override
  public void exitGroupByKey(OdpsParser.GroupByKeyContext ctx) {
    // CUBE/ROLLUP or GROUPING SETS keys are marked as grouping-set keys; a plain expression
    // becomes a list holding one set with one key.
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> ast = null;
    if (ctx.cr != null) {
      ast = ast(ctx.cr);
      TreeExt.setGroupingSetGroupBy(ast);
    }
    if (ctx.gp != null) {
      ast = ast(ctx.gp);
      TreeExt.setGroupingSetGroupBy(ast);
    }
    if (ctx.exp != null) {
      Expression groupKey = astOrNull(ctx.exp);
      if (groupKey != null) {
        ast = new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>(new SyntaxTreeNodeList<Expression>(
            groupKey));
      }
    }
    setAst(ctx, ast);
  }



    @Override
    public void exitGroupByClause(OdpsParser.GroupByClauseContext ctx) {
        // Two paths: grouping-set keys combined by GroupingSetsUtil, or plain keys with optional
        // trailing CUBE, ROLLUP or GROUPING SETS.
        SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> groupingSetsResult
                = new SyntaxTreeNodeList<>();
        boolean supportHiveStyleGroupingId = true;

        List<SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>> advanceGroupByItems
                = new ArrayList<>();

        for (OdpsParser.GroupByKeyContext it : ctx.groupByKey()) {
            advanceGroupByItems.add(ast(it));
        }

        SyntaxTreeNodeList<Expression> groupKeys = null;

        // With any grouping-set key, sets are combined and the group keys are the distinct
        // expressions in first-seen order; a trailing WITH CUBE/ROLLUP is then an error.
        if (advanceGroupByItems.stream().anyMatch(TreeExt::getGroupingSetGroupBy)) {
            context.getCompileCommand().setCompiling2dot0OnlyFeature();

            LinkedHashSet<Expression> dedupedGroupKeys = new LinkedHashSet<>();
            if (ctx.cube != null || ctx.rollup != null) {
                error(ctx.cube == null ? ctx.rollup : ctx.cube,
                        "group.by.groupingsets.expression");
            }
            groupingSetsResult = GroupingSetsUtil.getGroupByWithGroupingSets(advanceGroupByItems);

            for (SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> it : advanceGroupByItems) {
                for (SyntaxTreeNodeList<Expression> i : it) {
                    dedupedGroupKeys.addAll(i);
                }
            }
            // Hive-style grouping id is supported only when there is a single group-by item.
            supportHiveStyleGroupingId = advanceGroupByItems.size() == 1;
            groupKeys = TreeExt.clone(new SyntaxTreeNodeList<>(dedupedGroupKeys));

        } else {

            // Plain keys are concatenated as clones in written order.
            groupKeys = new SyntaxTreeNodeList<>();
            for (SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> it
                    : advanceGroupByItems) {
                for (SyntaxTreeNodeList<Expression> i : it) {
                    groupKeys.addAll(TreeExt.clone(i));
                }
            }

            if (ctx.cube != null) {
                int maxCubeCount = GroupingSetsUtil
                        .getMaxCubeItemCount(context.getCompileCommand().getProperties());
                if (maxCubeCount < groupKeys.size()) {
                    error(groupKeys.get(maxCubeCount), "group.by.groupingsets.cube.max.item",
                            maxCubeCount);
                    // With a limit of 3 and keys a, b, c, d, the error points at d and only a, b,
                    // c are cubed.
                    groupKeys = new SyntaxTreeNodeList<>(groupKeys.subList(0, maxCubeCount));
                }

                groupingSetsResult = GroupingSetsUtil
                        .getGroupingSetsForCubeSimple(groupKeys);
                context.getCompileCommand().setCompiling2dot0OnlyFeature();
            }

            if (ctx.rollup != null) {
                groupingSetsResult = GroupingSetsUtil
                        .getGroupingSetsForRollupSimple(groupKeys);
                context.getCompileCommand().setCompiling2dot0OnlyFeature();
            }

            if (ctx.groupingset != null) {
                groupingSetsResult = ast(ctx.groupingset);
                context.getCompileCommand().setCompiling2dot0OnlyFeature();
            }

            if (groupKeys == null) {
                throw new MissingAstPartException();
            }
        }

        // Total sets are capped by odps.sql.groupingsets.count.max, default 8192 and never above
        // 1048576; past it the error points at the first excess set and dedupe is skipped.
        int maxGroupingSetsCount = Integer.parseInt(
                context.getCompileCommand().getProperty("odps.sql.groupingsets.count.max", "8192"));
        if (maxGroupingSetsCount > 1048576) {
            maxGroupingSetsCount = 1048576;
        }

        if (groupingSetsResult.size() > maxGroupingSetsCount) {
            error(groupingSetsResult.get(maxGroupingSetsCount),
                    "group.by.groupingsets.maxgroupkeys", groupingSetsResult.size(),
                    maxGroupingSetsCount);
        } else {
            groupingSetsResult = GroupingSetsUtil.dedupe(groupingSetsResult);
        }

        GroupByClause ast = null;
        // No sets means a plain GROUP BY; otherwise the clause gets a clone of the sets and the
        // context records odps.sql.has.groupingsets=true.
        if (groupingSetsResult.isEmpty()) {
            ast = new GroupByClause(pt(ctx.start), groupKeys);
        } else {
            ast = new GroupByClause(pt(ctx.start), groupKeys, TreeExt.clone(groupingSetsResult));
            context.getProperties().setProperty("odps.sql.has.groupingsets", "true");
        }
        // Stored as the string "true" or "false".
        ast.setTag("supportHiveStyleGroupingId", String.valueOf(supportHiveStyleGroupingId));
        setAst(ctx, ast);
    }


    @Override
    public void exitHavingClause(OdpsParser.HavingClauseContext ctx) {
        Expression condition = ast(ctx.havingCondition());
        // HAVING is a filter with the flag true.
        Filter ast = new Filter(pt(ctx), condition, true);
        setAst(ctx, ast);
    }


    @Override
    public void exitHavingCondition(OdpsParser.HavingConditionContext ctx) {
        Expression ast = ast(ctx.expression());
        setAst(ctx, ast);
    }


    @Override
    public void exitDistributeByClause(OdpsParser.DistributeByClauseContext ctx) {
        // Parenthesized and bare expression lists are both accepted.
        SyntaxTreeNodeList<Expression> exps = ast(ctx.expsParen != null
                ? ctx.expsParen : ctx.expsNoParen);
        DistributeByClause ast = new DistributeByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }


    @Override
    public void exitSortByClause(OdpsParser.SortByClauseContext ctx) {
        // Sort keys keep direction and null ordering.
        SyntaxTreeNodeList<OrderByExpression> exps = ast(ctx.expsNoParen != null
                ? ctx.expsNoParen : ctx.expsParen);
        SortByClause ast = new SortByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }


    @Override
    public void exitClusterByClause(OdpsParser.ClusterByClauseContext ctx) {
        SyntaxTreeNodeList<Expression> exps = ast(ctx.expsParen != null
                ? ctx.expsParen : ctx.expsNoParen);
        // Same list forms as DISTRIBUTE BY.
        ClusterByClause ast = new ClusterByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }


    @Override
    public void exitColumnNameOrIndexNotInParenthese(OdpsParser.ColumnNameOrIndexNotInParentheseContext ctx) {
        SyntaxTreeNodeList<Expression> cols = ast(ctx.col);
        setAst(ctx, cols);
    }


    @Override
    public void exitColumnNameOrIndexInParenthese(OdpsParser.ColumnNameOrIndexInParentheseContext ctx) {
        SyntaxTreeNodeList<Expression> cols = ast(ctx.columnNameOrIndexNotInParenthese());
        setAst(ctx, cols);
    }


    @Override
    public void exitColumnNameOrIndex(OdpsParser.ColumnNameOrIndexContext ctx) {
        // A column name or a positional index.
        Expression exp = ast(ctx.col, ctx.index);
        setAst(ctx, exp);
    }


    @Override
    public void exitZorderByClause(OdpsParser.ZorderByClauseContext ctx) {
        // Same list forms as DISTRIBUTE BY.
        SyntaxTreeNodeList<Expression> exps = ast(ctx.expsParen != null
                ? ctx.expsParen : ctx.expsNoParen);
        ZorderByClause ast = new ZorderByClause(pt(ctx), exps);
        setAst(ctx, ast);
    }


    @Override
    public void exitColumnRefOrderInParenthese(OdpsParser.ColumnRefOrderInParentheseContext ctx) {
        setAst(ctx, ast(ctx.columnRefOrderNotInParenthese()));
    }


    @Override
    public void exitColumnRefOrderNotInParenthese(OdpsParser.ColumnRefOrderNotInParentheseContext ctx) {
        SyntaxTreeNodeList<OrderByExpression> ast = ast(ctx.columnRefOrder());
        setAst(ctx, ast);
    }


    @Override
    public void exitColumnRefOrder(OdpsParser.ColumnRefOrderContext ctx) {
        // NULLS FIRST or LAST triggers the streamline checks; descending is a flag.
        Expression exp = ast(ctx.expression());
        boolean desc = (ctx.desc != null);

        // explicit NULLS FIRST / NULLS LAST, otherwise null
        Boolean nullFirst = null;
        if (ctx.first != null) {
            checkStreamlineV2Enabled(ctx);
            nullFirst = true;
        } else if (ctx.last != null) {
            checkStreamlineV2Enabled(ctx);
            nullFirst = false;
        }

        OrderByExpression ast = new OrderByExpression(exp, desc, nullFirst);
        setAst(ctx, ast);
    }


    @Override
    public void exitOrderByClause(OdpsParser.OrderByClauseContext ctx) {
        SyntaxTreeNodeList<OrderByExpression> exps = ast(ctx.exp);
        // The order clause flag is false here and true in window specifications.
        OrderByClause ast = new OrderByClause(pt(ctx), exps, false);
        setAst(ctx, ast);
    }


    @Override
    public void exitLimitClause(OdpsParser.LimitClauseContext ctx) {
        // OFFSET is optional.
        LimitClause ast = new LimitClause(pt(ctx.start), ast(ctx.exp), astOrNull(ctx.offset));
        setAst(ctx, ast);
    }


    @Override
    public void exitTableSource(OdpsParser.TableSourceContext ctx) {
        // The alias comes from the alias rule, then from the extra keyword-like alias, then from a
        // string literal.
        Identifier alias = astOrNull(ctx.alias);
        if (alias == null) {
            alias = astOrNull(ctx.extra);
        }
        if (alias == null) {
            StringLiteral s = astOrNull(ctx.l);
            if (s != null) {
                alias = new Identifier(pt(ctx.l), s.value);
            }
        }
        SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(ctx.props);
        SyntaxTreeNodeList<Identifier> cols = astOrNull(ctx.col);
        TableNameRef tableNameRef = ast(ctx.tableName());
        // Table properties rebuild the name reference with them and mark a 2.0-only feature.
        if (props != null) {
            tableNameRef = new TableNameRef(tableNameRef.getName(), props);
            context.getCompileCommand().setCompiling2dot0OnlyFeature();
        }
        TableFactor ast = new TableFactor(pt(ctx.start), tableNameRef, alias, cols,
                astOrNull(ctx.ts));
        setAst(ctx, ast);
    }


    @Override
    public void exitAvailableSql11KeywordsForOdpsTableAlias(OdpsParser.AvailableSql11KeywordsForOdpsTableAliasContext ctx) {
        // Keywords allowed as table aliases keep their text.
        setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
    }


    @Override
    public void exitTableSample(OdpsParser.TableSampleContext ctx) {
        // Flags record whether bucket or split sampling was written.
        TableSampleExp ast = new TableSampleExp(pt(ctx), ctx.tableBucketSample() != null,
                ctx.splitSample() != null);
        setAst(ctx, ast);
    }


    @Override
    public void exitVirtualTableSource(OdpsParser.VirtualTableSourceContext ctx) {
        // A VALUES table with a declared name and column list; a 2.0-only feature.
        context.getCompileCommand().setCompiling2dot0OnlyFeature();
        ValuesTable values = ast(ctx.values);
        Identifier tableName = ast(ctx.tableDecl.table);

        SyntaxTreeNodeList<Identifier> cols = ast(ctx.tableDecl.col);
        ValuesTable ast = new ValuesTable(pt(ctx), values.getValues(), tableName, cols);
        setAst(ctx, ast);
    }


    @Override
    public void exitTableVariableSource(OdpsParser.TableVariableSourceContext ctx) {
        TableNameWithCols alias = astOrNull(ctx.alias);
        // Aliases left or right, or with no source text, are reported as keywords used as aliases.
        if (alias != null && alias.table != null && (alias.table.pt.text() == null
                || alias.table.pt.text().equalsIgnoreCase("left")
                || alias.table.pt.text().equalsIgnoreCase("right"))) {
            error(alias, "sql11.keyword.as.alias", alias.table.name());
        }

        TableVariableRef tableVariableRef = new TableVariableRef(ast(ctx.var));

        TableFactor ast = new TableFactor(tableVariableRef.pt, tableVariableRef,
                alias == null ? null : alias.table, alias == null ? null : alias.cols, null);
        setAst(ctx, ast);
    }


    @Override
    public void exitTableFunctionSource(OdpsParser.TableFunctionSourceContext ctx) {
        TableNameWithCols alias = astOrNull(ctx.alias);

        // The function call is the table; the alias and columns are optional.
        TableFunctionRef tableFunctionRef = new TableFunctionRef(pt(ctx),
                ast(ctx.fun));

        TableFactor ast = new TableFactor(tableFunctionRef.pt, tableFunctionRef,
                alias == null ? null : alias.table, alias == null ? null : alias.cols, null);
        setAst(ctx, ast);
    }


    private QualifiedName parseQualifiedName(StringLiteral modelName) {
        String project;
        String name;
        // Splits on the first dot: "proj.algo" gives project proj and name algo; "algo" and
        // ".algo" give no project because only a dot after position 0 counts.
        int dotPos = modelName.value.indexOf('.');
        if (dotPos > 0) {
            project = modelName.value.substring(0, dotPos);
            name = modelName.value.substring(dotPos + 1);
        } else {
            project = null;
            name = modelName.value;
        }
        return new QualifiedName(modelName.pt, project == null ? null :
                new Identifier(modelName.pt, project),
                new Identifier(modelName.pt, name));
    }


    @Override
    public void exitCreateMachineLearningModelStatment(OdpsParser.CreateMachineLearningModelStatmentContext ctx) {
        QualifiedName modelName = ((TableNameRef) ast(ctx.model)).getName();
        StringLiteral algoName = null;
        SyntaxTreeNodeList<KeyValueProperty> properiesList = ast(ctx.tablePropertiesList());
        SyntaxTreeNodeList<KeyValueProperty> newProperiesList = new SyntaxTreeNodeList<>();
        // model_type names the algorithm and is removed from the remaining properties.
        for (KeyValueProperty it : properiesList) {
            if ("model_type".equalsIgnoreCase(it.getKey().value())) {
                algoName = it.getValue();
            } else {
                newProperiesList.add(it);
            }
        }
        // A missing model_type is reported, and an empty algorithm name is used.
        if (algoName == null) {
            error(properiesList.pt, "machine.learning.property.missing", "model_type");
            algoName = new StringLiteral("");
        }
        CreateModelStatement ast = new CreateModelStatement(pt(ctx),
                modelName,
                parseQualifiedName(algoName),
                ast(ctx.dataSource), newProperiesList);
        setAst(ctx, ast);
    }


    @Override
    public void exitCallStatement(OdpsParser.CallStatementContext ctx) {
        QualifiedName name = ast(ctx.name);
        SyntaxTreeNodeList<Expression> paramExps = new SyntaxTreeNodeList<>();
        // Star arguments are rejected: t.* as unsupported and * as star.context, and both are
        // skipped.
        for (OdpsParser.FunctionArgumentContext param : ctx.arg) {
            if (param.s != null && param.s.wildcardCol != null) {
                if (param.s.wildcardCol.table != null) {
                    unsupported(ctx, "wildcard function parameter");
                } else {
                    error(ctx, "star.context");
                }
                continue;
            }
            Expression paramExp = ast(param);
            paramExps.add(paramExp);
        }
        FunctionCall func = new FunctionCall(name, paramExps, false, false);
        setAst(ctx, new CallStatement(pt(ctx), func));
    }


    @Override
    public void exitPartitionedTableFunction(OdpsParser.PartitionedTableFunctionContext ctx) {
        unsupported(ctx, "partitioned table source");
    }


    /**
     * Carries an alias and optional column names from the alias rule to the table source rules.
     */
    private static class TableNameWithCols extends SyntaxTreeNode {
        Identifier table;
        SyntaxTreeNodeList<Identifier> cols;

        TableNameWithCols(Identifier tableName, SyntaxTreeNodeList<Identifier> cols) {
            super(tableName.pt);
            this.table = tableName;
            this.cols = cols;
        }
    }


    @Override
    public void exitTableAliasWithCols(OdpsParser.TableAliasWithColsContext ctx) {
        Identifier alias = ast(ctx.table);
        SyntaxTreeNodeList<Identifier> cols = astOrNull(ctx.col);
        setAst(ctx, new TableNameWithCols(alias, cols));
    }


    @Override
    public void exitSubQuerySource(OdpsParser.SubQuerySourceContext ctx) {
        TableNameWithCols aliasWithCols = astOrNull(ctx.alias);
        SubQuery subQuery = ast(ctx.subQuery);
        Identifier alias;
        SyntaxTreeNodeList<Identifier> cols = null;
        // Without an alias, the name is __auto_generated_subquery_name_ plus the getPos() of the
        // subquery's position.
        if (aliasWithCols != null) {
            alias = aliasWithCols.table;
            cols = aliasWithCols.cols;
        } else {
            alias = new Identifier(Token.EOF, "__auto_generated_subquery_name_" + subQuery.pt.pos().getPos());
        }

        TableFactor ast = new TableFactor(subQuery.pt, subQuery, alias, cols, null);

        setAst(ctx, ast);
    }


    @Override
    public void exitTableName(OdpsParser.TableNameContext ctx) {
        Identifier project = astOrNull(ctx.db);
        Identifier table = ast(ctx.tab);
        Identifier schemaName = astOrNull(ctx.sch);
        // The name's position is that of the first present part among project, schema and table.
        QualifiedName fullTableName = new QualifiedName(project != null ? project.pt : schemaName != null ? schemaName.pt : table.pt, project, schemaName, table);
        setAst(ctx, new TableNameRef(fullTableName));
    }



    @Override
    public void exitVariableName(OdpsParser.VariableNameContext ctx) {
        // The variable is built from the start token alone.
        Variable ast = new Variable(pt(ctx.start));
        setAst(ctx, ast);
    }


    @Override
    public void exitExpression(OdpsParser.ExpressionContext ctx) {
        // Passes the logical expression through.
        setAst(ctx, ast(ctx.logicalExpression()));
    }


    @Override
    public void exitLogicalExpression(OdpsParser.LogicalExpressionContext ctx) {
        Expression ast;
        // AND and OR nodes take the left operand's position, while the operator spans the whole
        // expression.
        if (ctx.exp != null) {
            ast = ast(ctx.exp);
        } else {
            Expression lhs = ast(ctx.lhs);
            Expression rhs = ast(ctx.rhs);

            OperatorType opType;
            switch (ctx.op.getType()) {
                case OdpsLexer.KW_AND:
                    opType = OperatorType.AND;
                    break;
                case OdpsLexer.KW_OR:
                    opType = OperatorType.OR;
                    break;
                default:
                    assert false;
                    opType = null;
                    break;
            }
            Operator op = new Operator(pt(ctx), opType);
            ast = new BinaryExpression(lhs.pt, lhs, rhs, op);
        }
        setAst(ctx, ast);
    }


    @Override
    public void exitNotExpression(OdpsParser.NotExpressionContext ctx) {
        Expression ast;
        if (ctx.exp != null) {
            ast = ast(ctx.exp);
        } else {
            // NOT on EXISTS or on an IN subquery flips the node's own flag instead of wrapping it,
            // so NOT NOT EXISTS is plain EXISTS again.
            ast = ast(ctx.operand);

            // exists not
            if (ast instanceof ExistsExpression) {
                ExistsExpression exists = (ExistsExpression)ast;
                exists.setNot(!exists.isNot());
            } else if (ast instanceof InSubQuery) {
                InSubQuery inSubQuery = (InSubQuery)ast;
                inSubQuery.setNot(!inSubQuery.isNot());
            } else {
                Operator notOp = new Operator(pt(ctx.op), OperatorType.NOT);
                ast = new UnaryExpression(ast, notOp);
            }
        }
        setAst(ctx, ast);
    }


    @Override
    public void exitEqualExpression(OdpsParser.EqualExpressionContext ctx) {
        Expression ast;
        if (ctx.exp != null) {
            ast = ast(ctx.exp);
        } else if (ctx.expIn != null) {
            ast = ast(ctx.expIn);
        } else {
            Expression lhs = ast(ctx.lhs);
            // IN becomes InSubQuery or InExpression; an IN list with NOT is wrapped in a NOT node.
            if (ctx.in != null) {
                SubQuery subQuery = null;
                SyntaxTreeNodeList<Expression> exps = null;
                if (ctx.in.subQuery != null) {
                    subQuery = ast(ctx.in.subQuery);
                    ast = new InSubQuery(pt(ctx.in), lhs, subQuery, ctx.in.not != null);
                } else {
                    exps = ast(ctx.in.exp);
                    ast = new InExpression(lhs, exps);
                    // not in
                    if (ctx.in.not != null) {
                        Operator op = new Operator(pt(ctx.in.not), OperatorType.NOT);
                        ast = new UnaryExpression(ast, op);
                    }
                }
            } else if (ctx.between != null) {
                // BETWEEN expands to lhs >= min AND lhs <= max, and NOT BETWEEN wraps that in NOT.
                Expression rhs = ast(ctx.between.min);
                Operator op = new Operator(pt(ctx.between.KW_BETWEEN()), OperatorType.GE);
                Expression lowerBound = new BinaryExpression(lhs.pt, lhs, rhs, op);

                rhs = ast(ctx.between.max);
                op = new Operator(pt(ctx.between.KW_BETWEEN()), OperatorType.LE);
                // The clone gives the second comparison its own copy of lhs.
                Expression upperBound = new BinaryExpression(lhs.pt, TreeExt.clone(lhs), rhs, op);

                op = new Operator(pt(ctx.between.KW_AND()), OperatorType.AND);
                ast = new BinaryExpression(lhs.pt, lowerBound, upperBound, op);
                if (ctx.between.not != null) {
                    op = new Operator(pt(ctx.between.not), OperatorType.NOT);
                    ast = new UnaryExpression(ast, op);
                }
            } else {
                assert ctx.op != null && ctx.rhs != null;
                boolean not = ctx.not != null;
                Expression rhs = ast(ctx.rhs);
                OperatorType opType;
                // IS DISTINCT FROM maps to null-safe equality with the negation flipped, which
                // gives NOT over EQUAL_NS; with IS NOT DISTINCT FROM the two negations cancel.
                switch (ctx.op.getType()) {
                    case OdpsLexer.EQUAL:
                        opType = OperatorType.EQUAL;
                        break;
                    case OdpsLexer.EQUAL_NS:
                        opType = OperatorType.EQUAL_NS;
                        break;
                    case OdpsLexer.KW_DISTINCT:
                        opType = OperatorType.EQUAL_NS;
                        not = !not;
                        break;
                    case OdpsLexer.NOTEQUAL:
                        opType = OperatorType.NE;
                        break;
                    case OdpsLexer.LESSTHANOREQUALTO:
                        opType = OperatorType.LE;
                        break;
                    case OdpsLexer.LESSTHAN:
                        opType = OperatorType.LT;
                        break;
                    case OdpsLexer.GREATERTHANOREQUALTO:
                        opType = OperatorType.GE;
                        break;
                    case OdpsLexer.GREATERTHAN:
                        opType = OperatorType.GT;
                        break;
                    case OdpsLexer.KW_LIKE:
                        opType = OperatorType.LIKE;
                        break;
                    case OdpsLexer.KW_RLIKE:
                    case OdpsLexer.KW_REGEXP:
                        opType = OperatorType.RLIKE;
                        break;
                    default:
                        assert false;
                        opType = null;
                }

                Operator op = new Operator(pt(ctx), opType);
                ast = new BinaryExpression(lhs.pt, lhs, rhs, op);

                // The NOT takes the NOT token's position when written, otherwise the comparison's,
                // as for IS DISTINCT FROM.
                if (not) {
                    ParseTreeInfo pt;
                    if (ctx.not != null) {
                        pt = pt(ctx.not);
                    } else {
                        pt = ast.pt;
                    }
                    op = new Operator(pt, OperatorType.NOT);
                    ast = new UnaryExpression(ast, op);
                }
            }
        }
        setAst(ctx, ast);
    }


  @Override
  public void exitMathExpressionListInParentheses(
      OdpsParser.MathExpressionListInParenthesesContext ctx) {
    SyntaxTreeNodeList<Expression> exps = ast(ctx.mathExpressionList());
    // A parenthesized list becomes one tuple expression.
    setAst(ctx, new TupleExpression(pt(ctx), exps));
  }


  @Override
  public void exitMathExpressionList(OdpsParser.MathExpressionListContext ctx) {
    setAst(ctx, ast(ctx.mathExpression()));
  }


  @Override
  public void exitExpressionsInParenthese(
      OdpsParser.ExpressionsInParentheseContext ctx) {
    SyntaxTreeNodeList<Expression> exps = ast(ctx.expressionsNotInParenthese());
    // Copies the inner list into a new list.
    SyntaxTreeNodeList<Expression> ast = new SyntaxTreeNodeList<Expression>(exps);
    setAst(ctx, ast);
  }


  @Override
  public void exitExpressionsNotInParenthese(
      OdpsParser.ExpressionsNotInParentheseContext ctx) {
    SyntaxTreeNodeList<Expression> ast = new SyntaxTreeNodeList<Expression>();
    // Expressions in order.
    for (OdpsParser.ExpressionContext expCtx : ctx.expression()) {
      ast.add((Expression) ast(expCtx));
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitSubQueryExpression(OdpsParser.SubQueryExpressionContext ctx) {
    TableExpression query = ast(ctx.query);
    // The subquery is positioned over the whole parenthesized query.
    SubQuery ast = new SubQuery(pt(ctx), query);
    setAst(ctx, ast);
  }


  @Override
  public void exitMathExpression(OdpsParser.MathExpressionContext ctx) {
    // a || b || c gives CONCAT(a, b, c): the left side is already a built-in CONCAT, so c is
    // appended instead of nesting.
    Expression ast = null;
    if (ctx.exp != null) {
      ast = ast(ctx.exp);
    } else if (ctx.op.getType() == OdpsLexer.CONCATENATE) {
      // '||' is string concatenation; chained concatenations are merged into one CONCAT call.
      SyntaxTreeNode expression = ast(ctx.lhs);
      if (expression instanceof FunctionCall) {
        FunctionCall call = (FunctionCall) expression;
        // Only a call flagged built-in and named CONCAT is extended; any other call is wrapped in
        // a new CONCAT.
        if (TreeExt.requireBuiltIn(call) && call.getName().getName().name.equals("CONCAT")) {
          call.getArguments().add((Expression) ast(ctx.rhs));
          ast = call;
        }
      }
      if (ast == null) {
        ast = function(ctx, "CONCAT",
                        (Expression) ast(ctx.lhs),
                        (Expression) ast(ctx.rhs));
      }
    } else {
      Expression lhs = (Expression) ast(ctx.lhs);
      Expression rhs = (Expression) ast(ctx.rhs);
      OperatorType opType;
      switch (ctx.op.getType()) {
        case OdpsLexer.PLUS:
          opType = OperatorType.ADD;
          break;
        case OdpsLexer.MINUS:
          opType = OperatorType.SUBTRACT;
          break;
        case OdpsLexer.STAR:
          opType = OperatorType.MULTIPLY;
          break;
        case OdpsLexer.DIVIDE:
          opType = OperatorType.DIVIDE;
          break;
        case OdpsLexer.MOD:
          opType = OperatorType.MOD;
          break;
        case OdpsLexer.KW_DIV:
          opType = OperatorType.DIV;
          break;
        case OdpsLexer.AMPERSAND:
          opType = OperatorType.BITAND;
          break;
        case OdpsLexer.BITWISEOR:
          opType = OperatorType.BITOR;
          break;
        case OdpsLexer.BITWISEXOR:
          opType = OperatorType.BITXOR;
          break;
        default:
          assert false;
          opType = null;
      }

      // Arithmetic and bitwise operators become binary expressions positioned over the whole
      // expression.
      Operator op = new Operator(pt(ctx.op), opType);
      ast = new BinaryExpression(pt(ctx), lhs, rhs, op);
    }

    setAst(ctx, ast);
  }


  @Override
  public void exitUnarySuffixExpression(OdpsParser.UnarySuffixExpressionContext ctx) {
    Expression ast;
    if (ctx.exp != null) {
      ast = (Expression) ast(ctx.exp);
    } else {
      Expression operand = (Expression) ast(ctx.operand);
      // IS NULL or IS NOT NULL, by whether NOT was written.
      ast = new IsNull(operand, ctx.op.not != null);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitUnaryPrefixExpression(OdpsParser.UnaryPrefixExpressionContext ctx) {
    Expression ast;
    if (ctx.exp != null) {
      ast = (Expression) ast(ctx.exp);
    } else {
      Operator op;
      // A prefix rule without an operator has no supported form.
      if (ctx.op == null) {
        // Syntax not supported.
        throw new MissingAstPartException();
      }

      OperatorType opType;
      switch (ctx.op.getType()) {
        case OdpsLexer.PLUS:
          opType = OperatorType.PLUS;
          break;
        case OdpsLexer.MINUS:
          opType = OperatorType.NEG;
          break;
        case OdpsLexer.TILDE:
          opType = OperatorType.BITNOT;
          break;
        default:
          assert false;
          opType = null;
      }

      op = new Operator(pt(ctx.op), opType);
      Expression operand = (Expression) ast(ctx.operand);
      ast = new UnaryExpression(operand, op);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitClassNameOrArrayDecl(OdpsParser.ClassNameOrArrayDeclContext ctx) {
    // Array depth is the number of [] pairs after the class name.
    UdtTypeNameRef ref = new UdtTypeNameRef((UdtTypeNameRef) ast(ctx.classNameWithPackage()),
                                            ctx.arr.size());
    setAst(ctx, new UdtTypeDeclaration(pt(ctx), ref));
  }


  @Override
  public void exitFieldExpression(OdpsParser.FieldExpressionContext ctx) {
    Expression ast;
    if (ctx.exp != null) {
      ast = (Expression) ast(ctx.exp);
    } else {
      Expression operand = (Expression) ast(ctx.operand);
      if (ctx.member != null) {
        Identifier field = (Identifier) ast(ctx.member.field);
        // a.b where a is an unqualified column becomes column b of table a; other operands become
        // field accesses.
        if (operand instanceof ColumnVariableFactor &&
            ((ColumnVariableFactor) operand).getTableName() == null) {
          ast = new ColumnVariableFactor(operand.pt, ((ColumnVariableFactor) operand).getName(),
                                         field);
        } else {
          ast = new FieldExpression(pt(ctx), operand, field);
        }
      } else if (ctx.method != null) {
        Identifier field = (Identifier) ast(ctx.method.field);

        // A method call on a value becomes UdtMethodCall; arguments and type arguments are
        // optional.
        ast = new UdtMethodCall(operand, null,
                                new QualifiedName(field.pt, field),
                                astOrNull(ctx.method.arguments),
                                astOrNull(ctx.method.types));
      } else {
        // Square brackets become an INDEX binary expression.
        Expression index = (Expression) ast(ctx.index);
        Operator op = new Operator(pt(ctx.ls), OperatorType.INDEX);
        ast = new BinaryExpression(pt(ctx), operand, index, op);
      }
    }

    setAst(ctx, ast);
  }


  @Override
  public void exitNewExpression(OdpsParser.NewExpressionContext ctx) {
    UdtTypeNameRef udtName = (UdtTypeNameRef) ast(ctx.classNameWithPackage());
    if (ctx.arr != null && !ctx.arr.isEmpty()) {
      udtName = new UdtTypeNameRef(udtName, ctx.arr.size());
      SyntaxTreeNodeList<Expression> elems = (SyntaxTreeNodeList<Expression>) astOrNull(ctx.elem);
      SyntaxTreeNodeList<Expression> len = astOrNull(ctx.len);
      // The last argument is len.size() for explicit lengths, 1 with a synthesized length 0 when
      // neither lengths nor elements are given, and 0 with initial elements.
      if (len != null) {
        setAst(ctx, new NewExpression(pt(ctx), udtName, len, len.size()));
      } else if (elems == null) {
        elems = new SyntaxTreeNodeList<Expression>(new IntLiteral(Token.EOF, 0));
        setAst(ctx, new NewExpression(pt(ctx), udtName, elems, 1));
      } else {
        setAst(ctx, new NewExpression(pt(ctx), udtName, elems, 0));
      }
    } else {
      // Without [] it is a constructor call with optional arguments.
      SyntaxTreeNodeList<Expression> args = (SyntaxTreeNodeList<Expression>) astOrNull(ctx.args);
      setAst(ctx, new NewExpression(pt(ctx), udtName, args));
    }
  }


  @Override
  public void exitClassNameWithPackage(OdpsParser.ClassNameWithPackageContext ctx) {
    // Package path and type arguments are optional.
    SyntaxTreeNodeList<Identifier> packages = astOrNull(ctx.packages);
    SyntaxTreeNodeList<UdtTypeDeclaration> typeArgs
        = (SyntaxTreeNodeList<UdtTypeDeclaration>) astOrNull(ctx.types);
    Identifier className = (Identifier) ast(ctx.className);
    setAst(ctx, new UdtTypeNameRef(pt(ctx), packages, className, typeArgs));
  }


  @Override
  public void exitClassNameList(OdpsParser.ClassNameListContext ctx) {
    setAst(ctx, ast(ctx.cn));
  }


  @Override
  public void exitExistsExpression(OdpsParser.ExistsExpressionContext ctx) {
    // EXISTS starts without NOT; exitNotExpression may flip it.
    ExistsExpression ast = new ExistsExpression(pt(ctx), (SubQuery) ast(ctx.query), false);
    setAst(ctx, ast);
  }


  @Override
  public void exitScalarSubQueryExpression(OdpsParser.ScalarSubQueryExpressionContext ctx) {
    ScalarSubQuery ast = new ScalarSubQuery(pt(ctx), (SubQuery) ast(ctx.subQuery));
    setAst(ctx, ast);
  }


  @Override
  public void exitAtomExpression(OdpsParser.AtomExpressionContext ctx) {
    Expression ast;
    // NULL gets its own node; otherwise the first alternative with an AST.
    if (ctx.KW_NULL() != null) {
      ast = new Null(pt(ctx.start));
    } else {
      ast = (Expression) ast(ctx.con, ctx.caseExp, ctx.whenExp, ctx.castExp, ctx.fun, ctx.col,
                             ctx.exp, ctx.var,
                             ctx.varFun,
                             ctx.newExp, ctx.exists, ctx.subQuery);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitFunctionArgument(OdpsParser.FunctionArgumentContext ctx) {
    // First argument form with an AST, or null.
    setAst(ctx, astOrNull(ctx.f, ctx.s, ctx.l));
  }


  @Override
  public void exitSelectExpression(OdpsParser.SelectExpressionContext ctx) {
    setAst(ctx, astOrNull(ctx.exp));
  }


  @Override
  public void exitCaseExpression(OdpsParser.CaseExpressionContext ctx) {
    Expression valueExp = (Expression) ast(ctx.caseExp);
    // Conditions and results are parallel lists; toAstList uses ast, so a missing branch aborts.
    SyntaxTreeNodeList<Expression> conditions = toAstList(ctx.whenExp);
    SyntaxTreeNodeList<Expression> results = toAstList(ctx.thenExp);
    Expression elseResult = (Expression) astOrNull(ctx.elseExp);
    CaseWhen ast = new CaseWhen(pt(ctx.start), valueExp, conditions, results, elseResult);
    setAst(ctx, ast);
  }


  @Override
  public void exitWhenExpression(OdpsParser.WhenExpressionContext ctx) {
    // Searched CASE: no value expression.
    SyntaxTreeNodeList<Expression> conditions = toAstList(ctx.whenExp);
    SyntaxTreeNodeList<Expression> results = toAstList(ctx.thenExp);
    Expression elseResult = (Expression) astOrNull(ctx.elseExp);
    CaseWhen ast = new CaseWhen(pt(ctx.start), null, conditions, results, elseResult);
    setAst(ctx, ast);
  }


  @Override
  public void exitCastExpression(OdpsParser.CastExpressionContext ctx) {
    // The expression and target type are required.
    Expression exp = (Expression) ast(ctx.exp);
    TypeDeclaration targetType = (TypeDeclaration) ast(ctx.typeDecl);
    CastFunction ast = new CastFunction(pt(ctx.start), exp, targetType);
    setAst(ctx, ast);
  }


  @Override
  public void exitIdentifier(OdpsParser.IdentifierContext ctx) {
    Identifier ast;
    ast = handleIdentifier(ctx);
    setAst(ctx, ast);
  }


  @Override
  public void exitAliasIdentifier(OdpsParser.AliasIdentifierContext ctx) {
    // A double-quoted string can also serve as an alias.
    if (ctx.identifier() != null) {
      setAst(ctx, ast(ctx.identifier()));
    } else {
      StringLiteral str = ast(ctx.doubleQuoteStringLiteral());
      setAst(ctx, new Identifier(pt(ctx), str.value()));
    }
  }


  @Override
  public void exitAllIdentifiers(OdpsParser.AllIdentifiersContext ctx) {
    Identifier ast;

    ast = handleIdentifier(ctx);
    setAst(ctx, ast);
  }


  @Override
  public void exitIdentifierWithoutSql11(OdpsParser.IdentifierWithoutSql11Context ctx) {
    setAst(ctx, handleIdentifier(ctx));
  }


  Identifier handleIdentifier(ParserRuleContext ctx) {
    // A backquoted name loses its outer quotes and doubled backquotes collapse, so `a``b` gives
    // a`b.
    String name = ctx.getText();
    // Strip enclosing backticks and unescape doubled ones.
    if (name.startsWith("`")) {
      name = name.substring(1, name.length() - 1);
      name = name.replace("``", "`");
    }
    // Macros are replaced after unquoting, so `${tbl}` becomes its value.
    if (macros != null && !macros.isEmpty()) {
      name = replaceMacros(name).toString();
    }
    // An empty result is reported but still returned.
    if (name.length() == 0) {
      error(ctx, "empty.identifier");
    }

    return new Identifier(pt(ctx), name);
  }


  @Override
  public void exitFunctionParameters(OdpsParser.FunctionParametersContext ctx) {
    // Parameters in order.
    SyntaxTreeNodeList<ParameterDefinition> ast = ast(ctx.param);
    setAst(ctx, ast);
  }


  @Override
  public void exitParameterDefinition(OdpsParser.ParameterDefinitionContext ctx) {
    // A default value and a comment are optional.
    Variable var = (Variable) ast(ctx.var);
    TypeDeclaration decl = (TypeDeclaration) ast(ctx.decl);
    Expression defaultValue = (Expression) astOrNull(ctx.init);
    StringLiteral comment = (StringLiteral) astOrNull(ctx.comment);
    ParameterDefinition ast = new ParameterDefinition(var, decl, defaultValue, comment);
    setAst(ctx, ast);
  }


  @Override
  public void exitTypeDeclaration(OdpsParser.TypeDeclarationContext ctx) {
    TypeDeclaration ast;
    // One type or a table of columns.
    if (ctx.singleType != null) {
      ast = (TypeDeclaration) ast(ctx.singleType);
    } else {
      assert ctx.columnsType != null;
      SyntaxTreeNodeList<NameType> columnsType
          = (SyntaxTreeNodeList<NameType>) ast(ctx.columnsType);
      ast = new TableTypeDeclaration(pt(ctx.start), columnsType);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitParameterTypeDeclaration(OdpsParser.ParameterTypeDeclarationContext ctx) {
    TypeDeclaration ast;
    // A single type or a function type; otherwise a table type with optional columns and an
    // optional trailing type from ctx.var.
    if (ctx.singleType != null || ctx.funType != null) {
      ast = (TypeDeclaration) ast(ctx.singleType, ctx.funType);
    } else {
      SyntaxTreeNodeList<NameType> columnsType
          = (SyntaxTreeNodeList<NameType>) astOrNull(ctx.columnsType);

      TypeDeclaration td = astOrNull(ctx.var);
      ast = new TableTypeDeclaration(pt(ctx.start), columnsType, td);
    }
    setAst(ctx, ast);
  }


  @Override
  public void exitFunctionTypeDeclaration(OdpsParser.FunctionTypeDeclarationContext ctx) {
    // Parameter types are optional; the return type is required.
    SyntaxTreeNodeList<TypeDeclaration> paramTypes = astOrNull(ctx.argType);
    TypeDeclaration returnType = (TypeDeclaration) ast(ctx.ret);
    setAst(ctx, new FunctionTypeDeclaration(pt(ctx), paramTypes, returnType));
  }


  @Override
  public void exitParameterTypeDeclarationList(OdpsParser.ParameterTypeDeclarationListContext ctx) {
    setAst(ctx, astOrNull(ctx.parameterTypeDeclaration()));
  }


  @Override
  public void exitVariableCall(OdpsParser.VariableCallContext ctx) {
    Variable var = (Variable) ast(ctx.variableName());
    // Arguments are optional.
    SyntaxTreeNodeList<Expression> params
        = (SyntaxTreeNodeList<Expression>) astOrNull(ctx.expressionList());
    setAst(ctx, new VariableCall(pt(ctx), var, params));
  }


  @Override
  public void exitFunNameRef(OdpsParser.FunNameRefContext ctx) {
    // The project and function parts are both required.
    Identifier projectName = (Identifier) ast(ctx.db);
    Identifier funName = (Identifier) ast(ctx.fn);

    setAst(ctx, new FunctionNameReference(pt(ctx),
                                          new QualifiedName(pt(ctx), projectName, funName)));
  }


  @Override
  public void exitLambdaExpression(OdpsParser.LambdaExpressionContext ctx) {
    SyntaxTreeNodeList<ParameterDefinition> params = astOrNull(ctx.p);
    ParseTreeInfo pt = pt(ctx);
    Variable ret = (Variable) astOrNull(ctx.retvar);
    TypeDeclaration retType = (TypeDeclaration) astOrNull(ctx.retType);
    // A lambda is a function named "lamda" plus the context's identity hash; it may have a
    // compound body or an expression/query body.
    FunctionDefinition def =
        getFunDef(pt, new QualifiedName(pt, "lamda" + System.identityHashCode(ctx)),
                  params, null, ret, retType, (CompoundStatement) astOrNull(ctx.c),
                  (Expression) astOrNull(ctx.q, ctx.e));
    setAst(ctx, new LambdaExpression(pt, def));
  }


  @Override
  public void exitLambdaParameter(OdpsParser.LambdaParameterContext ctx) {
    // An untyped parameter written as a bare identifier becomes a non-constant variable of that
    // name.
    Variable v = astOrNull(ctx.v);
    if (v == null) {
      Identifier i = (Identifier) ast(ctx.i);
      v = new Variable(i.pt, i.name(), false);
    }
    ParameterDefinition p = new ParameterDefinition(v,
                                                         (TypeDeclaration) astOrNull(ctx.p),
                                                         null,
                                                         null);
    setAst(ctx, p);
  }


  @Override
  public void exitVarSizeParam(OdpsParser.VarSizeParamContext ctx) {
    // Passes the ANY node through.
    setAst(ctx, ast(ctx.any));
  }


  @Override
  public void exitParameterColumnNameTypeList(OdpsParser.ParameterColumnNameTypeListContext ctx) {
    SyntaxTreeNodeList<NameType> ast = ast(ctx.parameterColumnNameType());
    setAst(ctx, ast);
  }


  @Override
  public void exitParameterColumnNameType(OdpsParser.ParameterColumnNameTypeContext ctx) {
    Identifier name = (Identifier) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);
    NameType ast = new NameType(name, type, comment);
    setAst(ctx, ast);
  }


  @Override
  public void exitAnyType(OdpsParser.AnyTypeContext ctx) {
    // ANY without a specific type becomes the ANY primitive.
    TypeDeclaration td = astOrNull(ctx.t);
    if (td == null) {
      td = new PrimitiveTypeDeclaration(pt(ctx), AnyType.ANY);
    }
    setAst(ctx, td);
  }


  @Override
  public void exitOutOfLineConstraints(OdpsParser.OutOfLineConstraintsContext ctx) {
    // Out-of-line primary key: name and flags are optional, the column list is required.
    PrimaryKeySpec primaryKeySpec = new PrimaryKeySpec(pt(ctx),
                                                       (Identifier) astOrNull(ctx.n),
                                                       (SyntaxTreeNodeList<Identifier>)ast(ctx.c),
                                                       (BooleanLiteral) astOrNull(ctx.e),
                                                       (BooleanLiteral) astOrNull(ctx.v),
                                                       (BooleanLiteral) astOrNull(ctx.r));
    setAst(ctx, new ConstraintsSpec(primaryKeySpec.pt, null, null, primaryKeySpec));
  }


  @Override
  public void exitEnableSpec(OdpsParser.EnableSpecContext ctx) {
    // True only when ENABLE is written.
    setAst(ctx, new BooleanLiteral(pt(ctx), ctx.KW_ENABLE() != null));
  }


  @Override
  public void exitValidateSpec(OdpsParser.ValidateSpecContext ctx) {
    // True only when VALIDATE is written.
    setAst(ctx, new BooleanLiteral(pt(ctx), ctx.KW_VALIDATE() != null));
  }


  @Override
  public void exitRelySpec(OdpsParser.RelySpecContext ctx) {
    // True only when RELY is written.
    setAst(ctx, new BooleanLiteral(pt(ctx), ctx.KW_RELY() != null));
  }


  @Override
  public void exitColumnNameTypeConstraintList(OdpsParser.ColumnNameTypeConstraintListContext ctx) {
    setAst(ctx, ast(ctx.columnNameTypeConstraint()));
  }


  @Override
  public void exitColumnNameTypeConstraint(OdpsParser.ColumnNameTypeConstraintContext ctx) {
    Identifier name = (Identifier) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);
    // Column constraints are folded by combineConstraints.
    ConstraintsSpec constraintsSpec = combineConstraints(astOrNull(ctx.n));
    NameType ast = new NameType(name, type, comment, constraintsSpec);
    setAst(ctx, ast);
  }


  @Override
  public void exitMultipartIdentifier(OdpsParser.MultipartIdentifierContext ctx) {
    SyntaxTreeNodeList<Identifier> ast = ast(ctx.parts);
    // Nested column paths such as a.b need schema evolution enabled; otherwise they are reported.
    if (!isSchemaEvolution2Enabled() && ast.size() > 1) {
      unsupported(ctx, "ALTER TABLE with SCHEMA EVOLUTION");
    }
    setAst(ctx, new ColumnPath(ast.pt, ast));
  }


  @Override
  public void exitAlterStatementSuffixDropCol(OdpsParser.AlterStatementSuffixDropColContext ctx) {
    // Defers to the base listener; handleAlterTableDropColumns reads this context's part list
    // directly.
    super.exitAlterStatementSuffixDropCol(ctx);
  }


  @Override
  public void exitColumnNameTypeConstraintWithPosList(
      OdpsParser.ColumnNameTypeConstraintWithPosListContext ctx) {
    setAst(ctx, ast(ctx.columnNameTypeConstraintWithPos()));
  }


  @Override
  public void exitColumnNameTypeConstraintWithPos(
      OdpsParser.ColumnNameTypeConstraintWithPosContext ctx) {
    ColumnPath name = (ColumnPath) ast(ctx.colName);
    TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
    StringLiteral comment = astOfComment(ctx.comment);
    ConstraintsSpec constraintsSpec = combineConstraints(astOrNull(ctx.n));
    boolean changePosition = false;
    Identifier afterColumn = null;

    // A position clause without an identifier sets changePosition with a null after-column.
    if (ctx.alterStatementChangeColPosition() != null) {
      changePosition = true;
      afterColumn = (Identifier) astOrNull(ctx.alterStatementChangeColPosition().identifier());
    }

    NameType ast = new ColumnOperationDesc(name.pt, name,
                                           type, comment, constraintsSpec,
                                           afterColumn == null ? null
                                                               : new ColumnPath(afterColumn.pt,
                                                                                afterColumn),
                                           changePosition);
    setAst(ctx, ast);
  }


    @Override
    public void exitColumnNameTypeList(OdpsParser.ColumnNameTypeListContext ctx)
    {
        // Columns in order.
        SyntaxTreeNodeList<NameType> ast = ast(ctx.columnNameType());
        setAst(ctx, ast);
    }


    @Override
    public void exitColumnNameType(OdpsParser.ColumnNameTypeContext ctx)
    {
        Identifier name = (Identifier) ast(ctx.colName);
        TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
        // The comment may be dropped when ignoreSchemaComment is set.
        StringLiteral comment = astOfComment(ctx.comment);
        NameType ast = new NameType(name, type, comment);
        setAst(ctx, ast);
    }


    @Override
    public void exitColumnNameColonType(OdpsParser.ColumnNameColonTypeContext ctx)
    {
        Identifier name = (Identifier) ast(ctx.n);
        TypeDeclaration typeDecl = (TypeDeclaration) ast(ctx.t);
        StringLiteral comment = (StringLiteral) astOrNull(ctx.c);
        // A struct field with an optional comment.
        FieldDeclaration ast = new FieldDeclaration(pt(ctx), name, typeDecl, comment);
        setAst(ctx, ast);
    }


    @Override public void exitColType(OdpsParser.ColTypeContext ctx)
    {
        setAst(ctx, ast(ctx.t));
    }


    @Override
    public void exitType(OdpsParser.TypeContext ctx)
    {
        // Union types are reported and replaced by an error type so parents still get a node.
        if (ctx.ut != null) {
            unsupported(ctx, "union type");
            setAst(ctx, new ErrorTypeDeclaration(pt(ctx)));
            return;
        }
        setAst(ctx, ast(ctx.pt, ctx.lt, ctx.mt, ctx.st));
    }


    @Override
    public void exitPrimitiveTypeOrUdt(OdpsParser.PrimitiveTypeOrUdtContext ctx) {
        // A primitive type or a user-defined type.
        setAst(ctx, ast(ctx.t, ctx.cn));
    }


    @Override
    public void exitBuiltinTypeOrUdt(OdpsParser.BuiltinTypeOrUdtContext ctx) {
        setAst(ctx, ast(ctx.t, ctx.cn));
    }


    @Override
    public void exitPrimitiveType(OdpsParser.PrimitiveTypeContext ctx) {
        TypeDeclaration ast = null;
        AbstractPrimitiveType type = null;
        pt(ctx);

        // token types of the type keywords
        switch (ctx.start.getType()) {
            case OdpsLexer.KW_BOOLEAN:
                type = BooleanType.BOOLEAN;
                break;
            case OdpsLexer.KW_TINYINT:
                type = IntegerType.TINYINT;
                break;
            case OdpsLexer.KW_SMALLINT:
                type = IntegerType.SMALLINT;
                break;
            case OdpsLexer.KW_INT:
                type = useLegacyTypes ? IntegerType.BIGINT : IntegerType.INT;
                break;
            case OdpsLexer.KW_BIGINT:
                type = IntegerType.BIGINT;
                break;
            case OdpsLexer.KW_FLOAT:
                type = FloatingPointType.FLOAT;
                break;
            case OdpsLexer.KW_DOUBLE:
                type = FloatingPointType.DOUBLE;
                break;
            case OdpsLexer.KW_DATE:
                type = DateType.DATE;
                break;
            case OdpsLexer.KW_DATETIME:
                type = DateTimeType.DATETIME;
                break;
            case OdpsLexer.KW_TIMESTAMP:
                type = TimestampType.TIMESTAMP;
                break;
            case OdpsLexer.KW_STRING:
                type = StringType.STRING;
                break;
            case OdpsLexer.KW_BINARY:
                type = BinaryType.BINARY;
                break;
            case OdpsLexer.KW_CHAR: {
                // CHAR and VARCHAR lengths are optional and null when absent or unparsable.
                ast = new CharTypeDeclaration(pt(ctx), getBigint(ctx.length));
                break;
            }
            case OdpsLexer.KW_VARCHAR: {
                ast = new VarCharTypeDeclaration(pt(ctx), getBigint(ctx.length));
                break;
            }
            case OdpsLexer.KW_DECIMAL: {
                BigintLiteral precision = null;
                BigintLiteral scale = null;
                if (ctx.prec != null) {
                    precision = getBigint(ctx.prec);
                    if (ctx.scale != null) {
                        scale = getBigint(ctx.scale);
                    }
                }
                // A DECIMAL scale is used only together with a precision.
                ast = new DecimalTypeDeclaration(pt(ctx), precision, precision != null ? scale : null);
                break;
            }
            default:
                // Unknown types get an error type after the error.
                unsupported(ctx, "primitive type " + ctx.getText());
                setAst(ctx, new ErrorTypeDeclaration(pt(ctx)));
                return;
        }

        if (ast == null) {
            ast = new PrimitiveTypeDeclaration(pt(ctx.start), type);
        }

        setAst(ctx, ast);
    }


    @Override
    public void exitListType(OdpsParser.ListTypeContext ctx)
    {
        TypeDeclaration elementTypeDecl = (TypeDeclaration) ast(ctx.elemType);
        // Element type is required.
        ArrayTypeDeclaration ast = new ArrayTypeDeclaration(pt(ctx), elementTypeDecl);
        setAst(ctx, ast);
    }


    @Override
    public void exitMapType(OdpsParser.MapTypeContext ctx)
    {
        TypeDeclaration keyTypeDecl = (TypeDeclaration) ast(ctx.left);
        TypeDeclaration valueTypeDecl = (TypeDeclaration) ast(ctx.right);
        // Key and value types are both required.
        MapTypeDeclaration ast = new MapTypeDeclaration(pt(ctx), keyTypeDecl, valueTypeDecl);
        setAst(ctx, ast);
    }


    @Override
    public void exitStructType(OdpsParser.StructTypeContext ctx)
    {
        SyntaxTreeNodeList<FieldDeclaration> fields =
            (SyntaxTreeNodeList<FieldDeclaration>) ast(ctx.tl);
        // Fields in order.
        StructTypeDeclaration ast = new StructTypeDeclaration(pt(ctx), fields);
        setAst(ctx, ast);
    }


    @Override
    public void exitColumnNameColonTypeList(OdpsParser.ColumnNameColonTypeListContext ctx)
    {
        SyntaxTreeNodeList<FieldDeclaration> fields = ast(ctx.t);
        setAst(ctx, fields);
    }


    private FunctionCall function(ParserRuleContext ctx, String name, Expression... args) {
        // Builds a call that requires a built-in function at the context position; used for
        // operator sugar such as || and keyword-style functions.
        FunctionCall fun = new FunctionCall(pt(ctx),
                new QualifiedName(pt(ctx), name),
                new SyntaxTreeNodeList<Expression>(args),
                false, false);
        TreeExt.setRequireBuiltIn(fun);
        return fun;
    }


    @Override
    public void exitBuiltinFunctionStructure(OdpsParser.BuiltinFunctionStructureContext ctx) {
        FunctionCall fun = null;
        if (ctx.u != null) {
            // A one-argument call named by the text of ctx.u.
            fun = function(ctx, ctx.u.getText(), (Expression) ast(ctx.arg));
        }
        if (ctx.st != null) {
            // SUBSTRING(arg, start) with an optional end appended as a third argument.
            fun = function(ctx, "SUBSTRING", (Expression) ast(ctx.arg), (Expression) ast(ctx.st));
            if (ctx.end != null) {
                fun.getArguments().add(ast(ctx.end));
            }
        }
        assert fun != null;
        setAst(ctx, fun);
    }


    @Override
    public void exitFunction(OdpsParser.FunctionContext ctx) {
        // Keyword-style functions come already built.
        FunctionCall fun = (FunctionCall) astOrNull(ctx.bfs);  // builtin function structure
        if (fun != null) {
            setAst(ctx, fun);
            return;
        }

        QualifiedName name = (QualifiedName) ast(ctx.name);
        boolean star = ctx.star != null;
        boolean distinct = ctx.distinct != null;

        SyntaxTreeNodeList<Expression> paramExps = new SyntaxTreeNodeList<>();
        // Star arguments are rejected and skipped: t.* as unsupported and * as star.context.
        for (OdpsParser.FunctionArgumentContext param : ctx.arg) {
            if (param.s != null && param.s.wildcardCol != null) {
                if (param.s.wildcardCol.table != null) {
                    unsupported(ctx, "wildcard function parameter");
                    continue;
                } else {
                    error(ctx, "star.context");
                    continue;
                }
            }
            Expression paramExp = (Expression) ast(param);
            paramExps.add(paramExp);
        }

        FunctionCall ast;
        // Without a window spec, ORDER BY or FILTER makes an aggregate call; with a window spec it
        // is a window call and FILTER is reported.
        if (ctx.ws == null) { // aggregate function or regular function
            if (ctx.obc == null && ctx.wc == null) {
                ast = new FunctionCall(name, paramExps, distinct, star);
            } else {
                ast = new AggregateFunctionCall(name.pt, name, paramExps, distinct, star,
                        (OrderByClause) astOrNull(ctx.obc), (Filter) astOrNull(ctx.wc));
            }
        } else { // window function
            Filter f = (Filter)astOrNull(ctx.wc);
            if (f != null) {
                unsupported(f.pt, "WINDOW Function with FILTER");
            }
            WindowSpec winSpec = (WindowSpec) ast(ctx.ws);
            ast = new WindowFunctionCall(name.pt, name, distinct, star, paramExps, winSpec);
        }

        // Names matched by the builtin rule are flagged to require a built-in function.
        if (ctx.name.id != null && ctx.name.id.builtin != null) {
            // name is builtin_function
            TreeExt.setRequireBuiltIn(ast);
        }
        setAst(ctx, ast);
    }


    @Override
    public void exitFunctionName(OdpsParser.FunctionNameContext ctx)
    {
        QualifiedName functionName = null;
        // A qualified name, or the raw text as a one-part name.
        if (ctx.id != null) {
            functionName = (QualifiedName) ast(ctx.id);
        } else {
            functionName = new QualifiedName(pt(ctx), ctx.getText());
        }

        setAst(ctx, functionName);
    }


    @Override
    public void exitFunctionIdentifier(OdpsParser.FunctionIdentifierContext ctx)
    {
        Identifier db = (Identifier) astOrNull(ctx.db);
        Identifier fn = (Identifier) ast(ctx.fn);
        QualifiedName ast = new QualifiedName(pt(ctx), db, fn);
        // Dotted names are flagged through TreeExt.setUsingDot.
        if (ctx.DOT() != null) {
            TreeExt.setUsingDot(ast);
        }
        setAst(ctx, ast);
    }


    @Override
    public void exitWindow_clause(OdpsParser.Window_clauseContext ctx) {
        // Named window definitions in order.
        SyntaxTreeNodeList<WindowAsClause> windows = ast(ctx.winDef);
        setAst(ctx, new WindowClause(pt(ctx), windows));
    }


    @Override
    public void exitWindow_defn(OdpsParser.Window_defnContext ctx) {
        setAst(ctx, new WindowAsClause(pt(ctx), (Identifier) ast(ctx.name),
                (WindowSpec)ast(ctx.spec)));
    }


    @Override
    public void exitWindow_specification(OdpsParser.Window_specificationContext ctx) {
        // CLUSTER BY x means PARTITION BY x plus ORDER BY x ascending; DISTRIBUTE BY and SORT BY
        // map to PARTITION BY and ORDER BY; explicit clauses are taken as written.
        Identifier refName = (Identifier) astOrNull(ctx.id);
        PartitionByClause partitionBy = null;
        OrderByClause orderBy = null;
        if (ctx.p != null) {
            if (ctx.p.p == null && ctx.p.o == null) {
                if (ctx.p.c != null) {
                    ClusterByClause cluster = (ClusterByClause)ast(ctx.p.c);
                    partitionBy = new PartitionByClause(cluster.pt, cluster.getColumns());
                    SyntaxTreeNodeList<OrderByExpression> orders = new SyntaxTreeNodeList<>();
                    for (Expression expression : cluster.getColumns()) {
                        orders.add(new OrderByExpression(expression, false));
                    }
                    orderBy = new OrderByClause(cluster.pt, orders, true);
                } else {
                    if (ctx.p.d != null) {
                        DistributeByClause dist = (DistributeByClause)ast(ctx.p.d);
                        partitionBy = new PartitionByClause(dist.pt, dist.getColumns());
                    }
                    if (ctx.p.s != null) {
                        SortByClause sort = (SortByClause)ast(ctx.p.s);
                        orderBy = new OrderByClause(sort.pt, sort.getColumns(), true);
                    }
                }
            } else {
                partitionBy = (PartitionByClause) astOrNull(ctx.p.p);
                orderBy = (OrderByClause) astOrNull(ctx.p.o);
                // Every order clause built here has its flag set to true.
                orderBy = orderBy == null ? null :
                        new OrderByClause(orderBy.pt, orderBy.getColumns(), true);
            }
        }
        WindowingClause windowingRange = (WindowingClause) astOrNull(ctx.w);
        WindowSpec ast = new WindowSpec(pt(ctx), refName, partitionBy,
                orderBy, windowingRange);
        setAst(ctx, ast);
    }


    public WindowingClause.WindowFrameExclusion getFrameExclusion(OdpsParser.Frame_exclusionContext ctx) {
        // A null context means no EXCLUDE clause.
        if (ctx == null) {
            return null;
        }
        context.getCompileCommand().setCompiling2dot0OnlyFeature();
        // EXCLUDE needs odps.sql.window.function.newimpl=true; otherwise it is reported.
        boolean newWindowFunc =
                Boolean.parseBoolean(context.getCompileCommand().getProperty(
                        "odps.sql.window.function.newimpl", "false"));
        if (!newWindowFunc) {
            unsupported(ctx, "windowing with exclusion");
        }
        WindowingClause.WindowFrameExclusion exclusion = null;
        if (ctx.KW_CURRENT() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.CURRENT_ROW;
        } else if  (ctx.KW_GROUP() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.GROUP;
        } else if (ctx.KW_TIES() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.TIES;
        } else if (ctx.KW_NO() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.NO_OTHERS;
        }
        return exclusion;
    }


    @Override
    public void exitWindow_frame(OdpsParser.Window_frameContext ctx) {

        boolean newWindowFunc =
                Boolean.parseBoolean(context.getCompileCommand().getProperty(
                        "odps.sql.window.function.newimpl", "false"));
        // ROWS is the default; RANGE and GROUPS also mark 2.0-only features.
        WindowingClause.WindowFrameType type = WindowingClause.WindowFrameType.ROWS;

        if (ctx.KW_ROWS() != null) {
            type = WindowingClause.WindowFrameType.ROWS;
        } else if (ctx.KW_RANGE() != null) {
            context.getCompileCommand().setCompiling2dot0OnlyFeature();
            type = WindowingClause.WindowFrameType.RANGE;
        } else if (ctx.KW_GROUPS() != null){
            context.getCompileCommand().setCompiling2dot0OnlyFeature();
            type = WindowingClause.WindowFrameType.GROUPS;
        }

        // Without the new window implementation, only ROWS frames are accepted.
        if (!newWindowFunc && type != WindowingClause.WindowFrameType.ROWS) {
            unsupported(ctx, "windowing with " + type.toString());
        }

        WindowingBoundary start;
        WindowingBoundary end;

        // A single boundary is the start when it is PRECEDING and the end otherwise.
        if (ctx.b != null) {
            WindowingBoundary b = (WindowingBoundary)ast(ctx.b);
            if (b.preceding) {
                start = b;
                end = null;
            } else {
                start = null;
                end = b;
            }
        } else {
            start = (WindowingBoundary) ast(ctx.s);
            end = (WindowingBoundary) ast(ctx.end);
        }
        // The frame exclusion is read last, through getFrameExclusion.
        WindowingClause ast = new WindowingClause(pt(ctx), type, start, end, getFrameExclusion(ctx.ex));
        setAst(ctx, ast);
    }


    @Override
    public void exitPartitionByClause(OdpsParser.PartitionByClauseContext ctx) {
        SyntaxTreeNodeList<Expression> columnList =
            (SyntaxTreeNodeList<Expression>)  ast(ctx.expsParen != null ? ctx.expsParen : ctx.expsNoParen);
        PartitionByClause ast = new PartitionByClause(pt(ctx), columnList);
        setAst(ctx, ast);
    }


    @Override public void exitWindow_frame_start_boundary(OdpsParser.Window_frame_start_boundaryContext ctx) {
        Expression valueExp  = null;
        WindowingBoundary.BoundaryType type;
        // Start boundaries are always marked as preceding.
        if (ctx.KW_UNBOUNDED() != null) {
            type = WindowingBoundary.BoundaryType.UNBOUNDED;
        } else if (ctx.KW_CURRENT() != null) {
            type = WindowingBoundary.BoundaryType.CURRENT_ROW;
        } else {
            type = WindowingBoundary.BoundaryType.VALUED;
            valueExp = (Expression) ast(ctx.value);
        }

        WindowingBoundary ast = new WindowingBoundary(pt(ctx),
                type, valueExp, true);
        setAst(ctx, ast);
    }


    @Override
    public void exitWindow_frame_boundary(OdpsParser.Window_frame_boundaryContext ctx) {
        Expression valueExp  = null;
        WindowingBoundary.BoundaryType type;
        if (ctx.KW_UNBOUNDED() != null) {
            type = WindowingBoundary.BoundaryType.UNBOUNDED;
        } else if (ctx.KW_CURRENT() != null) {
            type = WindowingBoundary.BoundaryType.CURRENT_ROW;
        } else {
            type = WindowingBoundary.BoundaryType.VALUED;
            valueExp = (Expression) ast(ctx.value);
        }

        // preceding is true only for an explicit PRECEDING direction token.
        boolean preceding = ctx.d != null && ctx.d.getType() == OdpsLexer.KW_PRECEDING;
        WindowingBoundary ast = new WindowingBoundary(pt(ctx),
                type, valueExp, preceding);
        setAst(ctx, ast);
    }


    @Override
    public void exitVariableRef(OdpsParser.VariableRefContext ctx)
    {
        Variable var = (Variable) ast(ctx.variableName());
        // The factor takes the variable's position.
        VariableFactor ast = new VariableFactor(var.pt, var);
        setAst(ctx, ast);
    }


    @Override
    public void exitConstant(OdpsParser.ConstantContext ctx)
    {
        // Suffixed integers drop their one-character suffix and must fit the target type; for
        // example a too-large value for SMALLINT logs an invalid number.
        ParseTreeInfo pt = pt(ctx.start);
        String text = ctx.getText();

        Expression ast = null;

        if (ctx.bi != null) {
            try {
                ast = new BigintLiteral(pt, Long.parseLong(text.substring(0, text.length() - 1)), false);
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "BIGINT");
            }
        } else if (ctx.si != null) {
            try {
                ast = new SmallintLiteral(pt, Short.parseShort(text.substring(0, text.length() - 1)));
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "SMALLINT");
            }
        } else if (ctx.ti != null) {
            try {
                ast = new TinyintLiteral(pt, Byte.parseByte(text.substring(0, text.length() - 1)));
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "TINYINT");
            }
        } else if (ctx.b != null) {
            ast = (Expression) ast(ctx.b);
        } else if (ctx.s != null) {
            ast = (Expression) ast(ctx.s);
        } else if (ctx.n != null) {
            // Unsuffixed numbers try INT (unless legacy types), then BIGINT, then DOUBLE: 5 is
            // INT, 3000000000 is BIGINT, and 9223372036854775808 becomes DOUBLE.
            if (!useLegacyTypes) {
                try {
                    int value = Integer.parseInt(text);
                    ast = new IntLiteral(pt, value);
                } catch (NumberFormatException ignored) {
                }
            }
            if (ast == null) {
                try {
                    long value = Long.parseLong(text);
                    // Long.MIN_VALUE is reported, and the literal is still built.
                    if (value == Long.MIN_VALUE) {
                        lexerError(pt, "invalid.number", "BIGINT");
                    }
                    ast = new BigintLiteral(pt, value);
                } catch (NumberFormatException ignored) {
                }
            }
            if (ast == null) {
                try {
                    ast = new DoubleLiteral(pt, Double.parseDouble(text));
                } catch (NumberFormatException nfe) {
                    lexerError(pt, "invalid.number", "DOUBLE");
                }
            }
        } else if (ctx.date != null) {
            ast = (Expression) ast(ctx.date);
        } else if (ctx.timestamp != null) {
            ast = (Expression) ast(ctx.timestamp);
        } else if (ctx.datetime != null) {
            ast = (Expression) ast(ctx.datetime);
        } else if (ctx.df != null) {
            // Decimal text ends with BD, as in 1.25BD, which is stripped before parsing; overflow
            // raised by the tree builder is logged as a type error.
            assert text.toUpperCase().endsWith("BD");
            try {
                ast = treeBuilder.literal(pt, new BigDecimal(text.substring(0, text.length() - 2)));
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "DECIMAL");
            } catch (DecimalUtil.DecimalOverflowException ex) {
                logger.log(new TypeError(pt, ex.getMessageKey(), ex.getActual(), ex.getLimit()));
            }
        } else if (ctx.i != null) {
            ast = (Expression) ast(ctx.i);
        } else if (ctx.cs != null) {
            ast = (Expression) ast(ctx.cs);
        } else {
            // Unknown literal kinds become NULL after the error so the tree stays complete.
            unsupported(pt, "literal value " + text);
            ast = new Null(pt);
        }
        setAst(ctx, ast);
    }


    @Override
    public void exitDateLiteral(OdpsParser.DateLiteralContext ctx)
    {
        // DATE 'x' parses strictly; bare DATE means CURRENT_DATE in hive-compatible mode and a
        // column named by the text otherwise.
        if (ctx.s != null) {
            String dateStr = ((StringLiteral) ast(ctx.s)).value;
            java.sql.Date date = makeDate(dateStr);
            if (date == null) {
                error(ctx, "invalid.format", "DATE", dateStr);
                throw new MissingAstPartException();
            }
            setAst(ctx, new DateLiteral(pt(ctx), date, dateTimeProvider));
        } else if (hiveCompatible) {
            initDateTimeProvider();
            setAst(ctx, function(ctx, "CURRENT_DATE"));
        } else {
            setAst(ctx, new ColumnVariableFactor(pt(ctx),
                    new Identifier(pt(ctx), ctx.getText())));
        }
    }


    @Override
    public void exitDateTimeLiteral(OdpsParser.DateTimeLiteralContext ctx)
    {
        StringLiteral dateStr = (StringLiteral) ast(ctx.s);
        Date date = null;
        try {
            // Any exception from datetime parsing counts as an invalid format.
            date = makeDateTime(dateStr.value());
        } catch (Exception ignore) {

        }
        if (date == null) {
            error(ctx, "invalid.format", "DATETIME", dateStr);
            throw new MissingAstPartException();
        }

        setAst(ctx, new DateTimeLiteral(pt(ctx), date, dateTimeProvider));
    }


    @Override public void exitTimestampLiteral(OdpsParser.TimestampLiteralContext ctx)
    {
        Timestamp ts;
        // TIMESTAMP 'x' must parse; bare TIMESTAMP uses the context's query timestamp in
        // hive-compatible mode and is a column elsewhere.
        if (ctx.s != null) {
            String timestampStr = ((StringLiteral) ast(ctx.s)).value;
            ts = makeTimestamp(timestampStr);
            if (ts == null) {
                error(ctx, "invalid.format", "TIMESTAMP", timestampStr);
                throw new MissingAstPartException();
            }
        } else if (hiveCompatible) {
            initDateTimeProvider();
            ts = context.getQueryTimestamp();
        } else {
            setAst(ctx, new ColumnVariableFactor(pt(ctx), new Identifier(pt(ctx), ctx.getText())));
            return;
        }
        setAst(ctx, new TimestampLiteral(pt(ctx), ts, dateTimeProvider));
    }


  java.sql.Date makeDate(String s) {
    // Each parse helper creates the provider on first use.
    initDateTimeProvider();
    return dateTimeProvider.parseDateStrict(s);
  }


  Timestamp makeTimestamp(String s) {
    initDateTimeProvider();
    return dateTimeProvider.parseTimestamp(s);
  }


  Date makeDateTime(String s) {
    initDateTimeProvider();
    return dateTimeProvider.parseDateTime(s);
  }


  void initDateTimeProvider() {
    // Created once and initialized with the context; later calls reuse it.
    if (dateTimeProvider == null) {
      dateTimeProvider = new BuiltInDateTimeFunctionProvider();
      dateTimeProvider.initialize(context);
    }
  }


  // Returns {months per unit, null} for year/month units, {null, seconds per unit} otherwise
  private Integer[] getIntervalFactors(OdpsParser.IntervalQualifiersUnitContext u) {
    // Year is 12 months and month 1; day, hour and minute are 86400, 3600 and 60 seconds.
    Integer[] ret = new Integer[] { null, null };
    if (u.y != null) {
      ret[0] = 12;
      return ret;
    } else if (u.M != null) {
      ret[0] = 1;
      return ret;
    } else if (u.d != null) {
      ret[1] = 24 * 60 * 60;
      return ret;
    } else if (u.h != null) {
      ret[1] = 60 * 60;
      return ret;
    } else if (u.m != null) {
      ret[1] = 60;
      return ret;
    }
    // Any other unit is seconds.
    ret[1] = 1;
    return ret;
  }


  @Override public void exitIntervalLiteral(OdpsParser.IntervalLiteralContext ctx) {
    // Without a qualifier the value is an expression scaled by the unit's factors.
    if (ctx.q == null) {
      Expression expr = ast(ctx.e);

      Integer[] intervalFactors = getIntervalFactors(ctx.u);
      setAst(ctx, new IntervalExpression(pt(ctx), expr, intervalFactors[0], intervalFactors[1]));
    } else {
      StringLiteral v = ast(ctx.v);
      String valueStr = v.value;
      IntervalYearMonth intervalYearMonth = null;
      IntervalDayTime intervalDayTime = null;

      Type intervalType = PrimitiveTypes.INTERVAL_DAY_TIME;
      try {
        // With a qualifier the string is parsed by range type; single units scale totals: INTERVAL
        // '2' YEAR gives 24 months and '3' HOUR gives 10800 seconds.
        if (ctx.q.y2m != null) {
          intervalYearMonth = IntervalFactory.parseIntervalIntervalYearMonth(valueStr);
          intervalType = PrimitiveTypes.INTERVAL_YEAR_MONTH;
        } else if (ctx.q.d2h != null || ctx.q.d2m != null || ctx.q.d2s != null || ctx.q.h2m != null
                   || ctx.q.h2s != null) {
          intervalDayTime = IntervalFactory.parseIntervalDayTime(valueStr);
        } else if (ctx.q.m2s != null) {
          intervalDayTime = IntervalFactory.parseIntervalMinuteSeconds(valueStr);
        } else if (ctx.q.u != null) {
          Integer[] intervalFactors = getIntervalFactors(ctx.q.u);
          if (intervalFactors[0] != null) {
            intervalType = PrimitiveTypes.INTERVAL_YEAR_MONTH;
            intervalYearMonth = IntervalFactory
                .ofTotalMonths(Integer.parseInt(valueStr) * intervalFactors[0]);
          } else {
            intervalDayTime = IntervalFactory.ofTotalSeconds(valueStr);
            // Fractional values are allowed only for the second unit; anything else throws and is
            // reported below.
            if (intervalFactors[1] != 1) {
              if (intervalDayTime.getNanos() != 0) {
                throw new IllegalArgumentException();
              }
              intervalDayTime = IntervalFactory
                  .ofTotalSeconds(intervalDayTime.getTotalSeconds() * intervalFactors[1]);
            }
          }
        } else {
          throw new MissingAstPartException();
        }
        Literal ast;
        if (intervalYearMonth != null) {
          ast = new IntervalYearMonthLiteral(pt(ctx), intervalYearMonth);
        } else if (intervalDayTime != null) {
          ast = new IntervalDayTimeLiteral(pt(ctx), intervalDayTime);
        } else {
          throw new MissingAstPartException();
        }
        setAst(ctx, ast);
      } catch (IllegalArgumentException e) {
        // Bad formats, including NumberFormatException since it extends IllegalArgumentException,
        // log invalid.interval.format and store no AST.
        error(v, "invalid.interval.format", valueStr, intervalType);
      }
    }

  }


  @Override public void exitTableOrColumn(OdpsParser.TableOrColumnContext ctx) {
    // Passes the identifier through.
    setAst(ctx, ast(ctx.identifier()));
  }


  @Override public void exitTableOrColumnRef(OdpsParser.TableOrColumnRefContext ctx) {
    // An unqualified column reference.
    Identifier id = ast(ctx.identifier());
    ColumnVariableFactor ast = new ColumnVariableFactor(id.pt, id);
    setAst(ctx, ast);
  }


  @Override public void exitCharSetStringLiteral(OdpsParser.CharSetStringLiteralContext ctx) {
    // Splits text of the form _utf8 '0x...' into the charset name before the first whitespace and
    // the quoted value at the first non-space character or quote after it.
    String text = ctx.getText();
    char[] chars = text.toCharArray();

    int sepSt = 0;
    int sepEnd = 0;
    boolean match = false;
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == '\'' || chars[i] == '\"') {
        if (sepSt == 0) {
          sepSt = i;
        }
        sepEnd = i;
        break;
      }

      if (chars[i] == ' ' || chars[i] == '\t' || chars[i] == '\n') {
        sepSt = i;
      } else if (sepSt > 0) {
        sepEnd = i;
        break;
      }
    }
    assert (sepSt > 0 && sepEnd < chars.length);

    String name = text.substring(0, sepSt);
    String value = text.substring(sepEnd);
    StringLiteral ast = new StringLiteral(pt(ctx), charSetString(ctx, name, value));
    setAst(ctx, ast);
  }


  @Override public void exitBooleanValue(OdpsParser.BooleanValueContext ctx) {
    // True only when TRUE was written.
    BooleanLiteral ast = new BooleanLiteral(pt(ctx.start), ctx.KW_TRUE() != null);
    setAst(ctx, ast);
  }


  @Override public void exitUserCodeBlock(OdpsParser.UserCodeBlockContext ctx) {
    // Code runs from the first code token to just before the end token, read from the stream.
    String codeText = ctx.start.getInputStream()
        .getText(new Interval(ctx.c.get(0).getStartIndex(), ctx.end.getStartIndex() - 1));

    SyntaxTreeNodeList<KeyValueProperty> properties = ast(ctx.tablePropertiesList());

    String type = null;
    String fileName = null;
    // lang is required and, upper-cased, must name a CodeBlock.Language; fileName is optional;
    // keys match case-insensitively.
    for (KeyValueProperty kv : properties) {
      String key = kv.getKey().value;
      if (key == null || key.isEmpty()) {
        continue;
      }
      if ("lang".equalsIgnoreCase(key)) {
        type = kv.getValue().value.toUpperCase();
      } else if ("fileName".equalsIgnoreCase(key)) {
        fileName = kv.getValue().value;
      }
    }

    if (type == null) {
      error(ctx, "udf.code.language.invalid", "");
      return;
    }

    try {
      CodeBlock.Language lang = CodeBlock.Language.valueOf(type);
      setAst(ctx, new CodeBlock(pt(ctx.start), lang, codeText, fileName));
    } catch (Exception e) {
      error(ctx, "udf.code.language.invalid", type);
    }

  }


  @Override public void exitStringLiteral(OdpsParser.StringLiteralContext ctx) {
    // Adjacent pieces are joined: 'a' "b" gives ab, typed like the first piece; macros are
    // replaced after joining.
    StringBuilder buf = new StringBuilder();
    StringLiteral.Type stringType = null;

    for (OdpsParser.SimpleStringLiteralContext c : ctx.simpleStringLiteral()) {
      StringLiteral literal = ast(c);
      buf.append(literal.value);

      if (stringType == null) {
        stringType = literal.stringType;
      }

    }
    if (macros != null && macros.size() > 0) {
      buf = replaceMacros(buf);
    }

    StringLiteral ast = new StringLiteral(pt(ctx.start), buf.toString(), stringType);
    setAst(ctx, ast);
  }


  @Override public void exitSimpleStringLiteral(OdpsParser.SimpleStringLiteralContext ctx) {
    // No macro replacement here; exitStringLiteral does it on the joined value.
    StringBuilder buf = new StringBuilder();

    TerminalNode node = ctx.StringLiteral() != null ? ctx.StringLiteral() : ctx.DoubleQuoteStringLiteral();
    appendStringFromLiteral(node, buf);

    StringLiteral ast = new StringLiteral(
        pt(ctx.start),
        buf.toString(),
        ctx.StringLiteral() != null ? StringLiteral.Type.Standard : StringLiteral.Type.DoubleQuote
    );
    setAst(ctx, ast);
  }


  @Override public void exitDoubleQuoteStringLiteral(OdpsParser.DoubleQuoteStringLiteralContext ctx) {
    // Double-quoted strings used alone get macro replacement here.
    StringBuilder buf = new StringBuilder();

    appendStringFromLiteral(ctx.DoubleQuoteStringLiteral(), buf);
    if (macros != null && macros.size() > 0) {
      buf = replaceMacros(buf);
    }

    StringLiteral ast = new StringLiteral(pt(ctx.start), buf.toString(), StringLiteral.Type.DoubleQuote);
    setAst(ctx, ast);
  }


  @Override public void exitCreateSchemaStatement(OdpsParser.CreateSchemaStatementContext ctx) {
    // IF NOT EXISTS is a flag.
    Identifier identifier = ast(ctx.name);

    setAst(ctx, new CreateSchemaStatement(pt(ctx.start), identifier, ctx.ifNotExists() != null));
  }


  private boolean isCascade(OdpsParser.RestrictOrCascadeContext ctx) {
    // Null means neither RESTRICT nor CASCADE was written.
    if (ctx == null) {
      return false;
    }

    return ctx.KW_CASCADE() != null;
  }


  @Override public void exitDropSchemaStatement(OdpsParser.DropSchemaStatementContext ctx) {
    // RESTRICT/CASCADE is reported, and the drop is built with both trailing flags false.
    if (ctx.restrictOrCascade() != null) {
      unsupported(ctx, "DROP SCHEMA xx RESTRICT|CASCADE");
    }

    Identifier identifier = ast(ctx.identifier());
    setAst(ctx,
           new DropSchemaStatement(pt(ctx.start), new QualifiedName(identifier),
               ctx.ifExists() != null, false, false
           )
    );
  }


  @Override public void exitOptionItems(OdpsParser.OptionItemsContext ctx) {
    // Null when no items have an AST.
    setAst(ctx, astOrNull(ctx.items));
  }


  @Override public void exitOptionItem(OdpsParser.OptionItemContext ctx) {
    Identifier key = ast(ctx.identifier());
    // The value is optional.
    StringLiteral value = astOrNull(ctx.stringLiteral());
    setAst(ctx, new OptionItem(pt(ctx), key, value));
  }


  @Override
  public void exitCreateServerStatement(OdpsParser.CreateServerStatementContext ctx) {
    // Server name and wrapper are required; options are optional.
    Identifier name = ast(ctx.name);
    Identifier fdw = ast(ctx.fdw);
    SyntaxTreeNodeList<OptionItem> options = astOrNull(ctx.optionItems());
    setAst(ctx, new CreateServerStatement(pt(ctx.start),
            name,
            ctx.ifNotExists() != null,
            ctx.orReplace() != null,
            fdw,
            options));
  }


  @Override public void exitDropServerStatement(OdpsParser.DropServerStatementContext ctx) {
    // CASCADE is a flag here, unlike in DROP SCHEMA.
    Identifier name = ast(ctx.name);
    setAst(ctx,
           new DropServerStatement(pt(ctx.start), new QualifiedName(name), ctx.ifExists() != null,
               isCascade(ctx.restrictOrCascade())
           )
    );
  }


  @Override public void exitAlterStatementSuffixChangeOwner(
      OdpsParser.AlterStatementSuffixChangeOwnerContext ctx) {
    // The new owner, passed through.
    StringLiteral newOwner = ast(ctx.stringLiteral());
    setAst(ctx, newOwner);
  }


  @Override public void exitAlterStatementSuffixRename(
      OdpsParser.AlterStatementSuffixRenameContext ctx) {
    // The new name, passed through.
    Identifier name = ast(ctx.identifier());
    setAst(ctx, name);
  }


  /**
   * Matches ${name} where the name holds no braces; "x_${a}_${b}" yields two matches.
   */
  private static final Pattern ScriptMacroPattern = Pattern.compile("\\$\\{[^}\\{]+}");


  public StringBuilder replaceMacros(CharSequence value) {
    // Copies the text with each known ${name} replaced; unknown macros stay as written. With macro
    // a=1, "v${a}${z}" gives "v1${z}". Requires macros to be non-null.
    StringBuilder sb = new StringBuilder(value.length());
    int lastIndex = 0;
    Matcher matcher = ScriptMacroPattern.matcher(value);
    while (matcher.find()) {
      sb.append(value.subSequence(lastIndex, matcher.start()));
      lastIndex = matcher.end();
      String macro = macros.getProperty(matcher.group().substring(2, matcher.group().length() - 1));
      if (macro != null) {
        sb.append(macro);
      } else {
        sb.append(matcher.group());
      }
    }
    sb.append(value.subSequence(lastIndex, value.length()));
    return sb;
  }


  public void appendStringFromLiteral(TerminalNode node, StringBuilder buf) {
    try {
      // An escape sequence the literal does not allow is reported with its exact text.
      StringLiteral.appendStringFromLiteral(buf, node.getText(), hiveCompatible);
    } catch (UnexpectedEscapeSequenceException ex) {
      error(node.getSymbol(), "unexpected.escape", node.getText().substring(ex.offset, (ex.offset + ex.length)));
    }
  }


  public String charSetString(OdpsParser.CharSetStringLiteralContext ctx, String charSetName,
                              String charSetString) {
    // The name's first character is dropped and enclosing quotes are stripped from the value.
    charSetName = charSetName.substring(1);
    if (charSetString.startsWith("\"") || charSetString.startsWith("'")) {
      charSetString = charSetString.substring(1, charSetString.length() - 1);
    }

    // The value needs a 0x or 0X prefix and then an even, non-zero count of hex digits; each
    // failure logs and returns null.
    if (charSetString.charAt(0) != '0' || (charSetString.charAt(1) != 'x' && charSetString
        .charAt(1) != 'X')) {
      error(ctx, "charset.hex.format", charSetName);
      return null;
    }

    charSetString = charSetString.substring(2);

    int len = charSetString.length();
    if (len < 2 || len % 2 != 0) {
      error(ctx, "charset.hex.valid", charSetName);
      return null;
    }

    byte[] bytes = new byte[len / 2];
    for (int i = 0, j = 0; i < charSetString.length(); i += 2, j++) {
      int val = java.lang.Character.digit(charSetString.charAt(i), 16) * 16; //Higher 4 bits
      val += Character.digit(charSetString.charAt(i + 1), 16); //Lower 4 bits
      // Maps 128..255 to -128..-1, the same bytes the cast alone would give.
      if (val > 127) {
        val = val - 256;
      }
      bytes[j] = (byte) val;
    }
    try {
      // Decodes the bytes with the named Java charset; an unknown name logs and returns null.
      return new String(bytes, charSetName);
    } catch (UnsupportedEncodingException e) {
      error(ctx, "charset.unsupported.encode", charSetName, e.getMessage());
      return null;
    }
  }


  private String fromLiteralString(TerminalNode node) {
    // Token form of the same helper.
    return fromLiteralString(node.getSymbol());
  }


  private String fromLiteralString(org.antlr.v4.runtime.Token node) {
    try {
      // A bad escape is reported and an empty string returned.
      return StringLiteral.fromLiteralString(node.getText(), hiveCompatible);
    } catch (UnexpectedEscapeSequenceException ex) {
      error(node, "unexpected.escape", node.getText().substring(ex.offset, (ex.offset + ex.length)));
      return "";
    }
  }


  <T extends ParserRuleContext, R extends SyntaxTreeNode> SyntaxTreeNodeList<R> toAstList(List<T> nodes) {
    // Unlike the list form of ast, keeps one entry per node and throws on any missing AST.
    SyntaxTreeNodeList<R> astList = new SyntaxTreeNodeList<>(nodes.size());
    for (T node : nodes) {
      astList.add(ast(node));
    }
    return astList;
  }


  StringLiteral astOfComment(SyntaxTree parseTreeNode) {
    if (parseTreeNode == null) {
      return null;
    }
    // Clearing the data makes later astOrNull calls on this comment node return null too.
    if (ignoreSchemaComment) {
      ((OdpsParserRuleContext) parseTreeNode).data = null;
      return null;
    }
    return astOrNull(parseTreeNode);
  }


  void ensureNotNull(SyntaxTree parseTreeNode) {
    // Aborts the node when a required child is missing.
    if (parseTreeNode == null) {
      throw new MissingAstPartException();
    }
  }


  <T extends SyntaxTreeNode> T astOrNull(SyntaxTree parseTreeNode) {
    // Each exit callback stores its AST in the context's data field; this reads it back with an
    // unchecked cast, so a wrong expected type fails only where the value is used.
    if (parseTreeNode == null) {
      return null;
    }
    return (T) ((OdpsParserRuleContext) parseTreeNode).data;
  }


  /**
   * Placeholders used in code-completion mode when a select clause or table name is missing:
   * SELECT * and a placeholder table name; callers get clones.
   */
  private static final HashMap<Class, SyntaxTreeNode> FALLBACK_AST = new HashMap<Class, SyntaxTreeNode>();


  static {
    FALLBACK_AST.put(SelectClause.class, new SelectClause(Token.EOF, false, null,
                                                          new SyntaxTreeNodeList<ColumnSpec>(
                                                              new ExpressionColumnSpec(
                                                                  new WildCardColumnExpression(
                                                                      Token.EOF)))));

    FALLBACK_AST.put(TableNameRef.class,
                     new TableNameRef(new QualifiedName(Token.EOF, "___ODPS_PLACEHOLDER_TABLE__")));
  }


  <T extends SyntaxTreeNode> T ast(SyntaxTree parseTreeNode, Class<T> astClass) {
    // Strict lookup with a typed fallback that applies only when isForCodeCompletion.
    T ast = astOrNull(parseTreeNode);
    if (ast == null) {
      if (isForCodeCompletion()) {
        T fallbackAst = (T) FALLBACK_AST.get(astClass);
        if (fallbackAst != null) {
          ast = TreeExt.clone(fallbackAst);
        } else {
          throw new MissingAstPartException();
        }
      } else {
        throw new MissingAstPartException();
      }
    }
    return ast;
  }


  <T extends SyntaxTreeNode> T astOrNull(SyntaxTree... nodes) {
    // First non-null AST among the given nodes, in argument order; null nodes are skipped.
    for (SyntaxTree pst: nodes) {
      T ast = astOrNull(pst);
      if (ast != null) {
        return ast;
      }
    }
    return null;
  }


  <T extends SyntaxTreeNode> T ast(SyntaxTree... parseTreeNodes) {
    // Same as the varargs astOrNull but throws when no node has an AST.
    T ast = astOrNull(parseTreeNodes);
    if (ast == null) {
      throw new MissingAstPartException();
    }
    return ast;
  }


  <T extends SyntaxTreeNode, U extends SyntaxTree> SyntaxTreeNodeList<T> astOrNull(List<U> nodes) {
    // Entries without an AST are dropped; an empty input or one where every entry lacks an AST
    // gives null, not an empty list.
    if (nodes == null || nodes.isEmpty()) {
      return null;
    }

    SyntaxTreeNodeList<T> astList = new SyntaxTreeNodeList<T>(nodes.size());
    for (SyntaxTree pst : nodes) {
      T ast = astOrNull(pst);
      if (ast == null) {
        continue;
      }
      astList.add(ast);
    }
    return astList.isEmpty() ? null : astList;
  }


  <T extends SyntaxTreeNode, U extends SyntaxTree> SyntaxTreeNodeList<T> ast(List<U> nodes) {
    // Strict list form: throws instead of returning null.
    SyntaxTreeNodeList<T> ast = astOrNull(nodes);
    if (ast == null) {
      throw new MissingAstPartException();
    }
    return ast;
  }


  boolean isForCodeCompletion() {
    // Code completion is inferred from extra parse listeners being configured.
    return additionalAntlrParserListeners != null;
  }


  /**
   * Overwrites any earlier value; storing null clears it.
   */
  void setAst(ParserRuleContext parseTreeNode, SyntaxTreeNode astNode) {
    ((OdpsParserRuleContext) parseTreeNode).data = astNode;
  }


  ParseTreeInfo pt(TerminalNode terminalNode) {
    // Single-token position for a terminal node.
    return new AntlrParseTreeInfo(terminalNode.getSymbol(), currentPath);
  }


  ParseTreeInfo pt(ParserRuleContext ctx) {
    // A rule that matched no token at the start of the input has no stop token.
    return pt(ctx.start, ctx.stop != null ? ctx.stop : ctx.start);
  }


  ParseTreeInfo pt(org.antlr.v4.runtime.Token token) {
    // Position covering one token.
    return new AntlrParseTreeInfo(token, token, currentPath);
  }


  ParseTreeInfo pt(org.antlr.v4.runtime.Token token, org.antlr.v4.runtime.Token endToken) {
    return new AntlrParseTreeInfo(token, endToken, currentPath);
  }


  void unsupported(ParserRuleContext ctx, String feature) {
    // Unsupported features are logged as errors under unsupported.hive.feature; callers decide
    // whether to keep building.
    unsupported(pt(ctx), feature);
  }


  void unsupported(org.antlr.v4.runtime.Token token, String feature) {
    unsupported(pt(token), feature);
  }


  void unsupported(ParseTreeInfo pt, String feature) {
    error(pt, "unsupported.hive.feature", feature);
  }


  void unsupportedWarning(ParserRuleContext ctx, String feature) {
    // The warning takes only the rule's start token position.
    unsupportedWarning(pt(ctx.start), feature);
  }


  void unsupportedWarning(ParseTreeInfo pt, String feature) {
    warning(pt, "unsupported.hive.feature", feature);
  }


  void warning(org.antlr.v4.runtime.Token token, String key, Object... params) {
    warning(pt(token), key, params);
  }


  void warning(ParserRuleContext ctx, String key, Object... params) {
    warning(pt(ctx), key, params);
  }


  void warning(ParseTreeInfo pt, String key, Object... params) {
    // Warnings do not stop parsing.
    logger.log(new ParseWarning(pt, key, params));
  }


  void error(org.antlr.v4.runtime.Token token, String key, Object... params) {
    error(pt(token), key, params);
  }


  void error(SyntaxTreeNode t, String key, Object... params) {
    error(t.pt, key, params);
  }


  void error(ParseTreeInfo pt, String key, Object... params) {
    // Errors are logged and parsing continues; only MissingAstPartException aborts a node.
    logger.log(new ParseError(pt, key, params));
  }


  void error(ParserRuleContext ctx, String key, Object... params) {
    logger.log(new ParseError(pt(ctx), key, params));
  }


  void lexerError(ParseTreeInfo pt, String key, Object... params) {
    // Literal and hint problems are logged as lexer errors rather than parse errors.
    logger.log(new LexerError(pt, key, params));
  }
}
