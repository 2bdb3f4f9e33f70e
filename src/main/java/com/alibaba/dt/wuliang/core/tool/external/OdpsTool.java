/*
 * Wraps one ODPS client, bound to a default project at construction, to create, inspect, fill,
 * merge, count and drop tables, partitions, resources and functions. Work goes either through the
 * SDK's table, resource and function calls, or through SQL text that is built here and submitted
 * as instances the callers wait on. A shared TableTunnel streams comma-separated files into
 * tables, and write converts each cell to the column's type. The engine jar and its functions must
 * be registered by addDefaultResource before SQL such as the text loadOrigSet builds can call
 * smpc_encrypt. Failures are logged and, depending on the method, turned into false, null, an
 * empty collection or a WuliangException.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.tool.OdpsRuntimeConfig;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.common.OdpsTypeEnum;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;
import com.aliyun.odps.Column;
import com.aliyun.odps.Function;
import com.aliyun.odps.Instance;
import com.aliyun.odps.JarResource;
import com.aliyun.odps.Odps;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.Partition;
import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.Project;
import com.aliyun.odps.Table;
import com.aliyun.odps.TableResource;
import com.aliyun.odps.TableSchema;
import com.aliyun.odps.account.Account;
import com.aliyun.odps.account.AliyunAccount;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.RecordWriter;
import com.aliyun.odps.task.MergeTask;
import com.aliyun.odps.task.SQLTask;
import com.aliyun.odps.tunnel.TableTunnel;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作Odps表
 */
public class OdpsTool {
    private static final Logger LOG = LoggerFactory.getLogger(OdpsTool.class);
    public static final Integer READ_START = 0;
    /**
     * Client for every SDK call in this class; its default project is the one passed to the
     * constructor.
     */
    private Odps odps;
    /**
     * Tunnel created once in the constructor and reused by both file-loading methods for their
     * upload sessions; getTableCount builds its own tunnel instead.
     */
    private TableTunnel tableTunnel;
    public static final String RESOURCE_SPLITTER = ",";
    public static final String KEY_SPLITTER = "=";

    public static final String INTERSECTION_TASK_NAME_PREFIX = "Intersection";

    /**
     * Regex used by buildOdpsError to pull an error code such as "ODPS-123" out of a message when
     * the exception carries no code.
     */
    public static final String MSG_EXCEPTION = "ODPS-\\d+";

    /**
     * Template for buildFilterCondition: key, then the value wrapped in single quotes.
     */
    private static final String CONDITION = "%s='%s'";
    private static final String SET_FORMAT = "set %s=%s;\n";

    /**
     * Passed as the "if not exists" flag on create and the "if exists" flag on delete, so creating
     * an existing table or dropping a missing one does not fail.
     */
    private static final boolean IF_NOT_EXIST = true;

    private static final Integer BUFFER_FLUSH_SIZE = 5 * 1024 * 1024;
    /**
     * Small-file threshold handed to mergeTable; getTableCount multiplies it by 1, 2 and 3 across
     * its retries.
     */
    public static final Integer DEFAULT_MERGE_SIZE = 64;

    /**
     * Script setting that runSql doubles after an "instance count exceeds limit" failure;
     * getLastMemorySize reads its previous value.
     */
    private static final String MAP_BUFFER_SIZE_KEY = "odps.stage.mapper.split.size";
    /**
     * Split-size setting seeded by buildSqlMap and doubled by runSql on the same failure, only
     * when already present.
     */
    private static final String MAP_SPLIT_SIZE = "odps.sql.mapper.split.size";

    /**
     * Text searched for in an OdpsException message by exceedsLimit to decide whether runSql
     * should retry with larger splits.
     */
    private static final String EXCEED_OVER_LIMIT = "instance count exceeds limit 99999";

    /**
     * Default project name, also used when a caller passes no project to partitionExist, copySet
     * or createPartition paths.
     */
    private String project;


    /**
     * Serialises the Spec object into the spec.config setting built by prepareEnv.
     */
    private Gson gson = new Gson();

    /**
     * Source of the table lifecycle used by the four-argument createTable; starts as a builder
     * default until setOdpsRuntimeConfig replaces it.
     */
    private OdpsRuntimeConfig odpsRuntimeConfig;



    /**
     * Builds the account, client and tunnel; endPoint and project become the client's endpoint and
     * default project, so later calls without an explicit project act there.
     */
    public OdpsTool(String accessId, String accessKey, String endPoint, String project) {
        Account account = new AliyunAccount(accessId, accessKey);
        this.odps = new Odps(account);
        odps.setEndpoint(endPoint);
        odps.setDefaultProject(project);
        this.project = project;
        this.tableTunnel = new TableTunnel(this.odps);
        this.odpsRuntimeConfig = OdpsRuntimeConfig.builder().build();
    }

    /**
     * Replaces the runtime settings; only tables created after this call pick up the new
     * lifecycle.
     */
    public void setOdpsRuntimeConfig(OdpsRuntimeConfig odpsRuntimeConfig) {
        this.odpsRuntimeConfig = odpsRuntimeConfig;
    }

    public Odps getOdps() {
        return odps;
    }



    /**
     * Returns true only when loading the project's metadata from the server succeeds; any
     * exception, such as bad credentials or endpoint, yields false.
     */
    public boolean testConnect() {
        try {
            Project pr = this.odps.projects().get(this.project);
            // Forces a server round trip, because fetching the project object alone does not
            // contact the service.
            pr.reload();
            return pr != null;
        } catch (Exception e) {
            LOG.error("Error check {}", e);
            return false;
        }
    }

    public boolean tableExist(String tableName) {
        return tableExist(this.project, tableName);
    }

    /**
     * Empty or null table names short-circuit to false without a server call; an SDK error is also
     * reported as false rather than thrown.
     */
    public boolean tableExist(String project, String tableName) {
        if (Strings.isNullOrEmpty(tableName)) {
            return false;
        }
        try {
            return this.odps.tables().exists(project, tableName);
        } catch (OdpsException odpsException) {
            odpsException.printStackTrace();
            return false;
        }
    }

    public boolean partitionExist(String tableName, String partitionSpec) {
        return partitionExist(this.project, tableName, partitionSpec);
    }

    /**
     * The partition spec is a text such as "a=1,b=2"; a null project falls back to the default
     * project, and an SDK error gives false.
     */
    public boolean partitionExist(String projectName, String tableName, String partitionSpec) {
        if (Strings.isNullOrEmpty(tableName) || Strings.isNullOrEmpty(partitionSpec)) {
            return false;
        }
        if (projectName == null) {
            projectName = this.project;
        }
        // Parsed before the try block, so a malformed spec string throws out of this method
        // instead of returning false.
        PartitionSpec partition = new PartitionSpec(partitionSpec);
        try {
            return this.odps.tables().get(projectName, tableName).hasPartition(partition);
        } catch (OdpsException odpsException) {
            odpsException.printStackTrace();
            LOG.error("Check table {} partition error {}", partitionSpec);
            return false;
        }
    }


    public TableTunnel createTunnel() {
        return tableTunnel;
    }

    /**
     * Probes read access by running "SELECT * ... limit 1" and waiting for it; any failure,
     * including a permission error, returns false.
     */
    public boolean canAccess(String project, String table) {

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(project);
        sql.append(".");
        sql.append(table);
        sql.append(" limit 1;");
        try {
            Instance instance = createSqlInstance(sql.toString());
            instance.waitForSuccess();
            return instance != null;
        } catch (Exception e) {
            LOG.error("Run sql:======\n{}\n======= error!", sql);
            return false;
        }
    }

    /**
     * Stops the instance only if the service still knows its id; an unknown id is silently
     * ignored.
     */
    public void killInstance(String instanceId) throws Exception{
        if(this.odps.instances().exists(instanceId)) {
            odps.instances().get(instanceId).stop();
        }
    }

