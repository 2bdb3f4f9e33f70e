package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.type.Type;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

/**
 * ANTLR parse-tree listener that builds the syntax tree bottom-up: each exit callback reads the
 * nodes already attached to its children with ast/astOrNull and attaches its own node with setAst,
 * so a child's exit must have run before its parent's.
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  CompilerContext context;

  Logger logger;

  private boolean hiveCompatible;

  @Override
  public void exitTruncateTableStatement(OdpsParser.TruncateTableStatementContext ctx) {
    if (ctx.columnNameList() != null) {
      unsupported(ctx, "TRUNCATE TABLE ... COLUMNLIST ...");
    }

    TablePartition tp = ast(ctx.tablePartitionPrefix());
    // TRUNCATE accepts only a whole table: a column list or partition spec is reported as
    // unsupported, but a node is still set.
    if (tp.getPartitions() != null) {
      unsupported(ctx, "TRUNCATE TABLE ... PARTITION ...");
    }
    setAst(ctx, new TruncateTableStatement(pt(ctx), tp));
  }
  
  @Override
  public void exitTablePartitionPrefix(OdpsParser.TablePartitionPrefixContext ctx) {
    TableNameRef table = ast(ctx.tableName());
    // The partition spec is optional here, and in SET EXSTORE it is required.
    SyntaxTreeNodeList<PartitionExpression> partitions = astOrNull(ctx.partitionSpec());
    setAst(ctx, new TablePartition(table.pt, table, partitions));
  }

  @Override
  public void exitSetExstore(OdpsParser.SetExstoreContext ctx) {
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partitions = ast(ctx.partitionSpec());
    setAst(ctx, new ExstoreStatement(pt(ctx), new TablePartition(table.pt, table, partitions)));
  }

  @Override
  public void exitDescStatement(OdpsParser.DescStatementContext ctx) {
    ParseTreeInfo pt = pt(ctx);

    if (ctx.KW_CHANGELOGS() != null) {
      TableNameRef table = (TableNameRef) ast(ctx.tableName());
      SyntaxTreeNodeList<PartitionExpression> partitions = (SyntaxTreeNodeList) astOrNull(ctx.partitionSpec());
      Identifier logId = null;
      String log = ctx.Number() == null ? null : ctx.Number().getText();

      // The log id must be all ASCII digits; on the first other character an error is logged and
      // no node is set, e.g. "12a" fails at 'a'.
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
          // A package name without a project takes the separately given project name, if any; an
          // explicit qualifier in the name wins.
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
        // The unsupported message names the first two tokens, so fewer than two children leaves
        // nothing to report and no node is built.
        if (ctx.children.size() < 2) {
          throw new MissingAstPartException();
        }

        unsupported(ctx, String.format("%s %s xxx", ctx.start.getText(), ctx.children.get(1)));
      }
    } else {
      // FORMATTED and PRETTY are rejected before any node is set, so this statement has no tree.
      if (ctx.KW_FORMATTED() != null || ctx.KW_PRETTY() != null) {
        unsupported(ctx, "DESCRIBE FORMATTED|PRETTY ...");
        return;
      }
      setAst(ctx, new DescribeStatement(pt,
                                        ctx.KW_EXTENDED() != null,
                                        (TablePartition) ast(ctx.partTypeExpr())));
    }
  }

  /**
   * A missing object type means TABLE; an unknown keyword is logged and also falls back to TABLE,
   * so parsing goes on.
   */
  private PrivilegeObject.ObjectType parseObjectType(OdpsParser.PrivilegeObjectTypeContext objt) {
    if (objt == null) {
      return PrivilegeObject.ObjectType.TABLE;
    }

    try {
      // Matched case-insensitively against the enum constant names by upper-casing the text.
      return PrivilegeObject.ObjectType.valueOf(objt.getText().toUpperCase());
    } catch (IllegalArgumentException ex) {
      logger.log(
          new ParseError(pt(objt), "unsupported.enum", "object type", objt.getText()));
      return PrivilegeObject.ObjectType.TABLE;
    }
  }

  @Override
  public void exitProjectName(OdpsParser.ProjectNameContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }
  
  @Override
  public void exitPartTypeExpr(OdpsParser.PartTypeExprContext ctx) {
    OdpsParser.TabTypeExprContext table = ctx.tabTypeExpr();
    
    // Element, key and value type selectors are reported, but parsing continues to build a table
    // node.
    if (table.KW_ELEM_TYPE().size() > 0
        || table.KW_KEY_TYPE().size() > 0
        || table.KW_VALUE_TYPE().size() > 0) {
      unsupported(ctx, "$VALUE$ | $KEY$ | $ELEM$");
    }
    
    SyntaxTreeNodeList<Identifier> names = ast(ctx.tabTypeExpr().allIdentifiers());

    // A field selector or a name with more than two parts is reported; only one part (table) or
    // two parts (project, table) are used.
    if (ctx.tabTypeExpr().identifier() != null || names != null && names.size() > 2) {
      unsupported(ctx, "DESC field");
    }
    
    QualifiedName tableName;
    // names is dereferenced here, so allIdentifiers must always yield a non-null list with at
    // least one name.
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
    if (ctx.KW_DATABASES() != null || ctx.KW_SCHEMAS() != null) {
      error(ctx, "unsupported.show.statement", "SHOW DATABASES|SCHEMA", "LIST PROJECTS");
      // After the error is logged no node is built; the exception tells the caller this statement
      // has no tree.
      throw new MissingAstPartException();
    } else if (ctx.KW_TABLES() != null) { // show kw_tables
      Identifier db = (Identifier) astOrNull(ctx.db_name);
      StringLiteral pattern = (StringLiteral) astOrNull(ctx.showStmtIdentifier());

      // A LIKE pattern containing %, ^, # or ( is reported, but the statement is still built.
      if (pattern != null) {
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

      // With a partition spec the LIKE pattern is read as a table name in db, so the pattern moves
      // into the table partition and is cleared; without one it stays a pattern and tp stays null.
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
      // A Number that getBigint cannot convert is logged as a format error and the statement gets
      // no node.
      try {
        SyntaxTreeNodeList<StringLiteral> dates = (SyntaxTreeNodeList) astOrNull(ctx.bareDate());
        // bareDate may give zero, one or two dates; the missing ends stay null, e.g. one date sets
        // only from.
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

      // Same all-digit log id check as in DESCRIBE CHANGELOGS.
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
      // SHOW CREATE TABLE turns on the odps2 type system in the shared context properties as a
      // side effect of parsing, affecting every later statement in the script.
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
    setAst(ctx, new TableVariableStatement(pt(ctx), TableVariableStatement.Type.DROP,
                                           new Variable(pt(ctx.variableName()))));
  }

  @Override
  public void exitMsckRepairTableStatement(OdpsParser.MsckRepairTableStatementContext ctx) {
    TableNameRef tableName = (TableNameRef) ast(ctx.tableName());
    MsckRepairTableStatement.OperationType type =
        ctx.KW_DROP() == null ? MsckRepairTableStatement.OperationType.ADD
                              : MsckRepairTableStatement.OperationType.DROP;
    setAst(ctx, new MsckRepairTableStatement(pt(ctx), tableName.getName(), type));
  }

  @Override
  public void exitListStatement(OdpsParser.ListStatementContext ctx) {
    if (ctx.KW_ACCOUNTPROVIDERS() != null) {
        setAst(ctx, new AccountProviderStatement(pt(ctx), AccountProviderStatement.Type.LIST, null));
    } else if (ctx.KW_TEMPORARY() != null) {
      setAst(ctx, new ListStatement(pt(ctx), ListStatement.Type.TEMPORARY_OUTPUT));
    } else {
      // Any other LIST form maps its second token, upper-cased, to a ListStatement type by name; a
      // token with no such constant throws IllegalArgumentException.
      setAst(ctx, new ListStatement(pt(ctx), 
          ListStatement.Type.valueOf(ctx.children.get(1).getText().toUpperCase())));
    }
  }

  @Override
  public void exitBareDate(OdpsParser.BareDateContext ctx) {
    StringLiteral dateStr = (StringLiteral) astOrNull(ctx.stringLiteral());
    // A bare date written without quotes is kept as a string literal of its raw text.
    if (dateStr == null) {
      dateStr = new StringLiteral(pt(ctx), ctx.getText());
    }
    setAst(ctx, dateStr);
  }
  
  @Override
  public void exitShowStmtIdentifier(OdpsParser.ShowStmtIdentifierContext ctx) {
    StringLiteral s = (StringLiteral) astOrNull(ctx.simpleStringLiteral());
    if (s != null) {
      setAst(ctx, s);
    } else {
      Identifier id = (Identifier) ast(ctx.identifier());
      // An identifier used as a SHOW pattern becomes a string literal of its text, so later code
      // only handles StringLiteral.
      setAst(ctx, new StringLiteral(id.parseTreeInfo(), id.toString()));
    }
  }
  
  @Override
  public void exitCreateSqlFunctionStatement(OdpsParser.CreateSqlFunctionStatementContext ctx) {
    boolean replace = ctx.orReplace() != null;
    boolean ifNotExists = ctx.ifNotExists() != null;
    QualifiedName name = (QualifiedName)ast(ctx.name);
    SyntaxTreeNodeList<ParameterDefinition> params = (SyntaxTreeNodeList<ParameterDefinition>) astOrNull(ctx.param);
    Variable retVar = (Variable) astOrNull(ctx.retvar);
    TypeDeclaration retType = (TypeDeclaration) astOrNull(ctx.retType);
    FunctionDefinition funDef = getFunDef(pt(ctx), name, params, null, retVar, retType,
        (CompoundStatement)astOrNull(ctx.funBody), (Expression)astOrNull(ctx.query,ctx.exp));
    // The stored function text spans the whole CREATE statement, from the first to the last token,
    // taken from the input stream including spacing.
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
    // A function without a named return variable gets a generated one called "@" plus the function
    // name, e.g. "@f" for f, marked as generated so it can be told apart from a variable the user
    // wrote.
    if (retVar == null) {
      retVar = new Variable(name.pt, "@" + name.getName(), false);
      TreeExt.setGenerated(retVar, true);
    }
    // A column list overrides any declared return type and makes the function return a table of
    // those columns.
    if (columns != null) {
      retType = new TableTypeDeclaration(columns.pt, columns);
    }
    CompoundStatement body = compoundBody;
    // An expression body is wrapped as a one-statement block assigning the expression to the
    // return variable; if both bodies were given, the compound body is dropped.
    if (expBody != null) {
      AssignmentStatement assignStmt = new AssignmentStatement(retVar, null, expBody);
      body = new CompoundStatement(expBody.pt, new SyntaxTreeNodeList<Statement>(assignStmt));
    }
    // The name is cloned so the definition does not share the node the calling statement also
    // holds.
    FunctionDefinition funDef = new FunctionDefinition(pt, TreeExt.clone(name), params, retVar, retType,
        body);
    return funDef;
  }
  
  @Override
  public void exitCreateViewStatement(OdpsParser.CreateViewStatementContext ctx) {
    // Partitioned views only warn in Hive-compatible mode and are an error otherwise; in both
    // cases parsing goes on.
    if (ctx.viewPartition() != null) { 
      if (hiveCompatible) {
        unsupportedWarning(ctx, "CREATE VIEW xxx PARTITIONED ON ...");
      } else {
        unsupported(ctx, "CREATE VIEW xxx PARTITIONED ON ...");
      }
    }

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
    // A view is a plain old view only when it has neither parameters nor a function body; then
    // only the query's own source text is kept, otherwise the whole statement text from its first
    // to its last token is kept.
    boolean isPlainOldView =  ctx.param == null && ctx.funBody == null;
    // For a plain old view ctx.query is read for its start and stop tokens, so the grammar must
    // supply a query whenever there are no parameters and no body, or this dereference fails.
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
    // A materialized view keeps only the query's source text, not the whole statement.
    String queryText = ctx.start.getInputStream().getText(
        new Interval(ctx.query.start.getStartIndex(), ctx.query.stop.getStopIndex()));
    // Query rewrite is on unless the statement disables it.
    CreateMaterializedViewStatement ast = new CreateMaterializedViewStatement(pt(ctx), ifNotExists,
                                                                              name,
                                                                              comments, tblProperties,
                                                                              funDef,
                                                                              queryText,
                                                                              !rewriteDisabled,
                                                                              (TableExpression)astOrNull(ctx.query));
    setAst(ctx, ast);
  }

}
