package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.parser.OdpsParserListener;
import com.aliyun.odps.compiler.parser.OdpsParserRuleContext;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.IntervalFactory;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.SyntaxTree;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  String currentPath;
  boolean ignoreSchemaComment;

  CompilerContext context;
  private boolean hiveCompatible;

  Logger logger;
  Properties macros;

  OdpsParserListener[] additionalAntlrParserListeners;
  BuiltInDateTimeFunctionProvider dateTimeProvider;

  java.sql.Date makeDate(String s) {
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

  /**
   * Created lazily on first date or time literal and initialized with the compiler context, so
   * scripts with no such literals never build it.
   */
  void initDateTimeProvider() {
    if (dateTimeProvider == null) {
      dateTimeProvider = new BuiltInDateTimeFunctionProvider();
      dateTimeProvider.initialize(context);
    }
  }

  // Returns {months per unit, null} for year/month units, {null, seconds per unit} otherwise
  private Integer[] getIntervalFactors(OdpsParser.IntervalQualifiersUnitContext u) {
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
    ret[1] = 1;
    return ret;
  }

  /**
   * For a computed interval (no quoted qualifier) the value stays an expression scaled at run
   * time; for a quoted literal the string is parsed now and any IllegalArgumentException becomes
   * an "invalid.interval.format" error with no AST set.
   */
  @Override public void exitIntervalLiteral(OdpsParser.IntervalLiteralContext ctx) {
    if (ctx.q == null) {
      Expression expr = ast(ctx.e);

      Integer[] intervalFactors = getIntervalFactors(ctx.u);
      setAst(ctx, new IntervalExpression(pt(ctx), expr, intervalFactors[0], intervalFactors[1]));
    } else {
      StringLiteral v = ast(ctx.v);
      String valueStr = v.value;
      IntervalYearMonth intervalYearMonth = null;
      IntervalDayTime intervalDayTime = null;

      // Default type reported in the error message; switched to year-month only on the branches
      // that parse year-month values.
      Type intervalType = PrimitiveTypes.INTERVAL_DAY_TIME;
      try {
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
            // A single-unit year or month literal must be an integer string; e.g. '3' YEAR gives 3
            // * 12 = 36 total months. A non-integer throws NumberFormatException, which is an
            // IllegalArgumentException and so is reported as a format error.
            intervalYearMonth = IntervalFactory
                .ofTotalMonths(Integer.parseInt(valueStr) * intervalFactors[0]);
          } else {
            intervalDayTime = IntervalFactory.ofTotalSeconds(valueStr);
            // Second-based units may carry a fraction only when the unit is seconds; e.g. '1.5'
            // DAY throws, while '2' DAY becomes 2 * 86400 = 172800 seconds.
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
        error(v, "invalid.interval.format", valueStr, intervalType);
      }
    }

  }

  @Override public void exitTableOrColumn(OdpsParser.TableOrColumnContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }

  @Override public void exitTableOrColumnRef(OdpsParser.TableOrColumnRefContext ctx) {
    Identifier id = ast(ctx.identifier());
    ColumnVariableFactor ast = new ColumnVariableFactor(id.pt, id);
    setAst(ctx, ast);
  }

  /**
   * The text is a charset name, optional whitespace, then a quoted or bare hex string; the loop
   * finds where the name ends and the value begins.
   */
  @Override public void exitCharSetStringLiteral(OdpsParser.CharSetStringLiteralContext ctx) {
    String text = ctx.getText();
    char[] chars = text.toCharArray();

    int sepSt = 0;
    int sepEnd = 0;
    boolean match = false;
    // The scan stops at the first quote, or at the first non-blank character after a blank; sepSt
    // stays 0 if the text begins with a quote, which the assert rejects.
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

    // The name keeps its leading character here; charSetString strips it.
    String name = text.substring(0, sepSt);
    String value = text.substring(sepEnd);
    StringLiteral ast = new StringLiteral(pt(ctx), charSetString(ctx, name, value));
    setAst(ctx, ast);
  }

  @Override public void exitBooleanValue(OdpsParser.BooleanValueContext ctx) {
    BooleanLiteral ast = new BooleanLiteral(pt(ctx.start), ctx.KW_TRUE() != null);
    setAst(ctx, ast);
  }

  /**
   * The code text runs from the first code token up to, but not including, the closing token,
   * taken raw from the input stream so spacing and comments stay as written.
   */
  @Override public void exitUserCodeBlock(OdpsParser.UserCodeBlockContext ctx) {
    String codeText = ctx.start.getInputStream()
        .getText(new Interval(ctx.c.get(0).getStartIndex(), ctx.end.getStartIndex() - 1));

    SyntaxTreeNodeList<KeyValueProperty> properties = ast(ctx.tablePropertiesList());

    String type = null;
    String fileName = null;
    for (KeyValueProperty kv : properties) {
      String key = kv.getKey().value;
      if (key == null || key.isEmpty()) {
        continue;
      }
      // Keys match case-insensitively; a later duplicate key overrides an earlier one. The
      // language value is upper-cased so that it can match the enum constant names.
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
      // valueOf throws for an unknown language name, and that is reported as
      // "udf.code.language.invalid".
      CodeBlock.Language lang = CodeBlock.Language.valueOf(type);
      setAst(ctx, new CodeBlock(pt(ctx.start), lang, codeText, fileName));
    } catch (Exception e) {
      error(ctx, "udf.code.language.invalid", type);
    }

  }

  /**
   * Adjacent literals are joined into one value, and the type of the first piece is kept. Macros
   * are replaced after joining, so a ${name} split across pieces still matches.
   */
  @Override public void exitStringLiteral(OdpsParser.StringLiteralContext ctx) {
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

  /**
   * Macros are not replaced here; the enclosing stringLiteral rule replaces them once over the
   * joined text.
   */
  @Override public void exitSimpleStringLiteral(OdpsParser.SimpleStringLiteralContext ctx) {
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
    StringBuilder buf = new StringBuilder();

    appendStringFromLiteral(ctx.DoubleQuoteStringLiteral(), buf);
    if (macros != null && macros.size() > 0) {
      buf = replaceMacros(buf);
    }

    StringLiteral ast = new StringLiteral(pt(ctx.start), buf.toString(), StringLiteral.Type.DoubleQuote);
    setAst(ctx, ast);
  }

  @Override public void exitCreateSchemaStatement(OdpsParser.CreateSchemaStatementContext ctx) {
    Identifier identifier = ast(ctx.name);

    setAst(ctx, new CreateSchemaStatement(pt(ctx.start), identifier, ctx.ifNotExists() != null));
  }

  private boolean isCascade(OdpsParser.RestrictOrCascadeContext ctx) {
    if (ctx == null) {
      return false;
    }

    return ctx.KW_CASCADE() != null;
  }

  @Override public void exitDropSchemaStatement(OdpsParser.DropSchemaStatementContext ctx) {
    // RESTRICT or CASCADE is reported as unsupported, yet a statement is still built, always with
    // the flags false.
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
    setAst(ctx, astOrNull(ctx.items));
  }

  @Override public void exitOptionItem(OdpsParser.OptionItemContext ctx) {
    Identifier key = ast(ctx.identifier());
    StringLiteral value = astOrNull(ctx.stringLiteral());
    setAst(ctx, new OptionItem(pt(ctx), key, value));
  }

  @Override
  public void exitCreateServerStatement(OdpsParser.CreateServerStatementContext ctx) {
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
    Identifier name = ast(ctx.name);
    setAst(ctx,
           new DropServerStatement(pt(ctx.start), new QualifiedName(name), ctx.ifExists() != null,
               isCascade(ctx.restrictOrCascade())
           )
    );
  }

  @Override public void exitAlterStatementSuffixChangeOwner(
      OdpsParser.AlterStatementSuffixChangeOwnerContext ctx) {
    StringLiteral newOwner = ast(ctx.stringLiteral());
    setAst(ctx, newOwner);
  }

  @Override public void exitAlterStatementSuffixRename(
      OdpsParser.AlterStatementSuffixRenameContext ctx) {
    Identifier name = ast(ctx.identifier());
    setAst(ctx, name);
  }

  /**
   * Matches ${name}, where the name holds no '}' or '{'.
   */
  private static final Pattern ScriptMacroPattern = Pattern.compile("\\$\\{[^}\\{]+}");

  public StringBuilder replaceMacros(CharSequence value) {
    StringBuilder sb = new StringBuilder(value.length());
    int lastIndex = 0;
    Matcher matcher = ScriptMacroPattern.matcher(value);
    while (matcher.find()) {
      sb.append(value.subSequence(lastIndex, matcher.start()));
      lastIndex = matcher.end();
      // The name is the match minus "${" and "}". Unknown macros are left as written rather than
      // removed.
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
      StringLiteral.appendStringFromLiteral(buf, node.getText(), hiveCompatible);
    } catch (UnexpectedEscapeSequenceException ex) {
      // The offset and length from the exception pick out the bad escape sequence within the raw
      // token text for the message.
      error(node.getSymbol(), "unexpected.escape", node.getText().substring(ex.offset, (ex.offset + ex.length)));
    }
  }

  public String charSetString(OdpsParser.CharSetStringLiteralContext ctx, String charSetName,
                              String charSetString) {
    charSetName = charSetName.substring(1);
    if (charSetString.startsWith("\"") || charSetString.startsWith("'")) {
      charSetString = charSetString.substring(1, charSetString.length() - 1);
    }

    // Both checks read indexes 0 and 1, so the value needs at least two characters once its quotes
    // are removed.
    if (charSetString.charAt(0) != '0' || (charSetString.charAt(1) != 'x' && charSetString
        .charAt(1) != 'X')) {
      error(ctx, "charset.hex.format", charSetName);
      return null;
    }

    charSetString = charSetString.substring(2);

    int len = charSetString.length();
    // Each byte needs two hex digits, so an odd or empty digit string is rejected; e.g. "0x4142"
    // gives the two bytes 0x41 and 0x42.
    if (len < 2 || len % 2 != 0) {
      error(ctx, "charset.hex.valid", charSetName);
      return null;
    }

    byte[] bytes = new byte[len / 2];
    for (int i = 0, j = 0; i < charSetString.length(); i += 2, j++) {
      int val = java.lang.Character.digit(charSetString.charAt(i), 16) * 16; //Higher 4 bits
      val += Character.digit(charSetString.charAt(i + 1), 16); //Lower 4 bits
      // Maps 128..255 into the signed byte range; e.g. 0xFF = 255 becomes -1.
      if (val > 127) {
        val = val - 256;
      }
      bytes[j] = (byte) val;
    }
    try {
      return new String(bytes, charSetName);
    } catch (UnsupportedEncodingException e) {
      error(ctx, "charset.unsupported.encode", charSetName, e.getMessage());
      return null;
    }
  }

  private String fromLiteralString(TerminalNode node) {
    return fromLiteralString(node.getSymbol());
  }

  private String fromLiteralString(org.antlr.v4.runtime.Token node) {
    try {
      return StringLiteral.fromLiteralString(node.getText(), hiveCompatible);
    } catch (UnexpectedEscapeSequenceException ex) {
      error(node, "unexpected.escape", node.getText().substring(ex.offset, (ex.offset + ex.length)));
      // An empty string is returned after the error is logged so that the parse can go on.
      return "";
    }
  }

  <T extends ParserRuleContext, R extends SyntaxTreeNode> SyntaxTreeNodeList<R> toAstList(List<T> nodes) {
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
    // With schema comments ignored, the stored AST is also cleared so that no later reader of this
    // node sees the comment.
    if (ignoreSchemaComment) {
      ((OdpsParserRuleContext) parseTreeNode).data = null;
      return null;
    }
    return astOrNull(parseTreeNode);
  }

  void ensureNotNull(SyntaxTree parseTreeNode) {
    if (parseTreeNode == null) {
      throw new MissingAstPartException();
    }
  }

  <T extends SyntaxTreeNode> T astOrNull(SyntaxTree parseTreeNode) {
    if (parseTreeNode == null) {
      return null;
    }
    return (T) ((OdpsParserRuleContext) parseTreeNode).data;
  }

  /**
   * Shared templates used only in code-completion mode; they are cloned before use so the shared
   * instance is never put into a tree.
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
    // A missing child throws MissingAstPartException, except during code completion for the types
    // that have a fallback.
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
    // Returns the AST of the first node that has one, so callers can list alternative children in
    // order of preference.
    for (SyntaxTree pst: nodes) {
      T ast = astOrNull(pst);
      if (ast != null) {
        return ast;
      }
    }
    return null;
  }

  <T extends SyntaxTreeNode> T ast(SyntaxTree... parseTreeNodes) {
    T ast = astOrNull(parseTreeNodes);
    if (ast == null) {
      throw new MissingAstPartException();
    }
    return ast;
  }

  <T extends SyntaxTreeNode, U extends SyntaxTree> SyntaxTreeNodeList<T> astOrNull(List<U> nodes) {
    // Children without an AST are skipped; an empty result is returned as null, never as an empty
    // list.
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
    SyntaxTreeNodeList<T> ast = astOrNull(nodes);
    if (ast == null) {
      throw new MissingAstPartException();
    }
    return ast;
  }

  /**
   * Extra listeners are supplied only for code completion, so their presence is the mode flag.
   */
  boolean isForCodeCompletion() {
    return additionalAntlrParserListeners != null;
  }

  void setAst(ParserRuleContext parseTreeNode, SyntaxTreeNode astNode) {
    ((OdpsParserRuleContext) parseTreeNode).data = astNode;
  }

  ParseTreeInfo pt(TerminalNode terminalNode) {
    return new AntlrParseTreeInfo(terminalNode.getSymbol(), currentPath);
  }

  ParseTreeInfo pt(ParserRuleContext ctx) {
    return pt(ctx.start, ctx.stop);
  }

  ParseTreeInfo pt(org.antlr.v4.runtime.Token token) {
    return new AntlrParseTreeInfo(token, token, currentPath);
  }

  ParseTreeInfo pt(org.antlr.v4.runtime.Token token, org.antlr.v4.runtime.Token endToken) {
    return new AntlrParseTreeInfo(token, endToken, currentPath);
  }

  void unsupported(ParserRuleContext ctx, String feature) {
    unsupported(pt(ctx), feature);
  }

  void unsupported(org.antlr.v4.runtime.Token token, String feature) {
    unsupported(pt(token), feature);
  }

  void unsupported(ParseTreeInfo pt, String feature) {
    error(pt, "unsupported.hive.feature", feature);
  }

  void unsupportedWarning(ParserRuleContext ctx, String feature) {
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
    logger.log(new ParseWarning(pt, key, params));
  }

  void error(org.antlr.v4.runtime.Token token, String key, Object... params) {
    error(pt(token), key, params);
  }

  void error(SyntaxTreeNode t, String key, Object... params) {
    error(t.pt, key, params);
  }

  void error(ParseTreeInfo pt, String key, Object... params) {
    logger.log(new ParseError(pt, key, params));
  }

  void error(ParserRuleContext ctx, String key, Object... params) {
    logger.log(new ParseError(pt(ctx), key, params));
  }

  void lexerError(ParseTreeInfo pt, String key, Object... params) {
    logger.log(new LexerError(pt, key, params));
  }

}