    /**
     * Refreshes the instance's cached status when it exists; unknown ids are ignored.
     */
    public void reloadInstance(String instanceId) throws Exception{
        if(this.odps.instances().exists(instanceId)) {
            odps.instances().get(instanceId).reload();
        }
    }

    public List<String> getColumns(String tableName) {
        return getColumns(this.project, tableName);
    }

    /**
     * Keeps the schema's column order through a LinkedHashMap, which loadFileToTable relies on to
     * write columns in table order; a missing table or SDK error gives an immutable empty map.
     */
    public Map<String, OdpsType> getColumnWithType(String projectName, String tableName) {
        try {
            if (this.odps.tables().exists(projectName, tableName)) {
                LinkedHashMap<String, OdpsType> linkedHashMap = new LinkedHashMap<>();
                this.odps.tables().get(projectName, tableName).getSchema().getColumns().stream().
                        forEach(column -> linkedHashMap.put(column.getName(), column.getTypeInfo().getOdpsType()));
                return linkedHashMap;
            }
        } catch (OdpsException e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * Returns data column names only, in schema order; partition columns are not included, and a
     * missing table or SDK error gives an immutable empty list.
     */
    public List<String> getColumns(String projectName, String tableName) {
        try {
            if (this.odps.tables().exists(projectName, tableName)) {
                return this.odps.tables().get(projectName, tableName).getSchema().getColumns().stream().
                        map(Column::getName).collect(Collectors.toList());
            }
        } catch (OdpsException e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Looks the table up in the default project and returns only its partition column names, or an
     * empty list.
     */
    public List<String> getPartitionColumns(String tableName) {
        try {
            if (this.odps.tables().exists(tableName)) {

                return this.odps.tables().get(tableName).getSchema().getPartitionColumns().stream().
                        map(Column::getName).collect(Collectors.toList());
            }
        } catch (OdpsException e) {
            e.printStackTrace();
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Builds one column per name; when attrTypes is non-empty it must be at least as long as
     * attrNames, and each entry must be an OdpsType enum name or valueOf throws.
     */
    public boolean createTable(List<String> attrNames, String tableName, String comment, List<String> attrTypes) throws WuliangException {
        LOG.info("Start create table {} with attrs {} comment {} attrTypes {}", tableName, attrNames, comment, attrTypes);
        TableSchema tableSchema = new TableSchema();
        List<Column> columns = new ArrayList<>();

        for (int i = 0; i < attrNames.size(); i++) {
            OdpsType odpsType = OdpsType.STRING;
            // With no types given every column falls back to STRING, as set on the line above.
            if (CollectionUtils.isNotEmpty(attrTypes)) {
                odpsType =  OdpsType.valueOf(attrTypes.get(i));
            }
            Column column = new Column(attrNames.get(i), odpsType);
            columns.add(column);
        }
        tableSchema.setColumns(columns);

        try {
            // Creates in the default project with the lifecycle from odpsRuntimeConfig; an
            // existing table with the same name is kept as is because of IF_NOT_EXIST.
            this.odps.tables().createTableWithLifeCycle(this.odps.getDefaultProject(),
                    tableName, tableSchema, comment, IF_NOT_EXIST, odpsRuntimeConfig.getTableLifeCycle());
            LOG.info("Create table {} done", tableName);
        } catch (OdpsException e) {
            e.printStackTrace();
            LOG.error("Create table error ", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "odps创建表异常");
        }
        return true;
    }

    /**
     * Same as the STRING-only branch of createTable, but the lifecycle comes from the caller
     * instead of odpsRuntimeConfig.
     */
    public boolean createTableWithLifeCycle(List<String> attrNames, String tableName, String comment, Long lifeCycle) throws WuliangException {

        LOG.info("Start create table {} with attrs {} commont {} lifecycle {}", tableName, attrNames, comment, lifeCycle);
        TableSchema tableSchema = new TableSchema();
        List<Column> columns = new ArrayList<>();

        for (String attrName : attrNames) {
            Column column = new Column(attrName, OdpsType.STRING);
            columns.add(column);
        }
        tableSchema.setColumns(columns);

        try {
            this.odps.tables().createTableWithLifeCycle(this.odps.getDefaultProject(),
                    tableName, tableSchema, comment, IF_NOT_EXIST, lifeCycle);
            LOG.info("Create table {} done", tableName);
        } catch (OdpsException e) {
            e.printStackTrace();
            LOG.error("Create table error {}", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "odps创建表异常");
        }
        return true;
    }



    /**
     * Copies the input table's schema to a new table and appends extra columns, each map value
     * naming its OdpsType; any failure is logged and returns false.
     */
    public boolean createTable(String outputTable, String inputTable, Map<String,String> map) {
        // Copying a table onto itself is treated as already done.
        if (outputTable.equals(inputTable)) {
            return true;
        }

        LOG.info("create table {} from {}", outputTable, inputTable);
        try {
            TableSchema tableSchema = this.odps.tables().get(inputTable).getSchema();
            // Extra columns are added to the fetched schema object before creation, after the
            // input's own columns.
            if (map != null && map.size() > 0) {
                for (String key : map.keySet()) {
                    Column column = new Column(key, OdpsType.valueOf(map.get(key)));
                    tableSchema.addColumn(column);
                }
            }
            // Created in the default project with "if not exists", so an existing output table is
            // left unchanged and still reports true.
            this.odps.tables().create(outputTable, tableSchema, true);
            return true;
        } catch (Exception e) {
            LOG.error("Create table error {}", e);
            return false;
        }
    }

    /**
     * Checks the default project; empty names and SDK errors both give false.
     */
    public boolean existTable(String tableName) {
        if(Strings.isNullOrEmpty(tableName)){
            return false;
        }
        try {
            return odps.tables().exists(tableName);
        } catch (OdpsException oe){
            LOG.error("odps异常:", oe);
            return false;
        }
    }

    /**
     * Recreates the set's table from scratch: an existing table is dropped first, then a STRING
     * column is made for each attribute name via createTable.
     */
    public boolean createSet (SetLocation setLocation) throws WuliangException {
        if (setLocation == null || setLocation.getUri() == null) {
            LOG.info("Create set location {} error", setLocation);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "表信息为空");
        }
        String tableName = setLocation.getUri();
        try {
            // The drop happens before the attribute check below, so a SetLocation without
            // attributes still loses its old table before the exception is thrown.
            if (this.odps.tables().exists(tableName)) {
                //如果存在，则直接删除
                dropTables(Arrays.asList(tableName));
            }
        } catch (OdpsException e) {
            e.printStackTrace();
            LOG.error("Odps check table exist error ", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "odps删除表异常");
        }

        List<AttrInfo> attrInfos = setLocation.getAttrInfos();
        if (attrInfos == null || attrInfos.isEmpty()) {
            LOG.info("Create set location {} error", setLocation);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "创建表参数异常");
        }

        // Only attribute names are used; every column is STRING since createTable receives no
        // types.
        List<String> columns = attrInfos.stream().map(AttrInfo::getAttrName).collect(Collectors.toList());
        return createTable(columns, tableName, setLocation.getComment(), null);
    }

    /**
     * Same drop-then-create flow as createSet, with the lifecycle given by the caller.
     */
    public boolean createSetWithLifeCycle (SetLocation setLocation, Long lifeCycle) throws WuliangException {
        if (setLocation == null || setLocation.getUri() == null) {
            LOG.info("Create set location {} error", setLocation);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "表信息为空");
        }
        String tableName = setLocation.getUri();
        try {
            if (this.odps.tables().exists(tableName)) {
                //如果存在，则直接删除
                dropTables(Arrays.asList(tableName));
            }
        } catch (OdpsException e) {
            e.printStackTrace();
            LOG.error("Odps check table exist error ", e);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "odps删除表异常");
        }

        List<AttrInfo> attrInfos = setLocation.getAttrInfos();
        if (attrInfos == null || attrInfos.isEmpty()) {
            LOG.info("Create set location {} error", setLocation);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "创建表参数异常");
        }

        List<String> columns = attrInfos.stream().map(AttrInfo::getAttrName).collect(Collectors.toList());
        return createTableWithLifeCycle(columns, tableName, setLocation.getComment(), lifeCycle);
    }

    /**
     * Drops each table in order with "if exists"; the first failure stops the loop and throws,
     * leaving later tables untouched.
     */
    public boolean dropTables(List<String> tables) throws WuliangException {
        for (String table : tables) {
            LOG.info("Drop table {}", table);
            try {
                this.odps.tables().delete(table, IF_NOT_EXIST);
            } catch (Exception e) {
                LOG.error("Drop table error ", e);
                throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "odps删除表异常");
            }
        }
        return true;
    }

