package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.type.StringType;
import java.util.Collection;
import java.util.List;
import org.antlr.v4.runtime.ParserRuleContext;

/**
 * ANTLR parse-tree listener that builds the ODPS syntax tree bottom-up: each exit method reads the
 * nodes its children already attached and attaches its own node to ctx, so a child's node must
 * exist before its parent's exit runs.
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {
  CompilerContext context;

  @Override
  public void exitDateWithoutQuote(OdpsParser.DateWithoutQuoteContext ctx) {
    String dateStr = ctx.getText();
    // makeDate returns null for text it cannot read as a date; the error is reported, and the
    // exception abandons this part of the tree.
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
    final ParseTreeInfo pt = pt(ctx);
    final SelectClause select = ast(s, SelectClause.class);
    final From from = (From) astOrNull(f);

    // Hints written in the SELECT clause are moved onto the FROM node and replace any hints it
    // already held.
    if (from != null) {
      if (select != null) {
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
      if (where != null || groupBy != null || having != null || windows != null) {
        preSelect = new PreSelectClauses(pt(pre.start), null, where, groupBy, having, windows);
      }
      // preSelect stays null when pre is present but WHERE, GROUP BY, HAVING and WINDOW all yield
      // no node, so a lateral view in that case reaches setLateralView on null.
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
    // In Hive-compatible mode a SORT BY without DISTRIBUTE BY is rewritten into a global ORDER BY,
    // but only when no ORDER BY was written; otherwise both clauses are kept as they are.
    if (distributeBy == null && sortBy != null && hiveCompatible) {
      if (orderBy == null) {
        orderBy = new OrderByClause(sortBy.pt, sortBy.getColumns(), false);
        sortBy = null;
      }
    }

    PostSelectClauses postSelectClauses;
    // Post-select clauses are built only when at least one clause survives, which means post is
    // non-null here unless the SORT BY rewrite above produced an ORDER BY from nothing, and that
    // cannot happen since sortBy comes from post.
    if (orderBy == null && distributeBy == null && sortBy == null && clusterBy == null
        && limit == null && zorderBy == null) {
      postSelectClauses = null;
    } else {
      postSelectClauses =
          new PostSelectClauses(pt(post.start), orderBy, distributeBy, sortBy, clusterBy,
                                limit, zorderBy);
    }

    TableExpression ast = new Select(pt, from, preSelect, select, postSelectClauses);
    return ast;
  }

  private TableExpression handleTableSetOp(TableExpression lhs, OdpsParser.SetOperatorContext op,
                                           ParserRuleContext operand) {
    TableExpression rhs = ast(operand);
    SetOperation.Operator type = SetOperation.Operator.UNION;
    // INTERSECT and MINUS flag the compile command as using a 2.0-only feature; a plain UNION does
    // not.
    if (op.intersect != null) {
      type = SetOperation.Operator.INTERSECT;
      context.getCompileCommand().setCompiling2dot0OnlyFeature();
    } else if (op.minus != null) {
      type = SetOperation.Operator.MINUS;
      context.getCompileCommand().setCompiling2dot0OnlyFeature();
    }
    SetOperation setOperation = new SetOperation(pt(op.start), lhs, rhs, type, op.all != null);
    // The new operation is marked top level and its operands are cleared, so in a chain such as a
    // UNION b MINUS c only the outermost SetOperation keeps the flag.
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
    SyntaxTreeNodeList<ColumnSpec> columns =
        ast(ctx.selectList(), ctx.trfm, ctx.trfmc);
    SyntaxTreeNodeList<Hint> hints = (SyntaxTreeNodeList<Hint>) astOrNull(ctx.hintClause());
    SelectClause ast = new SelectClause(pt(ctx.start), ctx.dist != null, hints, columns);
    setAst(ctx, ast);
  }

  @Override
  public void exitSelectTrfmClause(OdpsParser.SelectTrfmClauseContext ctx) {
    final StringLiteral using = ast(ctx.using);
    final SyntaxTreeNodeList<Expression> inputs = ast(ctx.exprs);
    final SyntaxTreeNodeList<NameType> outputs =
        (SyntaxTreeNodeList<NameType>) astOrNull(ctx.columnNameTypeList(), ctx.aliases);
    final TableRowFormat readFormat = (TableRowFormat) astOrNull(ctx.outSerde);
    final StringLiteral reader = (StringLiteral) astOrNull(ctx.outRec.reader);
    final TableRowFormat writerFormat = (TableRowFormat) astOrNull(ctx.inSerde);
    final StringLiteral writer = (StringLiteral) astOrNull(ctx.inRec.writer);
    final SyntaxTreeNodeList<StringLiteral> resources = (SyntaxTreeNodeList<StringLiteral>) astOrNull(ctx.res);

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

    // Outside Hive-compatible mode RECORDREADER and RECORDWRITER are reported as unsupported, but
    // the node is still built with them.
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
    // An empty expression list cannot form a node, so the tree for this part is abandoned.
    if (exprs == null || exprs.isEmpty()) {
      throw new MissingAstPartException();
    }

    SyntaxTreeNodeList<Expression> columnSpecs = new SyntaxTreeNodeList<>();
    for (OdpsParser.SelectExpressionContext expr : exprs) {
      // Items that are neither a wildcard nor an expression are dropped silently.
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
    for (Identifier id : ids) {
      // Aliases given without types default to STRING columns.
      cols.add(new NameType(id, new PrimitiveTypeDeclaration(Token.EOF, StringType.STRING), null));
    }
    setAst(ctx, cols);
  }

  @Override
  public void exitHintClause(OdpsParser.HintClauseContext ctx) {
    setAst(ctx, ast(ctx.hintList()));
  }

  @Override
  public void exitHintList(OdpsParser.HintListContext ctx) {
    MapJoinHint mapjoin = null;
    final SyntaxTreeNodeList<Hint> hints = new SyntaxTreeNodeList<>();
    for (OdpsParser.HintItemContext hintItem : ctx.hintItem()) {
      Hint item = (Hint) ast(hintItem);
      if (item == null) {
        continue;
      }
      // All MAPJOIN hints in one list are merged into the first one, whose small-table list
      // collects every table, and that merged hint is appended after all other hints.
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
    // An empty hint list is stored as null so that callers using astOrNull see "no hints" rather
    // than an empty list.
    setAst(ctx, hints.isEmpty() ? null : hints);
  }

  @Override
  public void exitHintItem(OdpsParser.HintItemContext ctx) {
    OdpsParser.HintNameContext hintName = ctx.hintName();
    if (hintName != null) {
      unsupportedWarning(hintName, "hint " + hintName.getText());
    }
    // Unknown hint names only produce a warning; the item's node is whichever of the known hint
    // kinds was parsed, or null, and null items are skipped by exitHintList.
    setAst(ctx, astOrNull(ctx.mapjoin, ctx.selectivity, ctx.dynamicfilter, ctx.skewjoin));
  }

  @Override
  public void exitDynamicfilterHint(OdpsParser.DynamicfilterHintContext ctx) {
    // A DYNAMICFILTER hint needs at least one argument; with none the error is reported and no
    // node is set.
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
    try {
      // When no number is given no node is set, so exitHintList skips this hint.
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
    SyntaxTreeNodeList<Identifier> ast = ast(ctx.hintArgName());
    setAst(ctx, ast);
  }

  @Override
  public void exitHintArgName(OdpsParser.HintArgNameContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }

  @Override
  public void exitSelectList(OdpsParser.SelectListContext ctx) {
    SyntaxTreeNodeList<ColumnSpec> ast = ast(ctx.selectItem());
    setAst(ctx, ast);
  }

  @Override
  public void exitSelectItem(OdpsParser.SelectItemContext ctx) {
    final ColumnSpec ast;
    if (ctx.tableAllColumns() != null) {
      Expression colExp = (Expression) ast(ctx.tableAllColumns());
      ast = new ExpressionColumnSpec(colExp);
    } else {
      Expression colExp = (Expression) ast(ctx.expression());
      SyntaxTreeNodeList<Identifier> aliases = (SyntaxTreeNodeList<Identifier>) astOrNull(ctx.alias);
      // Without an alias a bare column name may be a regex column; one alias names a scalar
      // column; several aliases need a table-valued function, or a scalar subquery.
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
        // The error is reported but a column spec is still built so the walk can continue.
        error(ctx, "expect.table.function");
        ast = new ExpressionColumnSpec(colExp, aliases);
      }
    }
    setAst(ctx, ast);
  }

  /**
   * Rewrites a column or table.field reference whose name looks like a pattern into a
   * RegexColumnExpression; other expressions are returned unchanged.
   */
  static Expression handleRegexCol(Expression exp) {
    if (exp instanceof ColumnVariableFactor) {
      ColumnVariableFactor colVar = (ColumnVariableFactor) exp;
      if (isRegex(colVar.getName().name())) {
        exp = new RegexColumnExpression(exp.pt, colVar.getTableName(), colVar.getName());
      }
    } else if (exp instanceof FieldExpression) {
      FieldExpression fieldExp = (FieldExpression) exp;
      if (fieldExp.getOperand() instanceof ColumnVariableFactor && isRegex(fieldExp.getField().name)) {
        // For a.b the operand's name becomes the table name and the field becomes the column
        // pattern.
        Identifier tableName = ((ColumnVariableFactor) fieldExp.getOperand()).getName();
        exp = new RegexColumnExpression(exp.pt, tableName, fieldExp.getField());
      }
    }
    return exp;
  }

  /**
   * A name counts as a regex when it contains any character other than a letter, digit or
   * underscore, so "col_1" is a plain name and "col.*" is a regex; an empty name is not a regex.
   */
  static boolean isRegex(String pattern) {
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
    WildCardColumnExpression ast = new WildCardColumnExpression(pt(ctx.start), tableName);
    setAst(ctx, ast);
  }

  @Override
  public void exitFromClause(OdpsParser.FromClauseContext ctx) {
    TableExpression dataSource = (TableExpression) ast(ctx.joinSource());
    SyntaxTreeNodeList<Hint> hint = (SyntaxTreeNodeList<Hint>) astOrNull(ctx.hintClause());
    From ast = new From(pt(ctx.start), dataSource, hint);
    setAst(ctx, ast);
  }

  private boolean hiveCompatible;

  BuiltInDateTimeFunctionProvider dateTimeProvider;
}
