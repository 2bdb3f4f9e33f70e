/*
 * Builds TableTypeInfo for a table key from the Odps metadata catalog. A lookup walks project,
 * then an optional schema, then the table, and returns null as soon as one is missing or
 * shard/external metadata fails to load. The result carries column and partition types, primary
 * keys, and storage and view flags. Views get a LazyViewTextLoader that parses the view text into
 * a FunctionDefinition only on demand, and user statistics are turned into parsed StatisticInfo
 * nodes. initialize must run before resolve, because the column and statistics steps use
 * compilerContext and replacementDecimalType.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.StringCompilerInput;
import com.aliyun.odps.compiler.log.TokenPosition;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Constraint;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Shard;
import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.meta.exception.MetaException;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 odps 读取 table type
 */
public class OdpsTableTypeResolver implements TableTypeResolver {
    private final Odps odps;
    private CompilerContext compilerContext;
    /**
     * Set in initialize to the legacy decimal, or to a decimal created from the context's maximum
     * decimal precision and 18; fromColumns applies it to every column.
     */
    private DecimalType replacementDecimalType;

    public OdpsTableTypeResolver(Odps odps) {
        assert odps != null;
        this.odps = odps;
    }

    @Override
    public void initialize(CompilerContext context) {
        this.compilerContext = context;
        replacementDecimalType = context.usingLegacyDecimal() ? DecimalType.DECIMAL_LEGACY :
                DecimalType.create(compilerContext.getTypeConversion().getMaxDecimalPrecision(), 18);
    }

    @Override
    public TableTypeInfo resolve(EntityKey key) {
        return loadTableTypeFromOdps(key);
    }

    private TableTypeInfo loadTableTypeFromOdps(EntityKey key) {
        String viewText = null;
        // Starts as OFFLINE. A shard turns it into HUB or SHARD, and an external table overrides
        // either.
        OdpsTableCategory tableCategory = OdpsTableCategory.OFFLINE;

        Project proj = odps.getProjects().get(key.getProjectName());
        if (proj == null) {
            return null;
        }
        String name = key.getName();
        Table table;
        if (key.getSchemaName() != null) {
            Schema schema = proj.getSchemas().get(key.getSchemaName());
            if (schema == null) {
                return null;
            }
            table = schema.getTables().get(name);
        } else {
            table = proj.getTables().get(name);
        }

        if (table == null) {
            return null;
        }
        try {
            Shard shard = table.getShard();
            if (shard != null) {
                // A hub lifecycle of -1 gives SHARD; any other value gives HUB.
                tableCategory = shard.getHubLifecycle() != -1L ? OdpsTableCategory.HUB : OdpsTableCategory.SHARD;
            }
            if (table.isExternal()) {
                tableCategory = OdpsTableCategory.EXTERNAL;
            }
        } catch (MetaException ex) {
            // A metadata failure is logged as a "table.load.fail" TypeError and yields null, the
            // same result as a missing table.
            compilerContext.getLogger().log(new TypeError(Token.EOF, "table.load.fail", ex.getMessage()));
            return null;
        }

        boolean useExpandedViewText = false;
        // The expanded text is preferred; useExpandedViewText tells the loader to add aliases to
        // project-qualified table factors.
        if (table.isVirtualView() || table.isMaterializedView()) {
            viewText = table.getViewExpandedText();
            if (null == viewText) {
                viewText = table.getViewText();
            } else {
                useExpandedViewText = true;
            }
        }

        TableSchema tableSchema = table.getSchema();
        TableTypeInfo tableTypeInfo = null;
        if (tableSchema != null) {
            TableType columnsType = fromColumns(name, tableSchema.getColumns(), false);
            List<Column> partitionColumns = tableSchema.getPartitionColumns();
            TableType partitionsType = null;
            if (partitionColumns != null && !partitionColumns.isEmpty()) {
                partitionsType = fromColumns(name, partitionColumns, true);
            }

            // If several primary-key constraints are present, the columns of the last one are
            // kept.
            List <String> primaryKeys = null;
            if (table.getConstraints() != null) {
                for (Constraint constraint : table.getConstraints()) {
                    if (constraint instanceof PrimaryKeyConstraint) {
                        primaryKeys = constraint.getColumns();
                    }
                }
            }

            tableTypeInfo = new TableTypeInfo(
                    null,
                    table,
                    tableCategory,
                    columnsType,
                    partitionsType,
                    primaryKeys,
                    table.getStorageDescriptor(),
                    table.isExstorePhysical(),
                    table.isMaterializedView());
        }

        // A view without a schema still gets a TableTypeInfo built from the table and the loader;
        // the assert requires views to have no partitions.
        if (viewText != null) {
            TableTypeInfo.ViewQueryBuilder funDef = new LazyViewTextLoader(key.getProjectName(), name,
                    tableTypeInfo == null ? null : tableTypeInfo.columnsType, viewText, useExpandedViewText, compilerContext);
            assert tableTypeInfo == null || tableTypeInfo.partitionsType == null;
            if (tableTypeInfo == null) {
                tableTypeInfo = new TableTypeInfo(table, funDef);
            } else {
                tableTypeInfo.setViewQuery(funDef);
            }
        }
        // load stat from table
        List<StatisticCounter> stats = table.getUserStats();
        // Statistics are attached only when some TableTypeInfo was built.
        if (tableTypeInfo != null && stats != null) {
            tableTypeInfo.stats = getStatInfos(key.getProjectName(), name, stats);
        }

        return tableTypeInfo;
    }

