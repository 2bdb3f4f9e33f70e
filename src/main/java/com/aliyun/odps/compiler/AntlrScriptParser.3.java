package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.type.PrimitiveTypes;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

  CompilerContext context;
  TreeBuilder treeBuilder;
  Logger logger;
  private boolean hiveCompatible;

  /**
   * Validates TBLPROPERTIES in order and stops at the first key that is not whitelisted or has a
   * bad enum value. Boolean and lifecycle errors do not stop the loop. In Hive-compatible mode the
   * whitelist is skipped, but value checks still apply.
   */
  void checkTableProperties(SyntaxTreeNodeList<KeyValueProperty> tableProperties) {
    for (KeyValueProperty p : tableProperties) {
      String key = p.getKey().value();
      if (!hiveCompatible && !checkTablePropertyWhiteList(key)) {
        error(p.getKey(), "unsupported.tblproperty", p.getKey());
        return;
      }
      StringLiteral v = p.getValue();
      // Cache properties are checked before the enum checks below, so a key can pass that check
      // and still fail here.
      checkCacheProperties(key, v);

      if (key.equals("compressionstrategy")) {
        // The strategy values match case-insensitively, while auto.purge and transactional accept
        // only lowercase "true" or "false".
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
        if (v == null || !(v.value().equals("true") || v.value().equals("false"))) {
          error(p, "invalid.format", "BOOLEAN", key);
        }
      } else if (key.equals("lifecycle")) {
        try {
          // The lifecycle is in the range 1 to 37231; for example, "0" or "37232" gives a range
          // error. A value that is not numeric, such as "30d", is logged as an invalid BIGINT
          // instead.
          long l = Long.parseLong(p.getValue().value());
          if (l <= 0 || l > 37231) {
            error(p.getValue().pt, "lifecycle.range", 1, 37231);
          }
        } catch (NumberFormatException e) {
          logger.log(new ParseError(p.getValue().pt, "invalid.format", "BIGINT",p.getValue().value()));
        }
      }
    }
  }

  /**
   * Exact keys plus three prefix families for federation and mcfed settings. Matching is
   * case-sensitive.
   */
  static boolean checkTablePropertyWhiteList(String key) {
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
    SyntaxTreeNodeList<KeyValueProperty> tableProperties = ast(ctx.keyValueProperty());
    // An empty property list sets no AST node, so parents that use astOrNull see null rather than
    // an empty list.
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
    // Values longer than 10240 characters are reported but still kept in the tree, so later checks
    // still see them.
    if (value.value().length() > 10240) {
      error(ctx, "parameter.value.too.long", 10240);
    }
    setAst(ctx, new KeyValueProperty(pt(ctx), key, value));
  }

  public void exitKeyProperty(OdpsParser.KeyPropertyContext ctx) {
    unsupported(ctx, "TBLPROPERTIES Key without Value");
  }

  public void exitKeyPrivProperty(OdpsParser.KeyPrivPropertyContext ctx) {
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
    setAst(ctx, ast(ctx.columnNameComment()));
  }

  public void exitColumnNameComment(OdpsParser.ColumnNameCommentContext ctx) {
    Identifier name = ast(ctx.colName);
    // Comment-only column lists give no type, so each column is marked ANY with no source
    // position.
    TypeDeclaration typeInfo = new PrimitiveTypeDeclaration(Token.EOF, PrimitiveTypes.ANY);
    StringLiteral comment = astOfComment(ctx.comment);
    NameType ast = new NameType(name, typeInfo, comment);
    setAst(ctx, ast);
  }

  public void exitCreateFunctionStatement(OdpsParser.CreateFunctionStatementContext ctx) {
    QualifiedName name = ast(ctx.functionIdentifier());
    ensureNotNull(ctx.simpleStringLiteral());
    StringLiteral implClass = ast(ctx.simpleStringLiteral());
    SyntaxTreeNodeList<StringLiteral> resources = astOrNull(ctx.resourceList());
    boolean isTemp = ctx.temp != null;
    // Only a permanent function needs USING resources. A temporary one may omit them, and a
    // missing list here aborts AST construction.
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
    if (ctx.resourceType() != null) {
      unsupported(ctx, "... JAR|FILE|ARCHIVE '<resourceName>'");
    }
    setAst(ctx, ast(ctx.simpleStringLiteral()));
  }

  public void exitDropFunctionStatement(OdpsParser.DropFunctionStatementContext ctx) {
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
    StoredByClause storedBy = null;
    TableRowFormat tableRowFormat = null;
    TableFileFormat tableFileFormat = null;
    tableRowFormat = astOrNull(ctx.rf);
    // One file-format node serves both STORED BY and STORED AS. The storage handler decides which
    // of the two slots it fills.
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
    // CREATE TABLE LIKE keeps only the name, IF NOT EXISTS and lifecycle. Columns, properties and
    // format clauses are not used on this path.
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
      // The constraints must be merged before checkPrimaryKey, so that an inline key also receives
      // the defaults and the external-table rules.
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

      // A shard count, hub lifecycle or changelog count of zero is rejected. Negative values are
      // not checked here.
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
      // A non-external table may keep a row or file format, but STORED BY, LOCATION or USING is
      // unsupported.
      if (!isExternal) {
        if (dd != null && (dd.getStoredBy() != null || dd.getLocation() != null
            || dd.getResources() != null)) {
          unsupported(ctx, "non-external table with STORED BY/LOCATION/USING");
        }
      } else {
        // An external table declared with a format clause but no LOCATION is reported and then
        // built as non-external. Parsing continues past the error.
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
    if (oolConstraints == null) {
      return;
    }

    // The constraints may come from out-of-line declarations or from a single inline column key,
    // as merged by combineCreateTableConstraints. Both paths build them with a primary key.
    PrimaryKeySpec pk = oolConstraints.getPrimaryKey();
    if (ctx.ext != null) {
      // An external table can never carry an enabled or validated primary key. An explicit true is
      // reported and then forced to false, so the statement is still built with the allowed
      // setting.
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
      if (pk.getEnableSpec() == null) { // default true
        pk.setEnableSpec(treeBuilder.literal(true));
      }
      // Non-external defaults cascade: VALIDATE copies ENABLE and RELY copies VALIDATE, so the
      // order of these three checks matters. With NOVALIDATE only, RELY becomes false.
      if (pk.getValidateSpec() == null) { // defaults to ENABLE
        pk.setValidateSpec(treeBuilder.literal(pk.getEnableSpec().value.booleanValue()));
      }
      if (pk.getRelySpec() == null) { // defaults to VALIDATE
        pk.setRelySpec(treeBuilder.literal(pk.getValidateSpec().value.booleanValue()));
      }
    }

    // Only a DISABLE plus VALIDATE pair is rejected; at this point all three specs are non-null,
    // because both branches above fill any missing one, so the value reads cannot see null.
    if (!pk.getEnableSpec().value && pk.getValidateSpec().value) {
      error(pk.getValidateSpec(), "primary.key.disable.validate");
    }

    // Unless odps.sql.pk.inner.enable is "true", any primary key that ends up ENABLE or VALIDATE
    // is an error. This includes the implicit true defaults of a non-external table.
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

  /**
   * Moves a column-level PRIMARY KEY into a table-level ConstraintsSpec. An inline key beside an
   * out-of-line spec, or a second inline key, is reported and left in place. When there are no
   * columns, the out-of-line spec passes through unchanged.
   */
  private ConstraintsSpec combineCreateTableConstraints(
      SyntaxTreeNodeList<NameType> columns, ConstraintsSpec oolConstraints) {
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
      if (oolConstraints != null) {
        error(primaryKey, "constraints.redefine", "PRIMARY KEY");
      } else if (inline != null) {
        error(primaryKey, "multiple.inline.primary.key");
      } else {
        inline = primaryKey;
        // An inline key names no columns, so it gets a clone of the owning column's name. The same
        // name node is not shared between two places in the tree.
        if (primaryKey.getColumns() == null) {
          primaryKey.setColumns(
              new SyntaxTreeNodeList<>(TreeExt.clone(column.getName())));
        }

        // If the column has no DEFAULT or NULL/NOT NULL constraint, its whole constraint spec is
        // dropped. Otherwise only the key node is detached, so those column constraints survive.
        if (constraints.getDefaultValue() == null && constraints.getNullable() == null) {
          column.setConstraints(null);
        } else {
          primaryKey.replaceBy(null);
        }
      }
    }
    return inline == null ? oolConstraints : new ConstraintsSpec(inline.pt,  null, null, inline);
  }

  public void exitTableBuckets(OdpsParser.TableBucketsContext ctx) {
    boolean isRange = ctx.range != null;
    SyntaxTreeNodeList<OrderByExpression> bucketCols = ast(ctx.bucketCols);
    SyntaxTreeNodeList<OrderByExpression> sortCols = astOrNull(ctx.sortCols);
    Expression numOfBuckets = null;
    if (ctx.num != null) {
      numOfBuckets = getBigint(ctx.num);
    }

    // Hash buckets ignore ASC or DESC on the bucket columns. The clearing happens before the
    // clause is built, so the clause sees the final direction.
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
      // The grammar gives either a delimited row format or a SERDE row format, so exactly one of
      // the two branches applies.
      assert ctx.rfs != null;

      // The SERDE branch takes the serde class name and its optional properties.
      ast = new TableRowFormat(pt, ast(ctx.rfs.name), astOrNull(ctx.rfs.serdeprops));
    }
    setAst(ctx, ast);
  }

  /**
   * When none of the three alternatives matches, no AST is set for this context.
   */
  public void exitTableFileFormat(OdpsParser.TableFileFormatContext ctx) {
    SyntaxTreeNodeList<KeyValueProperty> serDeProps = null;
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

}
