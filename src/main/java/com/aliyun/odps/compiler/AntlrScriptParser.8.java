package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.type.Type;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Listener that turns ODPS parse-tree nodes into AST nodes.
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {
  CompilerContext context;
  Logger logger;

  @Override
  public void exitPolicyKey(OdpsParser.PolicyKeyContext ctx) {
    Identifier fn = astOrNull(ctx.lower);
    Identifier prefix = astOrNull(ctx.prefix);
    Identifier key = ast(ctx.key);
    setAst(ctx, new PolicyKey(pt(ctx), fn, prefix, key));
  }

  @Override
  public void exitPolicyValue(OdpsParser.PolicyValueContext ctx) {
    if (ctx.str != null) {
      setAst(ctx, ast(ctx.str));
    } else {
      // A policy value that is not a string literal is kept as its raw text, turned into a
      // StringLiteral.
      setAst(ctx, new StringLiteral(pt(ctx), ctx.getText()));
    }
  }

  @Override
  public void exitGrantSuperPrivilege(OdpsParser.GrantSuperPrivilegeContext ctx) {
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegePrincipal principal = ast(ctx.principalName());
    // Super-privilege grants and revokes target exactly one principal and no object, so the object
    // and properties are null and the flag is true.
    SyntaxTreeNodeList<PrivilegePrincipal> principals = new SyntaxTreeNodeList<>(principal);
    setAst(ctx, new GrantPrivilegesStatement(pt(ctx), true, privileges, null, principals, null));
  }

  @Override
  public void exitPurgePrivileges(OdpsParser.PurgePrivilegesContext ctx) {
    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    PurgePrivilegeStatement ast = new PurgePrivilegeStatement(pt(ctx), privPrincipal);
    setAst(ctx, ast);
  }

  @Override
  public void exitRevokePrivileges(OdpsParser.RevokePrivilegesContext ctx) {
    if (ctx.grantOptionFor() != null) {
      unsupported(ctx, "GRANT OPTION FOR");
    }
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegeObject privObject = ast(ctx.privilegeObject());

    // Each revoked privilege must be valid for the object's type; a mismatch is only logged, and
    // the statement is still built.
    for (Privilege priv : privileges) {
      if (!priv.type.objectTypes.contains(privObject.type)) {
        logger.log(new ParseError(priv.pt, "invalid.privilege.type",
                                  priv.type.name(), privObject.type.name()));
      }
    }

    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());

    // The policy properties are turned into a condition expression and attached as the
    // "policy_conditions" tag rather than passed to the constructor; properties may be null when
    // none were written.
    Expression exp = parsePolicyProperties(properties);

    RevokePrivilegesStatement stmt = new RevokePrivilegesStatement(
        pt(ctx), false, privileges, privObject, privPrincipal, properties);
    stmt.setTag("policy_conditions", exp);
    setAst(ctx, stmt);
  }

  @Override
  public void exitRevokeSuperPrivilege(OdpsParser.RevokeSuperPrivilegeContext ctx) {
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegePrincipal principal = ast(ctx.principalName());
    SyntaxTreeNodeList<PrivilegePrincipal> principals = new SyntaxTreeNodeList<>(principal);
    setAst(ctx, new RevokePrivilegesStatement(pt(ctx), true, privileges, null, principals, null));
  }

  @Override
  public void exitShowGrants(OdpsParser.ShowGrantsContext ctx) {
    PrivilegePrincipal privPrincipal = astOrNull(ctx.principalName());
    PrivilegeObject object = astOrNull(ctx.privilegeObject());
    // When only an object type is given, an object with no name or columns is made so the grants
    // can be filtered by type alone.
    if (object == null && ctx.privilegeObjectType() != null) {
      PrivilegeObject.ObjectType type = parseObjectType(ctx.privilegeObjectType());
      object = new PrivilegeObject(pt(ctx.privilegeObjectType()), type, null, null);
    }
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    setAst(ctx, new ShowPrivilegeStatusStatement(pt(ctx), ShowPrivilegeStatusStatement.Type.SHOW_GRANTS, privPrincipal, object, properties, ctx.KW_TENANT() != null));
  }

  @Override
  public void exitShowItems(OdpsParser.ShowItemsContext ctx) {
    QualifiedName packageName = astOrNull(ctx.pkg);
    if (packageName != null) {
      SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
      setAst(ctx, PackageOperationStatement.listItems(pt(ctx), packageName, properties));
    } else {
      Identifier projectName = astOrNull(ctx.prj);
      // With neither a package nor an object type, the object passed is null; a synthetic object
      // has EOF as its position because it matches no source text.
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
    PrivilegePrincipal privPrincipal = ast(ctx.principalName());
    // Role principals are reported as unsupported, but the statement is still built from the
    // principal's name.
    if (privPrincipal.getType() == PrivilegePrincipal.PrincipalType.ROLE) {
      unsupported(ctx, "grant role to role");
    }
    setAst(ctx, new UserOperationStatement(pt(ctx),
        UserOperationStatement.Type.SHOWROLE, privPrincipal.getName(), null, null,
                                           privPrincipal.isTenant()));
  }

  @Override
  public void exitShowRoles(OdpsParser.ShowRolesContext ctx) {
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.LIST, null,
                                           (StringLiteral) null));
  }

  @Override
  public void exitShowRolePrincipals(OdpsParser.ShowRolePrincipalsContext ctx) {
    Identifier roleName = ast(ctx.roleName());
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.SHOWPRINCIPAL,
                                           roleName, null, null, null, ctx.KW_TENANT() != null));
  }

  @Override
  public void exitUser(OdpsParser.UserContext ctx) {
    getIdentifierWithoutWhitespaces(ctx);
  }

  @Override
  public void exitRoleName(OdpsParser.RoleNameContext ctx) {
    setAst(ctx, ast(ctx.identifier()));
  }

  @Override
  public void exitPrincipalSpecification(OdpsParser.PrincipalSpecificationContext ctx) {
    SyntaxTreeNodeList<PrivilegePrincipal> principals = ast(ctx.principalName());
    setAst(ctx, principals);
  }

  @Override
  public void exitPrincipalName(OdpsParser.PrincipalNameContext ctx) {
    // A node with no children comes from parser error recovery; throwing signals that the AST part
    // is missing instead of building an empty principal.
    if (ctx.children == null) {
      throw new MissingAstPartException();
    }
    Identifier identifier = ast(ctx.principalIdentifier(), ctx.user(), ctx.identifier());
    // Without an explicit principal kind the principal is a USER; an explicit kind must match an
    // enum constant name after upper-casing, or valueOf throws IllegalArgumentException.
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
    if (ctx.columnNameList() != null) {
      unsupported(ctx, "column name in privilege type");
    }
    // ALL is only a fallback so the method can go on after an unknown privilege type has been
    // logged; the node is still built with ALL and then checked against enabled.
    Privilege.PrivilegeType type = Privilege.PrivilegeType.ALL;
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
    if (ctx.parts != null) {
      unsupported(ctx.partitionSpec(), "partition level privileges");
    }
    Identifier name = astOrNull(ctx.privilegeObjectName());
    // When no explicit object name is given, the name comes from the table reference's last part,
    // and a partition spec there is rejected the same way as ctx.parts.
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
    PrivilegeObject.ObjectType type = parseObjectType(ctx.privilegeObjectType());
    // unsupported() is followed by a throw here, so no node is set for SERVER or URI objects,
    // unlike the other unsupported checks, which still build a node.
    if (type == PrivilegeObject.ObjectType.URI || type == PrivilegeObject.ObjectType.SERVER) {
      unsupported(ctx, "object type SERVER|URI");
      throw new MissingAstPartException();
    }

    setAst(ctx, new PrivilegeObject(pt(ctx), type, name, (SyntaxTreeNodeList) astOrNull(ctx.cols)));
  }

  @Override
  public void exitPrivilegeObjectName(OdpsParser.PrivilegeObjectNameContext ctx) {
    // The characters @, $, # and - are still accepted in object names but draw a deprecation
    // warning.
    if (ctx.AT().size() > 0 || ctx.DOLLAR().size() > 0 || ctx.SHARP().size() > 0
        || ctx.MINUS().size() > 0) {
      warning(ctx, "deprecated.character");
    }
    getIdentifierWithoutWhitespaces(ctx);
  }

  private void getIdentifierWithoutWhitespaces(ParserRuleContext ctx) {
    CharStream stream = ctx.start.getInputStream();
    // The raw source span is read from the input stream rather than ctx.getText(), because
    // getText() drops hidden-channel whitespace; a mismatch therefore means whitespace sat inside
    // the name and is reported as an error, though the identifier is still built.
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
    WithClause withClause = astOrNull(ctx.w);

    Statement ast;
    if (ctx.s != null) {
      ast = ast(ctx.s);
      if (withClause != null) {
        // The cast assumes ctx.s always yields an ExpressionStatement wrapping a TableExpression;
        // the WITH clause is put around that expression rather than the statement.
        TableExpression exp = (TableExpression) ((ExpressionStatement) ast).getExpression();
        ast = new ExpressionStatement(new WithTableExpression(pt(ctx), withClause, exp));
      }
    } else if (ctx.f != null) {
      SyntaxTreeNode fromAst = ast(ctx.f);
      // A FROM-led statement is either a plain query wrapped in an ExpressionStatement or a
      // MultiInsertStatement; any other node type would fail the cast below.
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
          // The rebuilt statement takes its position from the WITH clause, so it starts where the
          // CTE starts rather than at the FROM.
          ast = new MultiInsertStatement(withClause.pt, withClause, multiInsertStmt.getFrom(),
                                         multiInsertStmt.getBranches());
        } else {
          ast = multiInsertStmt;
        }
      }
    } else {
      ast = ast(ctx.i);
      // The WITH clause is only merged into an InsertTableStatement; any other statement from
      // ctx.i is kept as is and the WITH clause is dropped.
      if (ast instanceof InsertTableStatement) {
        InsertTableStatement insertStmt = (InsertTableStatement) ast;
        if (withClause != null) {
          ast = new InsertTableStatement(withClause.pt, withClause, insertStmt.getInsert());
        }
      }
    }

    setAst(ctx, ast);
  }

  @Override
  public void exitInsertStatementWithCTE(OdpsParser.InsertStatementWithCTEContext ctx) {
    InsertTableStatement ast = ast(ctx.i);
    WithClause withClause = astOrNull(ctx.w);
    if (withClause != null) {
      // Position moves to the WITH clause so the statement's span covers the CTE prefix.
      ast = new InsertTableStatement(withClause.pt, withClause, ast.getInsert());
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitInsertStatement(OdpsParser.InsertStatementContext ctx) {
    InsertTableClause insertClause = ast(ctx.i);
    // VALUES takes precedence over a query as the data source when both are set.
    TableExpression dataSource = ast(ctx.v != null ? ctx.v : ctx.q);
    InsertTable insertTable = new InsertTable(insertClause, dataSource);
    InsertTableStatement ast = new InsertTableStatement(insertClause.pt, null, insertTable);
    setAst(ctx, ast);
  }

  @Override
  public void exitValuesClause(OdpsParser.ValuesClauseContext ctx) {
    // Using VALUES marks the compile as needing 2.0-only features, even before the rows are built.
    context.getCompileCommand().setCompiling2dot0OnlyFeature();

    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> rows = new SyntaxTreeNodeList<>();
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
    SyntaxTreeNodeList<Identifier> skewedKey = ast(ctx.key);
    SyntaxTreeNodeList<Expression> skewedValues = new SyntaxTreeNodeList<>();
    // Values from all expression lists are flattened into one list, so row boundaries between
    // lists are not kept.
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
    if (ctx.LPAREN() != null) {
      // Parentheses are recorded on the node so later stages can tell grouped set operands apart.
      TreeExt.setHasParen(ast);
    }
    setAst(ctx, ast);
  }

  @Override
  public void exitQueryExpression(OdpsParser.QueryExpressionContext ctx) {
    TableExpression expr = ast(ctx.s, ctx.q);
    // Set operations are folded left to right: A UNION B UNION C becomes (A UNION B) UNION C.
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
    setAst(ctx,
           handleQueryExpression(ctx, ctx.s, ctx.rest.f, ctx.rest.lv, ctx.rest.pre, ctx.rest.post));
  }

  @Override
  public void exitFromQueryExpression(OdpsParser.FromQueryExpressionContext ctx) {
    setAst(ctx, handleQueryExpression(ctx, ctx.rest.s, ctx.f, null, ctx.rest.pre, ctx.rest.post));
  }

  @Override
  public void exitSimpleQueryExpression(OdpsParser.SimpleQueryExpressionContext ctx) {
    setAst(ctx, ast(ctx.f, ctx.s));
  }

  @Override
  public void exitFromStatement(OdpsParser.FromStatementContext ctx) {
    // The grammar is expected to always provide a FROM clause here; with assertions off a null
    // would surface later in handleQueryExpression.
    assert ctx.f != null;

    Statement ast;
    // A rest clause means a single FROM ... SELECT query, optionally followed by set operations;
    // otherwise one or more insert branches form a multi-insert; otherwise the FROM clause stands
    // alone as a query.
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
      // All branches share the same From node, and the statement's position is taken from the FROM
      // clause.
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
    setAst(ctx, ast(ctx.f, ctx.m));
  }

  @Override
  public void exitMultiInsertFromRest(OdpsParser.MultiInsertFromRestContext ctx) {
    // The cast assumes handleQueryExpression returns a Select whenever there is no FROM clause and
    // a lateral view may be present.
    Select select = (Select) handleQueryExpression(ctx, ctx.s, null, ctx.lv, ctx.pre, ctx.post);
    setAst(ctx,  select);
  }

  @Override
  public void exitFromRest(OdpsParser.FromRestContext ctx) {
    setAst(ctx, handleQueryExpression(ctx, ctx.s, null, null, ctx.pre, ctx.post));
  }

  @Override
  public void exitMultiInsertSelect(OdpsParser.MultiInsertSelectContext ctx) {
    TableExpression expr = ast(ctx.f, ctx.m);
    for (OdpsParser.MultiInsertSetRHSContext rh : ctx.rhs) {
      expr = handleTableSetOp(expr, rh.op, rh.operand);
    }
    setAst(ctx, expr);
  }

  @Override
  public void exitSelectQueryStatement(OdpsParser.SelectQueryStatementContext ctx) {
    TableExpression exp = ast(ctx.s, ctx.q);
    for (OdpsParser.SetRHSContext rhs : ctx.rhs) {
      exp = handleTableSetOp(exp, rhs.op, rhs.operand);
    }
    setAst(ctx, new ExpressionStatement(exp));
  }

  @Override
  public void exitInsertClause(OdpsParser.InsertClauseContext ctx) {
    boolean overwrite;
    boolean ifNotExists = ctx.ine != null;
    TableNameRef table;
    SyntaxTreeNodeList<PartitionExpression> partitionSpec;
    SyntaxTreeNodeList<Identifier> targetCols;
    // Overwrite is decided only by which form matched: a destination means INSERT OVERWRITE, and
    // target column lists are only taken from the INTO form.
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
    TableNameRef table = ast(ctx.table);
    SyntaxTreeNodeList<PartitionExpression> partitionSpec = astOrNull(ctx.partitionSpec());
    setAst(ctx, new TablePartition(pt(ctx), table, partitionSpec));
  }

  @Override
  public void exitDestination(OdpsParser.DestinationContext ctx) {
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
    SyntaxTreeNodeList<PartitionExpression> ast = ast(ctx.partitionVal());
    setAst(ctx, ast);
  }

  @Override
  public void exitPartitionVal(OdpsParser.PartitionValContext ctx) {
    Identifier name = ast(ctx.identifier());
    Expression value = astOrNull(ctx.constant(), ctx.variableRef());
    PartitionExpression ast = new PartitionExpression(name, value);
    setAst(ctx, ast);
  }
}
