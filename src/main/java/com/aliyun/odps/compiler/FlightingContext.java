/*
 * Turns a data task's table outputs into a replay run and describes each output table as a JSON
 * array. getInstance builds a context from properties and returns null unless the original-project
 * key is set. The instance generate first tags UDF calls whose resources changed after the
 * original execution time, then computes lineage and stability. A scan over the task rewrites each
 * table sink to the flighting project, converts external targets to internal tables and records an
 * OutputTable as JSON. A second scan rejects any sink left outside the flighting project.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.DdlStorageDescriptor;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlTable;
import com.aliyun.odps.compiler.type.PrimitiveTypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在flighting模式下重定向任务的输出表，并生成输出表的描述信息（JSON）。
 */
public class FlightingContext {
    /**
     * Property key whose value becomes the leading part of every redirected table name built by
     * getRedirectSourceTableName.
     */
    public static final String TableNamePrefix = "e9a39ee593a5e5a4aae5b885";

    /**
     * Property key that switches this mode on: getInstance returns null when it is absent, so the
     * static generate returns null.
     */
    public static final String OriginalProject =
            "e4b889e593a5e8afb7e59083e9a5ad21";

    /**
     * Property key holding the original instance id, whose leading characters are parsed with
     * INSTANCE_ID_DATE_FORMAT to get originalExecutionTime.
     */
    public static final String ORIGINAL_INSTANCE_ID =
            "odps.sql.playback.original.instanceid";

    public static final String InformationForFlighting =
            "e9ab98e5b885e4b88de5af8ce79a84e9a39ee593a5";

    public static final String RedirectSourceTable =
            "odps.sql.playback.redirect.source.table";
    /**
     * Property key checked when a sink writes to the console: the value "true", in any case, makes
     * such a sink outside dependencies be skipped rather than rejected.
     */
    public static final String IsSqlRtSubquery =
            "cbd5e9271a45d656605103cead5f4c19";

    String originalProject;
    /**
     * Taken from the "DefaultProject" property; redirected sinks are moved here, and the final
     * check rejects sinks in any other project.
     */
    String flightingProject;
    String tablePrefix;
    /**
     * Stays null when no instance id is given or it fails to parse, and then preProcessTask tags
     * nothing.
     */
    Date originalExecutionTime;
    /**
     * Kept for per-sink lookups in generate, such as the default file format and IsSqlRtSubquery.
     */
    private Properties props;

    private FlightingContext(
            String originalProject, String flightingProject, String tablePrefix, Properties props) {
        this.originalProject = originalProject;
        this.flightingProject = flightingProject;
        this.tablePrefix = tablePrefix;
        this.props = props;
    }

    /**
     * Reads the mode settings from props; the flighting project and table prefix may be null,
     * which later disables sink redirection.
     */
    static FlightingContext getInstance(Properties props) {
        String originalProject = props.getProperty(FlightingContext.OriginalProject);
        if (originalProject == null) {
            return null;
        }
        String flightingProject = props.getProperty("DefaultProject");
        String tablePrefix = props.getProperty(FlightingContext.TableNamePrefix);

        FlightingContext context = new FlightingContext(originalProject, flightingProject, tablePrefix, props);
        String originalInstanceId = props.getProperty(FlightingContext.ORIGINAL_INSTANCE_ID);
        if (originalInstanceId != null) {
            try {
                // SimpleDateFormat keeps mutable parse state and this formatter is a shared
                // static, so parses are serialized on it.
                synchronized (INSTANCE_ID_DATE_FORMAT) {
                    // DateFormat.parse(String) stops once the pattern is matched, so characters
                    // after the first fourteen digits are ignored rather than rejected.
                    context.originalExecutionTime = INSTANCE_ID_DATE_FORMAT.parse(originalInstanceId);
                }
            } catch (ParseException e) {
                // A bad id is only printed; the context is still returned with no execution time.
                e.printStackTrace();
            }
        }
        return context;
    }

