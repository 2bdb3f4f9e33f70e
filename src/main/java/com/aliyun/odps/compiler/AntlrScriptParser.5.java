package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.parser.OdpsParserRuleContext;
import java.util.Properties;

/**
 * Tree listener that turns ANTLR parse contexts into statement nodes on exit, so child nodes are
 * already built when a parent's exit method reads them through ast/astOrNull.
 */
public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser {

    /**
     * When true, checkPartitionProperties returns before validating any partition property key or
     * value.
     */
    boolean ignoreInvalidProperty = false;
    CompilerContext context;
    TreeBuilder treeBuilder;

    // * ------------ statement ----------------
    // alterStatement
    @Override
    public void exitAlterStatement(OdpsParser.AlterStatementContext ctx) {

        // Stays null when no branch builds a node (for example ALTER MATERIALIZED VIEW with
        // neither rewrite nor rebuild, or ALTER SCHEMA with another suffix), and setAst still
        // records that null.
        Statement ast = null;
        if (ctx.tableSuffix != null) {
            OdpsParser.AlterTableStatementSuffixContext tableSuffix = ctx.tableSuffix;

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
                    // Neither this check nor the CONCATENATE check returns, so whether parsing
                    // goes on afterwards depends on how unsupported reports the error.
                    unsupported(ctx, "ALTER TABLE ... SET SERDE ...");
                }
                if (tableSuffix.tblPartition.alterStatementSuffixMergeFiles() != null) {
                    if (tableSuffix.tblPartition.alterStatementSuffixMergeFiles().KW_CONCATENATE() != null) {
                        unsupported(ctx, "ALTER TABLE ... CONCATENATE");
                    }
                    // Plain MERGE SMALLFILES and CONCATENATE both reach here; CONCATENATE is
                    // reported first and only goes on to build a node if unsupported does not
                    // throw.
                    ast = handleAlterTableMergeSmallFiles(ctx);
                } else if (tableSuffix.tblPartition.alterStatementSuffixPartitionLifecycle() != null) {
                    ast = handleAlterTableLifecycle(ctx, tableSuffix.tblPartition.alterStatementSuffixPartitionLifecycle());

                } else if (tableSuffix.tblPartition.properties != null) {
                    ast = handleAlterPartitionProperties(ctx,
                        ctx.tableSuffix.tblPartition.properties.tableProperties());

                } else if (ctx.tableSuffix.partition != null &&
                    ctx.tableSuffix.tblPartition.alterStatementSuffixRenamePart() != null) {
                    ast = handleAlterTableChangePartition(ctx, ctx.tableSuffix.tblPartition);

                } else if (ctx.tableSuffix.tblPartition.alterStatementSuffixBucketNum() != null) {
                    ast = handleAlterTableChangeShards(ctx, ctx.tableSuffix.tblPartition.alterStatementSuffixBucketNum());

                } else if (ctx.tableSuffix.tblPartition.alterStatementSuffixClusterbySortby() != null) {
                    OdpsParser.AlterStatementSuffixClusterbySortbyContext cluster =
                        ctx.tableSuffix.tblPartition.alterStatementSuffixClusterbySortby();
                    // Three forms: CLUSTERED BY with buckets, a shard spec handed to the shard
                    // handler, or a NOT CLUSTERED / NOT SORTED toggle with no bucket node.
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
                    // DROP COLUMN is gated on odps.sql.allow.schema.evolution; any value other
                    // than a case-insensitive "true", including an absent key, counts as disabled.
                    if (!isSchemaEvolution2Enabled()) {
                        unsupported(ctx, "ALTER TABLE ... DROP COLUMN ...");
                    }
                    ast = handleAlterTableDropColumns(ctx, tableSuffix.tblPartition.alterStatementSuffixDropCol());

                } else {

                    // Reaching here with a rename means the outer partition was null, so the
                    // rename source is missing.
                    if (tableSuffix.tblPartition.alterStatementSuffixRenamePart() != null) {
                        error(ctx.tableName(), "alter.missing.source");
                        // Raised after the error is recorded so the caller stops building this
                        // statement.
                        throw new MissingAstPartException();
                    }

                    // SET FILEFORMAT is accepted only on a whole table, never with a PARTITION
                    // clause.
                    if (tableSuffix.tblPartition.alterStatementSuffixFileFormat() != null) {
                        if (tableSuffix.partition != null) {
                            unsupported(ctx, "ALTER TABLE ... PARTITION ... SET FILEFORMAT");
                        }
                        ast = handleAlterTableSetFileFormat(ctx, tableSuffix.tblPartition.alterStatementSuffixFileFormat());
                    } else {
                        // The first token of the partition suffix goes into the message, so each
                        // unhandled form is named by its keyword.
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
                if (properties != null) {
                    for (KeyValueProperty property : properties) {
                        // COMMENT (any case) is the only view property allowed; every other key is
                        // reported but the loop keeps going, so all bad keys are listed.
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
            // The branch is chosen by calling alterMaterializedViewStatementSuffix() but reads the
            // labelled field materializedViewSuffix; both are assumed to point to the same child.
            OdpsParser.AlterMaterializedViewStatementSuffixContext mvContext = ctx.materializedViewSuffix;
            if (mvContext.alterMaterializedViewSuffixRewrite() != null) {
                OdpsParser.AlterMaterializedViewSuffixRewriteContext rewriteContext = mvContext.alterMaterializedViewSuffixRewrite();
                // The false here only matters when neither ENABLE nor DISABLE was parsed and
                // unsupported does not throw.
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
            // ctx.p holds properties to set; when it is absent, the keys in ctx.k are to be unset,
            // which picks UNSETPROPS below.
            SyntaxTreeNodeList<KeyValueProperty> props = ast(ctx.p, ctx.k);
            // ctx.u marks a user target; any other named principal is treated as a role.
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
            // The schema name is parsed as a table-name rule, so only its qualified name is kept.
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

    /**
     * Reads the session properties on each call, so a setting changed in the compiler context
     * takes effect at once.
     */
    private boolean isSchemaEvolution2Enabled() {
        Properties properties = context.getProperties();
        return Boolean.parseBoolean(
            properties.getProperty("odps.sql.allow.schema.evolution", "false"));
    }

    /**
     * One suffix rule covers three operations: a constraint spec means ADD, a new name alone means
     * RENAME, and anything else means REMOVE of the constraint named by c.n.
     */
    private Statement handleAlterTableConstraints(OdpsParser.AlterStatementContext ctx,
                                                  OdpsParser.AlterStatementSuffixAddConstraintContext c) {
        Identifier name = astOrNull(c.n);
        Identifier newName = astOrNull(c.nn);
        ConstraintsSpec spec = astOrNull(c.oolc);
        AlterTableConstraintStatement.OpType type = AlterTableConstraintStatement.OpType.REMOVE;
        if (spec != null) {
            type = AlterTableConstraintStatement.OpType.ADD;
            PrimaryKeySpec primaryKey = spec.getPrimaryKey();
            // The grammar is assumed to allow only a primary-key spec here; with assertions off, a
            // missing key would fail on the line below.
            assert primaryKey != null;
            // A primary key added by ALTER must be stated as both DISABLE and NOVALIDATE; leaving
            // either one out or setting it to true is an error.
            if (primaryKey.getEnableSpec() == null || primaryKey.getEnableSpec().value() ||
                    primaryKey.getValidateSpec() == null || primaryKey.getValidateSpec().value()) {
                error(primaryKey, "add.primary.key.enabled");
            }
            // The defaults below fill in every absent flag as false, and an unnamed key gets the
            // name PRIMARY, so later stages never see nulls.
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
                primaryKey.setName(treeBuilder.identifier("PRIMARY"));
            }
        } else if (newName != null) {
            type = AlterTableConstraintStatement.OpType.RENAME;
        }
        return new AlterTableConstraintStatement(pt(ctx), type, ast(ctx.tableName()),
            name, newName, spec == null ? null : spec.getPrimaryKey());
    }

    private Statement handleAlterTableMergePartition(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterTableMergePartitionSuffixContext t) {
        TableNameRef table = ast(ctx.tableName());
        boolean checkExists = t.c != null;
        SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> src = ast(t.src);
        SyntaxTreeNodeList<PartitionExpression> dest = ast(t.dest);
        boolean purge = t.p != null;
        return new AlterTableMergePartition(pt(ctx), table, src, dest, checkExists, purge);
    }

    private Statement handleAlterTableLifecycle(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterStatementSuffixPartitionLifecycleContext t) {
        TableNameRef table = ast(ctx.tableName());
        SyntaxTreeNodeList<PartitionExpression> partition =
            astOrNull(ctx.tableSuffix.partitionSpec());
        boolean enable = t.KW_ENABLE() != null;
        return new AlterPartitionLifecycle(pt(ctx), new TablePartition(table.pt, table, partition), enable);
    }

    private Statement handleAlterTableChangeOwner(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterTableChangeOwnerContext t) {
        TableNameRef table = ast(ctx.tableName());
        StringLiteral newOwner = ast(t.stringLiteral());
        return new AlterTableChangeOwner(pt(ctx), table, newOwner);
    }

    private Statement handleAlterTableEnableHubTable(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterTableEnableHubTableContext t) {
        TableNameRef table = ast(ctx.tableName());
        // Both numbers are required: the first is the shard count and the second the hub
        // lifecycle; fewer than two leaves the statement incomplete.
        if (t.Number() != null && t.Number().size() >= 2) {
            BigintLiteral shards = getBigint(t.Number(0));
            BigintLiteral hub = getBigint(t.Number(1));
            return new AlterTableEnableHub(pt(ctx), table, shards, hub);
        }
        throw new MissingAstPartException();
    }

    private void checkPartitionProperties(SyntaxTreeNodeList<KeyValueProperty> props) {
        if (props == null) {
            return;
        }
        for (KeyValueProperty prop : props) {
            // Keys and values are lowercased, so the checks below ignore case.
            String key = prop.getKey().value().toLowerCase();
            String value = prop.getValue().value().toLowerCase();
            // This sits inside the loop, so once the flag is set not even the first property is
            // checked.
            if (ignoreInvalidProperty) {
                return;
            }
            if (key.equals("is_exstore")) {
                if (!value.equals("true") && !value.equals("false")) {
                    error(prop.getValue(), "unsupported.enum", "boolean", value);
                    // Returns after the first bad value, so later properties are not checked;
                    // unknown keys at the bottom do not return.
                    return;
                }
            } else if (key.equals("storagestrategy.hint")) {
                // value comes from toLowerCase and is never null here, so only the
                // restore/freeze/none check matters.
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

    /**
     * Returns true when the key is a cache key, even when its value is invalid, so the caller does
     * not also report it as an unknown key.
     */
    private boolean checkCacheProperties(String key, StringLiteral value) {
        if (key.equals("cache")) {
            if (!value.value.equalsIgnoreCase("true")
                && !value.value.equalsIgnoreCase("false")) {
                error(value, "unsupported.enum", "boolean", value);
            }
            return true;
        } else if (key.equals("cache_expiration")) {
            try {
                // The value is parsed as a 32-bit int although the error names BIGINT, so for
                // example "3000000000" is rejected.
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
        SyntaxTreeNodeList<KeyValueProperty> props = astOrNull(properties);
        SyntaxTreeNodeList<PartitionExpression> partition =
            astOrNull(ctx.tableSuffix.partitionSpec());
        // Partition properties need a PARTITION clause; the error is recorded but the node is
        // still built with a null partition.
        if (partition == null) {
            error(ctx, "alter.table.partition.required");
        }
        checkPartitionProperties(props);
        return new AlterPartitionProperties(pt(ctx),
            new TablePartition(table.pt, table, partition),
            props);
    }

    private Statement handleAlterTableTouch(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterStatementSuffixTouchContext touch) {
        TableNameRef table = ast(ctx.tableName());

        SyntaxTreeNodeList<SyntaxTreeNodeList<PartitionExpression>> partitions = new SyntaxTreeNodeList<>();
        for (OdpsParser.PartitionSpecContext context : touch.partitionSpec()) {
            SyntaxTreeNodeList<PartitionExpression> p = ast(context);
            partitions.add(p);
        }
        // TOUCH with no partitions gives null instead of an empty list, which marks a whole-table
        // touch.
        return new AlterTableTouch(pt(ctx), table, partitions.isEmpty() ? null : partitions);
    }

    private Statement handleAlterTableChangeShards(OdpsParser.AlterStatementContext ctx, OdpsParser.AlterStatementSuffixBucketNumContext bucket) {
        TableNameRef table = ast(ctx.tableName());
        // Number(0) and Number(1) line up with num and hubLifeCycle only when num comes first in
        // the rule; a hub lifecycle alone would read index 1 that does not exist.
        BigintLiteral shards = bucket.num == null ? null : getBigint(bucket.Number(0));
        BigintLiteral hub = bucket.hubLifeCycle == null ? null : getBigint(bucket.Number(1));
        return new AlterTableShards(pt(ctx), table, null, null, shards, hub);
    }

    private Statement handleAlterTableChangeShards2(OdpsParser.AlterStatementContext ctx, OdpsParser.TableShardsContext cluster) {
        TableNameRef table = ast(ctx.tableName());
        BigintLiteral shards = getBigint(cluster.Number());
        SyntaxTreeNodeList<Identifier> keys = astOrNull(cluster.columnNameList());
        SyntaxTreeNodeList<OrderByExpression> sorts = astOrNull(cluster.columnNameOrderList());
        return new AlterTableShards(pt(ctx), table, keys, sorts, shards, null);
    }

    private Statement handleAlterTableClustered(OdpsParser.AlterStatementContext ctx, OdpsParser.TableBucketsContext cluster) {
        TableNameRef table = ast(ctx.tableName());
        BigintLiteral shards = getBigint(cluster.Number());
        SyntaxTreeNodeList<Identifier> keys = astOrNull(cluster.clusterColumnNameOrderList());
        SyntaxTreeNodeList<OrderByExpression> sorts = astOrNull(cluster.columnNameOrderList());
        // The built clause is not passed on; the statement is made from the separately read keys
        // and sorts.
        ClusteredByClause clusteredBy = ast(cluster);
        return new AlterTableShards(pt(ctx), table, keys, sorts, shards, null);
    }

    // columnNameOrderList
    @Override
    public void exitColumnNameOrderList(OdpsParser.ColumnNameOrderListContext ctx) {
        // astOrNull over the list of child orders, so an empty list may come back as null.
        setAst(ctx, astOrNull(ctx.columnNameOrder()));
    }

    // clusterColumnNameOrderList
    @Override
    public void exitClusterColumnNameOrderList(OdpsParser.ClusterColumnNameOrderListContext ctx) {
        setAst(ctx, astOrNull(ctx.columnNameOrder()));
    }

    // NULLS FIRST/LAST ordering needs streamline v2 and is not offered in public mode
    private void checkStreamlineV2Enabled(OdpsParserRuleContext ctx) {
        Properties properties = context.getProperties();

        // Public mode reports an error but does not return, so the missing-dependency errors below
        // are also reported.
        if (properties.getProperty("alsario.odps.mode.public", "false").equals("true")) {
            error(ctx, "nullOrder.not.supported");
        }

        String streamlinexEnable = properties.getProperty("odps.sql.executionengine.streamlinex.enable.all");
        // Both engine settings must be set, matched without case; each missing one is reported
        // separately, naming the key=value that is needed.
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
        Identifier columnName = ast(ctx.identifier());
        boolean desc = ctx.desc != null;

        // Null means no NULLS FIRST/LAST was written, so the default null ordering applies; only
        // an explicit choice triggers the engine check.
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

}