    /**
     * Turns a comma-separated spec into a SQL condition, for example "a=1,b=2" becomes "a=1 and
     * b=2"; a single pair is returned as given and values are not quoted.
     */
    public String buildPartitionSearchCause(String partitionSpec) {
        if (partitionSpec == null) {
            return null;
        }
        String[] specs = partitionSpec.split(",");
        if (specs.length <= 1) {
            return partitionSpec;
        }
        return String.join(" and ", specs);
    }

    /**
     * Quotes each value of a comma-separated spec, for example "a=1,b=2" becomes "a='1',b='2'".
     */
    public static String formatSpec(String specStr) {
        if (specStr == null) {
            return null;
        }
        String[] specs = specStr.split(",");
        if (specs.length <= 1) {
            return buildFilterCondition(specStr);
        }
        String[] conditions =new String[specs.length];

        for (int i =0; i < specs.length; i ++ ) {
            conditions[i] = buildFilterCondition(specs[i]);
        }
        return String.join(",", conditions);
    }

    /**
     * Splits on "=" and quotes the value only for exactly two parts; "a=1" becomes "a='1'", while
     * "a" or "a=b=c" are returned unchanged.
     */
    public static String buildFilterCondition(String condition) {
        if (condition == null) {
            return null;
        }
        String[] keyValue = condition.split("=");
        if (keyValue.length == 2) {
            return String.format(CONDITION, keyValue[0], keyValue[1]);
        }
        return condition;
    }

    /**
     * Recreates the output table and fills it by SQL from the input table; returns false on null
     * sets, a failed create or a failed SQL run, and true when both uris match.
     */
    public boolean loadOrigSet(SetLocation inputSet, SetLocation outputSet) throws WuliangException {
        if (inputSet == null || outputSet == null) {
            LOG.info("Input {} Output {} uri can not be null!", inputSet, outputSet);
            return false;
        }

        // Same uri means nothing to copy, so the table is neither dropped nor rewritten.
        if (outputSet.getUri().equals(inputSet.getUri())) {
            LOG.warn("Output table equals input table , skip copy");
            return true;
        }

        // createSet drops and recreates the output table, so any previous content is lost before
        // the insert runs.
        if(!createSet(outputSet)) {
            return false;
        }

        String outputTable = outputSet.getUri();
        String outputIndex = outputSet.getIndexName();
        String outputMapping = outputSet.getMappingName();
        String inputTable = inputSet.getUri();
        String inputProject = inputSet.getProject();
        String inputMapping = inputSet.getMappingName();
        StringBuilder copyBuilder = new StringBuilder();
        copyBuilder.append("INSERT INTO TABLE ");
        copyBuilder.append(outputTable);
        copyBuilder.append("(");
        copyBuilder.append(outputMapping);
        if (outputIndex != null) {
            copyBuilder.append(",");
            copyBuilder.append(outputIndex);
        }
        copyBuilder.append(") ");
        copyBuilder.append(" SELECT ");
        // Several input mapping columns are joined with commas into the single output mapping
        // column, for example "a,b" selects CONCAT_WS(',',a,b).
        if (inputMapping.contains(",")) {
            copyBuilder.append("CONCAT_WS(',',");
            copyBuilder.append(inputMapping);
            copyBuilder.append(")");
        } else {
            copyBuilder.append(inputMapping);
        }
        // The index column is filled by the smpc_encrypt function, which must already be
        // registered through addDefaultResource.
        if (outputIndex != null) {
            copyBuilder.append(", ");
            copyBuilder.append("smpc_encrypt");
            copyBuilder.append("()");
        }
        copyBuilder.append(" FROM ");
        if (inputProject != null) {
            copyBuilder.append(inputProject);
            copyBuilder.append(".");
        }
        copyBuilder.append(inputTable);
        // The filter cause is inserted verbatim after " where ".
        String whereCause = inputSet.getFilterCause();
        if (!Strings.isNullOrEmpty(whereCause)) {
            copyBuilder.append(" where ");
            copyBuilder.append(whereCause);
        }
        String partitionSpec = inputSet.getPartitionSpec();
        //其实不用判断是否是分区表，不是分区表，给定partitionSpec定导致语法错误
        if (!Strings.isNullOrEmpty(partitionSpec)) {
            // The partition condition is joined with " and " when a filter exists; a spec
            // "p=1,q=2" adds "p=1 and q=2" unquoted.
            copyBuilder.append(Strings.isNullOrEmpty(whereCause) ? " where " : " and ");
            copyBuilder.append(buildPartitionSearchCause(partitionSpec));
        }
        copyBuilder.append(";");
        String copySql = copyBuilder.toString();
        try {
            Instance instance = createSqlInstance(copySql);
            LOG.info("Current instance logview: {}", generateInstanceLogView(instance));
            instance.waitForSuccess();
            return instance != null;
        } catch (Exception e) {
            LOG.error("Run sql:======\n{}\n======= error!", copySql);
            return false;
        }
    }

    /**
     * 不指定列，直接用createAsSelect 创建
     */

    public boolean createAsSelect(SetLocation inputSet, SetLocation outputSet) throws WuliangException {
        // Runs "CREATE TABLE <output> AS <statement>" with the input set's full SQL statement;
        // returns false on null sets or any failure.
        if (inputSet == null || outputSet == null) {
            LOG.info("Input {} Output {} uri can not be null!", inputSet, outputSet);
            return false;
        }
        String copySql = "CREATE TABLE " + outputSet.getUri() + " AS " + inputSet.getSqlStatement();
        try {
            Instance instance = createSqlInstance(copySql);
            LOG.info("Current instance logview: {}", generateInstanceLogView(instance));
            instance.waitForSuccess();
            return instance != null;
        } catch (Exception e) {
            LOG.error("Run sql:======\n{}\n======= error!", copySql);
            return false;
        }
    }

    /**
     * Builds "set" lines for the session: protocol, isolation, method name, an optional symmetric
     * method and the Spec as JSON; the returned text is meant to be prefixed to SQL.
     */
    public String prepareEnv(ProtocolType protocolType, String methodName,
                                   String symmetricEncMethodName,
                                     Spec spec,
                                     String sdfJobId){
        StringBuilder envBuilder = new StringBuilder();

        envBuilder.append("set ");
        envBuilder.append("protocol.config");
        envBuilder.append(" = ");
        // A null protocol writes the text " null " as the setting's value.
        if (protocolType ==null) {
            envBuilder.append(" null ");
        } else {
            envBuilder.append(protocolType.name());
        }
        envBuilder.append(";\n");
        envBuilder.append("set odps.isolation.session.enable = true;\n");
        envBuilder.append("set ");
        envBuilder.append("methods.config");
        envBuilder.append(" = ");
        envBuilder.append(methodName);
        envBuilder.append(";\n");
        //替换对称加密方法
        if (!Strings.isNullOrEmpty(symmetricEncMethodName)) {
            envBuilder.append("set ");
            envBuilder.append("methods_symmetric_enc.config");
            envBuilder.append(" = ");
            envBuilder.append(symmetricEncMethodName);
            envBuilder.append(";\n");
        }
        envBuilder.append("set ");
        envBuilder.append("spec.config");
        envBuilder.append(" = ");
        // Gson writes the whole Spec on one line, so the setting stays a single statement.
        envBuilder.append(gson.toJson(spec));
        envBuilder.append(";\n");
        return envBuilder.toString();
    }

