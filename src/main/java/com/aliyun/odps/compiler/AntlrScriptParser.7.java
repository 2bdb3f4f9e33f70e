package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.parser.OdpsParserEx;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  CompilerContext context;
  Logger logger;

  @Override
  public void exitUserRoleComments(OdpsParser.UserRoleCommentsContext ctx) {
    // "-m" is the only option accepted; any other text is reported and the comment is still built.
    if (ctx.options() != null && !ctx.options().getText().equals("-m")) {
      error(ctx.options(), "invalid.format", "option", ctx.options().getText());
    }
    setAst(ctx, ast(ctx.stringLiteral()));
  }

  @Override
  public void exitRemoveUserStatement(OdpsParser.RemoveUserStatementContext ctx) {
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
    setAst(ctx, new UserOperationStatement(pt(ctx), UserOperationStatement.Type.LIST, null,
                                           null, null, ctx.KW_TENANT() != null));
  }

  @Override
  public void exitListGroups(OdpsParser.ListGroupsContext ctx) {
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
    PrivilegeObject object = astOrNull(ctx.privilegeObject());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    setAst(ctx, PackageOperationStatement.list(pt(ctx), object, properties));
  }

  @Override
  public void exitPackageName(OdpsParser.PackageNameContext ctx) {
    Identifier name = ast(ctx.identifier());
    setAst(ctx, new QualifiedName(pt(ctx), name));
  }

  @Override
  public void exitPackageNameWithProject(OdpsParser.PackageNameWithProjectContext ctx) {
    Identifier name = ast(ctx.name);
    Identifier proj = astOrNull(ctx.proj);
    // A missing project is reported, but the name is still built with a null project so later
    // listeners find an AST on this node.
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
    PrivilegeObject object = ast(ctx.privilegeObject());
    SyntaxTreeNodeList<Privilege> privileges = astOrNull(ctx.privilege());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.props);
    if (privileges != null) {
      for (Privilege priv : privileges) {
        // A privilege that does not apply to the object type is logged but not dropped, so the
        // statement still holds it.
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
    // With no project given, "*" is used, placed at the position of ctx.st.
    Identifier projectName = ctx.pj != null ? ast(ctx.pj.identifier()) :
                             new Identifier(pt(ctx.st), "*");
    BigintLiteral label = astOrNull(ctx.label());
    // The expiry comes from the optional Number token, so it may be null.
    BigintLiteral expire = getBigint(ctx.Number());
    SyntaxTreeNodeList<Privilege> privileges = astOrNull(ctx.privilege());
    setAst(ctx, PackageOperationStatement.allow(pt(ctx), packageName, projectName,
                                                privileges, label, expire));
  }

  @Override
  public void exitDisallowPackage(OdpsParser.DisallowPackageContext ctx) {
    QualifiedName packageName = ast(ctx.packageName());
    Identifier projectName = astOrNull(ctx.projectName());
    // No project means "*", matching the default used by exitAllowPackage.
    if (projectName == null){
      projectName = new Identifier(pt(ctx.st), "*");
    }
    setAst(ctx, PackageOperationStatement.disallow(pt(ctx), packageName, projectName));
  }

  @Override
  public void exitShowAcl(OdpsParser.ShowAclContext ctx) {
    Identifier object = ast(ctx.privilegeObjectName());
    PrivilegeObject.ObjectType objectType = parseObjectType(ctx.privilegeObjectType());
    setAst(ctx, new ShowPrivilegeStatusStatement(pt(ctx),
                                                 ShowPrivilegeStatusStatement.Type.SHOW_ACL,
                                                 null, new PrivilegeObject(pt(ctx), objectType, object, null),
                                                 null, false));
  }

  @Override
  public void exitListRoles(OdpsParser.ListRolesContext ctx) {
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.LIST, null, null, null, null, ctx.KW_TENANT() != null));
  }

  @Override
  public void exitCreateRoleStatement(OdpsParser.CreateRoleStatementContext ctx) {
    Identifier name = ast(ctx.role);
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
    if (projectName == null) {
      // A missing project falls back to the context default project, placed at the role name's
      // position.
      projectName = new Identifier(name.pt, context.getDefaultProject());
    }
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.ADDTOPROJECT, name, projectName));
  }

  @Override
  public void exitRemoveRoleFromProject(OdpsParser.RemoveRoleFromProjectContext ctx) {
    Identifier name = ast(ctx.roleName());
    Identifier projectName = astOrNull(ctx.projectName());
    if (projectName == null) {
      projectName = new Identifier(name.pt, context.getDefaultProject());
    }
    setAst(ctx, new RoleOperationStatement(pt(ctx), RoleOperationStatement.Type.REMOVEFROMPROJECT, name, projectName));
  }

  @Override
  public void exitGrantRole(OdpsParser.GrantRoleContext ctx) {
    // Unsupported clauses are reported while the statement is still built, so parsing keeps going.
    if (ctx.withAdminOption() != null) {
      unsupported(ctx, "WITH ADMIN OPTION");
    }
    SyntaxTreeNodeList<Identifier> roleNames = ast(ctx.roleName());
    SyntaxTreeNodeList<PrivilegePrincipal> privPrincipal = ast(ctx.principalSpecification());
    // Every principal is checked, so a ROLE principal is reported once for each time it appears.
    for (PrivilegePrincipal pri : privPrincipal) {
      if (pri.getType() == PrivilegePrincipal.PrincipalType.ROLE) {
        unsupported(ctx, "GRANT ROLE to ROLE");
      }
    }
    setAst(ctx, new GrantRoleStatement(pt(ctx), roleNames, privPrincipal, ctx.KW_TENANT() != null));
  }

  @Override
  public void exitRevokeRole(OdpsParser.RevokeRoleContext ctx) {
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
    // forTable only triggers a warning; the table name is still read from tabName.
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
    if (ctx.stringLiteral() != null) {
      setAst(ctx, ast(ctx.stringLiteral()));
    } else {
      // With no string literal, the path is rebuilt by joining the text of every child token.
      // Whitespace the lexer skipped is lost, so "a / b" becomes "a/b".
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
    if (ctx.withGrantOption() != null) {
      unsupported(ctx, "WITH GRANT OPTION");
    }
    SyntaxTreeNodeList<Privilege> privileges = ast(ctx.privilege());
    PrivilegeObject privObject = ast(ctx.privilegeObject());
    for (Privilege priv : privileges) {
      if (!priv.type.objectTypes.contains(privObject.type)) {
        logger.log(new ParseError(priv.pt, "invalid.privilege.type", priv.type.name(),
                                  privObject.type.name()));
      }
    }
    SyntaxTreeNodeList<PrivilegePrincipal> principals = ast(ctx.principalSpecification());
    SyntaxTreeNodeList<KeyValueProperty> properties = astOrNull(ctx.privilegeProperties());
    // The parsed conditions are kept apart from the properties: they travel as the
    // "policy_conditions" tag, while the raw properties still go into the statement.
    Expression exp = parsePolicyProperties(properties);
    GrantPrivilegesStatement stmt = new GrantPrivilegesStatement(pt(ctx), false,
        privileges, privObject, principals, properties);
    // The tag is set only when a conditions entry was present, so a missing tag means no
    // conditions were given.
    if (exp != null) {
      stmt.setTag("policy_conditions", exp);
    }
    setAst(ctx, stmt);
  }

  /**
   * Turns the "conditions" entry of the privilege properties into an expression tree. Returns null
   * when there are no properties or no such key.
   */
  private Expression parsePolicyProperties(SyntaxTreeNodeList<KeyValueProperty> properties) {
    if (properties == null) {
      return null;
    }

    StringLiteral conditions = null;
    for (KeyValueProperty property : properties) {
      // Only the key "conditions" is read; other keys are ignored here. If the key occurs more
      // than once, the last value wins.
      switch (property.getKey().value) {
        case "conditions":
          conditions = property.getValue();
          break;
      }
    }

    if (conditions != null) {
      // Wraps the current logger so problems inside the conditions string are reported at the
      // position of the conditions property. The field is replaced, not restored, so every later
      // log call on this parser goes through the wrapper, and each call with conditions adds one
      // more layer.
      logger = new TypeChecker.ProxyLogger(logger, conditions.pos(), "ParseError",
                               "illegal.condition.format", "conditions");
      // The conditions value is parsed as its own input with a fresh parser, starting at the
      // policyCondition rule rather than a whole script.
      OdpsParserEx parser = getParser(new ANTLRInputStream(conditions.value));
      OdpsParser.PolicyConditionContext
          policyConditionContext = parser.policyCondition();
      // The nested walk runs these same listener callbacks over the condition text, so
      // exitPolicyCondition and exitPolicyConditionOp fill the AST for the sub-tree before ast()
      // reads it back below.
      new ParseTreeWalker().walk(this, policyConditionContext);
      Expression exp = ast(policyConditionContext);
      return exp;
    }

    return null;
  }

  /**
   * Conditions chain through lhs: with no lhs this node is just rhs, otherwise lhs AND rhs. For
   * example "a AND b AND c" becomes AND(AND(a, b), c) when the grammar recurses on the left.
   */
  @Override
  public void exitPolicyCondition(OdpsParser.PolicyConditionContext ctx) {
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
   * Names allowed for the function-call form of a policy condition, written in upper case to match
   * the upper-cased lookup.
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
  BuiltInDateTimeFunctionProvider dateTimeProvider;

  /**
   * Builds one policy test. The named-op form comes first, then IN, then the comparison operators;
   * the checks on ctx.op and ctx.in must stay ahead of the final else, which assumes a comparison.
   */
  @Override
  public void exitPolicyConditionOp(OdpsParser.PolicyConditionOpContext ctx) {
    // The key may be absent, so the cast is applied to a possible null and null can reach the
    // built expression.
    PolicyKey key = (PolicyKey) astOrNull(ctx.key);

    SyntaxTreeNodeList<Expression> expr = ast(ctx.val);
    if (ctx.op != null) {
      // use func anyway
      Identifier name = ast(ctx.op);
      // The op name is matched against the allowed set in upper case, so any casing is accepted.
      // An unknown name is reported, yet the function call is still built.
      if (!AVAILABLE_POLICY_CONDITION_OP.contains(name.name().toUpperCase())) {
        error(name, "invalid.policy.condition.op", name);
      }
      // The key goes first, followed by the values. For example, SUB_SET with two values gives
      // three parameters: key, v1, v2.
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
    // A comparison takes exactly one value; this holds only when assertions are enabled.
    assert (expr.size() == 1);
    setAst(ctx, new BinaryExpression(pt(ctx), key, expr.get(0), op));
  }
}
