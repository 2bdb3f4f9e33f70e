package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import java.util.Collections;
import java.util.Comparator;
import org.antlr.v4.runtime.misc.Interval;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  private Statement handleAlterTableMergeSmallFiles(
      OdpsParser.AlterStatementContext ctx) {
    // This error is raised before the tree is built, so the statement is always reported even
    // though a node is still returned.
    error(ctx, "merge.task.supported");
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<PartitionExpression> partition =
        astOrNull(ctx.tableSuffix.partitionSpec());
    // A missing or empty partition spec means the whole table is merged; otherwise only the named
    // partition.
    return partition == null || partition.isEmpty() ?
        new AlterTableMergeFiles(pt(ctx), table)
        :
        new AlterPartitionMergeFiles(pt(ctx), new TablePartition(table.pt, table, partition));
  }

  private Statement handleAlterTableSetProperties(
      OdpsParser.AlterStatementContext ctx,
      OdpsParser.AlterStatementSuffixPropertiesContext t) {
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<KeyValueProperty> properties =
        astOrNull(t.tableProperties());
    // Properties are checked only when given; lifecycle, comment and the two numbers may each stay
    // null.
    if (properties != null) {
      checkTableProperties(properties);
    }
    // UNSET is reported as unsupported but the node is still built from the remaining parts.
    if (t.KW_UNSET() != null) {
      unsupported(ctx, "ALTER TABLE UNSET TBLPROPERTIES ...");
    }
    LifecycleClause lifecycle =
        astOrNull(t.tableLifecycle());
    StringLiteral comment =
        astOrNull(t.tableComment());
    // Both CHANGELOGS and HUBLIFECYCLE read the same Number token, so each gives a value only when
    // its own keyword is present.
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
    TableNameRef t = ast(ctx.tableName());
    // Unlike merge, rename needs a source partition spec, so ast is used rather than astOrNull.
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
    // At least one of rename, comment, constraints or a full column definition is needed; with
    // none the statement has no change to apply.
    if (targetName == null && comment == null && constraints == null && changeTo == null) {
      throw new MissingAstPartException();
    }
    // Without a full column definition, only one shorthand is kept, in this order: new name, then
    // comment, then constraints; the others are dropped even if present.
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
    setAst(ctx, ast(ctx.d, ctx.n, ctx.p));
  }

  private ConstraintsSpec combineConstraints(SyntaxTreeNodeList<ConstraintSpec> constraints) {
    // Null or empty input yields null, which callers read as no constraints given.
    if (constraints == null || constraints.isEmpty()) {
      return null;
    }
    NullableSpec nullable = null;
    DefaultValueSpec defaultVal = null;
    PrimaryKeySpec primaryKey = null;
    // Each constraint kind may appear once; a repeat is reported and the later one wins, so "NOT
    // NULL NULL" ends with the second NullableSpec. Anything not nullable or default is cast to
    // PrimaryKeySpec, so a new constraint kind needs its own branch.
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
    setAst(ctx, new DefaultValueSpec(pt(ctx), (Literal) ast(ctx.constant())));
  }

  @Override
  public void exitNullableSpec(OdpsParser.NullableSpecContext ctx) {
    setAst(ctx, new NullableSpec(pt(ctx), ctx.not != null));
  }

  @Override
  public void exitPrimaryKey(OdpsParser.PrimaryKeyContext ctx) {
    setAst(ctx, new PrimaryKeySpec(pt(ctx), null, null, null, null, null));
  }

  private Statement handleAlterTableRename(OdpsParser.AlterStatementContext ctx,
                                           OdpsParser.AlterStatementSuffixRenameContext rename) {
    Identifier
        toName =
        ast(rename.identifier());
    TableNameRef fromName = ast(ctx.tableName());
    return new AlterTableRename(pt(ctx), fromName, toName);
  }

  Statement handleAlterTableAddPartition(OdpsParser.AlterStatementContext ctx,
                                                 OdpsParser.AlterStatementSuffixAddPartitionsContext addPartition) {
    // An ADD PARTITION with no elements has nothing to add and is treated as an incomplete tree.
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
    // IF NOT EXISTS sets the existence check; the drop flag and purge stay false and the drop list
    // is null.
    boolean checkExits = addPartition.ifNotExists() != null;
    return new AlterTablePartition(pt(ctx), table, false, checkExits, false,
                                            partitionSpecs,
                                            null);
  }

  Statement handleAlterTableDropPartition(OdpsParser.AlterStatementContext ctx,
                                                  OdpsParser.AlterStatementSuffixDropPartitionsContext dropPartition) {
    // A DROP PARTITION with no elements is treated as an incomplete tree.
    if (dropPartition.elem.size() == 0) {
      throw new MissingAstPartException();
    }
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>
        partitionSpecs =
        new SyntaxTreeNodeList<>();
    for (OdpsParser.DropPartitionSpecContext elem : dropPartition.elem) {
      SyntaxTreeNodeList<Expression> partitions = new SyntaxTreeNodeList<>();
      // Drop values are kept as raw expressions, one list per spec, so comparisons beyond key
      // equals value can be expressed.
      for (OdpsParser.ExpressionContext dropVal : elem.dropVal) {
        partitions.add(ast(dropVal));
      }
      partitionSpecs.add(partitions);
    }
    TableNameRef table = ast(ctx.tableName());
    boolean checkExits = dropPartition.ifExists() != null;
    boolean purge = dropPartition.purge != null;
    // The drop flag is true here and the add list null; the two handlers share one node type told
    // apart by that flag.
    return new AlterTablePartition(pt(ctx), table, true, checkExits, purge, null,
                                            partitionSpecs);
  }

  Statement handleAlterTableAddColumns(OdpsParser.AlterStatementContext ctx,
                                               OdpsParser.AlterStatementSuffixAddColContext addCol) {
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
    TableNameRef table = ast(ctx.tableName());
    SyntaxTreeNodeList<ColumnPath> columns = ast(dropCol.part);
    return new AlterTableDropColumn(pt(ctx), table, columns);
  }

  Statement handleAlterTableSetFileFormat(OdpsParser.AlterStatementContext ctx,
                                                  OdpsParser.AlterStatementSuffixFileFormatContext alterCtx) {
    OdpsParser.FileFormatContext fileFormatCtx = alterCtx.fileFormat();
    // Only the plain format name is accepted; any input, output, serde or driver class is reported
    // as unsupported.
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
    // Without a statistic name no category can be chosen, so the tree is treated as incomplete.
    if (ctx.sName == null) {
      throw new MissingAstPartException();
    }
    // The statistic name text is upper-cased and must match a Category constant exactly; any other
    // name makes valueOf throw IllegalArgumentException, so new statistic kinds need a constant
    // added there.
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
      // Columns are sorted by name so the same column set always yields the same order, e.g. "(b,
      // a)" and "(a, b)" both become a, b.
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
      // The filter is kept as its exact source text, taken from the start of its first token to
      // the end of its last, so spacing and case are preserved rather than rebuilt from the tree.
      String text = expression.start.getInputStream().getText(
          new Interval(expression.start.getStartIndex(), expression.stop.getStopIndex()));
      TreeExt.setOriginStatDef(filterExp, text);
    }
    StatisticInfo ast = new StatisticInfo(pt(ctx), cat, columns, filterExp);
    setAst(ctx, ast);
  }

  @Override
  public void exitExpressionList(OdpsParser.ExpressionListContext ctx) {
    setAst(ctx, ast(ctx.expression()));
  }

  @Override
  public void exitCountTableStatement(OdpsParser.CountTableStatementContext ctx) {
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
    if (ctx.KW_COLUMNS() != null) {
      // COLUMNS with no list gives an empty list, meaning all columns, while no COLUMNS keyword
      // leaves null, meaning none.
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
    TableNameRef table = astOrNull(ctx.tableName());
    // The table is optional here; with none the list covers no particular table.
    TablePartition tp = table == null ? null : new TablePartition(table.pt, table, null);
    setAst(ctx, new ShowStatement(pt(ctx), ShowStatement.Type.STATISTIC_LIST, tp, null));
  }

  @Override
  public void exitForColumnsStatement(OdpsParser.ForColumnsStatementContext ctx) {
    setAst(ctx, astOrNull(ctx.cols));
  }

  @Override
  public void exitAnalyzeStatement(OdpsParser.AnalyzeStatementContext ctx) {
    // NOSCAN and PARTIALSCAN are reported as unsupported but building goes on.
    if (ctx.KW_NOSCAN() != null || ctx.KW_PARTIALSCAN() != null) {
      unsupported(ctx, "ANALYZE TABLE ... (NOSCAN | PARTIALSCAN)...");
    }

    // The flag records that FOR COLUMNS was written even when no column list came with it.
    boolean forColumns = ctx.forColumns != null;
    TablePartition table = ast(ctx.parttype);
    SyntaxTreeNodeList<SyntaxTreeNodeList<Identifier>> columns = astOrNull(ctx.forColumns);
    // The delete form reuses the table and column parts but builds a different statement.
    if (ctx.del != null) {
      setAst(ctx, new DeleteStatisticValueStatement(pt(ctx), table, columns));
    } else {
      setAst(ctx, new AnalyzeStatement(pt(ctx), table, forColumns, columns));
    }
  }

  @Override
  public void exitColumnNameOrList(OdpsParser.ColumnNameOrListContext ctx) {
    SyntaxTreeNodeList<Identifier>
        res = astOrNull(ctx.columnNameList());
    // A single column name is wrapped into a one-element list so callers always get a list.
    if (res == null) {
      res = new SyntaxTreeNodeList<Identifier>(
          new Identifier[]{(Identifier) ast(ctx.columnName())});
    }
    setAst(ctx, res);
  }

  @Override
  public void exitResourceManagement(OdpsParser.ResourceManagementContext ctx) {
    setAst(ctx, ast(ctx.addResource(), ctx.dropResource(),
                    ctx.getResource(), ctx.dropOfflineModel()));
  }

  @Override
  public void exitAddResource(OdpsParser.AddResourceContext ctx) {
    boolean withF = false;
    if (ctx.options() != null) {
      // Only "-F" in any case counts as the force option; any other option text reports an error
      // but parsing goes on with withF left false.
      if (ctx.options().getText().toUpperCase().equals("-F")) {
        withF = true;
      } else {
        error(ctx.options(), "unsupported.options", ctx.options().getText());
      }
    }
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
    setAst(ctx, new Identifier(pt(ctx), ctx.getText()));
  }

  @Override
  public void exitGetResource(OdpsParser.GetResourceContext ctx) {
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
    boolean checkExists = ctx.ifExists() != null;
    setAst(ctx, new DropOfflineModelStatement(pt(ctx), checkExists, modelName));
  }

  @Override
  public void exitInstanceManagement(OdpsParser.InstanceManagementContext ctx) {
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
    // Role switching and showing the current role are reported as unsupported; ast then yields
    // whichever alternative is present.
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
    setAst(ctx,new UserOperationStatement(pt(ctx),
                                                   UserOperationStatement.Type.ADD,
                                                   (Identifier) ast(ctx.name),(StringLiteral) astOrNull(ctx.comment), null, ctx.KW_TENANT() != null));
  }

  @Override public void exitAddGroupStatement(OdpsParser.AddGroupStatementContext ctx) {
    // Same shape as adding a user: optional comment, tenant flag from the TENANT keyword.
    setAst(ctx,new GroupOperationStatement(pt(ctx),
                                                       GroupOperationStatement.Type.ADD,
                                                       (Identifier) ast(ctx.name),(StringLiteral) astOrNull(ctx.comment), null,
                                                       ctx.KW_TENANT() != null));
  }

}
