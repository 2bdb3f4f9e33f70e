package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import java.util.Date;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AntlrScriptParser extends OdpsParserBaseListener implements
    ScriptParser {

  Logger logger;

  @Override
  public void exitTablePartition(OdpsParser.TablePartitionContext ctx) {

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

    ConstraintsSpec constraintsSpec = null;
    // Constraints are only created when a nullability clause is present; otherwise the column
    // carries no ConstraintsSpec.
    if (ctx.n != null) {
      NullableSpec n = (NullableSpec) ast(ctx.n);
      constraintsSpec = new ConstraintsSpec(n.pt, n, null, null);
    }

    NameType ast = new NameType(name, type, comment, constraintsSpec);

    setAst(ctx, ast);
  }

  @Override
  public void exitTableLifecycle(OdpsParser.TableLifecycleContext ctx) {
    // A lifecycle that fails to parse as a long has already been logged by getBigint; the
    // exception stops building a clause with no day count.
    BigintLiteral lifecycleDays = getBigint(ctx.Number());
    if (lifecycleDays == null) {
      throw new MissingAstPartException();
    }
    LifecycleClause ast = new LifecycleClause(pt(ctx), lifecycleDays);
    setAst(ctx, ast);
  }

  @Override
  public void exitDropTableStatement(OdpsParser.DropTableStatementContext ctx) {
    // The replication form is reported and leaves this node without an AST.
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
    SyntaxTreeNodeList<WithAsClause> branches = ast(ctx.branches);
    WithClause ast = new WithClause(pt(ctx), branches);
    setAst(ctx, ast);
  }

  @Override
  public void exitCteStatement(OdpsParser.CteStatementContext ctx) {
    Identifier table = ast(ctx.id);
    SyntaxTreeNodeList<NameType> cols = astOrNull(ctx.cols);
    SyntaxTreeNodeList<ParameterDefinition> params = astOrNull(ctx.param);
    Variable retVar = astOrNull(ctx.retvar);
    TypeDeclaration retType = astOrNull(ctx.retType);
    // The query expression is tried before the plain expression.
    Expression exp = astOrNull(ctx.queryExp, ctx.exp);
    CompoundStatement compound = astOrNull(ctx.cpd);
    // 如果直接返回表达式，则封装为一个变量
    if (exp != null && retVar == null) {
      // The synthetic name is built from the current time in milliseconds, so two CTEs wrapped
      // within the same millisecond get the same variable name.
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
    ExplainStatement.ExplainOption explainOption = ExplainStatement.ExplainOption.NONE;
    // An option other than EXTENDED or FORMATTED is reported as unsupported, but the statement is
    // still built with option NONE.
    if (ctx.option != null) {
      if (ctx.option.KW_EXTENDED() != null) {
        explainOption = ExplainStatement.ExplainOption.EXTENDED;
      } else if (ctx.option.KW_FORMATTED() != null) {
        explainOption = ExplainStatement.ExplainOption.FORMATTED;
      } else {
        unsupported(ctx, "EXPLAIN DEPENDENCY|LOGICAL|AUTHORIZATION ...");
      }
    }
    // REWRITE is reported but does not stop building the statement.
    if (ctx.KW_REWRITE() != null) {
      unsupported(ctx, "EXPLAIN REWRITE ...");
    }

    Statement stmt = (Statement) ast(ctx.execStatement());
    setAst(ctx, new ExplainStatement(pt(ctx), stmt, explainOption));
  }

  @Override
  public void exitLoadStatement(OdpsParser.LoadStatementContext ctx) {
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.p);
    // UNLOAD shares this rule with LOAD; the branch returns early so the LOAD-only table target is
    // never read.
    if (ctx.KW_UNLOAD() != null) {
      Select source = (Select) astOrNull(ctx.q);
      TablePartition tablePartition = (TablePartition) astOrNull(ctx.t);
      DataFormatDesc dataFormatDesc = (DataFormatDesc) ast(ctx.dd);
      setAst(ctx, new UnloadStatement(pt(ctx), source, tablePartition,
          dataFormatDesc, properties));
      return;
    }

    // Without INTO the load is treated as an overwrite, so LOAD OVERWRITE and any other form
    // lacking INTO both replace data.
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
    if (ctx.to != null) {
      unsupported(ctx, "EXPORT TABLE xxx TO ...");
      return;
    }
    TablePartition tp = ast(ctx.tab);
    // A partition list is rejected as well; only a plain table reaches the SHOW CREATE TABLE form
    // below.
    if (tp.getPartitions() != null) {
      unsupported(ctx, "EXPORT TABLE xxx TO ...");
      return;
    }
    // EXPORT of a whole table with no TO target is represented as a SHOW CREATE TABLE statement.
    setAst(ctx, new ShowCreateTableStatement(pt(ctx), (TableNameRef) tp.getTable()));
  }

  @Override
  public void exitImportStatement(OdpsParser.ImportStatementContext ctx) {
    unsupported(ctx, "IMPORT TABLE xxx FROM ...");
  }

  @Override
  public void exitDeleteStatement(OdpsParser.DeleteStatementContext ctx) {
    TablePartition tp = ast(ctx.tp);
    Filter f = astOrNull(ctx.w);
    setAst(ctx, new DeleteFromStatement(pt(ctx), tp, f));
  }

  @Override
  public void exitUpdateStatement(OdpsParser.UpdateStatementContext ctx) {
    TablePartition tp = ast(ctx.tp);
    SyntaxTreeNodeList<ColumnAssignmentClause> assigns = ast(ctx.s);
    Filter filter = astOrNull(ctx.w);
    setAst(ctx, new UpdateTableStatement(pt(ctx), tp, assigns, filter));
  }

  @Override
  public void exitMergeStatement(OdpsParser.MergeStatementContext ctx) {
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
    // With no table reference the node's AST is set to null rather than left unset.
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
    // Likewise, a missing source yields a null AST.
    if (ctx.js != null) {
      ast = (TableExpression) ast(ctx.js);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitMergeAction(OdpsParser.MergeActionContext ctx) {
    Expression condition = null;
    if (ctx.mergeAnd != null) {
      condition = (Expression) ast(ctx.mergeAnd);
    }
    if (ctx.KW_DELETE() != null) {
      // For DELETE, the boolean is true for WHEN MATCHED and false for WHEN NOT MATCHED.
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
      // Values and assignments are each null when their clause is absent; the same matched flag as
      // the DELETE branch is passed first.
      setAst(ctx, new MergeActionExpression(pt(ctx), ctx.KW_NOT() == null,
          false, condition, values, assigns));
    }
  }

  @Override
  public void exitMergeValuesCaluse(OdpsParser.MergeValuesCaluseContext ctx) {
    SyntaxTreeNodeList<Expression> values = new SyntaxTreeNodeList<Expression>();
    if (ctx.cols != null) {
      // Null entries in the column list are skipped, so the values list may be shorter than the
      // written list.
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
    Expression value = (Expression) ast(ctx.expression());
    // The qualified table.column form is preferred; if neither reference is present the node gets
    // no AST.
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
    // A single column assignment is wrapped in a one-element list so it has the same shape as the
    // parenthesized form.
    if (ctx.tableOrColumn() != null && ctx.expression() != null) {
      SyntaxTreeNodeList<Identifier> syntaxTreeNodeList = new SyntaxTreeNodeList<Identifier>();
      Identifier id = (Identifier) ast(ctx.tableOrColumn());
      Expression value = (Expression) ast(ctx.expression());
      syntaxTreeNodeList.add(id);
      setAst(ctx,
          new ColumnAssignmentClause(pt(ctx), syntaxTreeNodeList, value));

    } else if (ctx.columnNameListInParentheses() != null) {

      // The parenthesized expressions are wrapped in one TupleExpression to match the column list
      // as a whole.
      if (ctx.expressionsInParenthese() != null) {
        setAst(
            ctx,
            new ColumnAssignmentClause(pt(ctx), ast(ctx
                .columnNameListInParentheses()), new TupleExpression(pt(ctx),
                (SyntaxTreeNodeList<Expression>) ast(ctx
                    .expressionsInParenthese()))));
      }
      // If both a tuple and a scalar subquery were present, the subquery result would overwrite
      // the tuple, since it is set second.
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
    setAst(ctx, ast(ctx.columnNameList().columnName()));
  }

  @Override
  public void exitReadStatement(OdpsParser.ReadStatementContext ctx) {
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
    if (ctx.Number() == null) {
      throw new MissingAstPartException();
    }
    // The raw token text is kept as the log id instead of being parsed as a number, so ids too
    // long for a long still pass; only digits 0-9 are accepted, and a sign, decimal point or
    // exponent reports an error and leaves no AST on this node.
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
    if (ctx.Number() == null) {
      throw new MissingAstPartException();
    }
    // Same digit-only check as UNDO: the id stays a string, and any non-digit character reports an
    // error and leaves the node without an AST.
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
    // TEMPORARY purges by instance id; otherwise by optional table and an hours value that is null
    // when absent or not a valid int.
    if (ctx.KW_TEMPORARY() != null) {
      Identifier id = astOrNull(ctx.instanceId());
      setAst(ctx, new PurgeStatement(pt(ctx), id));
    } else {
      TableNameRef table = astOrNull(ctx.t);
      setAst(ctx, new PurgeStatement(pt(ctx), table, getInt(ctx.hours)));
    }
  }

  /**
   * Returns null both for an absent token and for text Long.parseLong rejects (for example a value
   * beyond 9223372036854775807); in the second case a ParseError is also logged, so callers cannot
   * tell the two apart by the return value alone.
   */
  private BigintLiteral getBigint(org.antlr.v4.runtime.Token tok) {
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
    return number == null ? null : getBigint(number.getSymbol());
  }

  /**
   * Same contract as getBigint but with Integer.parseInt, so anything above 2147483647 is logged
   * as an invalid INT and yields null.
   */
  private IntLiteral getInt(org.antlr.v4.runtime.Token tok) {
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
    return number == null ? null : getInt(number.getSymbol());
  }

  @Override
  public void exitCloneTableStatement(OdpsParser.CloneTableStatementContext ctx) {
    TableNameRef src = (TableNameRef) ast(ctx.src);
    TableNameRef dest = (TableNameRef) ast(ctx.dest);
    // Each entry is one partition spec, so several partitions can be cloned in one statement; the
    // two flags record whether the o and i tokens were written.
    SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> specs = astOrNull(ctx.par);
    setAst(ctx, new CloneTableStatement(pt(ctx), src, specs, dest, ctx.o != null, ctx.i != null));
  }
}