    static String generate(OdpsDataTask dataTask, Properties props) {
        FlightingContext instance = FlightingContext.getInstance(props);
        if (instance == null) {
            return null;
        }

        return instance.generate(dataTask);
    }

    /**
     * Interpreted in UTC by the static block below, so instance ids are read as UTC timestamps
     * whatever the JVM time zone.
     */
    static final SimpleDateFormat INSTANCE_ID_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    static {
        INSTANCE_ID_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * One source column in a lineage list; it round-trips through JSON with the keys project,
     * table and column.
     */
    public static final class InputColumn {
        private final String project;
        private final String table;
        private final String column;

        /**
         * getString throws JSONException when a key is missing, so all three keys are required.
         */
        public InputColumn(JSONObject jo) throws JSONException {
            this.project = jo.getString("project");
            this.table = jo.getString("table");
            this.column = jo.getString("column");
        }

        public InputColumn(String project, String table, String column) {
            this.project = project;
            this.table = table;
            this.column = column;
        }

        /**
         * Names are written lowercased; if a put fails the error is printed and null is returned
         * instead of a partial object.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("project", project.toLowerCase());
                jo.put("table", table.toLowerCase());
                jo.put("column", column.toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
                jo = null;
            }

            return jo;
        }
    }

    /**
     * Name, type and comment of one output column, as written under the "description" key of an
     * OutputColumn.
     */
    public static class FieldSchema {
        String name;
        String type;
        String comment;

        FieldSchema(String name, String type, String comment) {
            this.name = name;
            this.type = type;
            this.comment = comment;
        }

        /**
         * The comment key is required here, which toJson always satisfies by falling back to the
         * name.
         */
        FieldSchema(JSONObject jo) throws JSONException {
            this.name = jo.getString("name");
            this.type = jo.getString("type");
            this.comment = jo.getString("comment");
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getComment() {
            return comment;
        }

        public JSONObject toJson() throws JSONException {
            JSONObject ret = new JSONObject();
            ret.put("name", name.toLowerCase());
            ret.put("type", type);
            ret.put("comment", comment == null ? name : comment); // TODO, always name?
            return ret;
        }
    }

    /**
     * One output column with its schema, determinism flag, sort-stability flag and the source
     * columns it derives from.
     */
    public static class OutputColumn {
        FieldSchema description;
        boolean isDeterministic;
        boolean sortStable;   // sort cols 是否稳定
        List<InputColumn> lineage;

        OutputColumn(String name, String type, String comment,
                     boolean isDeterministic, boolean sortStable, List<InputColumn> lineage) {
            this.description = new FieldSchema(name, type, comment);
            this.isDeterministic = isDeterministic;
            this.sortStable = sortStable;
            this.lineage = lineage;
        }

        OutputColumn(JSONObject jo) throws JSONException {
            this.description = new FieldSchema(jo.getJSONObject("description"));
            this.isDeterministic = jo.getBoolean("isDeterministic");
            // The sortStable flag uses the JSON key "isStable" in both directions.
            this.sortStable = jo.getBoolean("isStable");
            JSONArray ja = jo.getJSONArray("lineage");
            this.lineage = new ArrayList<InputColumn>(ja.length());
            for (int i = 0; i < ja.length(); i++) {
                this.lineage.add(new InputColumn(ja.getJSONObject(i)));
            }
        }

        public FieldSchema getDescription() {
            return description;
        }

        public boolean isDeterministic() {
            return isDeterministic;
        }

        public boolean isSortStable() {
            return sortStable;
        }

        public List<InputColumn> getLineage() {
            return lineage;
        }

        /**
         * Each lineage entry becomes its own JSON object, in list order.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject jo = new JSONObject();
            jo.put("description", description.toJson());
            jo.put("isStable", sortStable);
            jo.put("isDeterministic", isDeterministic);
            JSONArray ja = new JSONArray();
            for (InputColumn ic : lineage) {
                ja.put(ic.toJson());
            }
            jo.put("lineage", ja);

            return jo;
        }
    }

    /**
     * Description of one sink table, holding both the redirected and the original project and
     * table, the columns, the partition spec and the storage layout.
     */
    public static class OutputTable {
        String project;
        String originalProject;
        String table;
        String originalTable;
        List<OutputColumn> outputColumns;
        List<Pair<String, String>> partitionSpecs;
        List<String> dynamicPartitionSpecs;
        StorageDescriptor sd;
        Map<String, String> tableProps;

        OutputTable(String project, String originalProject, String table, String originalTable,
                    List<OutputColumn> outputColumns, List<PartitionExpression> partitionSpecs, StorageDescriptor sd, Map<String, String> tableProps) {
            this.project = project;
            this.table = table;
            this.originalProject = originalProject;
            this.originalTable = originalTable;
            this.outputColumns = outputColumns;
            // With a null partition list this stays an empty list and dynamicPartitionSpecs stays
            // null.
            this.partitionSpecs = new ArrayList<Pair<String, String>>();
            if (partitionSpecs != null) {
                this.partitionSpecs = new ArrayList<Pair<String, String>>();
                this.dynamicPartitionSpecs = new ArrayList<String>();
                // Partitions with a value become static (lowercased name, value text) pairs and
                // those without one become dynamic names; for example ds='x' and hr with no value
                // give one static pair for ds and the dynamic list [hr].
                for (PartitionExpression p : partitionSpecs) {
                    if (p.getValue() != null) {
                        this.partitionSpecs.add(new Pair<String, String>(p.getName().name()
                                .toLowerCase(), p.getValue().toString()));
                    } else {
                        this.dynamicPartitionSpecs.add(p.getName().name().toLowerCase());
                    }
                }
            }
            this.sd = sd;
            this.tableProps = tableProps;
        }

        /**
         * Missing originalProject or originalTable keys default to project and table, the
         * counterpart of toJson writing them only when they differ.
         */
        public OutputTable(JSONObject jo) throws JSONException {
            this.project = jo.getString("project");
            this.table = jo.getString("table");
            if (jo.has("originalProject")) {
                this.originalProject = jo.getString("originalProject");
            } else {
                this.originalProject = this.project;
            }
            if (jo.has("originalTable")) {
                this.originalTable = jo.getString("originalTable");
            } else {
                this.originalTable = this.table;
            }
            JSONArray ja = jo.getJSONArray("outputColumns");
            this.outputColumns = new ArrayList<OutputColumn>(ja.length());
            for (int i = 0; i < ja.length(); i++) {
                this.outputColumns.add(new OutputColumn(ja.getJSONObject(i)));
            }
            // Each element is an object with a single key, the partition name, and only its first
            // key is read; dynamic names are read from {"key": [...]} and only when a
            // partitionSpec key is present.
            if (jo.has("partitionSpec")) {
                ja = jo.getJSONArray("partitionSpec");
                this.partitionSpecs = new ArrayList<Pair<String, String>>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonPair = ja.getJSONObject(i);
                    @SuppressWarnings("unchecked")
                    Iterator<String> it = jsonPair.keys();
                    String key = it.next();
                    String value = jsonPair.getString(key);
                    partitionSpecs.add(new Pair<String, String>(key, value));
                }

                if (jo.has("dynamicPartitionSpec")) {
                    ja = jo.getJSONObject("dynamicPartitionSpec").getJSONArray("key");
                    this.dynamicPartitionSpecs = new ArrayList<String>();
                    for (int i = 0; i < ja.length(); i++) {
                        dynamicPartitionSpecs.add(ja.getString(i));
                    }
                }
            }

        }

        public String getProject() {
            return project;
        }

        public String getOriginalProject() {
            return originalProject;
        }

        public String getTable() {
            return table;
        }

        public String getOriginalTable() {
            return originalTable;
        }

        public List<OutputColumn> getOutputColumns() {
            return outputColumns;
        }

        public List<Pair<String, String>> getPartitionSpecs() {
            return partitionSpecs;
        }

        public List<String> getDynamicPartitionSpecs() {
            return dynamicPartitionSpecs;
        }

        /**
         * Any exception is printed and the object built so far is returned, so callers get a
         * possibly incomplete object rather than an error.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("project", project.toLowerCase());
                jo.put("table", table.toLowerCase());
                // The original names are written only when they differ ignoring case, so a
                // non-redirected sink carries no original fields.
                if (!project.equalsIgnoreCase(originalProject)) {
                    jo.put("originalProject", originalProject.toLowerCase());
                }
                if (!table.equalsIgnoreCase(originalTable)) {
                    jo.put("originalTable", originalTable.toLowerCase());
                }
                final ArrayList<JSONObject> outputColumnsJson = new ArrayList<JSONObject>();
                for (OutputColumn outputColumn : this.outputColumns) {
                    outputColumnsJson.add(outputColumn.toJson());
                }
                jo.put("outputColumns", outputColumnsJson);
                // Static partitions are written as a list of single-key objects in partition
                // order, next to the dynamic names under dynamicPartitionSpec.key.
                if (partitionSpecs != null) {
                    JSONObject js = new JSONObject();
                    js.put("key", dynamicPartitionSpecs);
                    jo.put("dynamicPartitionSpec", js);

                    ArrayList<JSONObject> staticPartitions = new ArrayList<JSONObject>();
                    for (Pair<String, String> p : partitionSpecs) {
                        js = new JSONObject();
                        js.put(p.first, p.second);
                        staticPartitions.add(js);
                    }
                    jo.put("partitionSpec", staticPartitions);
                }
                String clusterType = sd.getParameters().get("odps.cluster.type");
                JSONObject tableProps = new JSONObject();
                if (this.tableProps != null) {
                    for (Iterator it = this.tableProps.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry e = (Map.Entry) it.next();
                        tableProps.put((String) e.getKey(), (String) e.getValue());
                    }
                }
                // Only hash or range clustered tables get layout entries, each stored as JSON text
                // inside tableProps: sdParameters, sortCols, bucketCols, bucketColOrders and
                // bucketNum.
                if ("hash".equals(clusterType) || "range".equals(clusterType)) {
                    JSONObject sdParameters = new JSONObject();
                    sdParameters.put("odps.cluster.type", sd.getParameters().get("odps.cluster.type"));
                    tableProps.put("sdParameters", sdParameters.toString());
                    if (sd.getSortColumns() != null) {
                        final ArrayList<JSONObject> sortKeysJson = new ArrayList<JSONObject>();
                        for (Order sortKey : this.sd.getSortColumns()) {
                            JSONObject key = new JSONObject();
                            key.put("col", sortKey.getColumnName());
                            // Ascending is encoded as 1 and any other order as 0, so a sort on a
                            // ascending then b descending yields entries for a with order 1 and b
                            // with order 0.
                            key.put("order", sortKey.getOrderType() == Order.OrderType.ASC ? 1 : 0);
                            sortKeysJson.add(key);
                        }
                        tableProps.put("sortCols", sortKeysJson.toString());
                    }
                    JSONArray clusterColsJson = new JSONArray();
                    ArrayList<Integer> clusterColsOrderJson = new ArrayList<Integer>();
                    if (this.sd.getBucketColumns() != null) {
                        for (String clusterKey : this.sd.getBucketColumns()) {
                            clusterColsJson.put(clusterKey);
                        }
                    }
                    if (this.sd.getBucketColumnOrders() != null) {
                        for (Order.OrderType order : this.sd.getBucketColumnOrders()) {
                            clusterColsOrderJson.add(order == Order.OrderType.ASC ? 1 : 0);
                        }
                    }
                    tableProps.put("bucketCols", clusterColsJson.toString());
                    tableProps.put("bucketColOrders", clusterColsOrderJson.toString());
                    tableProps.put("bucketNum", String.valueOf(this.sd.getBucketCount()));
                }

                // The tableProps key is left out when neither transactional flags nor clustering
                // data were added.
                if (tableProps.length() > 0) {
                    jo.put("tableProps", tableProps);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jo;
        }

    }

    /**
     * 给资源在原始执行时间之后被修改过的UDF调用打上resourceChanged标记。
     */
    void preProcessTask(OdpsDataTask task) {
        // Walks every function call in the task; super.visit at the end also reaches calls nested
        // in arguments.
        new TreeScanner<Void, Void>() {
            @Override
            public Void visit(FunctionCall t, Void s) {
                ResolvedFunctionSignature sig = TreeExt.sig(t);
                Function target = sig.getTarget();
                if (target instanceof UdfFunction) {
                    UdfFunction odpsUdf = (UdfFunction) target;
                    for (Resource res : odpsUdf.getMetaFunction().getResources()) {
                        Date creationTime = res.getCreationTime();
                        Date lastModifiedTime = res.getLastModifiedTime();
                        // Picks the later of creation and last-modified time, or whichever one is
                        // non-null; for example, creation before modification yields the
                        // modification time.
                        Date resTime =
                                creationTime == null ? lastModifiedTime :
                                        lastModifiedTime == null ? creationTime :
                                                creationTime.after(lastModifiedTime) ?
                                                        creationTime :
                                                        lastModifiedTime;

                        // The tag is set when any resource of the UDF is newer than the original
                        // run; nothing is tagged when either time is unknown.
                        if (resTime != null && originalExecutionTime != null && resTime
                                .after(originalExecutionTime)) {
                            //TODO: 需要更精细化，可以定位到具体的udf-class文件，只有资源指定无意义
                            t.setTag("resourceChanged", "true");
                        }
                    }
                }

                super.visit(t, s);
                return null;
            }
        }.scan(task, null);
    }

    /**
     * Builds CAST('yyyy-MM-dd HH:mm:ss' AS DATETIME) with types set on the literal, the type node
     * and the cast; the text is formatted in the JVM default time zone.
     */
    Expression makeDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = f.format(date);
        StringLiteral dateStrLiteral = new StringLiteral(Token.EOF, dateStr);
        TreeExt.setType(dateStrLiteral, PrimitiveTypes.STRING);
        PrimitiveTypeDeclaration typeDecl = new PrimitiveTypeDeclaration(Token.EOF, PrimitiveTypes.DATETIME);
        TreeExt.setType(typeDecl, PrimitiveTypes.DATETIME);
        Expression exp = new CastFunction(Token.EOF, dateStrLiteral, typeDecl);
        TreeExt.setType(exp, PrimitiveTypes.DATETIME);
        return exp;
    }

    /**
     * Builds one OutputColumn per column in order: the unique name becomes the output name and the
     * display name becomes the comment, and the type text is lowercased.
     */
    private static List<OutputColumn> getOutputColumns(
            List<ColumnInfo> columns, Set<ColumnKey> nonDeterministicCols, ColumnLineage cl) {
        List<OutputColumn> outputColumns = new ArrayList<OutputColumn>();
        for (ColumnInfo c : columns) {
            // A null set means no nondeterministic columns are known, so every column counts as
            // deterministic.
            boolean isDeterministic = (nonDeterministicCols == null || !nonDeterministicCols.contains(c));
            boolean sortStable = true; // TODO: may get stable information in future

            // generate lineage
            Set<ColumnKey> origins = cl.col2Origins.get(c);
            List<InputColumn> inputColumns = new ArrayList<InputColumn>();
            // Lineage origins are cast to TableScanOp and ColumnInfo, so each origin must be a
            // column read by a table scan.
            for (ColumnKey originCol : origins) {
                TableScanOp ts = (TableScanOp) originCol.from;
                InputColumn inputCol = new InputColumn(
                        ts.project, ts.tableName, ((ColumnInfo) originCol).name);
                inputColumns.add(inputCol);
            }

            OutputColumn outputCol = new OutputColumn(
                    c.uniqueName, c.type.toString().toLowerCase(), c.name, isDeterministic, sortStable, inputColumns);
            outputColumns.add(outputCol);
        }
        return outputColumns;
    }

    /**
     * Returns null when there is no table or it is not external; otherwise returns a copy whose
     * storage uses the default file format's input, output and serde while keeping the columns,
     * bucketing, sort columns and parameters.
     */
    private static TableTypeInfo externalTableToInternal(TableTypeInfo externalInfo, String defaultFileFormat) {
        Table table = externalInfo.table;
        if (table != null && table.isExternal()) {
            StorageDescriptor oldSd = table.getStorageDescriptor();
            StorageDescriptor defaultSd = TableFileFormat.getStorageDescriptor(defaultFileFormat);

            DdlStorageDescriptor newSd = new DdlStorageDescriptor(
                    oldSd.getColumns(),
                    null,
                    defaultSd.getInputFormat(),
                    defaultSd.getOutputFormat(),
                    defaultSd.getSerDeInfo(),
                    oldSd.getBucketColumns(),
                    oldSd.getBucketColumnOrders(),
                    oldSd.getSortColumns(),
                    oldSd.getBucketCount(),
                    oldSd.getParameters());

            // Copied so that removing the external markers leaves the source table's parameters
            // untouched.
            Map<String, String> parameters = new HashMap<>(table.getParameters());
            parameters.remove("EXTERNAL");
            parameters.remove("storage_handler");

            TableTypeInfo newTableTypeInfo = new TableTypeInfo(externalInfo);
            // The copy is an OFFLINE table with the same project, name, schema and other
            // attributes, built from the new storage and trimmed parameters.
            newTableTypeInfo.table = new DdlTable(
                    Table.Category.OFFLINE,
                    new EntityKey(table.getProject(), null, table.getName()),
                    table.getComment(),
                    table.getSchema(),
                    table.getShard(),
                    table.getRetention(),
                    table.getViewText(),
                    newSd,
                    parameters,
                    table.getUserStats(),
                    table.isExstorePhysical(),
                    table.getConstraints()
            );
            newTableTypeInfo.sd = newSd;
            return newTableTypeInfo;
        }
        return null;
    }

    /**
     * Tagging runs before lineage and stability so both analyses see the resourceChanged tags.
     * Returns a JSON array text with one object per distinct table sink in visit order, or null.
     */
    String generate(OdpsDataTask task) {
        preProcessTask(task);

        ColumnLineage cl = new ColumnLineage();
        task.accept(cl, null);

        ColumnStability cs = new ColumnStability();
        cs.generate(task);

        final HashSet<TableSinkOp> visited = new HashSet<TableSinkOp>();
        final Map<TableSinkOp, JSONObject> outputTables = new LinkedHashMap<TableSinkOp, JSONObject>();
        final Map<String, TableScanOp> tableScans = new LinkedHashMap<String, TableScanOp>();
        new TreeScanner<Void, Void>() {
            // True while the scan is inside a task's dependencies; console sinks there are
            // skipped.
            boolean inDependency = false;

            @Override
            public Void visit(OdpsDataTask t, Void p) {
                boolean preInDependency = inDependency;
                try {
                    inDependency = true;
                    scan(t.dependencies, p);
                } finally {
                    // Restored in finally so nested tasks and thrown errors leave the outer flag
                    // correct.
                    inDependency = preInDependency;
                }

                scan(t.sinks, p);
                return scan(t.ddls, p);
            }

            /**
             * 记录TS中表的schema信息，供delete使用
             */
            @Override
            public Void visit(TableScanOp t, Void aVoid) {
                // Records each scanned table by its key, without descending further, so a delete
                // sink can later find the source table's columns.
                String s = TableHelper.formatKey(t);
                tableScans.put(s, t);
                return null;
            }

            @Override
            public Void visit(TableSinkOp t, Void v) {
                // A sink reachable along several paths is described only once.
                if (visited.contains(t)) {
                    return null;
                }

                visited.add(t);
                // Scanning the sink's inputs first records their table scans before the delete
                // lookup below.
                super.visit(t, v);

                if (t.tableName == null) {
                    if (inDependency) {
                        return null;
                    }

                    if (FlightingContext.this.props.getProperty(IsSqlRtSubquery, "false")
                            .equalsIgnoreCase("true")) {
                        return null;
                    }

                    // Console output outside dependencies is rejected unless IsSqlRtSubquery is
                    // "true".
                    throw new RuntimeException("Output to console is not allowed in FlightingMode");
                }

                boolean isDeleteSink = t.desc != null && t.desc.isDelete();
                // The key and names are captured before redirection so the delete lookup and the
                // original fields use the original table.
                String originalKey = TableHelper.formatKey(t);
                String originalTableName = t.tableName;
                String originalTableProject = t.project;

                // Redirection needs both a flighting project and a prefix; with prefix p, project
                // proj and table t the sink becomes p_proj_t in the flighting project.
                if (flightingProject != null && tablePrefix != null) {
                    // 将表的输出重定向到flighting项目上
                    t.tableName = getRedirectSourceTableName(t.project, t.tableName);
                    t.project = flightingProject;
                }

                String defaultFileFormat = props.getProperty("odps.sql.default.file.format", "CFILE");
                // update external table to internal table.
                TableTypeInfo newTableTypeInfo = externalTableToInternal(t.getTableTypeInfo(), defaultFileFormat);
                if (newTableTypeInfo != null) {
                    t.setTableTypeInfo(newTableTypeInfo);
                }

                // delete的输出列取自被扫描的原表
                List<ColumnInfo> columns = isDeleteSink ? tableScans.get(originalKey).columns() : t.columns();
                List<OutputColumn> outputColumns = getOutputColumns(
                        columns, cs.op2NondeterministicCols.get(t), cl);
                List<PartitionExpression> partitions = t.partitions;
                // A delete sink lists every partition column of the table with an empty string
                // value, so each becomes a static partition in the description.
                if (isDeleteSink) {
                    partitions = new ArrayList<PartitionExpression>();
                    for (Column partitionColumn :
                            t.getTableTypeInfo().table.getSchema().getPartitionColumns()) {
                        partitions.add(new PartitionExpression(new Identifier(partitionColumn.getName()), new StringLiteral("")));
                    }
                }
                // Only the "transactional" table parameter is carried into the description.
                Map<String, String> tableProps = new LinkedHashMap<String, String>();
                if (t.getTableTypeInfo().table.getParameters() != null) {
                    for (Iterator it = t.getTableTypeInfo().table.getParameters().entrySet().iterator();
                         it.hasNext(); ) {
                        Map.Entry e = (Map.Entry) it.next();
                        if (((String) e.getKey()).equals("transactional")) {
                            tableProps.put((String) e.getKey(), (String) e.getValue());
                        }
                    }
                }
                OutputTable outputTable = new OutputTable(
                        t.project, originalTableProject, t.tableName, originalTableName,
                        outputColumns, partitions, t.getTableTypeInfo().table.getStorageDescriptor(), tableProps);
                outputTables.put(t, outputTable.toJson());
                return null;
            }
        }.scan(task, null);

        // Runs after redirection: any sink with a project other than the flighting project,
        // ignoring case, aborts generation; with no flighting project any sink that names a
        // project is rejected.
        new TreeScanner<Void, Void>() {

            @Override
            public Void visit(TableSinkOp o, Void aVoid) {
                super.visit(o, aVoid);
                if (o.getProject() != null && !o.getProject().equalsIgnoreCase(flightingProject)) {
                    // 拒绝输出到其他项目上
                    throw new RuntimeException("TableSink of other project is not allowed in FlightingMode");
                }
                return null;
            }

        }.scan(task, null);

        // No JSON is produced when no sink wrote to a table, for example when every sink went to
        // the console.
        if (outputTables.isEmpty()) {
            return null;
        }

        JSONArray ja = new JSONArray(outputTables.values());
        return ja.toString();
    }

    /**
     * Joins prefix, original project and original table with underscores.
     */
    String getRedirectSourceTableName(String originalTableProject, String originalTableName) {
        return tablePrefix + '_' + originalTableProject + '_' + originalTableName;
    }
}