    /**
     * Uploads the local engine jar as a fixed-name resource, creating or updating it, then
     * registers the three engine functions against it; a missing local file or any upload or
     * registration error throws.
     */
    public void addDefaultResource(String file) throws WuliangException{

        LOG.info("Upload local file jar {}", file);

        CsvFsTool csvFsTool = new CsvFsTool();
        // Checked first so no resource is touched when the local jar is absent.
        if (!csvFsTool.fileExist(file)) {
            LOG.error("ResourceFile {} is not exist， upload failed!", file);
            throw new WuliangException(ErrorCode.LSCC_SYSTEM_CONFIG_ERROR, "本地的计算引擎初始化失败(未找到引擎的计算UDF资源)");
        }
        JarResource jarResource = new JarResource();
        jarResource.setName("wuliang-backend-core.jar");
        try {
            // Create and update are separate calls, so the existence check picks the one the
            // service accepts.
            if (!this.odps.resources().exists("wuliang-backend-core.jar")) {
                this.odps.resources().create(jarResource, new FileInputStream(file));
            } else {
                LOG.info("Resource jar {} exist, skip add ,change to update {}!", "wuliang-backend-core.jar", file.length());
                this.odps.resources().update(jarResource, new FileInputStream(file));
            }
            LOG.info("Start add function ...");

            // Function names registered here are the ones SQL elsewhere calls, such as
            // smpc_encrypt in loadOrigSet.
            addFunction("smpc_encrypt",
                    "com.alibaba.dt.wuliang.core.engine.odps.udf.OdpsEncryptUdf",
                    null);
            addFunction("smpc_symmetric_encrypt",
                    "com.alibaba.dt.wuliang.core.engine.odps.udf.OdpsSymmetricEncryptUdf",
                    null);
            addFunction("smpc_aggregate",
                    "com.alibaba.dt.wuliang.core.engine.odps.udaf.OdpsAggregateUdaf",
                    null);
        } catch (Exception e) {
            LOG.error("Error create resource {}", e);
            throw new WuliangException(ErrorCode.LSCC_SYSTEM_CONFIG_ERROR, "本地计算引擎初始化失败(创建引擎的UDF异常)");
        }
    }

    /**
     * Registers or replaces a function in the default project backed by the engine jar plus an
     * optional extra resource named by aliasName.
     */
    public void addFunction(String functionName,
                            String functionClass,
                            String aliasName) throws OdpsException {

        LOG.info("Add function name {} with resource {}", functionName, aliasName);
        Function function = new Function();
        function.setName(functionName);
        // A mutable copy is needed because the alias resource may be appended below.
        List<String> resources = new ArrayList<>(Arrays.asList("wuliang-backend-core.jar"));
        if (aliasName != null) {
            resources.add(aliasName);
        }
        function.setResources(resources);
        function.setClassPath(functionClass);


        String projectName = this.odps.getDefaultProject();
        // Existing functions are updated rather than recreated, so repeated setup keeps the same
        // name pointing at the new class and resources.
        if (this.odps.functions().exists(projectName, functionName)) {
            LOG.info("Local function {} exist!", functionName);
            this.odps.functions().update(projectName, function);
        } else {
            this.odps.functions().create(projectName, function);
        }
        LOG.info("Add function {}  using resource {}", function, aliasName);
    }

    /**
     * Only returns DDL text and runs nothing; for example ("f", "a.B", ["x.jar", "t1"]) gives
     * "create function f as 'a.B' using 'x.jar,t1';" plus a newline.
     */
    public String createFunction(String functionName,
                                 String path,
                                 List<String> resourceFile){

        StringBuilder functionBuilder = new StringBuilder();
        functionBuilder.append("create function ");
        functionBuilder.append(functionName);

        functionBuilder.append(" as '");
        functionBuilder.append(path);
        functionBuilder.append("' using '");
        // resourceFile must be non-null; an empty list yields "using ''".
        functionBuilder.append(resourceFile.stream().collect(Collectors.joining(RESOURCE_SPLITTER)));
        functionBuilder.append("';\n");
        return functionBuilder.toString();
    }

    /**
     * Deletes from the default project when present; a missing function is only logged.
     */
    public void deleteFunction(String functionName) throws  OdpsException{
        String projectName = this.odps.getDefaultProject();
        if (this.odps.functions().exists(projectName, functionName)) {
            this.odps.functions().delete(projectName, functionName);
            LOG.info("Delete function {} success!", functionName);
        } else {
            LOG.info("Function {} is not exist {}", functionName);
        }
    }

    /**
     * Registers a whole-table resource with no partition.
     */
    public void addTableResource(String tableName, String aliasName) throws OdpsException {
        addTableResource(tableName, aliasName, null);
    }

    /**
     * Registers a table, or one partition of it, as a resource named aliasName in the default
     * project, updating it when the name already exists.
     */
    public void addTableResource(String tableName, String aliasName, String partitionStr) throws OdpsException {

        LOG.info("Add table resource {} {} {}", tableName, aliasName, partitionStr);
        TableResource tableResource;
        // An empty or null partition string selects the whole-table constructor.
        if (Strings.isNullOrEmpty(partitionStr)) {
            tableResource = new TableResource(tableName);
        } else {
            tableResource = new TableResource(tableName, partitionStr);
        }

        tableResource.setName(aliasName);

        // Existence is checked by alias, so a second call with the same alias repoints it to the
        // new table or partition.
        String projectName = this.odps.getDefaultProject();
        if (this.odps.resources().exists(projectName, aliasName)) {
            this.odps.resources().update(projectName, tableResource);
        } else {
            this.odps.resources().create(projectName, tableResource);
        }
        LOG.info("After add get resource {}", this.odps.resources().get(aliasName).toString());
    }

    /**
     * Deletes the alias from the default project when present; otherwise only logs.
     */
    public void deleteTableResource(String aliasName) throws OdpsException {
        String projectName = this.odps.getDefaultProject();
        if (this.odps.resources().exists(projectName, aliasName)) {
            this.odps.resources().delete(projectName, aliasName);
            LOG.info("Delete resource {} success!", aliasName);
        } else {
            LOG.info("Resource {} not exist", aliasName);
        }
    }

    /**
     * Removes a resource by name when it exists, using the client's default project.
     */
    public void deleteResource(String resourceName) throws OdpsException {
        if (this.odps.resources().exists(resourceName)) {
            this.odps.resources().delete(resourceName);
        }
    }

    /**
     * Submits the SQL and waits; returns true after success and false on any failure, including
     * submission errors.
     */
    public boolean runSql(String sql){
        LOG.info("Get query Sql: {}", sql);
        try {

            Instance instance = createSqlInstance(sql);
            LOG.info("Current instance logview: {}", generateInstanceLogView(instance));

            // waitForSuccess throws when the instance fails, which lands in the catch and gives
            // false.
            instance.waitForSuccess();
            return instance != null;
        } catch (Exception e) {
            LOG.error(String.format("Create table with sql %s error!", sql), e);
        }
        return false;
    }

    /**
     * Submits SQL in the default project and returns the running instance without waiting; callers
     * call waitForSuccess themselves, and any submission error becomes a WuliangException.
     */
    public Instance createSqlInstance(String sql) throws WuliangException {
        LOG.info("Get query Sql: {}", sql);
        try {
            // SQLTask.run with no extra hints runs the text in the client's default project.
            Instance instance = SQLTask.run(this.odps, sql);
            LOG.info("Current instance logview: {}", this.odps.logview().generateLogView(instance, 7 * 24));
            return instance;
        } catch (Exception e) {
            LOG.error(String.format("Create table with sql %s error!", sql), e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "创建计算任务失败");
        }
    }

