/*
 * Builds an in-memory catalogue from DDL script files by parsing each file and walking its syntax
 * tree. Statements become projects, tables, views, functions, servers, partitions, parameters and
 * statistics, all held in the shared DdlOdps. collect must run first: it stores the catalogue,
 * sets up a compiler context, parses each non-empty path, type-checks the script, then scans it so
 * the visit overrides fire in statement order. The catalogue's default project is shared state: a
 * project switch changes where later unqualified names land, and most visits look up tables that
 * earlier statements must already have created.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.AlterPartitionProperties;
import com.aliyun.odps.compiler.AlterTableChangeColumn;
import com.aliyun.odps.compiler.AlterTableClustered;
import com.aliyun.odps.compiler.AlterTablePartition;
import com.aliyun.odps.compiler.AlterTableProperties;
import com.aliyun.odps.compiler.AntlrScriptParser;
import com.aliyun.odps.compiler.ColumnVariableFactor;
import com.aliyun.odps.compiler.CreateServerStatement;
import com.aliyun.odps.compiler.CreateSqlFunctionStatement;
import com.aliyun.odps.compiler.CreateTableLikeStatement;
import com.aliyun.odps.compiler.CreateTableStatement;
import com.aliyun.odps.compiler.CreateUserDefinedFunctionStatement;
import com.aliyun.odps.compiler.CreateViewStatement;
import com.aliyun.odps.compiler.DropViewStatement;
import com.aliyun.odps.compiler.Expression;
import com.aliyun.odps.compiler.ExstoreStatement;
import com.aliyun.odps.compiler.ForeignServerResolver;
import com.aliyun.odps.compiler.InsertTableClause;
import com.aliyun.odps.compiler.InsertTableStatement;
import com.aliyun.odps.compiler.KeyValueProperty;
import com.aliyun.odps.compiler.Literal;
import com.aliyun.odps.compiler.MetaInfoGen;
import com.aliyun.odps.compiler.OdpsHiveTypeConversion;
import com.aliyun.odps.compiler.PartitionExpression;
import com.aliyun.odps.compiler.PartitionWithLocation;
import com.aliyun.odps.compiler.QualifiedName;
import com.aliyun.odps.compiler.ResourceTypeResolver;
import com.aliyun.odps.compiler.Script;
import com.aliyun.odps.compiler.SetStatement;
import com.aliyun.odps.compiler.StatisticInfo;
import com.aliyun.odps.compiler.StatisticStatement;
import com.aliyun.odps.compiler.SwitchProjectStatement;
import com.aliyun.odps.compiler.SyntaxTreeNodeList;
import com.aliyun.odps.compiler.TableTypeResolver;
import com.aliyun.odps.compiler.TreeExt;
import com.aliyun.odps.compiler.TreeScanner;
import com.aliyun.odps.compiler.TypeDeclChecker;
import com.aliyun.odps.compiler.UdtTypeResolver;
import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.FileCompilerInput;
import com.aliyun.odps.compiler.compiler.TreeMapper;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.DdlStorageDescriptor;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.compiler.meta.provider.fs.Item2ExceptionLogger;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.monitor.MetricsMonitor;
import com.aliyun.odps.optimizer.OptimizerListener;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DdlDefinitionCollector extends TreeScanner<Void, Void> {
    //-- in-memory catalogue
    DdlOdps odps;

    /**
     * Path of the DDL file being imported, replaced before each file is parsed.
     */
    String currentDdl;

    //-- current directory of ddl file
    String currentDdlDir;

    /**
     * Created in collect to carry the caller's properties; the context's getProperties and
     * getCompileCommand both read from this one object.
     */
    CompileCommand cmd;

    /**
     * Files are handled one at a time in array order, with null or empty entries skipped, and
     * catalogue state carries over between files. A project switched to in one file therefore
     * stays the default for the next. Progress is printed to standard output as each file is
     * imported.
     */
    public void collect(final DdlOdps odps, final String[] ddlFiles, Properties props) {
        this.odps = odps;
        cmd = new CompileCommand();
        cmd.setProperties(props);

        final Logger logger = new Item2ExceptionLogger();

        // The parser and checker share this context. It is Hive-compatible, uses non-legacy types
        // but legacy decimals and a fixed time zone, and returns null for every resolver, the
        // default project, the tree mapper, and the listener and monitor lists.
        CompilerContext ctx = new CompilerContext() {
            @Override
            public TypeConversion getTypeConversion() {
                return new OdpsHiveTypeConversion();
            }

            @Override
            public Odps getOdps() {
                return odps;
            }

            @Override
            public Properties getProperties() {
                return cmd.getProperties();
            }

            @Override
            public Logger getLogger() {
                return logger;
            }

            @Override
            public boolean isHiveCompatible() {
                return true;
            }

            @Override
            public boolean usingLegacyTypes() {
                return false;
            }

            @Override
            public boolean usingLegacyDecimal() {
                return true;
            }

            @Override
            public Timestamp getQueryTimestamp() {
                // A new timestamp is taken on each call, so two calls within one import may
                // differ.
                return new Timestamp(System.currentTimeMillis());
            }

            @Override
            public TimeZone getProjectTimeZone() {
                return TimeZone.getTimeZone("Asia/Shanghai");
            }

            @Override
            public CompileCommand getCompileCommand() {
                return cmd;
            }

            @Override
            public TableTypeResolver getTableResolver() {
                return null;
            }

            @Override
            public ResourceTypeResolver getResourceResolver() {
                return null;
            }

            @Override
            public UdtTypeResolver getUdtResolver() {
                return null;
            }

            @Override
            public FunctionResolver getFunctionResolver() {
                return null;
            }

            @Override
            public FunctionResolver getBuiltInFunctionResolver() {
                return null;
            }

            @Override
            public ForeignServerResolver getForeignServerResolver() {
                return null;
            }

            @Override
            public String getDefaultProject() {
                return null;
            }

            @Override
            public TreeMapper getTreeMapper() {
                return null;
            }

            @Override
            public List<OptimizerListener> getOptimizerListeners() {
                return null;
            }

            @Override
            public List<MetricsMonitor> getMetricsMonitors() {
                return null;
            }
        };

        AntlrScriptParser ddlParser = new AntlrScriptParser();
        ddlParser.initialize(ctx);
        // Schema comments are ignored unless the property is set. Boolean.parseBoolean returns
        // true only for a case-insensitive "true", so a value such as "yes" turns the option off.
        // Invalid properties are tolerated rather than rejected.
        boolean ignoreSchemaComment =
                Boolean.parseBoolean(props.getProperty("ignore.schema.comment", "true"));
        ddlParser.setIgnoreSchemaComment(ignoreSchemaComment);
        ddlParser.setIgnoreInvalidProperty(true);

        for (String ddlFile : ddlFiles) {
            if (ddlFile == null || ddlFile.isEmpty()) {
                continue;
            }

            currentDdl = ddlFile;
            // For "ddl/a.sql" the parent is "ddl"; for a bare "a.sql" getParent returns null, so
            // the directory becomes ".".
            currentDdlDir = new File(currentDdl).getParent();
            if (currentDdlDir == null) {
                currentDdlDir = ".";
            }

            System.out.print("importing \"" + ddlFile + "\"...");
            Script ddlScript = ddlParser.parse(new FileCompilerInput(ddlFile));
            TypeDeclChecker<Void, Void> typeDeclChecker = new TypeDeclChecker<Void, Void>();
            typeDeclChecker.initialize(ctx);
            typeDeclChecker.setLogger(logger);
            // The type-declaration check covers the whole script before scan dispatches its
            // statements to the visit methods below.
            ddlScript.accept(typeDeclChecker, null);
            scan(ddlScript, null);
            System.out.println(" done");
        }
    }

    //### statement visitor
    @Override
    public Void visit(SwitchProjectStatement t, Void v) {
        // The comparison ignores case, so switching to the current default in a different casing
        // changes nothing. Any other name is created when absent and becomes the default for the
        // statements that follow.
        String currentProject = t.getProject().name();
        if (!currentProject.equalsIgnoreCase(odps.getDefaultProject())) {
            Project proj = odps.getProjects().get(currentProject);
            if (proj == null) {
                odps.getProjects().create(currentProject);
            }
            odps.setDefaultProject(currentProject);
        }
        return null;
    }

    @Override
    public Void visit(SetStatement t, Void v) {
        // Records the key name and value expression on whichever project is the default at this
        // point in the script.
        odps.getProjects().get(odps.getDefaultProject()).getParameters()
                .put(t.getKey().name(), t.getValue());

        return null;
    }

    @Override
    public Void visit(CreateTableStatement t, Void v) {
        // Statements without a column schema add no table.
        if (t.getColumnSchema() == null) {
            return null;
        }
        // The table is generated into the current default project and cast to DdlTable before it
        // is added.
        DdlTable table = (DdlTable) MetaInfoGen.generate(odps.getDefaultProject(), t);
        odps.addTable(table);
        return null;
    }

    @Override
    public Void visit(CreateUserDefinedFunctionStatement t, Void v) {
        // The project is ensured before DdlFunction.create resolves resources against the
        // catalogue.
        String projectName = getProject();
        odps.getOrCreateProject(projectName);
        DdlFunction function = DdlFunction.create(odps, projectName, t);
        odps.addFunction(function);
        return null;
    }

    @Override
    public Void visit(CreateViewStatement t, Void v) {
        // Views go through the same path as tables and are stored as table entries in the default
        // project.
        DdlTable table = (DdlTable) MetaInfoGen.generate(odps.getDefaultProject(), t);
        odps.addTable(table);
        return null;
    }

    @Override
    public Void visit(CreateServerStatement t, Void v) {
        // The server is generated with the default project and a null second argument, then
        // registered on the catalogue.
        DdlServer server = (DdlServer) MetaInfoGen.generate(odps.getDefaultProject(), null, t);
        odps.addServer(server);
        return null;
    }

    @Override
    public Void visit(CreateSqlFunctionStatement t, Void v) {
        // As for user-defined functions, the project is ensured before resources are resolved.
        String projectName = getProject();
        odps.getOrCreateProject(projectName);
        DdlFunction function = DdlFunction.create(odps, projectName, t);
        odps.addFunction(function);
        return null;
    }

    @Override
    public Void visit(DropViewStatement t, Void v) {
        // Does nothing when the project or view is absent. A match is deleted by the name the
        // table reports.
        String projectName = getProject(t.getName());
        Project project = odps.getProjects().get(projectName);
        if (project != null) {
            Tables tables = project.getTables();
            Table table = tables.get(t.getName().getName().name());
            if (table != null) {
                tables.delete(table.getName());
            }
        }

        return null;
    }

    @Override
    public Void visit(CreateTableLikeStatement t, Void v) {
        // An unqualified source name resolves against the current default project. The source
        // table must already be in the catalogue.
        QualifiedName likeTableName = t.getLikeTable().getName();
        String likeProject =
                likeTableName.getProjectName() == null ? getProject() : likeTableName
                        .getProjectName().toString();
        String likeName = likeTableName.getName().name();
        DdlTable likeTable = (DdlTable)odps.getProjects().get(likeProject).getTables().get(likeName);

        QualifiedName tableName = t.getTable().getName();
        String project =
                tableName.getProjectName() == null ? getProject() : tableName.getProjectName()
                        .toString();
        String name = tableName.getName().name();

        // The new table is OFFLINE and takes only the source's comment, schema and retention. The
        // remaining arguments are null, so storage settings, parameters and partitions are not
        // carried over.
        DdlTable table =
                new DdlTable(Table.Category.OFFLINE, name, project, likeTable.getComment(),
                        likeTable.getSchema(), null, likeTable.getRetention(),
                        null,
                        null, null);
        odps.addTable(table);
        return null;
    }

    /**
     * A value of 1 to 255 characters drawn from word characters, colon, hyphen, dollar, hash, dot,
     * at, exclamation mark or space. "v1.0 a" matches; "a/b" and an empty value do not.
     */
    private static Pattern partValPattern = Pattern.compile("[\\w:\\-$#.@! ]{1,255}");

    @Override
    public Void visit(AlterTablePartition t, Void v) {
        // Drops and purges are ignored, so partitions are never removed from the catalogue here.
        if (t.isDrop() || t.isPurge()) {
            return null;
        }

        DdlTable table = getTable(t.getTable().getName());

        if (table != null) {
            // Each added spec is validated by getPartitionSpec and registered as a new
            // DdlPartition under that spec.
            for (PartitionWithLocation partitionSpec : t.getPartitionSpecs()) {
                PartitionSpec spec = getPartitionSpec(partitionSpec.getPartitionSpec());
                DdlPartition partition = new DdlPartition(table, spec);
                table.addPartition(spec, partition);
            }
        }

        return null;
    }

    @Override
    public Void visit(AlterTableClustered t, Void v) {
        // The existing table is attached to the syntax node before MetaInfoGen builds a modified
        // copy. Only the copy's storage descriptor is moved onto the existing table, so its schema
        // and partitions stay as they were.
        String project = getProject(t.getTable().getName());
        String name = t.getTable().getName().getName().name();
        DdlTable table = (DdlTable)odps.getProjects().get(project).getTables().get(name);
        TreeExt.setTable(t.getTable(), table);
        DdlTable modified = (DdlTable)MetaInfoGen.generate(odps.getDefaultProject(), t);
        table.setStorageDescriptor(modified.getStorageDescriptor());

        return null;
    }

    @Override
    public Void visit(AlterTableChangeColumn t, Void v) {  // (table.column, changeTo.newName)
        // Name matching is case-insensitive and renames every matching column. The table is
        // rebuilt and replaced, not mutated, so the storage descriptor's column list and the
        // schema both carry the new name while partition columns and recorded partitions stay.
        String oldName = t.getColumn().toString();
        String newName = t.getChangeTo().getNewName().name();
        String project = getProject(t.getTable().getName());
        String name = t.getTable().getName().getName().name();
        Tables tables = odps.getProjects().get(project).getTables();

        DdlTable table = (DdlTable) tables.get(name);
        TableSchema schema = table.getSchema();
        List<Column> columns = schema.getColumns();
        // Columns that do not match keep their original objects, and the column order is
        // unchanged.
        List<Column> modifiedColumns = new ArrayList<>(columns.size());
        for (Column column : columns) {
            if (column.getName().equalsIgnoreCase(oldName)) {
                column =
                        new DdlColumn(newName, column.getType(), column.getComment(),
                                column.isNullable(), column.getDefaultValue());
            }
            modifiedColumns.add(column);
        }

        DdlStorageDescriptor sd = (DdlStorageDescriptor) table.getStorageDescriptor();
        sd =
                new DdlStorageDescriptor(modifiedColumns, sd.getLocation(), sd.getInputFormat(),
                        sd.getOutputFormat(), sd.getSerDeInfo(),
                        sd.getBucketColumns(), sd.getBucketColumnOrders(),
                        sd.getSortColumns(),
                        sd.getBucketCount(), sd.getParameters());

        schema = new DdlTableSchema(modifiedColumns, schema.getPartitionColumns());

        DdlTable modified =
                new DdlTable(table.category, table.name, table.project, table.comment, schema,
                        table.shard,
                        table.retention, table.viewText, sd, table.parameters, table.stats);
        // The new table is given the same partitions collection by assignment, so partitions added
        // earlier survive the rename.
        modified.partitions = table.partitions;
        tables.delete(table.getName());
        tables.create(modified);

        return null;
    }

    @Override
    public Void visit(InsertTableStatement t, Void v) {
        // The partition expressions come from the insert clause, and the target table must already
        // exist.
        InsertTableClause insert = t.getInsert().getInsert();
        QualifiedName name = insert.getTable().getName();
        DdlTable table = getTable(name);
        assert (table != null);
        List<PartitionExpression> partitions = insert.getPartitions();
        PartitionSpec partSpec = new PartitionSpec();
        // Each partition value must be a literal, or the cast fails. Unlike getPartitionSpec, the
        // literal's toString is used with no pattern check or source-text handling.
        for (PartitionExpression partExp : partitions) {
            partSpec.set(partExp.getName().name(), ((Literal) partExp.getValue()).value().toString());
        }

        // A missing partition is created and then read back, so later code always works with the
        // stored instance.
        Partition partition = table.getPartition(partSpec);
        if (partition == null) {
            table.addPartition(partSpec, new DdlPartition(table, partSpec));
            partition = table.getPartition(partSpec);
        }

        ((DdlPartition) partition).setSize(100);

        return null;
    }

    @Override
    public Void visit(ExstoreStatement t, Void v) {
        String project = getProject(t.getTable().getName());
        String name = t.getTable().getName().getName().name();
        Tables tables = odps.getProjects().get(project).getTables();

        Table table = (DdlTable)tables.get(name);
        if (table.isVirtualView()) {
            throw new RuntimeException("cannot create exstore table for view: " + project + '.'
                    + name);
        }

        String exstoreTableName = name + "_exst";

        Table existingExstoreTable = tables.get(exstoreTableName);
        if (existingExstoreTable != null) {
            if (existingExstoreTable.isExstorePhysical()) {
                // do nothing
            } else {
                throw new RuntimeException("non exstore table " + project + '.'
                        + exstoreTableName);
            }
        } else {
            TableSchema schema = table.getSchema();

            // pt_start and pt_end replace the first partition column and the rest are kept.
            // Partition columns (ds, hr) become (pt_start, pt_end, hr), and a table with no
            // partition columns still gets (pt_start, pt_end).
            List<Column> partitionCols = schema.getPartitionColumns();
            List<Column> exstorePartitionCols = new ArrayList<>(partitionCols.size() + 1);
            exstorePartitionCols.add(new DdlColumn("pt_start", StringType.STRING, null, false,
                    null));
            exstorePartitionCols
                    .add(new DdlColumn("pt_end", StringType.STRING, null, false, null));
            for (int i = 1; i < partitionCols.size(); ++i) {
                exstorePartitionCols.add(partitionCols.get(i));
            }
            TableSchema exstoreTableSchema = new DdlTableSchema(schema.getColumns(), exstorePartitionCols);

            DdlStorageDescriptor sd = (DdlStorageDescriptor) table.getStorageDescriptor();
            // The descriptor goes through the copy constructor rather than being shared.
            sd = new DdlStorageDescriptor(sd);

            // The companion keeps the source's project, comment, data columns, shard, retention,
            // parameters and user stats, and is marked EXSTORE.
            DdlTable exstoreTable =
                    new DdlTable(Table.Category.EXSTORE, new EntityKey(table.getProject(), null, exstoreTableName),
                            table.getComment(), exstoreTableSchema, table.getShard(),
                            table.getRetention(),
                            null, sd, table.getParameters(), table.getUserStats(),
                            true, null);
            tables.delete(exstoreTableName);
            tables.create(exstoreTable);
        }

        return null;
    }

    @Override
    public Void visit(StatisticStatement t, Void v) {
        // Only ADD statements are recorded; every other type is ignored.
        if (t.getType() == StatisticStatement.Type.ADD) {
            DdlTable table = getTable(t.getTable().getName());
            if (table != null) {
                StatisticInfo statInfo = t.getInfo();

                ArrayList<String> cols = null;
                if (statInfo.getColumns() != null) {
                    cols = new ArrayList<>();
                    for (ColumnVariableFactor col : statInfo.getColumns()) {
                        cols.add(col.getName().name());
                    }
                }

                String filter = null;
                if (statInfo.getFilter() != null) {
                    filter = statInfo.getFilter().toString();
                }

                String exp = null;
                StatisticInfo.Category statCat = statInfo.getCategory();

                // For EXPRESSION_CONDITION the filter text becomes the expression and the filter
                // is cleared. Otherwise column names are joined with commas, so columns a and b
                // give "a,b". With no columns the expression stays null.
                if (statCat == StatisticInfo.Category.EXPRESSION_CONDITION) {
                    exp = filter;
                    filter = null;
                } else if (cols != null) {
                    StringBuilder buf = new StringBuilder();
                    for (int i = 0; i < cols.size(); ++i) {
                        if (i > 0) {
                            buf.append(',');
                        }
                        buf.append(cols.get(i));
                    }
                    exp = buf.toString();
                }

                // The category's string form is the key for the stat.
                table.addStat(statInfo.getCategory().toString(), exp, filter);
            }
        }

        return null;
    }

    /**
     * An unqualified name resolves against the default project. A missing project or table throws
     * a RuntimeException naming it, so this method never returns null.
     */
    DdlTable getTable(QualifiedName tableName) {
        String project = (tableName.getProjectName() == null) ? getProject() : tableName.getProjectName().name();
        String table = tableName.getName().name();
        DdlProject ddlProject = (DdlProject) odps.getProjects().get(project);
        if (ddlProject == null) {
            throw new RuntimeException("project " + project + " not found");
        }

        DdlTable ddlTable = (DdlTable) odps.getProjects().get(project).getTables().get(table);
        if (ddlTable == null) {
            throw new RuntimeException("table " + project + '.' + table + " not found");
        }

        return ddlTable;
    }

    @Override
    public Void visit(AlterPartitionProperties t, Void v) {
        DdlTable table = getTable(t.getTable().getName());

        PartitionSpec partitionSpec = getPartitionSpec(t.getTablePartition().getPartitions());
        DdlPartition partition = (DdlPartition) table.getPartition(partitionSpec);
        if (partition == null) {
            throw new RuntimeException("table " + t.getTable() + " does not have partition" + partitionSpec.toString());
        }

        Map<String, String> properties = partition.getParameters() == null ? new HashMap<String, String>()
                : partition.getParameters();

        t.getProperties().forEach(s -> properties.put(s.getKey().value().toLowerCase(), s.getValue().value().toLowerCase()));
        partition.setParameter(properties);
        return null;
    }

    @Override
    public Void visit(AlterTableProperties alterTableProperties, Void aVoid) {
        String projectName = getProject(alterTableProperties.getTable().getName());
        Project project = odps.getProjects().get(projectName);
        if (project == null) {
            return null;
        }
        Table table = project.getTables().get(alterTableProperties.getTable().getName().getName().name());
        if (table == null) {
            return null;
        }

        for (KeyValueProperty keyValueProperty : alterTableProperties.getProperties()) {
            table.getParameters().put(keyValueProperty.getKey().value(), keyValueProperty.getValue().value());
        }

        return super.visit(alterTableProperties, aVoid);
    }

    /**
     * A null value means a dynamic partition and a non-literal value is rejected; both throw.
     * Names are set in the order the expressions appear.
     */
    public PartitionSpec getPartitionSpec(SyntaxTreeNodeList<PartitionExpression> partExps) {
        PartitionSpec partitionSpec = new PartitionSpec();
        for (PartitionExpression partExp : partExps) {
            Expression value = partExp.getValue();
            if (value == null) {
                throw new RuntimeException("dynamic partition is not supported in alter table ... add partition ...");
            }
            if (!(value instanceof Literal)) {
                throw new RuntimeException("partition value must be a literal");
            }
            Object valObj = ((Literal)value).value();
            String partitionValue;
            // A numeric literal whose printed value differs from its source text keeps the source
            // text. If 01 yields the number 1, "01" is kept; if 1.50 yields 1.5, "1.50" is kept.
            if ((valObj instanceof Long || valObj instanceof Integer || valObj instanceof Double)
                    && !valObj.toString().equals(value.parseTreeInfo().text())) {
                partitionValue = value.parseTreeInfo().text();
            } else {
                partitionValue = ((Literal) value).value().toString();
            }
            // The final text must satisfy partValPattern, or the whole spec is rejected.
            if (!partValPattern.matcher(partitionValue).matches()) {
                throw new RuntimeException("invalid partition value " + partitionValue);
            }
            partitionSpec.set(partExp.getName().name(), partitionValue);
        }
        return partitionSpec;
    }

    /**
     * A qualified name uses its own project; otherwise the current default project is used.
     */
    String getProject(QualifiedName qName) {
        return qName.getProjectName() == null ? getProject() : qName.getProjectName().name();
    }

    String getProject() {
        return odps.getDefaultProject();
    }
}