    /**
     * Placeholder position shared by every generated column node: text "Resolver generated" and
     * the same zero position for start and end.
     */
    private static final ParseTreeInfo GENERATED_INFO = new ParseTreeInfo() {
        @Override
        public String text() {
            return "Resolver generated";
        }

        final TokenPosition generatedPos = new TokenPosition("OdpsTableTypeResolver", 0, 0, 0);

        @Override
        public TokenPosition pos() {
            return generatedPos;
        }

        @Override
        public TokenPosition endPos() {
            return generatedPos;
        }
    };

    private TableType fromColumns(String tableName, List<Column> columns, boolean isPartitions) {
        List<ColumnType> columnTypes = new ArrayList<ColumnType>(columns.size());
        for (Column c : columns) {
            String columnName = c.getName();
            Type columnType = c.getType();
            // The override applies only to partition columns, and only when the context is not
            // Hive-compatible and uses legacy types. For example, a BIGINT partition column
            // becomes STRING before the decimal fix runs.
            if(isPartitions && !compilerContext.isHiveCompatible() && compilerContext.usingLegacyTypes() && columnType != PrimitiveTypes.STRING){
                // partition column 除了STRING，其他所有类型都当做 STRING
                columnType = PrimitiveTypes.STRING;
            }
            columnType = resolveDecimalType(columnType);

            // ast pos 里面没有列对应的行列信息, 使用自定义的 token pos
            columnTypes.add(new ColumnType(GENERATED_INFO, columnType, columnName, tableName, c.isNullable()));
        }
        return new TableType(columnTypes);
    }

    private Type resolveDecimalType(Type type) {
        // A null from fixDecimalType leaves the type unchanged.
        Type fixed = TypeUtil.fixDecimalType(type, replacementDecimalType);
        return fixed == null ? type : fixed;
    }

    private List<StatisticInfo> getStatInfos(final String project, final String name,
                                             List<StatisticCounter> stats) {
        // One parser serves all counters. Each counter is rendered as an "add statistic"
        // statement, parsed under the label "stat_<id>_<project>_<name>", and every StatisticInfo
        // found in it is stamped with the counter id.
        AntlrScriptParser parser = new AntlrScriptParser();
        final List<StatisticInfo> statInfos = new ArrayList<StatisticInfo>(stats.size());
        parser.initialize(compilerContext);
        for (final StatisticCounter stat : stats) {
            String statStmt = makeAddStatStatement(project, name, stat);
            String statName = "stat_" + stat.getId() + '_' + project + '_' + name;
            Script script = parser.parse(
                    new StringCompilerInput(statName, statStmt));
            script.accept(new TreeScanner<Void, Void>() {
                @Override
                public Void visit(StatisticInfo t, Void v) {
                    t.setId(stat.getId());
                    statInfos.add(t);
                    return null;
                }
            }, null);
        }
        return statInfos;
    }

    private static String makeAddStatStatement(String project, String tableName,
                                               StatisticCounter stat) {
        // For a statistic s with expression e and no filter, the text is "add statistic
        // <project>.<table> s e;", with project and table printed through Identifier.
        StringBuilder buf = new StringBuilder("add statistic ");
        buf.append(new Identifier(project))
                .append('.')
                .append(new Identifier(tableName))
                .append(' ')
                .append(stat.getName());
        String exp = stat.getExpression();
        if (exp != null) {
            buf.append(' ')
                    .append(stat.getExpression());
        }
        String filter = stat.getFilter();
        if (filter != null) {
            buf.append(' ')
                    .append(filter);
        }
        buf.append(';');
        return buf.toString();
    }

    @Override
    public TableTypeInfo putIfAbsent(EntityKey key, TableTypeInfo tableTypeInfo) {
        // The catalog view is read-only. With assertions disabled, the call changes nothing and
        // returns null.
        assert false; // 应该只读
        return null;
    }