    /**
     * Builds a log view link for the instance valid for 7 * 24 = 168 hours; returns null if it
     * cannot be generated.
     */
    public String generateInstanceLogView(Instance instance) {
        try {
            return this.odps.logview().generateLogView(instance, 7 * 24);
        } catch (OdpsException odpsException) {
            odpsException.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the default hints from buildSqlMap, a fresh mutable map, so a retry inside runSql can
     * change it without touching shared state.
     */
    public Instance runSql(String sql, String name, Map<String, String> userArgs) throws WuliangException {
        Map<String, String> scriptArgs = buildSqlMap();
        return runSql(sql, name, userArgs, scriptArgs);
    }


    /**
     * userArgs和scriptArgs都为空时调用会出现NPE
     */
    public Instance runSql(String sql, String name, Map<String, String> userArgs, Map<String, String> scriptArgs) throws WuliangException{
        LOG.info("Raw SQL: {}", sql);
        LOG.info("userArgs: {}", new Gson().toJson(userArgs));
        LOG.info("scriptArgs: {}", new Gson().toJson(scriptArgs));
        // Every user and script argument is turned into a "set key=value;" line in front of the
        // SQL.
        StringBuilder allArgStr = new StringBuilder();

        Map<String, String> allArgs = new HashMap<>();
        allArgs.putAll(userArgs);
        LOG.info("allArgs after add userArgs: {}", new Gson().toJson(allArgs));
        // Added after userArgs, so on a duplicate key the script value wins.
        allArgs.putAll(scriptArgs);
        LOG.info("allArgs after add scriptArgs: {}", new Gson().toJson(allArgs));
        if (allArgs != null) {
            String env;
            for (String key : allArgs.keySet()) {
                // HashMap order decides the order of the set lines, so no setting may depend on
                // another being set first.
                env = String.format("set %s=%s;\n", key, allArgs.get(key));
                LOG.info("curr arg: {}", env);
                allArgStr.append(env);
            }
        }
        String finalSql = null;
        try {
            finalSql = allArgStr.toString() + sql;
            LOG.info("Get query Sql: {} ", finalSql);
            // scriptArgs are sent both as set lines in the text and as task hints, so both carry
            // the adjusted sizes on a retry.
            Instance instance = SQLTask.run(this.odps, this.odps.getDefaultProject(), finalSql,
                    name, scriptArgs, null);
            LOG.info("Current instance log view url : {}", this.generateInstanceLogView(instance));
            instance.waitForSuccess();
            return instance;
        } catch (OdpsException odpsException) {
            odpsException.printStackTrace();
            String buildOdpsError = buildOdpsError(odpsException);
            LOG.error("buildOdpsError: {}", buildOdpsError);
            LOG.error("Run sql:======\n{}\n======= we error:\n{}",
                    finalSql, odpsException.getLocalizedMessage());
            //产生大量文件的错误，重新调整
            if (exceedsLimit(odpsException)) {
                // Worked example: with no buffer key the next size is 512; if the previous value
                // was "512" the next is 1024.
                Integer lastConfig = getLastMemorySize(scriptArgs);
                // Only for a null map; the caller's own map otherwise receives the new values in
                // place.
                if (scriptArgs == null ){
                    scriptArgs = new HashMap<>();
                }
                // Stored without a unit suffix; getLastMemorySize reads it back by cutting at "m".
                scriptArgs.put(MAP_BUFFER_SIZE_KEY, lastConfig.toString());

                // The split size is doubled only when already present, for example "1" becomes "2"
                // and then "4" on further failures.
                if (scriptArgs.containsKey(MAP_SPLIT_SIZE)) {
                    Integer last = Integer.valueOf(scriptArgs.get(MAP_SPLIT_SIZE));
                    Integer next = last * 2;
                    scriptArgs.put(MAP_SPLIT_SIZE, next.toString());
                    LOG.info("Reset {} size {} and running ..... ", MAP_SPLIT_SIZE, lastConfig);
                }
                // 调整完后，打印出scriptArgs
                LOG.info("Reset scriptArgs to: {}", new Gson().toJson(scriptArgs));
                LOG.info("Reset {} size {} and running ..... ", MAP_BUFFER_SIZE_KEY, lastConfig);
                // Retries recursively with the same SQL and name; it repeats while the service
                // keeps reporting the instance-count limit.
                return runSql(sql, name, userArgs, scriptArgs);
            }
            // Other service errors surface with the extracted code from buildOdpsError in the
            // message.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "运行子任务" + name + "异常:" + buildOdpsError);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Run sql:======\n{}\n======= error:{}", finalSql, e.getLocalizedMessage());
        }
        // Reached only for non-service exceptions, which were logged above.
        throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "运行子任务" + name + "异常");
    }

    /**
     * True when the message contains the instance-count limit text at a position greater than
     * zero; a null message gives false.
     */
    public static boolean exceedsLimit(OdpsException odpsException) {
        String msg = odpsException.getLocalizedMessage();
        return msg != null && msg.indexOf(EXCEED_OVER_LIMIT) > 0;
    }

    /**
     * Returns twice the previous buffer setting, or 512 when the map, the key or a parsable number
     * is absent; "256m" gives 512 and "1024" gives 2048.
     */
    public  static int getLastMemorySize( Map<String, String> args) {
        int defaultSize = 512;
        if(args == null || !args.containsKey(MAP_BUFFER_SIZE_KEY)) {
            return defaultSize;
        }

       String lastConfig = args.get(MAP_BUFFER_SIZE_KEY);
       if (lastConfig != null) {
           // Lower-casing first lets "256M" and "256m" both split to "256"; a value like "1g"
           // stays "1g" and fails to parse.
           String[] configs = lastConfig.toLowerCase().split("m");
           if (configs.length > 0) {
               try {
                   Integer before = Integer.valueOf(configs[0]);
                   // Integer overflow is not guarded, so very large values wrap around.
                   return before * 2;
               } catch (Exception e) {
                   LOG.error("Not config {}", lastConfig);
               }
           }
       }
       return defaultSize;
    }

    /**
     * Default hint map for the first step, with split size 1.
     */
    public Map<String, String> buildSqlMap() {
        return buildSqlMap(false);
    }

    /**
     * Fresh map with script submit mode and split size "4" when stpe2 is true, "1" otherwise.
     */
    public Map<String, String> buildSqlMap(boolean stpe2) {
        int mapSize = 4;
        Map<String, String> map = new HashMap<>(mapSize);
        map.put("odps.sql.submit.mode", "script");
        if (stpe2) {
            map.put(MAP_SPLIT_SIZE, "4");
        } else {
            map.put(MAP_SPLIT_SIZE, "1");
        }
        return map;
    }

    /**
     * Picks a short error label: the exception's error code first, then the first "ODPS-" plus
     * digits in the message, then the text before the first comma, else an empty string.
     */
    public static final String buildOdpsError(OdpsException oe){
        if(oe.getErrorCode() != null){
            return oe.getErrorCode();
        }
        String msg = oe.getLocalizedMessage();
        // Compiled on every call; the pattern only needs to match somewhere in the message, not
        // all of it.
        Pattern pattern = Pattern.compile(MSG_EXCEPTION);
        Matcher  matcher = pattern.matcher(msg);
        if(matcher.find()){
            return matcher.group(0);
        }
        // Used only when no code pattern appears; a message without commas falls through to the
        // empty result.
        String[] msgs = msg.split(",");
        if(msgs.length > 1){
            return msgs[0];
        }
        LOG.error("Oe msg {} build error", msg);
        return "";
    }

    /**
     * An exact existing name returns just that name; otherwise scans the default project for names
     * containing the pattern, or all names when it is empty.
     */
    public List<String> getTableNames(String tableNamePattern, Integer count) throws WuliangException{
        List<String> tableList = new ArrayList<>();
        try {
            // isNotBlank guards the exists call, so a whitespace-only pattern goes to the scan and
            // is then used as a substring filter.
            if (StringUtils.isNotBlank(tableNamePattern) && this.odps.tables().exists(tableNamePattern)) {
                return Arrays.asList(tableNamePattern);
            }
            Iterator<Table> iter = this.odps.tables().iterable().iterator();
            while (iter.hasNext()) {
                Table table = iter.next();
                String tableName = table.getName();
                // Matching is a plain case-sensitive substring test, not a regex or wildcard.
                if (StringUtils.isNotEmpty(tableNamePattern)) {
                    if (tableName.indexOf(tableNamePattern) >= 0) {
                        tableList.add(tableName);
                    }
                } else {
                    tableList.add(tableName);
                }
                // The check runs after adding, so up to count + 1 names are returned; count 10
                // stops at 11.
                if (tableList.size() > count) {
                    break;
                }
            }
        }catch (Exception e) {
            throw new WuliangException(e);
        }
        return tableList;
    }

    /**
     * Returns null without querying anything.
     */
    public Long getTableCount() {
        return null;
    }

    /**
     * Counts rows in the default project.
     */
    public Long getTableCount(String tableName, String partitionSpec) {
        return getTableCount(this.odps.getDefaultProject(), tableName, partitionSpec);
    }

    /**
     * Asks a tunnel download session for the record count up to three times, merging small files
     * between tries, then falls back to a count(*) query; a missing table gives 0 and a failed
     * fallback gives null.
     */
    public Long getTableCount(String projectName, String tableName, String partitionSpec){
        // Each loop pass that throws runs one merge and decrements this, so at most three session
        // attempts are made.
        int tryCount = 3;
        while (tryCount > 0) {
            try {
                //判断是否存在
                if (!this.odps.tables().exists(projectName, tableName)) {
                    // Returned inside the retry loop, so a missing table never reaches the merge
                    // or SQL fallback.
                    LOG.error("projectName: {}, tableName: {}, partitionSpec: {} does not exist!",
                            projectName, tableName, partitionSpec);
                    return 0L;
                }
                // A new tunnel per attempt, separate from the shared tableTunnel field.
                TableTunnel tableTunnel = new TableTunnel(this.odps);
                TableTunnel.DownloadSession downloadSession;
                // A null spec counts the whole table; a spec such as "a=1" counts that partition
                // only.
                if (partitionSpec == null) {
                    downloadSession = tableTunnel.createDownloadSession(projectName, tableName);
                } else {
                    PartitionSpec spec = new PartitionSpec(partitionSpec);
                    downloadSession = tableTunnel.createDownloadSession(projectName, tableName, spec);
                }
                return downloadSession.getRecordCount();
            } catch (Exception e) {
                // Merge threshold grows with each failure: tryCount 3 gives 64, 2 gives 128 and 1
                // gives 192.
                Integer splitSize = DEFAULT_MERGE_SIZE * (4 - tryCount);
                mergeTable(projectName, tableName, splitSize);
                LOG.error("Get table {} error {}", tableName, e);
                tryCount--;
            }
        }
        // Reached only after all three session attempts failed.
        StringBuilder sql = new StringBuilder();

        sql.append("select count(*) as cnt from ");
        sql.append(projectName);
        sql.append(".");
        sql.append(tableName);
        // covertToWhere adds its own leading " where ".
        if (partitionSpec != null) {
            sql.append(" ");
            sql.append(covertToWhere(partitionSpec));
        }
        sql.append(";");
        try {
            Instance instance = createSqlInstance(sql.toString());
            LOG.info("Current instance logview: {}", generateInstanceLogView(instance));
            instance.waitForSuccess();
            List<Instance.InstanceResultModel.TaskResult> taskRequests = instance.getRawTaskResults();
            // The first task's raw result text is read as lines, with the column name first.
            String cnt = taskRequests.get(0).getResult().getString();
            // For a result of "cnt" then "42", values[1] is "42"; an unexpected layout ends in the
            // catch and null.
            String[] values = cnt.split("\\n");
            return Long.valueOf(values[1]);
        } catch (Exception e) {
            LOG.error("Run sql:======\n{}\n======= error!", sql.toString());
            return null;
        }
    }

    /**
     * Merges with the default threshold and no partition.
     */
    public void mergeTable(String projectName, String tableName){
        mergeTable(projectName, tableName, DEFAULT_MERGE_SIZE, null);
    }

    public void mergeTable(String projectName, String tableName, Integer fileSize) {
        mergeTable(projectName, tableName, fileSize, null);
    }

    /**
     * Runs a small-file merge task on the table; a null fileSize falls back to DEFAULT_MERGE_SIZE
     * and failures are only logged.
     */
    public void mergeTable(String projectName, String tableName, Integer fileSize, String partition) {
        if (fileSize == null) {
            fileSize = DEFAULT_MERGE_SIZE;
        }
        // The same properties drive both the logged SQL text and the MergeTask below.
        Map<String, String> prop = new HashMap<>();
        prop.put("odps.merge.cross.paths", "true");
        prop.put("odps.merge.smallfile.filesize.thresholds", fileSize.toString());
        prop.put("odps.merge.max.filenumber.per.instance", "2000");
        StringBuilder mergeSql = new StringBuilder();
        // mergeSql is logged and included in the error message; the merge itself runs as the
        // MergeTask built below.
        for (String key : prop.keySet()) {
            mergeSql.append(String.format("set %s=%s;\n", key, prop.get(key)));
        }
        mergeSql.append("alter table ");
        mergeSql.append(projectName);
        mergeSql.append(".");
        mergeSql.append(tableName);
        if (partition != null) {
            mergeSql.append(" partition (");
            mergeSql.append(partition);
            mergeSql.append(")");
        }
        mergeSql.append(" merge smallfiles;\n");

        LOG.info("Get merge sql {}", mergeSql.toString());

        // A millisecond timestamp keeps task names distinct across calls.
        String mergeTaskName =  "dt_smpc_copy_task_" +  Calendar.getInstance().getTimeInMillis();
        MergeTask mergeTask = new MergeTask(mergeTaskName);
        mergeTask.setTables(Arrays.asList(tableName));
        mergeTask.setProperties(prop);

        try {
            // The instance is created in the tool's own project even when projectName names
            // another one.
            Instance instance = this.odps.instances().create(project, mergeTask);
            LOG.info("Current instance logview: {}", generateInstanceLogView(instance));
            instance.waitForSuccess();
        } catch (Exception e) {
            LOG.error(String.format("Create table with sql %s error!", mergeSql.toString()), e);
        }
    }

    /**
     * Adds one partition; a service error becomes a WuliangException, while a malformed spec
     * throws from the PartitionSpec constructor.
     */
    public void createPartition(String project, String tableName, String partitionSpecStr) throws WuliangException {
        PartitionSpec partitionSpec = new PartitionSpec(partitionSpecStr);
        try {
            this.odps.tables().get(project, tableName).createPartition(partitionSpec);
        } catch (OdpsException odpsException) {
            odpsException.printStackTrace();
            LOG.error("Error create project {} table {} partition {} error {}",
                    project, tableName, partitionSpecStr, odpsException);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create table partition error");
        }
    }

    /**
     * An empty spec truncates the whole table; otherwise only the named partition is dropped, with
     * "if exists".
     */
    public void deletePartition(String project, String tableName, String partitionSpecStr) throws WuliangException {
        try {
            // Null and empty both select truncation.
            if (Strings.isNullOrEmpty(partitionSpecStr)) {
                this.odps.tables().get(project, tableName).truncate();
            } else {
                PartitionSpec partitionSpec = new PartitionSpec(partitionSpecStr);
                this.odps.tables().get(project, tableName).deletePartition(partitionSpec, true);
            }
        } catch (OdpsException odpsException) {
            odpsException.printStackTrace();
            LOG.error("Error delete project {} table {} partition {} error {}",
                    project, tableName, partitionSpecStr, odpsException);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Delete table partition error");
        }
    }

    /**
     * Lists data columns then partition columns from the default project's table, each with its
     * ODPS type name, comment and JDBC type number; any error becomes a WuliangException.
     */
    public List<ColumnInfo> getColumnDetail(String tableName) throws WuliangException {
        List<ColumnInfo> columnInfoList = new ArrayList<>();
        try {
            TableSchema tableSchema = this.odps.tables().get(tableName).getSchema();
            List<Column> columns = tableSchema.getColumns();
            List<Column> partitions = tableSchema.getPartitionColumns();
            for (int index = 0; index<columns.size(); index ++) {
                Column column = columns.get(index);
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.setName(column.getName());
                columnInfo.setType(column.getType().name());
                columnInfo.setComment(column.getComment());
                // Marks data columns with 0 and partition columns with 1.
                columnInfo.setIsPt(0);
                columnInfo.setRow(index);

                // Type names without a matching OdpsTypeEnum constant make valueOf throw, failing
                // the whole call.
                columnInfo.setSqlType(OdpsTypeEnum.valueOf(column.getType().name()).getJdbcType().getVendorTypeNumber());
                columnInfoList.add(columnInfo);
            }
            for (int index = 0;index<partitions.size(); index ++) {
                Column column = partitions.get(index);
                ColumnInfo columnInfo = new ColumnInfo();
                columnInfo.setName(column.getName());
                columnInfo.setType(column.getType().name());
                columnInfo.setComment(column.getComment());
                columnInfo.setIsPt(1);
                // Row numbering restarts at 0 for partition columns, so rows are only unique
                // together with the partition flag.
                columnInfo.setRow(index);
                columnInfo.setSqlType(OdpsTypeEnum.valueOf(column.getType().name()).getJdbcType().getVendorTypeNumber());
                columnInfoList.add(columnInfo);
            }
        }catch (Exception e) {
            throw new WuliangException(e);
        }

        return columnInfoList;
    }


    /**
     * Returns every partition spec of the table, filtered by keyword when given; a non-partitioned
     * table returns an empty list.
     */
    public List<String> getPartitions(String tableName, String keyword, Integer pageNumber) throws WuliangException {
        List<String> partitionSpecStringList = new ArrayList<>();
        try {
            boolean match = true;
            PartitionSpec defaultSpec = null;
            Table table = this.odps.tables().get(tableName);
            // Checked before parsing the keyword, so a bad keyword on a non-partitioned table is
            // never reported.
            if (!table.isPartitioned()) {
                return partitionSpecStringList;
            }
            // The keyword is parsed as a spec such as "a=1", and only partitions with equal values
            // for all of its keys are kept.
            if (!Strings.isNullOrEmpty(keyword)) {
                defaultSpec = new PartitionSpec(keyword);
            }
            List<Partition> partitions = this.odps.tables().get(tableName).getPartitions();
            for (Partition partition:partitions) {
                match = true;
                PartitionSpec currentSpec = partition.getPartitionSpec();
                if (defaultSpec != null) {
                    // A key in the keyword that a partition lacks makes get return null, and the
                    // equals call then throws, failing the whole call.
                    for (String key:defaultSpec.keys()) {
                        if (!currentSpec.get(key).equals(defaultSpec.get(key))) {
                            match = false;
                        }
                    }
                }
                if (match) {
                    partitionSpecStringList.add(currentSpec.toString());
                }
            }


        }catch (Exception e) {
            LOG.error("error", e);
            throw new WuliangException(e);
        }
        return partitionSpecStringList;
    }

    /**
     * Overwrites the target table, or its partition, with the listed columns from the source;
     * names missing in the source are written as null literals.
     */
    public void copySet(SetLocation sourceLocation, SetLocation targetLocation, List<String> copyValues) {
        LOG.info("Start copy {} from {} to {}", copyValues, sourceLocation, targetLocation);
        StringBuilder copyBuilder = new StringBuilder();
        copyBuilder.append("INSERT OVERWRITE TABLE ");
        String targetProject = targetLocation.getProject();
        // Both target and source fall back to the default project when none is set.
        if (targetProject == null) {
            targetProject = this.project;
        }
        copyBuilder.append(targetProject);
        copyBuilder.append(".");
        copyBuilder.append(targetLocation.getUri());
        if (targetLocation.getPartitionSpec() != null) {
            copyBuilder.append(" PARTITION ( ");
            copyBuilder.append(targetLocation.getPartitionSpec());
            copyBuilder.append(" ) ");
        }
        copyBuilder.append(" SELECT ");

        String sourceProject = sourceLocation.getProject();
        if (sourceProject == null ) {
            sourceProject = this.project;
        }
        String tableName = sourceLocation.getUri();
        // Only data column names are compared, so a partition column name in copyValues is written
        // as null.
        List<String> origValues = getColumns(sourceProject, tableName);
        // An empty list means the source table was missing or unreadable, since getColumns returns
        // empty in both cases.
        if (origValues.isEmpty()) {
            throw new IllegalStateException("Get columns of " + tableName + " failed");
        }
        boolean notFirst = false;
        //如果不存在原来set的话，直接将值配置为null
        for (String value : copyValues) {
            // Select order follows copyValues, which must match the target's column order;
            // ["a","x"] with only "a" present selects "a,null".
            if (notFirst) {
                copyBuilder.append(",");
            }
            if (origValues.contains(value)) {
                copyBuilder.append(value);
            } else {
                copyBuilder.append("null");
            }
            notFirst = true;
        }
        copyBuilder.append(" from ");
        copyBuilder.append(sourceProject);
        copyBuilder.append(".");
        copyBuilder.append(sourceLocation.getUri());
        // covertToWhere supplies its own leading space and " where ".
        if (sourceLocation.getPartitionSpec() != null) {
            copyBuilder.append(covertToWhere(sourceLocation.getPartitionSpec()));
        }
        copyBuilder.append(";");
        runSql(copyBuilder.toString());
    }

    /**
     * Turns a spec into " where ..." with its pieces joined by " and "; an empty spec gives an
     * empty string.
     */
    private String covertToWhere(String partitionSpec) {
        if (Strings.isNullOrEmpty(partitionSpec)) {
            return "";
        }
        PartitionSpec spec = new PartitionSpec(partitionSpec);
        StringBuilder sb = new StringBuilder();
        sb.append(" where ");
        // The spec's string form is split on commas, one key/value piece each.
        String[] kvs = spec.toString().split(",");
        if (kvs.length == 1) {
            sb.append(kvs[0]);
            return sb.toString();
        } else if (kvs.length > 1){
            for (int i =0; i< kvs.length; i++ ) {
                if (i !=0) {
                    sb.append(" and ");
                }
                sb.append(kvs[i]);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Streams comma-separated files with a header into an existing table, or one partition of it,
     * through the shared tunnel; every row goes to tunnel block blockId and the session is
     * committed once at the end.
     */
    public boolean loadFileToTable(FsTool fsTool, List<String> file2FinalOutList, SetLocation outputSet, Long blockId) throws WuliangException {
        LOG.info("Load file {} to {} with blockId  {}", file2FinalOutList, new Gson().toJson(outputSet), blockId);

        if (file2FinalOutList == null) {
            LOG.warn("there is no data to save");
        }


        // Existence is checked in the default project, while the upload below uses the set's own
        // project.
        if (!existTable(outputSet.getUri())) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "输出表不存在");
        }


        String outputProject = outputSet.getProject();
        String outputTable = outputSet.getUri();
        String outputPartitionSpec = outputSet.getPartitionSpec();


        // Table order of the columns decides the write order; an empty result means the table or
        // its schema could not be read.
        Map<String, OdpsType> physicalSortedColumns = getColumnWithType(outputProject, outputTable);
        if (physicalSortedColumns.isEmpty()) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "输出表字段获取失败");
        }

        String outputPath = "";
        try {

            TableTunnel.UploadSession uploadSession;
            // No spec uploads to the whole table; false as last argument means the upload does not
            // overwrite existing data.
            if (Strings.isNullOrEmpty(outputPartitionSpec)) {
                uploadSession = tableTunnel.createUploadSession(outputProject, outputTable, false);
            } else {
                PartitionSpec outputSpec = new PartitionSpec(outputPartitionSpec);
                //判断分区是否存在，是否需要自动创建
                if (!partitionExist(outputTable, outputPartitionSpec)) {
                    // A missing partition is created in the default project; a failure is only
                    // logged and the upload still proceeds.
                    try {
                        createPartition(this.project, outputTable, outputPartitionSpec);
                    } catch (Exception e) {
                        LOG.error("Create partition {} error for table {} project {}",
                                outputPartitionSpec, outputTable, project);
                    }
                }
                // The session targets the set's project and partition.
                uploadSession = tableTunnel.createUploadSession(outputProject, outputTable, outputSpec, false);
            }


            // All files share this one writer and block, so a single commit covers every row.
            RecordWriter writer = uploadSession.openRecordWriter(blockId);
            // One record object is reused; each line overwrites its fields before being written.
            Record record = uploadSession.newRecord();

            Long total =0L;
            for (String file :file2FinalOutList) {
                LOG.info("Start load file {} to table {} outputPath {}", file, outputTable, outputPath);
                outputPath = file;
                FsIterator fileScanner = fsTool.createFileStream(outputPath);
                if (!fileScanner.hasNext()) {
                    continue;
                }
                // The first line of each file is its header and may order columns differently from
                // the table.
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", outputPath);
                    return false;
                }


                String splitter = ",";
                // Header names are used as written, without trimming or quote removal.
                String[] headers = headerLine.split(splitter);
                Integer idIndex = 0;
                Map<String, Integer> keys = new HashMap<>();
                String headerKey;
                for (int column =0; column <headers.length; column++) {
                    headerKey = headers[column];
                    keys.put(headerKey, column);
                }

                LOG.info("physicalSortedColumns {} keys {}", physicalSortedColumns, keys);

                String next;
                String[] lines;
                Integer index;
                // Table columns missing from the header are skipped, and header columns missing
                // from the table are ignored.
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine();
                    // Limit -1 keeps trailing empty fields, so "a,," yields three values and write
                    // stores the empty ones as null.
                    lines = next.split(splitter, -1);
                    for (String columnName : physicalSortedColumns.keySet()) {
                        // A row with fewer fields than the header index throws, and the whole load
                        // ends in the exception below.
                        index = keys.get(columnName);
                        if (index != null) {
                            write(record, columnName, physicalSortedColumns.get(columnName), lines[index]);
                        }
                    }
                    writer.write(record);
                    total++;
                }
            }
            // Closing the writer before commit flushes its buffered records into the block.
            writer.close();
            uploadSession.commit();
            LOG.info("Total intersection count {}", total);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", outputPath);
            LOG.error("error ", e);
        }
        // Reached after any failure in the upload; the session is not committed then.
        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load disk file for privateId error !");
    }


    /**
     * Loads header-first comma-separated files into the output table as STRING values, creating
     * the table from the header when missing and overwriting existing data through one upload
     * session.
     */
    public boolean loadOriginFileToTable(FsTool fsTool, List<String> files, SubTaskContext subTaskContext) throws WuliangException {
        try {
            SetLocation outputSet = subTaskContext.getOutputSet();
            TableTunnel.UploadSession uploadSession = null;
            RecordWriter writer =null;
            Record record = null;

            Long total =0L;
            for (String file : files) {
                FsIterator fileScanner = fsTool.createFileStream(file);
                if (!fileScanner.hasNext()) {
                    continue;
                }
                // Empty files were skipped above, so only the first non-empty file's header can
                // shape a newly created table.
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", file);
                    return false;
                }


                String splitter = ",";
                String[] headers = headerLine.split(splitter, -1);
                String headerKey;
                Map<String, Integer> columns = new HashMap<>();
                SetLocation resultSet = new SetLocation();
                resultSet.setUri(outputSet.getUri());
                resultSet.setAttrInfos(new ArrayList<>());

                for (int column =0; column <headers.length; column++) {
                    // Surrounding double quotes and spaces are stripped, so "\"id\" " becomes the
                    // column name id.
                    headerKey = headers[column].replace("\"", "").trim();
                    AttrInfo attrInfo = new AttrInfo();
                    attrInfo.setAttrName(headerKey);
                    resultSet.addAttrInfo(attrInfo);
                    columns.put(headerKey, column);
                }
                LOG.info("outputSet {} resultSet {}", new Gson().toJson(outputSet), new Gson().toJson(resultSet));

                //检查目标表是否存在，如果不存在就先创建
                if (!existTable(subTaskContext.getOutputSet().getUri())) {
                    // Creates one STRING column per header name; later files are not checked
                    // against this schema.
                    createSet(resultSet);
                }
                // Opened lazily so no session exists when every file is empty; true as the last
                // argument makes the upload overwrite the table.
                if (uploadSession == null) {
                    // All files go to block 0 through this single writer.
                    uploadSession = tableTunnel.createUploadSession(outputSet.getProject(), outputSet.getUri(), true);
                    writer = uploadSession.openRecordWriter(0);
                    record = uploadSession.newRecord();
                }

                String next;
                String[] lines;
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine();
                    // The column index for each name comes from the current file's header.
                    lines = next.split(splitter, -1);
                    for (String columnName : columns.keySet()) {
                        write(record, columnName, OdpsType.STRING, lines[columns.get(columnName)]);
                    }
                    writer.write(record);
                    total++;
                }
            }
            // When all files were empty nothing is committed and true is still returned.
            if (writer != null) {
                writer.close();
                uploadSession.commit();
            }
            LOG.info("Total count {}", total);
            return true;
        } catch (Exception e) {
            LOG.error("error ", e);
        }
        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load disk file for privateId error !");
    }

    /**
     * 沒那么智能的写入每条数据
     */
    public void write(Record record, String columnName, OdpsType odpsType, String data) throws ParseException {
        // Empty strings and the text \N both become null.
        if (StringUtils.isEmpty(data) || "\\N".equals(data)) {
            record.set(columnName, null);
            return;
        }

        // Each type's parse failure throws; NumberFormatException is unchecked, while a
        // ParseException is declared, and either ends the calling load.
        switch (odpsType) {
            case DOUBLE:
            case FLOAT:
                record.set(columnName, Double.valueOf(data));
                break;
            // "12" becomes Integer 12; "12.0" fails to parse.
            case INT:
                record.set(columnName, Integer.valueOf(data));
                break;
            case BIGINT:
                record.set(columnName, Long.valueOf(data));
                break;
            // DATE values must look like yyyy-MM-dd and are stored as a datetime.
            case DATE:
                record.setDatetime(columnName, dateFormatter.parse(data));
                break;
            case DATETIME:
                record.setDatetime(columnName, dateTimeFormatter.parse(data));
                break;
            // Only "true", in any case, gives true; any other text becomes false instead of
            // failing.
            case BOOLEAN:
                record.setBoolean(columnName, Boolean.parseBoolean(data));
                break;
            default:
                record.set(columnName, data);

        }
    }


    /**
     * Formatters are fields of the tool instance, so every write call on the same tool shares
     * them.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


}