    @Override
    public TableTypeInfo remove(EntityKey key) {
        assert false;
        return null;
    }

    String getProject(QualifiedName qName) {
        // Without a project qualifier, the catalog's default project is used.
        return qName.getProjectName() != null ? qName.getProjectName().name() : odps.getDefaultProject();
    }

    /**
     * Keeps the view text and context, and parses only when getViewQuery is called; each call
     * parses again because nothing is cached.
     */
    public static class LazyViewTextLoader implements TableTypeInfo.ViewQueryBuilder {

        private String viewText;
        private boolean isExpandedViewText;
        private CompilerContext compilerContext;
        private String project;
        private String name;
        private TableType type;

        public LazyViewTextLoader(String project, String name, TableType type,
                                  String viewText, boolean isExpandedViewText, CompilerContext compilerContext) {
            this.viewText = viewText;
            this.isExpandedViewText = isExpandedViewText;
            this.compilerContext = compilerContext;
            this.project = project;
            this.name = name;
            this.type = type;
        }

        @Override
        public FunctionDefinition getViewQuery() {
            // parse view text.
            AntlrScriptParser parser = new AntlrScriptParser();
            parser.initialize(compilerContext);
            Script script = parser.parse(
                    new StringCompilerInput(project + '.' + name, viewText + "\n;"));

            // A one-element array lets the anonymous scanner store the first statement it finds.
            final Statement[] stmt = new Statement[1];
            new TreeScanner<Void, Void>() {
                @Override
                public Void visit(TableFactor t, Void v) {
                    // Nested factors are handled first. Only project-qualified names get an alias,
                    // so an unaliased p.t receives the alias "p.t".
                    super.visit(t, v);
                    // 如果当前 view 是 expanded view, 对于没有指定 alias 的 table factor 指定一个 alias
                    if (!isExpandedViewText) {
                        return null;
                    }

                    if (t.getAlias() != null) {
                        return null;
                    }
                    if (!(t.getTable() instanceof TableNameRef)) {
                        return null;
                    }
                    TableNameRef tableNameRef = (TableNameRef) t.getTable();
                    QualifiedName name = tableNameRef.getName();
                    if (name.getProjectName() != null) {
                        String generatedAliasName = name.getProjectName().name() + '.' + name.getName().name();
                        t.setAlias(new Identifier(tableNameRef.pt, generatedAliasName));
                    }
                    return null;
                }

                @Override
                public Void scan(SyntaxTreeNode t, Void v) {
                    // Records the first Statement in pre-order that is neither compound nor empty,
                    // then keeps scanning so the alias rewrite still covers the whole tree.
                    if (t == null) {
                        return null;
                    }
                    if (stmt[0] == null
                            && t instanceof Statement
                            && !(t instanceof CompoundStatement)
                            && !(t instanceof EmptyStatement)) {
                        stmt[0] = (Statement) t;
                    }
                    return super.scan(t, v);
                }
            }.scan(script, null);
            Statement firstStmt = stmt[0];
            // An inline function in the script wins over any statement.
            if (script.getFunctions() != null && !script.getFunctions().isEmpty()) {
                // 一个view中只允许出现一次
                return script.getFunctions().get(0);  // 返回 sql 内联函数
            }
            if (firstStmt instanceof CreateViewStatement) {
                return ((CreateViewStatement) firstStmt).getQuery();
            }
            if (firstStmt instanceof CreateSqlFunctionStatement) {
                return ((CreateSqlFunctionStatement) firstStmt).getQuery();
            }
            // Any other first statement must be an expression statement holding a table
            // expression, otherwise the result is null.
            if (!(firstStmt instanceof ExpressionStatement)) {
                return null;
            }
            Expression exp = ((ExpressionStatement) firstStmt).getExpression();
            if (!(exp instanceof TableExpression)) {
                return null;
            }
            // generate function definition
            Variable retVar = new Variable(exp.pt, "@" + name, false);
            TableTypeDeclaration returnTypeDecl = type == null ? null : Type2Decl.fromType(type);
            TableExpression query = (TableExpression) exp;
            AssignmentStatement assignStmt = new AssignmentStatement(retVar, null, query);
            CompoundStatement body = new CompoundStatement(query.pt,
                    new SyntaxTreeNodeList<Statement>(new Statement[]{assignStmt}));

            return new FunctionDefinition(exp.pt, new QualifiedName(project, name),
                    SyntaxTreeNodeList.emptyList(),
                    retVar,
                    returnTypeDecl,
                    body
            );
        }

        @Override
        public String getViewText() {
            return viewText;
        }
    }
}
