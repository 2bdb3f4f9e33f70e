/*
 * Runs secure multi-party computation subtasks on ODPS by building SQL text and submitting it
 * through one OdpsTool. execute routes each TaskRequest by subtask type to a handler for
 * encryption, the join variants, intersections, set operations, simple statistics or key
 * generation, and otherwise to a FunctionExecutor loaded by reflection. Handlers read table
 * locations from the SubTaskContext: the input, output and clear sets, plus the location path
 * keyed by step. Many handlers prefix their SQL with a preamble from prepareEnv, and most work
 * ends in one of the two runSql overloads, which block until the ODPS instance finishes. Under
 * debug level LEVEL2, checkLevel turns table creation and SQL execution into no-ops that report
 * success.
 */
package com.alibaba.dt.wuliang.core.engine.impl;

import com.alibaba.dt.wuliang.api.dto.job.Column;
import com.alibaba.dt.wuliang.api.dto.job.DataSetDto;
import com.alibaba.dt.wuliang.api.dto.job.PsiJobDto;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.OutputInfo;
import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.entity.tool.OdpsRuntimeConfig;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.CalculateMode;
import com.alibaba.dt.wuliang.common.enums.ColumnSecuritySettingEnum;
import com.alibaba.dt.wuliang.common.enums.DataSetRole;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.common.enums.ProtocolRole;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.PsiPreCacheUsageEnum;
import com.alibaba.dt.wuliang.common.enums.SetType;
import com.alibaba.dt.wuliang.core.engine.executor.function.FunctionExecutor;
import com.alibaba.dt.wuliang.core.engine.odps.mapreduce.MapReduceEngine;
import com.alibaba.dt.wuliang.core.request.CleanRequest;
import com.alibaba.dt.wuliang.core.request.DiffRequest;
import com.alibaba.dt.wuliang.core.request.EncryptRequest;
import com.alibaba.dt.wuliang.core.request.JoinRequest;
import com.alibaba.dt.wuliang.core.request.KeyGenRequest;
import com.alibaba.dt.wuliang.core.request.MaxMinRequest;
import com.alibaba.dt.wuliang.core.request.PsiWithPreCacheIntersectionRequest;
import com.alibaba.dt.wuliang.core.request.RankRequest;
import com.alibaba.dt.wuliang.core.request.UnionRequest;
import com.alibaba.dt.wuliang.core.spec.phe.PheSpec;
import com.alibaba.dt.wuliang.core.spec.pjc.PrivateJoinSpec;
import com.alibaba.dt.wuliang.core.spec.psi.Id2PartnerEncIdSpec;
import com.alibaba.dt.wuliang.core.tool.CommonConversion;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.aliyun.odps.Instance;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.OdpsType;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import edu.alibaba.mpc4j.crypto.phe.PheFactory;
import edu.alibaba.mpc4j.crypto.phe.impl.pai99.Pai99PhePublicKey;
import edu.alibaba.mpc4j.crypto.phe.params.PhePublicKey;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Engine bound to the single ODPS project named in its OdpsEngineConfig. outputConnection, gson,
 * the thread-local holders and updateTaskInstanceId are inherited rather than declared here, so
 * the class depends on the superclass setting them up.
 */
public class OdpsEngine extends AbstractEngine {

    private static final Logger LOG = LoggerFactory.getLogger(OdpsEngine.class);

    /**
     * Built once in the constructor from the configured access id, key, endpoint and project.
     * Every existence check, table creation, function registration and SQL submission in this
     * class goes through this one instance.
     */
    private OdpsTool odpsTool;
    private static final String FINAL_SUFFIX_STR = "_output";

    private static final boolean IF_NOT_EXIST = true;
    private static final String DEFAULT_COMMENT = "示例公司-安全多方计算-临时表";
    private static final String DEFAULT_FUNCTION_COMMENT = "示例公司-安全多方计算-临时任务";

    /**
     * Prefix for the ODPS task name passed to runSql. Several handlers append the subtask's task
     * name to it; count, avg, rank, maxMin, keyGen, shuffle and joinPayload pass the bare prefix.
     */
    private static final String ENCRYPT_TASK_NAME_PREFIX = "Encrypt_";
    /**
     * Used only by encryptAndLoadOrigSet, to name the task that copies and encrypts a source
     * table.
     */
    private static final String LE_TASK_NAME_PREFIX = "Lend_And_Encrypt";
    private static final String SEND_TASK_NAME_PREFIX = "Send_";
    private static final String RECEIVE_TASK_NAME_PREFIX = "Receive_";


    /**
     * Its project is the fallback whenever an output set carries no project of its own. The
     * pre-cache table lookups also treat it as the project that holds the cache tables.
     */
    private OdpsEngineConfig odpsEngineConfig;
    /**
     * Supplies the debug level read by checkLevel and clean, and the table life cycle that init
     * passes to the tool.
     */
    private SubTaskRuntimeConfig subTaskRuntimeConfig;

    /**
     * Rejects any configuration that is not an OdpsEngineConfig with
     * UnsupportedOperationException, before any field is assigned. A half-built engine therefore
     * never escapes the constructor.
     */
    public OdpsEngine(EngineConfig engineConfig, SubTaskRuntimeConfig subTaskRuntimeConfig) {
        if (!(engineConfig instanceof OdpsEngineConfig)) {
            throw new UnsupportedOperationException("创建Odps engine 失败");
        }
        this.odpsEngineConfig = (OdpsEngineConfig) engineConfig;
        this.odpsTool = new OdpsTool(
                odpsEngineConfig.getAccessId(),
                odpsEngineConfig.getAccessKey(),
                odpsEngineConfig.getEndpoint(),
                odpsEngineConfig.getProject()
        );
        this.subTaskRuntimeConfig = subTaskRuntimeConfig;

    }

    /**
     * Encrypts the input set into the output set when the request carries no source connection.
     * The input table is checked first, then the output table is created, then an optional extra
     * spec is loaded, then the SQL preamble is built. Work is then dispatched by calculation mode.
     * It returns false when the input table is missing, the output table cannot be created, or the
     * UDF, UDAF or CONFIG step reports failure.
     */
    public boolean encrypt(EncryptRequest encryptRequest) throws WuliangException {
        SubTaskContext subTaskContext = encryptRequest.getSubTaskContext();
        ProtocolType protocolType = encryptRequest.getProtocolType();
        String methodName = encryptRequest.getMethodName();
        Spec spec = encryptRequest.getSpec();
        CalculateMode calculateMode = encryptRequest.getCalculateMode();
        Integer reduceNum = encryptRequest.getReduceNum();
        String encryptInputColumn = encryptRequest.getEncryptInputColumn();
        String encryptOutputColumn = encryptRequest.getEncryptOutputColumn();
        List<String> outputColumns = subTaskContext.getOutputSet().getAttrNames();
        String extraSpecTable = encryptRequest.getExtraSpecTable();
        String symmetricEncMethodName = encryptRequest.getSymmetricEncMethodName();

        String inputTable = subTaskContext.getInputSet().getUri();

        // Existence of the input is checked before anything is created, so a missing input leaves
        // no empty output table behind.
        if (!odpsTool.tableExist(inputTable)) {
            LOG.error("Input table {} not exists!", inputTable);
            return false;
        }
        SetLocation outputSet = subTaskContext.getOutputSet();
        SetLocation clearSet = subTaskContext.getClearSet();
        // For an INIT output set, the clear set's mapping column is added as an extra attribute
        // before the table is created. executeUdf appends that same plaintext column at the end of
        // its SELECT for INIT sets, so the table and the insert keep the same column count.
        if (SetType.INIT.equals(outputSet.getSetType())) {
            AttrInfo attrInfo = new AttrInfo();
            attrInfo.setAttrName(clearSet.getMappingName());
            outputSet.addAttrInfo(attrInfo);
        }

        // createSet reports success without creating anything under LEVEL2, so this check only
        // stops the run on a real creation failure.
        if (!createSet(outputSet)) {
            LOG.error("Create output table {} error", outputSet);
            return false;
        }

        // The extra spec must be filled in before prepareEnv runs, because the spec object is
        // passed into the preamble. For a PrivateJoinSpec, fillSpec attaches the public key read
        // from the extra spec table.
        if (extraSpecTable != null) {
            String extraSpec = getExtraKey(extraSpecTable);
            fillSpec(spec, extraSpec);
        }

        String sdfJobId = subTaskContext.getSdfJobId().toString();

        // The preamble is plain SQL text placed in front of the statements built by executeUdf. It
        // is derived from the protocol, both method names, the spec and the job id.
        String env = odpsTool.prepareEnv(protocolType, methodName, symmetricEncMethodName, spec, sdfJobId);

        LOG.info("env: {}", env);

        // The switch has no default, so a mode not listed here skips computation and still returns
        // true. The MAPREDUCE branch returns true unless execute throws, because it reports no
        // boolean result.
        switch (calculateMode) {
            case UDF:
                if (!executeUdf(subTaskContext, protocolType, env, encryptInputColumn, encryptOutputColumn, outputColumns)) {
                    return false;
                }
                break;
            case UDAF:
                if (!executeUdaf(subTaskContext, env, encryptInputColumn, encryptOutputColumn, outputColumns )) {
                    return false;
                }
                break;
            case MAPREDUCE:
                MapReduceEngine mapReduceEngine = new MapReduceEngine();
                mapReduceEngine.setReduceNumber(reduceNum);
                mapReduceEngine.execute(odpsTool, protocolType, subTaskContext, spec, methodName);
                break;
            case CONFIG:
                // CONFIG hands control to a reflectively loaded utility class. That class receives
                // this engine and can call back into its public methods.
                if (!config(protocolType, methodName, subTaskContext, spec)) {
                    return false;
                }
                break;
        }
        return true;
    }


    /**
     * Returns true without touching ODPS under LEVEL2. Any exception from the tool is logged and
     * turned into false, so callers see a boolean rather than an exception.
     */
    public boolean createSet(SetLocation setLocation) {
        if (this.checkLevel()){
            return true;
        }
        try{
            return odpsTool.createSet(setLocation);
        }catch (Exception e){
            LOG.error("Error create set {} exception {}", setLocation, e);
            return false;
        }
    }

    /**
     * Same contract as createSet, with the life cycle passed through unchanged to the tool.
     * joinForPsiPreCacheJob is the caller shown here and passes 365.
     */
    public boolean createSetWithLifeCycle(SetLocation setLocation, Long lifeCycle) {
        if (this.checkLevel()){
            return true;
        }
        try{
            return odpsTool.createSetWithLifeCycle(setLocation, lifeCycle);
        }catch (Exception e){
            LOG.error("Error create set {} exception {}", setLocation, e);
            return false;
        }
    }

    /**
     * Logs the request before the LEVEL2 check, so a skipped creation still appears in the log.
     * Callers in this class pass null for attrTypes when only column names are known. Exceptions
     * from the tool become false.
     */
    public boolean createTable(List<String> attrNames, String tableName, String comment, List<String> attrTypes) {
        LOG.info("Start create table {} with attrs {} commont {}", tableName, attrNames, comment);
        if (this.checkLevel()){
            return true;
        }
        try {
            return odpsTool.createTable(attrNames, tableName, comment, attrTypes);
        } catch (Exception e) {
            LOG.error("Error create table {} exception {}", tableName, e);
            return false;
        }
    }

    /**
     * Registers the job's encryption functions when a table resource is attached, then builds one
     * INSERT OVERWRITE … SELECT statement in one of two shapes. The statement follows the given
     * preamble and runs under the task name Encrypt_ plus the subtask's task name, with the extend
     * config as user arguments.
     */
    public boolean executeUdf(SubTaskContext subTaskContext,
                               ProtocolType protocolType,
                               String env,
                               String encryptInputColumn,
                               String encryptOutputColumn,
                               List<String> outputColumns) throws WuliangException {
        StringBuilder encryptBuilder = new StringBuilder();
        encryptBuilder.append(env);
        // Maps function base names to the implementing classes. Each function is registered with
        // the job id appended, so the same base name can exist for several jobs at once. For
        // example, job id 42 gives smpc_encrypt42, and table alias res gives resource alias res42.
        Map<String, String> udfFunctions = new HashMap<>();
        udfFunctions.put("smpc_encrypt", "com.alibaba.dt.wuliang.core.engine.odps.udf.OdpsEncryptUdf");
        udfFunctions.put("smpc_symmetric_encrypt", "com.alibaba.dt.wuliang.core.engine.odps.udf.OdpsSymmetricEncryptUdf");
        udfFunctions.put("smpc_aggregate", "com.alibaba.dt.wuliang.core.engine.odps.udaf.OdpsAggregateUdaf");

        Iterator<Map.Entry<String, String>> entries = udfFunctions.entrySet().iterator();
        // Registration happens only when a table resource is present. The resource is added under
        // the same alias on every pass, once per function. An OdpsException stops the loop and
        // returns false, leaving any functions already registered in place for clean to remove.
        if (subTaskContext.getTableResource() != null) {
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                String udfFunctionName = entry.getKey();
                String udfFunctionClass = entry.getValue();
                String sdfJobId = subTaskContext.getSdfJobId().toString();
                String functionName = udfFunctionName + sdfJobId;
                String aliasName = subTaskContext.getTableAlias() + sdfJobId;

                LOG.info("functionName: {}, aliasName: {}", functionName, aliasName);
                try {
                    odpsTool.addTableResource(subTaskContext.getTableResource(), aliasName);
                    odpsTool.addFunction(functionName, udfFunctionClass, aliasName);
                } catch (OdpsException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        SetLocation inputSet = subTaskContext.getInputSet();
        String inputTable = inputSet.getUri();

        String outputTable = subTaskContext.getOutputSet().getUri();


        String attrName = inputSet.getMappingName();
        String indexName = inputSet.getIndexName();

        List<String> symmetricEncColumns = subTaskContext.getSymmetricEncColumns();

        // 输入数据进行一次加密
        if (encryptInputColumn != null && !encryptInputColumn.equals(inputSet.getMappingName())) {
            SetLocation clearSet = subTaskContext.getClearSet();
            // A missing clear set is only logged; nothing later in this branch reads it, so
            // execution continues.
            if (clearSet == null) {
                LOG.error("error clear set null");
            }

            encryptBuilder.append("INSERT OVERWRITE TABLE ");
            encryptBuilder.append(outputTable);
            encryptBuilder.append(" SELECT ");
            // Example with output columns smpc_index_uid, mapping_id, age, target mapping_id and
            // input column phone. The SELECT list becomes a row number cast to STRING as
            // smpc_index_uid, then smpc_encrypt(phone) as mapping_id, then age, each followed by a
            // comma that is trimmed below.
            for (String outputColumn : outputColumns) {
                if (outputColumn.equals(encryptOutputColumn)) {
                    encryptBuilder.append("smpc_encrypt");
                    encryptBuilder.append("(");
                    encryptBuilder.append(encryptInputColumn);
                    encryptBuilder.append(") as ");
                    encryptBuilder.append(encryptOutputColumn);
                } else if (outputColumn.equals("smpc_index_uid")) {
                    // ROW_NUMBER ordered by a constant numbers the rows 1 to n in no meaningful
                    // order. The result is cast to STRING before it is stored as the row index.
                    encryptBuilder.append("CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ").append("smpc_index_uid");
                } else {
                    encryptBuilder.append(outputColumn);
                }

                encryptBuilder.append(",");
            }
            // Drops the trailing comma left by the loop. This assumes outputColumns is non-empty,
            // because each column contributes exactly one comma.
            encryptBuilder.deleteCharAt(encryptBuilder.length() - 1);

            encryptBuilder.append(" FROM ");
            encryptBuilder.append(inputTable);
            encryptBuilder.append(";");
        } else {

            // Second shape: the encrypted mapping column followed by the output set's EXTEND
            // attributes, which are carried through from the input.
            List<String> extendStrs = subTaskContext.getOutputSet().getAttrInfos()
                    .stream().filter(elem -> AttrType.EXTEND.equals(elem.getAttrType()))
                    .map(AttrInfo::getAttrName)
                    .collect(Collectors.toList());
            LOG.info("extendStrs: {}", gson.toJson(extendStrs));

            encryptBuilder.append("INSERT OVERWRITE TABLE ");
            encryptBuilder.append(outputTable);
            encryptBuilder.append(" SELECT ");
            // The INSERT is positional, so the order here must match the output table's columns.
            // The order is: optional index column, encrypted mapping column, EXTEND columns, and,
            // for INIT outputs, the plaintext mapping column added in encrypt.
            if (indexName != null) {
                encryptBuilder.append(indexName);
                encryptBuilder.append(",");
            }
            encryptBuilder.append("smpc_encrypt");
            encryptBuilder.append("(");
            encryptBuilder.append(attrName);
            encryptBuilder.append(")");

            if (extendStrs != null && !extendStrs.isEmpty()) {
                for (String cName : extendStrs) {
                    // Only for ID2PARTNER_ENCID, an EXTEND column listed in symmetricEncColumns is
                    // wrapped in smpc_symmetric_encrypt. Every other EXTEND column is copied
                    // unchanged.
                    if (protocolType == ProtocolType.ID2PARTNER_ENCID
                            && symmetricEncColumns != null && symmetricEncColumns.contains(cName)) {
                        encryptBuilder.append(", ");
                        encryptBuilder.append("smpc_symmetric_encrypt");
                        encryptBuilder.append("(");
                        encryptBuilder.append(cName);
                        encryptBuilder.append(")");
                    } else {
                        encryptBuilder.append(", ");
                        encryptBuilder.append(cName);
                    }
                }
            }

            if( SetType.INIT.equals(subTaskContext.getOutputSet().getSetType())) {
                encryptBuilder.append(",");
                encryptBuilder.append(attrName);
            }

            encryptBuilder.append(" FROM ");
            encryptBuilder.append(inputTable);
            encryptBuilder.append(";");
        }
        String encryptSql  = encryptBuilder.toString();
        String taskName = ENCRYPT_TASK_NAME_PREFIX + subTaskContext.getTaskName();

        // A fresh map receives the subtask's extend config, when present, as user arguments for
        // the SQL task. Without it, an empty map is passed.
        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        // The three-argument runSql throws on failure instead of returning false, so only the
        // earlier registration failures produce false here.
        return this.runSql(encryptSql, taskName, map);
    }

    /**
     * UDAF counterpart of executeUdf. Only the aggregate function is registered, under the name
     * smpc_aggregate plus the job id. The statement itself comes from buildAggregateSql and runs
     * under the same Encrypt_ task name as the UDF path.
     */
    public boolean executeUdaf(SubTaskContext subTaskContext,
                               String env,
                               String inputColumn,
                               String outputColumn,
                               List<String> outputColumns) throws WuliangException {

        if (subTaskContext.getTableResource() != null) {
            String sdfJobId = subTaskContext.getSdfJobId().toString();
            String functionName = "smpc_aggregate" + sdfJobId;
            String aliasName = subTaskContext.getTableAlias() + sdfJobId;

            try {
                odpsTool.addTableResource(subTaskContext.getTableResource(), aliasName);
                odpsTool.addFunction(functionName, "com.alibaba.dt.wuliang.core.engine.odps.udaf.OdpsAggregateUdaf", aliasName);
            } catch (OdpsException e) {
                e.printStackTrace();
                return false;
            }

        }
        SetLocation inputSet = subTaskContext.getInputSet();
        String inputTable = inputSet.getUri();
        String outputTable = subTaskContext.getOutputSet().getUri();

        String aggregateSql = buildAggregateSql(env, outputTable, inputTable, inputColumn, outputColumn, outputColumns);

        String taskName = ENCRYPT_TASK_NAME_PREFIX + subTaskContext.getTaskName();

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(aggregateSql, taskName, map);
    }

    /**
     * Starts from the builder's defaults and overrides only the table life cycle from the runtime
     * config. The tool keeps this object for its later table operations. It always returns true.
     */
    @Override
    public boolean init() {
        OdpsRuntimeConfig odpsRuntimeConfig = OdpsRuntimeConfig.builder().build();
        odpsRuntimeConfig.setTableLifeCycle(this.subTaskRuntimeConfig.getTableLifeCycle());
        odpsTool.setOdpsRuntimeConfig(odpsRuntimeConfig);
        return true;
    }

    /**
     * Removes what a subtask left behind unless the debug level is KEEP_ALL_TABLE. It drops TEMP
     * tables from the location path, then deletes the job-suffixed resource and functions.
     * Failures caught here are logged, and the method still returns true.
     */
    public boolean clean(CleanRequest cleanRequest) throws WuliangException {
        SubTaskContext subTaskContext = cleanRequest.getSubTaskContext();
        if (DebugLevel.KEEP_ALL_TABLE.equals(this.subTaskRuntimeConfig.getDebugLevel())) {
            LOG.info("keep all table, skip delete them");
            return true;
        }

        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // clean tmp table
        if (locationMap != null && !locationMap.isEmpty()) {
            try {
                // Only sets typed TEMP are dropped. INIT, final and output tables in the path
                // survive cleaning.
                List<String> dropTables
                        = locationMap.entrySet().stream()
                        .filter(elem -> elem.getValue().getSetType() != null)
                        .filter(elem -> SetType.TEMP.equals(elem.getValue().getSetType()))
                        .map(elem -> elem.getValue().getUri())
                        .collect(Collectors.toList());
                LOG.info("Fot task {} drop table {}", subTaskContext.toString(), dropTables);
                odpsTool.dropTables(dropTables);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Drop tmp table {} error {}", locationMap, e);
            }
        }

        // clean resource
        if (subTaskContext.getTableResource() != null) {
            // Deletes smpc_encrypt and smpc_symmetric_encrypt with the job id suffix. The resource
            // alias is deleted on each of the two passes. A failure on one name is logged and the
            // loop moves on to the next.
            List<String> udfFunctions = Arrays.asList("smpc_encrypt", "smpc_symmetric_encrypt");
            for (String udfFunctionName: udfFunctions) {
                String sdfJobId = subTaskContext.getSdfJobId().toString();
                String functionName = udfFunctionName + sdfJobId;
                String aliasName = subTaskContext.getTableAlias() + sdfJobId;
                try {
                    odpsTool.deleteTableResource(aliasName);
                    odpsTool.deleteFunction(functionName);
                } catch (OdpsException e) {
                    e.printStackTrace();
                    LOG.warn("Clean resource exception ", e);
                }
            }
        }
        return true;
    }

    /**
     * Honours LEVEL2 before any table lookup, because section itself does not check the debug
     * level before reading metadata.
     */
    public boolean interSection(SubTaskContext subTaskContext) throws WuliangException {
        if (this.checkLevel()){
            return true;
        }

        return section(subTaskContext);
    }

    /**
     * Writes the final intersection into the output connection's table. The INIT set supplies the
     * local columns; an inner join of the LOCAL_FINAL and REMOTE_FINAL sets on their mapping
     * columns selects the surviving rows and supplies the remote columns, and the two are linked
     * by smpc_index_uid.
     */
    public boolean section(SubTaskContext subTaskContext) throws WuliangException {
        SetLocation initSet = null;
        SetLocation remoteSet = null;
        SetLocation localSet = null;

        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // Each type keeps the last set met while iterating the location map, so the map should
        // hold at most one set of each type this method reads.
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case INIT:
                    initSet = elem;
                    break;
                case REMOTE_FINAL:
                    remoteSet = elem;
                    break;
                case LOCAL_FINAL:
                    localSet = elem;
                    break;
                default:

            }
        }

        SetLocation outputSet = subTaskContext.getOutputSet();

        if (outputSet == null) {
            LOG.error("Output spec is null");
            return false;
        }

        Map<String, OutputInfo> outputInfoMap = subTaskContext.getOutputMapping();

        Map<String, String> localColumn = new HashMap<>();
        Map<String, String> remoteColumn = new HashMap<>();
        subTaskContext.getClearSet().getAttrNames();
        // Splits the output mapping by origin. Local output columns will be read from t1, the INIT
        // table, and remote ones from t2, the joined subquery. Both maps are keyed by output
        // column name.
        for (String outputKey : outputInfoMap.keySet()) {
            OutputInfo outputInfo = outputInfoMap.get(outputKey);
            if (outputInfo.getIsLocal()) {
                localColumn.put(outputKey, outputInfo.getColumnName());
            } else {
                remoteColumn.put(outputKey, outputInfo.getColumnName());
            }
        }
        // These names are used only if the output table has to be created below.
        List<String> outputColumn = new ArrayList<>(outputInfoMap.keySet());

        // 获取表信息
        String outputTable = outputSet.getUri();
        // The inherited output connection takes precedence over the set: its table name replaces a
        // differing uri and its namespace replaces a differing project. Its partition spec is used
        // only when the set has none. For example, uri tmp_out with connection table result writes
        // to result.
        if (!outputTable.equals(outputConnection.getTable())) {
            outputTable = outputConnection.getTable();
        }

        String outputProject = outputSet.getProject();
        if (outputProject == null) {
            outputProject = this.odpsEngineConfig.getProject();
        }
        if (!outputProject.equals(outputConnection.getNameSpace())) {
            outputProject = outputConnection.getNameSpace();
        }

        String outputPartitionSpec  = outputSet.getPartitionSpec();
        if (StringUtils.isEmpty(outputPartitionSpec)) {
            outputPartitionSpec = outputConnection.getPartitionSpec();
        }

        //判断表是否存在，不存在则创建
        try {
            // Creates a missing output table with the mapping's column names. createTable catches
            // its own errors and its result is not checked, so only an exception from the
            // existence check leads to false here.
            if (!odpsTool.tableExist(outputProject, outputTable)) {
                createTable(outputColumn, outputTable, "安全多方任务输出表", null);
            }
        } catch (Exception e) {
            LOG.error("Output put table {} is not exist, create error {}", outputSet, e);
            return false;
        }

        // 从表格中获取列名
        List<String> columns = odpsTool.getColumns(outputProject, outputTable);

        StringBuilder insertSectionSql = new StringBuilder();

        // The statement is prefixed with a session setting that sets instance priority to 0.
        insertSectionSql.append("SET odps.instance.priority=0;\n");
        insertSectionSql.append("INSERT OVERWRITE TABLE ");

        if (outputProject != null) {
            insertSectionSql.append(outputProject);
            insertSectionSql.append(".");
        }
        insertSectionSql.append(outputTable);

        if (! Strings.isNullOrEmpty(outputPartitionSpec)) {
            insertSectionSql.append(" PARTITION(");
            insertSectionSql.append(outputPartitionSpec);
            insertSectionSql.append(") ");
        }
        insertSectionSql.append(" SELECT ");

        boolean isFirst = true;
        int i = 0;

        // Each real column is filled from t2 when it is a remote output, from t1 when it is a
        // local output, and with a null literal otherwise. The remote check comes first, so a name
        // in both maps takes the remote value.
        for (String name : columns) {
            if (!isFirst) {
                insertSectionSql.append(",");
            }
            if (remoteColumn.containsKey(name)) {
                insertSectionSql.append("t2.");
                insertSectionSql.append(remoteColumn.get(name));
            } else if (localColumn.containsKey(name)) {
                insertSectionSql.append("t1.");
                insertSectionSql.append(localColumn.get(name));
            } else {
                LOG.warn("column {} do not have value ", name);
                insertSectionSql.append(" null ");
                i++;
            }
            isFirst = false;
        }

        // Produces, for example, FROM init t1 JOIN (SELECT t3.smpc_index_uid, t4.score FROM local
        // t3 JOIN remote t4 ON t3.m = t4.r) t2 on t1.smpc_index_uid = t2.smpc_index_uid. Only
        // local rows whose mapping value also appears remotely survive.
        insertSectionSql.append(" FROM ");
        insertSectionSql.append(initSet.getUri());

        // distributed join
        insertSectionSql.append(" t1 JOIN(  SELECT t3.");
        insertSectionSql.append("smpc_index_uid");
        if (!remoteColumn.isEmpty()) {
            for (String name : remoteColumn.values()) {
                insertSectionSql.append(",");
                insertSectionSql.append("t4.");
                insertSectionSql.append(name);
            }
        }
        String mappingName = localSet.getMappingName();
        String remoteMapping = remoteSet.getMappingName();
        insertSectionSql.append(" FROM ");
        insertSectionSql.append(localSet.getUri());
        insertSectionSql.append(" t3 JOIN ");
        insertSectionSql.append(remoteSet.getUri());
        insertSectionSql.append(" t4  ON t3.");
        insertSectionSql.append(mappingName);
        insertSectionSql.append(" = t4.");
        insertSectionSql.append(remoteMapping);

        insertSectionSql.append(") t2 on t1.");
        insertSectionSql.append("smpc_index_uid");

        insertSectionSql.append("= t2.");
        insertSectionSql.append("smpc_index_uid");
        insertSectionSql.append(";");

        String interSection  = insertSectionSql.toString();
        // Runs under the Intersection prefix rather than Encrypt_, with the extend config as user
        // arguments.
        String taskName = "Intersection" + subTaskContext.getTaskName();

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(interSection, taskName, map);
    }

    /**
     * Writes the rows of one final set whose mapping id also appears in the other final set.
     */
    private boolean tmpOutput(SubTaskContext subTaskContext, boolean selectRemote) {
        // The output set is created before anything else; the result of createSet is ignored, so a
        // creation failure surfaces only when the insert runs.
        SetLocation remoteSet = null;
        SetLocation localSet = null;
        SetLocation outputSet = subTaskContext.getOutputSet();
        createSet(outputSet);

        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // Only REMOTE_FINAL and TMP_LOCAL_FINAL sets are used here; the last of each type in the
        // map wins.
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case REMOTE_FINAL:
                    remoteSet = elem;
                    break;
                case TMP_LOCAL_FINAL:
                    localSet = elem;
                    break;
                default:

            }
        }

        String fromTable = localSet.getUri();
        String filterTable = remoteSet.getUri();
        // selectRemote swaps roles. With false, rows come from the local table and are filtered by
        // the remote one; with true, the reverse.
        if (selectRemote) {
            fromTable = remoteSet.getUri();
            filterTable = localSet.getUri();
        }

        StringBuilder joinSql = new StringBuilder();

        // The local set's mapping column name is used for both tables, so both must expose the
        // mapping under the same name.
        String mappingName = localSet.getMappingName();
        joinSql.append("INSERT OVERWRITE TABLE ");
        joinSql.append(outputSet.getUri());
        joinSql.append(" SELECT ");
        joinSql.append("smpc_index_uid");
        joinSql.append(",");
        joinSql.append(mappingName);
        joinSql.append(" FROM ");
        joinSql.append(fromTable);
        joinSql.append(" WHERE ");
        joinSql.append(mappingName);

        joinSql.append(" IN ( SELECT ");
        joinSql.append(mappingName);
        joinSql.append(" FROM ");
        joinSql.append(filterTable);
        joinSql.append(");");


        // Uses the one-argument runSql, which has no task name or user arguments and returns false
        // on failure instead of throwing.
        return this.runSql(joinSql.toString());
    }

    /**
     * Builds a pre-cache table pairing each plaintext value with its ciphertext. Rows of the
     * TMP_LOCAL_FINAL set, the plaintext side, are inner-joined to the LOCAL_FINAL set, the
     * ciphertext side, on smpc_index_uid. The index, the plaintext mapping and the ciphertext
     * mapping are written into an output table created with life cycle 365.
     */
    private boolean joinForPsiPreCacheJob(SubTaskContext subTaskContext) {
        SetLocation ptSet = null;
        SetLocation ctSet = null;
        SetLocation outputSet = subTaskContext.getOutputSet();
        createSetWithLifeCycle(outputSet,365L);

        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case LOCAL_FINAL:
                    ctSet = elem;
                    break;
                case TMP_LOCAL_FINAL:
                    ptSet = elem;
                    break;
            }
        }

        String ptTable =  ptSet.getUri();
        String ctTable = ctSet.getUri();

        StringBuilder joinSql = new StringBuilder();

        // The plaintext column name comes from the clear set, not from the plaintext table's own
        // set, while the ciphertext column name comes from its set.
        String ptMappingName = subTaskContext.getClearSet().getMappingName();
        String ctMappingName = ctSet.getMappingName();
        joinSql.append("INSERT OVERWRITE TABLE ");
        joinSql.append(outputSet.getUri());
        // A partition clause is added only when the output set carries a partition spec.
        if(!Strings.isNullOrEmpty(outputSet.getPartitionSpec())) {
            joinSql.append(" PARTITION(");
            joinSql.append(outputSet.getPartitionSpec());
            joinSql.append(") ");
        }
        joinSql.append(" SELECT ");
        joinSql.append(ptTable + "." + "smpc_index_uid");
        joinSql.append(",");
        joinSql.append(ptTable + "." + ptMappingName);
        joinSql.append(",");
        joinSql.append(ctTable + "." + ctMappingName);
        joinSql.append(" FROM ");
        joinSql.append(ptTable);
        joinSql.append(" INNER JOIN ");
        joinSql.append(ctTable);
        joinSql.append(" ON ");
        joinSql.append(ptTable + "." + "smpc_index_uid");
        joinSql.append(" = ");
        joinSql.append(ctTable + "." + "smpc_index_uid");
        // The plaintext set's partition spec becomes a WHERE condition built by the tool, so only
        // that partition of the plaintext table is joined.
        String partitionSpec = ptSet.getPartitionSpec();
        if (!Strings.isNullOrEmpty(partitionSpec)) {
            joinSql.append(" where ");
            joinSql.append(odpsTool.buildPartitionSearchCause(partitionSpec));
        }
        joinSql.append(";");


        return this.runSql(joinSql.toString());
    }

    /**
     * Reuses a pre-cache table early in a PSI job. Cached rows whose plaintext mapping_id occurs
     * in the job's input table are copied into the output set as their smpc_index_uid and cached
     * ciphertext mapping_id_ct. The cache table is looked up in the engine's configured project.
     */
    private boolean joinForPsiJobInputWithPreCache(TaskRequest taskRequest, PsiPreCacheConfig psiPreCacheConfig) {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        SetLocation outputSet = subTaskContext.getOutputSet();
        createSet(outputSet);
        SetLocation psiJobInputSetLocation = subTaskContext.getClearSet();
        String psiJobInputTable =  psiJobInputSetLocation.getUri();
        String psiJobInputTableProject = psiJobInputSetLocation.getProject();
        String psiPreCacheTable = psiPreCacheConfig.getPsiPreCacheDataName();
        String psiPreCacheTableProject = odpsEngineConfig.getProject();
        PsiPreCacheUsageEnum.get(psiPreCacheConfig.getCacheUsage());

        StringBuilder joinSql = new StringBuilder();

        String mappingName = psiJobInputSetLocation.getMappingName();
        joinSql.append("INSERT OVERWRITE TABLE ");
        joinSql.append(outputSet.getUri());
        joinSql.append(" SELECT ");

        // select index in cache
        joinSql.append("smpc_index_uid");
        joinSql.append(",");
        joinSql.append("mapping_id_ct");
        joinSql.append(" FROM ");
        joinSql.append(psiPreCacheTableProject);
        joinSql.append(".");
        joinSql.append(psiPreCacheTable);
        joinSql.append(" WHERE ");
        joinSql.append("mapping_id");

        joinSql.append(" IN ( SELECT ");
        joinSql.append(mappingName);
        joinSql.append(" FROM ");
        joinSql.append(psiJobInputTableProject);
        joinSql.append(".");
        joinSql.append(psiJobInputTable);

        // The partition condition sits inside the IN subquery, so it restricts which input rows
        // are matched, not which cache rows are read.
        String partitionSpec = psiJobInputSetLocation.getPartitionSpec();
        if (!Strings.isNullOrEmpty(partitionSpec)) {
            joinSql.append(" where ");
            joinSql.append(odpsTool.buildPartitionSearchCause(partitionSpec));
        }
        joinSql.append(");");

        String joinSqlString = joinSql.toString();
        LOG.info("joinForPsiJobInputWithPreCache SQL: {}", joinSqlString);

        return this.runSql(joinSqlString);
    }

    /**
     * Joins two sets on their index columns and writes every left column plus the right set's
     * mapping_id into output. Both index names are required; otherwise it returns false without
     * running SQL. The task name is stored in the inherited thread-local first.
     */
    public boolean join(SubTaskContext subTaskContext,  SetLocation leftLocation, SetLocation rightLocation, String output) {
        taskIdThreadLocal.set(subTaskContext.getTaskName());

        if (leftLocation.getIndexName() == null || rightLocation.getIndexName() == null) {
            LOG.info("Index key can not be null {} {}", leftLocation, rightLocation);
            return false;
        }

        // Example with left a indexed by i, right b indexed by j, and output o: INSERT OVERWRITE
        // TABLE o SELECT a.*, b.mapping_id FROM a , b WHERE a.i = b.j ; which is an inner join
        // written as a filtered cross product.
        StringBuilder createFinalSql = new StringBuilder("INSERT OVERWRITE TABLE ");
        createFinalSql.append(output).append(" SELECT ").append(leftLocation.getUri())
                .append(".*, ").append(rightLocation.getUri()).append(".").append("mapping_id").append(" FROM ")
                .append(leftLocation.getUri()).append(" , ").append(rightLocation.getUri()).append(" WHERE ")
                .append(leftLocation.getUri()).append(".").append(leftLocation.getIndexName()).append(" = ")
                .append(rightLocation.getUri()).append(".").append(rightLocation.getIndexName()).append(" ;");

        return this.runSql(createFinalSql.toString());
    }

    /**
     * Finishes a subtask by renaming the input table to the output name. The previous step's
     * output is looked up at key step minus one, or 0 for step 0, so step 3 reads entry 2. If that
     * uri already equals the output uri, nothing is done and true is returned.
     */
    public boolean reNameTable(SubTaskContext subTaskContext,Integer step){
        try {
            LOG.info("subTaskContext {}", new  Gson().toJson(subTaskContext));
            String lastOutput = subTaskContext.getLocationPath().get(Math.max(step - 1,0)).getUri();
            LOG.info("lastOutpt {} ,subTaskContext.getOutputSet().getUri {}", lastOutput,subTaskContext.getOutputSet().getUri());
            if( subTaskContext.getOutputSet().getUri().equals(lastOutput) ){
                LOG.info("already output ,return");
                return true;
            }
            // Any table already under the output name is dropped first so that the rename target
            // is free. A failure to drop is logged and gives false.
            odpsTool.dropTables(Arrays.asList(subTaskContext.getOutputSet().getUri()));
        } catch (WuliangException e) {
            LOG.error("error",e);
            return false;
        }
        return runSql("alter table " + subTaskContext.getInputSet().getUri() + " rename to " + subTaskContext.getOutputSet().getUri() + ";");
    }

    /**
     * Runs a protocol-specific configuration step by reflection; LEVEL2 skips it. The class name
     * is built as core.util, then the protocol's base type, then its code followed by EncryptUtil.
     * For example, base type psi and code Ecdh lead to a class ending in psi.EcdhEncryptUtil.
     */
    public boolean config(ProtocolType protocolType, String methodName, SubTaskContext subTaskContext, Spec spec) {
        if(checkLevel()) {
            LOG.info("Executor is in normal debugLevel skip");
            return true;
        }
        StringBuilder classPathBuilder = new StringBuilder();
        classPathBuilder.append("com.alibaba.dt.wuliang.core.util");
        classPathBuilder.append(".");
        classPathBuilder.append(protocolType.getBaseType());
        classPathBuilder.append(".");
        classPathBuilder.append(protocolType.getCode());
        classPathBuilder.append("EncryptUtil");

        String className =  classPathBuilder.toString();

        try {
            Class utilClass = Class.forName(className);
            // The target must declare a public method with the given name taking Engine,
            // SubTaskContext and Spec. It is invoked with a null receiver, so it must be static.
            Method method = utilClass.getMethod(methodName, Engine.class, SubTaskContext.class, Spec.class);
            Object[] args = {this, subTaskContext, spec};
            method.invoke(null, args);

        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("In config task execute error ", e);
            return false;
        }


        return true;
    }

    @Override
    public EngineConfig getEngineConfig() {
        return this.odpsEngineConfig;
    }

    /**
     * Records the step and the task name in the inherited thread-locals before dispatching, so
     * every handler runs with them set. Each case returns its handler's result directly.
     */
    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        stepThreadLocal.set(taskRequest.getStep());
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        taskIdThreadLocal.set(subTaskContext.getTaskName());
        LOG.info("In OdpsEngine.execute: taskRequest: {}", new Gson().toJson(taskRequest));

        switch (taskRequest.getSubTaskType()) {
            // ENCRYPT splits on the request's connection. Without one, the input set is encrypted
            // in place; with one, rows are copied from the source table while being encrypted.
            case ENCRYPT:
                EncryptRequest encryptRequest = (EncryptRequest)taskRequest;
                Connection connection = encryptRequest.getConnection();
                if (connection == null) {
                    return encrypt(encryptRequest);
                } else {
                    return encryptLoad(encryptRequest, connection);
                }
            case JOIN:
                JoinRequest joinRequest = (JoinRequest) taskRequest;
                ProtocolType protocolType = joinRequest.getProtocolType();
                // For JOIN, ID2PARTNER_ENCID has its own path. Otherwise the pre-cache flags are
                // checked in order, building the cache before reusing it at an early step, and the
                // default is the filtered copy in tmpOutput.
                if (protocolType == ProtocolType.ID2PARTNER_ENCID) {
                    return join4Id2PartnerEncId(subTaskContext, joinRequest);
                } else {
                    PsiPreCacheConfig psiPreCacheConfig = joinRequest.getPsiPreCacheConfig();
                    if(joinRequest.getIsJoinForPsiPreCacheJob()) {
                        return joinForPsiPreCacheJob(subTaskContext);
                    }else if(joinRequest.getIsJoinForPsiJobWithCacheAtEarlyStep()){
                        return joinForPsiJobInputWithPreCache(taskRequest, psiPreCacheConfig);
                    }else {
                        return tmpOutput(subTaskContext, joinRequest.getFromRemote());
                    }
                }
            case JOIN_PAYLOAD:
                return joinPayload(taskRequest);
            case INTERSECTION:
                return interSection(subTaskContext);
            case SAVE:
                return reNameTable(subTaskContext,taskRequest.getStep());
            case CLEAN:
                return clean((CleanRequest) taskRequest);
            case PRIVATE_ID_INTERSECTION:
                return privateIdInterSection(subTaskContext);
            case PSI_WITH_PRECACHE_INTERSECTION:
                PsiWithPreCacheIntersectionRequest request = (PsiWithPreCacheIntersectionRequest) taskRequest;
                return psiWithPreCacheIntersection(subTaskContext, request);
            case DIFF:
                DiffRequest diffRequest = (DiffRequest) taskRequest;
                return diff(diffRequest);
            case UNION:
                UnionRequest unionRequest = (UnionRequest) taskRequest;
                return union(unionRequest);
            case SHUFFLE:
                return shuffle(taskRequest);
            case COUNT:
                return count(taskRequest);
            case AVG:
                return avg(taskRequest);
            case RANK:
                return rank(taskRequest);
            case MAX_MIN:
                return maxMin(taskRequest);
            case KEY_GEN:
                return keyGen(taskRequest);
            // Any other type is resolved to an executor class named after the type. If none can be
            // created, the request is rejected with UnsupportedOperationException.
            default:
                FunctionExecutor functionExecutor = createFunctionExecutor(taskRequest.getSubTaskType().getName());
                if (functionExecutor == null) {
                    throw new UnsupportedOperationException("非法的task类型");
                }
                return functionExecutor.execute(taskRequest);
        }
    }

    /**
     * Loads a class named Executor after the subtask name, in FunctionExecutor's package; subtask
     * Sort, for example, maps to SortExecutor there. It is instantiated with its no-argument
     * constructor and given this engine's config, runtime config and output connection. Any
     * failure is logged and null is returned.
     */
    public FunctionExecutor createFunctionExecutor(String subTask) {
        try {
            String packageName = FunctionExecutor.class.getPackage().getName();
            Class clz = Class.forName(packageName + "." + subTask + "Executor");
            FunctionExecutor subTaskExecutor = (FunctionExecutor) clz.newInstance();
            subTaskExecutor.setEngineConfig(this.odpsEngineConfig);
            subTaskExecutor.setSubTaskRuntimeConfig(this.subTaskRuntimeConfig);
            subTaskExecutor.setOutputConnection(outputConnection);
            return subTaskExecutor;
        } catch (Exception e) {
            LOG.error("error",e);
            return null;
        }
    }

    /**
     * Runs the payload join from buildJoinPayloadSql under the bare Encrypt_ task name. prepareEnv
     * is called here, but its returned text is not added to the SQL.
     */
    private boolean joinPayload(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());

        String sql = buildJoinPayloadSql(subTaskContext);

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(sql, taskName, map);
    }

    /**
     * Builds a one-row count table from the input set and runs it with the preamble and the extend
     * config.
     */
    private boolean count(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        SetLocation inputSet = subTaskContext.getInputSet();
        SetLocation outputSet = subTaskContext.getOutputSet();

        String env = odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());

        String countSql = buildCountSql(env, outputSet.getUri(), inputSet.getUri());

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(countSql, taskName, map);
    }

    private boolean avg(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        // The order of the input sets matters: the first must be the count table and the second
        // the sum table, matching buildAvgSql's parameters.
        SetLocation countSet = subTaskContext.getInputSetList().get(0);
        SetLocation sumSet = subTaskContext.getInputSetList().get(1);
        SetLocation outputSet = subTaskContext.getOutputSet();

        String env = odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());

        String avgSql = buildAvgSql(env, outputSet.getUri(), countSet.getUri(), sumSet.getUri());

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(avgSql, taskName, map);
    }

    /**
     * Ranks the input rows by the target column into the output set, carrying the output set's
     * attribute names.
     */
    private boolean rank(TaskRequest taskRequest) throws WuliangException {
        RankRequest rankRequest = (RankRequest) taskRequest;
        SubTaskContext subTaskContext = rankRequest.getSubTaskContext();
        SetLocation inputSet = subTaskContext.getInputSet();
        SetLocation outputSet = subTaskContext.getOutputSet();
        String targetColumn = rankRequest.getTargetColumn();
        List<String> attrNames = subTaskContext.getOutputSet().getAttrNames();
        Connection connection = rankRequest.getConnection();

        String inputTable ;

        // With a connection, rows are read from the connection's project and table instead of the
        // input set's uri. The connection must be an OdpsConnection for the cast to succeed.
        if (connection == null) {
            inputTable = inputSet.getUri();
        } else {
            OdpsConnection odpsConnection = (OdpsConnection) connection;
            inputTable = odpsConnection.getProject() + "." + odpsConnection.getTable();
        }

        String env = odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());

        String rankSql = buildRankSql(env, outputSet.getUri(), inputTable, targetColumn, attrNames);

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(rankSql, taskName, map);
    }

    /**
     * Selects one row holding the extreme value of the rank column. methodName is placed in the
     * SQL as the aggregate function, for example max or min.
     */
    private boolean maxMin(TaskRequest taskRequest) throws WuliangException {
        MaxMinRequest maxMinRequest = (MaxMinRequest) taskRequest;
        SubTaskContext subTaskContext = maxMinRequest.getSubTaskContext();
        String methodName = maxMinRequest.getMethodName();
        String rankColumn = maxMinRequest.getRankColumn();
        String targetColumn = maxMinRequest.getTargetColumn();
        SetLocation inputSet = subTaskContext.getInputSet();
        SetLocation outputSet = subTaskContext.getOutputSet();

        String env = odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());

        String rankSql = buildMaxMinSql(env, outputSet.getUri(), inputSet.getUri(), rankColumn, targetColumn, methodName);

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(rankSql, taskName, map);
    }

    /**
     * Writes the key-generation result as a one-row table whose extra_spec column holds the
     * request's extra spec text.
     */
    private boolean keyGen(TaskRequest taskRequest) throws WuliangException {
        KeyGenRequest keyGenRequest = (KeyGenRequest) taskRequest;
        SubTaskContext subTaskContext = keyGenRequest.getSubTaskContext();
        String extraSpec = keyGenRequest.getExtraSpec();

        SetLocation outputSet = subTaskContext.getOutputSet();
        String env = odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());

        String sql = buildKeyGenSql(env, outputSet.getUri(), extraSpec);

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(sql, taskName, map);
    }

    /**
     * Builds the final output for ID2PARTNER_ENCID. Only the PASSIVE role writes anything; any
     * other role returns true without running SQL. Each output column comes either as plaintext
     * from the INIT table or as ciphertext from the local final table, and the two are joined on
     * smpc_index_uid only when some plaintext column is needed.
     */
    private boolean join4Id2PartnerEncId(SubTaskContext subTaskContext,
                                         JoinRequest joinRequest) throws WuliangException {
        PsiJobDto psiJobDto = joinRequest.getPsiJobDto();
        DataSetRole dataSetRole = joinRequest.getDataSetRole();
        LOG.info("In join4Id2PartnerEncId: joinRequest: {}", new Gson().toJson(joinRequest));
        LOG.info("In join4Id2PartnerEncId: psiJobDto: {}", new Gson().toJson(psiJobDto));
        SetLocation initSet = null;
        SetLocation localFinalSet = null;

        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // Either LOCAL_FINAL or OUTPUT can serve as the ciphertext table; whichever is met last in
        // the map is used.
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case INIT:
                    initSet = elem;
                    break;
                case LOCAL_FINAL:
                case OUTPUT:
                    localFinalSet = elem;
                    break;
                default:

            }
        }

        LOG.info("initSet: {}, and localFinalSet: {} ==", initSet, localFinalSet);

        if (dataSetRole == DataSetRole.PASSIVE) {
            SetLocation outputSet = subTaskContext.getOutputSet();
            // 获取表信息
            String outputTable = outputSet.getUri();
            // As in section, the inherited output connection's table and namespace override the
            // set's. Here the partition comes only from the set, with no fallback to the
            // connection.
            if (!outputTable.equals(outputConnection.getTable())) {
                outputTable = outputConnection.getTable();
            }

            String outputProject = outputSet.getProject();
            if (outputProject == null) {
                outputProject = this.odpsEngineConfig.getProject();
            }
            if (!outputProject.equals(outputConnection.getNameSpace())) {
                outputProject = outputConnection.getNameSpace();
            }

            String outputPartition  = outputSet.getPartitionSpec();

            // 从表格中获取列名
            List<String> realTableColumns = odpsTool.getColumns(outputProject, outputTable);
            LOG.info("Output info: table: {}, project: {}, partition: {}. realTableColumns: {}", outputTable, outputProject, outputPartition,  realTableColumns);

            // The PASSIVE dataset description supplies both the passive columns list and the
            // logical output columns with their security settings.
            DataSetDto passiveDataSetDto = getDataSetDtoByDataSetRole(psiJobDto.getDataSetDtos(), dataSetRole);


            /*
             * 明文列取自 init 表，加密列取自 local final 表。
             */
            List<String> id2PartnerEncIdColumn = passiveDataSetDto.getColumns();
            List<Column> outputColumns = passiveDataSetDto.getOutputColumns();
            LOG.info("logical table outputColumns: {}", new Gson().toJson(outputColumns));

            // The three lists share positions with outputColumns, so index i in each refers to the
            // same logical column.
            List<String> inputTableColumnNames = outputColumns.stream().map(t -> {
                return t.getInputColumnName();
            }).collect(Collectors.toList());

            List<Integer> inputTableColumnSecuritySetting = outputColumns.stream().map(t -> {
                return t.getSecuritySetting();
            }).collect(Collectors.toList());

            List<String> outputTableColumnNames = outputColumns.stream().map(t -> {
                return t.getOutputColumnName();
            }).collect(Collectors.toList());

            LOG.info("inputTableColumnNames: {}, inputTableColumnSecuritySetting: {}, outputTableColumnNames: {}",
                    inputTableColumnNames, inputTableColumnSecuritySetting, outputTableColumnNames);

            // Logical columns whose input column is in the passive columns list and whose security
            // setting is NONE are written as plaintext from the INIT table. They are keyed by
            // their position in outputColumns.
            Map<Integer, String> columnPtIndexAndName = new HashMap<>();

            for (int i = 0; i < outputColumns.size(); i++) {
                Column currColumn = outputColumns.get(i);
                String currInputTableColumn = currColumn.getInputColumnName();
                Integer currColSecuritySetting = currColumn.getSecuritySetting();
                if (id2PartnerEncIdColumn.contains(currInputTableColumn)
                        && ColumnSecuritySettingEnum.NONE.getType().equals(currColSecuritySetting)) {
                    columnPtIndexAndName.put(i, currInputTableColumn);
                }
            }

            LOG.info("columnPtIndexAndName: {}", new Gson().toJson(columnPtIndexAndName));

            // Position of the first logical column marked ECDH_ENC; that column is filled with the
            // local final table's mapping_id. indexOf gives -1 when there is none, and -1 never
            // equals a found position.
            Integer ctColumnIndex = inputTableColumnSecuritySetting.indexOf(ColumnSecuritySettingEnum.ECDH_ENC.getType());
            LOG.info("ctColumnIndex: {}", ctColumnIndex);

            StringBuilder sqlBuilder = new StringBuilder();

            sqlBuilder.append("SET odps.instance.priority=0;\n");
            sqlBuilder.append("INSERT OVERWRITE TABLE ");

            if (outputProject != null) {
                sqlBuilder.append(outputProject);
                sqlBuilder.append(".");
            }
            sqlBuilder.append(outputTable);

            if (! Strings.isNullOrEmpty(outputPartition)) {
                sqlBuilder.append(" PARTITION(");
                sqlBuilder.append(outputPartition);
                sqlBuilder.append(")");
            }
            sqlBuilder.append(" SELECT ");


            int columnsFromInitTable = 0;
            int logicalTableIndex = 0;
            // Walks the real table's columns in order, so the positional insert matches the table.
            // Example with real columns extra, id, name and logical columns id (ECDH_ENC) and name
            // (NONE, listed): extra is absent and gives '' and a comma, id gives the final table's
            // mapping_id and a comma, and name gives the INIT table's name.
            for (int i = 0; i < realTableColumns.size(); i++) {
                Integer currColIndexInRealTable = outputTableColumnNames.indexOf(realTableColumns.get(i));
                if (currColIndexInRealTable == -1) {
                    LOG.info("Column '{}' of real output table does not exist in logical table.", realTableColumns.get(i));
                    sqlBuilder.append("''");
                    sqlBuilder.append(", ");
                } else {
                    Column currCol = outputColumns.get(currColIndexInRealTable);
                    String currColInputColName = currCol.getInputColumnName();
                    Integer currColSecuritySetting = currCol.getSecuritySetting();

                    LOG.info("Current col: {} ===", gson.toJson(currCol));

                    // Plaintext columns take priority, then the ECDH column, and only then does
                    // the security setting decide the source.
                    if (columnPtIndexAndName.containsKey(currColIndexInRealTable)) {
                        // 明文列输出
                        currColInputColName = columnPtIndexAndName.get(currColIndexInRealTable);
                        sqlBuilder.append(initSet.getUri());
                        sqlBuilder.append(".");
                        sqlBuilder.append(currColInputColName);
                        columnsFromInitTable += 1;
                    } else if (ctColumnIndex.intValue() == currColIndexInRealTable) {
                        sqlBuilder.append(localFinalSet.getUri());
                        sqlBuilder.append(".");
                        sqlBuilder.append("mapping_id");
                    } else {
                        // Fallback by security setting: NONE reads the input column from INIT,
                        // both encrypted settings read the same column name from the final table,
                        // and any other setting raises an INTERNAL_ERROR WuliangException.
                        switch (ColumnSecuritySettingEnum.getByType(currColSecuritySetting)) {
                            case NONE:
                                sqlBuilder.append(initSet.getUri());
                                sqlBuilder.append(".");
                                sqlBuilder.append(currColInputColName);
                                columnsFromInitTable += 1;
                                break;
                            case SYMMETRIC_ENC:
                            case ECDH_ENC:
                                sqlBuilder.append(localFinalSet.getUri());
                                sqlBuilder.append(".");
                                sqlBuilder.append(currColInputColName);
                                break;
                            default:
                                LOG.error("Unsupported currColSecuritySetting: {}", currColSecuritySetting);
                                throw new WuliangException(ErrorCode.INTERNAL_ERROR, "Unsupported currColSecuritySetting: {}", currColSecuritySetting);
                        }

                    }

                    // A separator follows a matched column only while fewer than
                    // outputColumns.size() − 1 matched columns have been written, so the last
                    // logical column ends the list. An unmatched real column always adds a
                    // separator.
                    if (logicalTableIndex < outputColumns.size() - 1) {
                        sqlBuilder.append(", ");
                    }

                    logicalTableIndex += 1;
                    LOG.info("Current sqlBuilder: {}", sqlBuilder);
                }
            }


            sqlBuilder.append(" FROM ");
            sqlBuilder.append(localFinalSet.getUri());
            // The INIT table is joined only when at least one column is read from it; otherwise
            // the final table is read alone.
            if (columnsFromInitTable > 0) {
                sqlBuilder.append(" JOIN ");
                sqlBuilder.append(initSet.getUri());
                sqlBuilder.append(" ON ");
                sqlBuilder.append(initSet.getUri());
                sqlBuilder.append(".");
                sqlBuilder.append("smpc_index_uid");
                sqlBuilder.append(" = ");
                sqlBuilder.append(localFinalSet.getUri());
                sqlBuilder.append(".");
                sqlBuilder.append("smpc_index_uid");
            }
            sqlBuilder.append(";");

            String sql = sqlBuilder.toString();

            LOG.info("join4Id2PartnerEncId SQL: {}", sql);

            Map<String, String> map  = new HashMap<>();
            if (subTaskContext.getExtendConfig() != null
                    && !subTaskContext.getExtendConfig().isEmpty()) {
                LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
                map.putAll(subTaskContext.getExtendConfig());
            }
            // Shares the Intersection task-name prefix used by section and privateIdInterSection.
            String taskName = "Intersection" + subTaskContext.getTaskName();

            return this.runSql(sql, taskName, map);

        }

        return true;
    }

    /**
     * Writes the input set's rows in random order into the output set, with fresh row indexes. The
     * mapping_id and the EXTEND attributes are carried along.
     */
    private boolean shuffle(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        SetLocation inputSet = subTaskContext.getInputSet();
        List<String> attrList = inputSet.getAttrInfos().stream()
                .filter(item -> AttrType.EXTEND.equals(item.getAttrType()))
                .map(AttrInfo::getAttrName).collect(Collectors.toList());

        String env = odpsTool.prepareEnv(null, null, null, null, subTaskContext.getSdfJobId().toString());
        // The extra setting turns off the check that would otherwise require a LIMIT with ORDER
        // BY, because buildShuffleSql orders by RAND() with no LIMIT.
        env = env + "set odps.sql.validate.orderby.limit=false;\n";

        String shuffleSql = buildShuffleSql(env, subTaskContext.getOutputSet().getUri(), inputSet.getUri(), attrList);

        String taskName = ENCRYPT_TASK_NAME_PREFIX;

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(shuffleSql, taskName, map);
    }

    /**
     * Unions the mapping ids of the first two input sets into the output set. Partition key names
     * are taken from the output set's partition spec, so that buildUnionSql can leave those
     * columns out of its select list.
     */
    private boolean union(UnionRequest unionRequest) throws WuliangException {
        SubTaskContext subTaskContext = unionRequest.getSubTaskContext();
        LOG.info("subTaskContext is {}", subTaskContext);
        List<SetLocation> inputSetList = subTaskContext.getInputSetList();
        String leftTable = inputSetList.get(0).getUri();
        String rightTable = inputSetList.get(1).getUri();
        String env = odpsTool.prepareEnv(unionRequest.getProtocolType(), unionRequest.getMethodName(),
                null, unionRequest.getSpec(), subTaskContext.getSdfJobId().toString());
        List<String> partitionKeyList = getPartitionKeyList(subTaskContext.getOutputSet());
        LOG.info("outputAttrs {},partitionKeyList {}",
                new Gson().toJson(subTaskContext.getOutputSet().getAttrNames()),new Gson().toJson(partitionKeyList));
        String unionSql = buildUnionSql(env, subTaskContext.getOutputSet(), leftTable, rightTable, unionRequest.getIsEncResult(),
                unionRequest.getUnShuffleSet(), subTaskContext, unionRequest.getIsFinalOutput(),
                unionRequest.getOutputMapping(), partitionKeyList);
        String taskName = ENCRYPT_TASK_NAME_PREFIX + subTaskContext.getTaskName();
        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(unionSql, taskName, map);

    }

    /**
     * Reads the extra spec by running select extra_spec from the given table and splitting the
     * text result into lines. The second line is returned, treating the first as the column
     * header: extra_spec, newline, ABC gives ABC. A line count other than two is only logged.
     */
    private String getExtraKey(String inputTable){
        LOG.info("extraSpecTable:{}",inputTable);
        StringBuilder sqlBuilder = new StringBuilder("select ").append("extra_spec").append(" from ").append(inputTable).append(";");
        String result = getQueryResult(sqlBuilder.toString());
        LOG.info("result :{}",result);
        String [] splits = result.split("\\n");
        LOG.info("splits:{}",Arrays.toString(splits));
        if(splits.length != 2){
            LOG.error("error split length");
        }
        return splits[1];
    }

    /**
     * Runs a query under the fixed task name task, waits for it, and returns that task's text
     * result. Failures from the tool or ODPS are logged and give null.
     */
    private String getQueryResult(String sql){
        String taskName = "task";
        try {
            LOG.info("run sql: {}", sql);

            Map<String, String> map  = new HashMap<>();
            Instance instance = odpsTool.runSql(sql, taskName, map);
            instance.waitForSuccess();
            Map<String, String> result = instance.getTaskResults();
            LOG.info("get query result");
            return result.get(taskName);
        } catch (WuliangException e) {
            LOG.error("run query error :{}",e.getErrorMsg());
            e.printStackTrace();
        } catch (OdpsException e) {
            LOG.error("run query error :{}",e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only a PrivateJoinSpec is changed; any other Spec passes through untouched. The extra spec
     * text is converted to a list of byte arrays, parsed into a PHE public key, and stored as a
     * Pai99 key in a new PheSpec on the spec.
     */
    private void fillSpec(Spec spec, String extraSpec) {
        LOG.info("start fillSpec, extraSpec:{}", extraSpec);
        if(spec instanceof PrivateJoinSpec){
            LOG.info("fill privateJoinSpec");
            List<byte[]> phePubKeyByteArrList = CommonConversion.stringToByteArrList(extraSpec);
            PhePublicKey phePublicKey = PheFactory.phasePhePublicKey(phePubKeyByteArrList);
            PheSpec pheSpec = new PheSpec();
            pheSpec.setPhePubKey((Pai99PhePublicKey) phePublicKey);
            ((PrivateJoinSpec)spec).setPheSpec(pheSpec);
        }
    }

    /**
     * Extracts partition column names. The spec region=east, tier=a splits on commas, then each
     * part on =; after trimming, the keys are region and tier. An empty or missing spec gives null
     * rather than an empty list, and buildUnionSql treats null as having no partition keys.
     */
    private List<String> getPartitionKeyList(SetLocation setLocation){
        String partitionSpecStr = setLocation.getPartitionSpec();
        if(StringUtils.isEmpty(partitionSpecStr)){
            return  null;
        }
        List<String> partitionKeyList = new ArrayList<>();
        String [] partitionArray = partitionSpecStr.split(",");
        for(String partitionSpec : partitionArray){
            String [] kv = partitionSpec.split("=");
            String key = kv[0];
            if(StringUtils.isNotEmpty(key)){
                partitionKeyList.add(kv[0].trim());
            }
        }
        return partitionKeyList;

    }
    /**
     * Writes the rows of the first input set whose mapping_id does not occur in the second, via
     * buildLeftJoinSql. The first set's EXTEND attributes are carried along.
     */
    private boolean diff(DiffRequest diffRequest) throws WuliangException {
        SubTaskContext subTaskContext = diffRequest.getSubTaskContext();
        List<SetLocation> inputSetList = subTaskContext.getInputSetList();
        String outputTable = subTaskContext.getOutputSet().getUri();
        String leftTable = inputSetList.get(0).getUri();
        String rightTable = inputSetList.get(1).getUri();
        List<String> leftAttrList = inputSetList.get(0).getAttrInfos().stream().filter(item -> AttrType.EXTEND.equals(item.getAttrType())).map(AttrInfo::getAttrName).collect(Collectors.toList());
        String env = odpsTool.prepareEnv(diffRequest.getProtocolType(), diffRequest.getMethodName(), null, diffRequest.getSpec(), subTaskContext.getSdfJobId().toString());

        String leftJoinSql = buildLeftJoinSql(env, outputTable, leftTable, leftAttrList, rightTable , diffRequest.getIsEncResult(), diffRequest.getIsShuffle());
        String taskName = ENCRYPT_TASK_NAME_PREFIX + subTaskContext.getTaskName();
        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }
        return this.runSql(leftJoinSql, taskName, map);
    }

    /**
     * Assembles the UDAF statement in output-column order. The aggregate column becomes the
     * aggregate of the input column cast to STRING; smpc_index_uid and mapping_id are both
     * regenerated as row numbers; any other name is copied. The trailing comma is removed, which
     * assumes a non-empty column list.
     */
    private String buildAggregateSql(String env,
                                     String outputTable,
                                     String inputTable,
                                     String aggreInputColumn,
                                     String aggreOutputColumn,
                                     List<String> outputColumns) {

        StringBuilder sqlBuilder = new StringBuilder(env);
        sqlBuilder.append("INSERT OVERWRITE TABLE ").append(outputTable)
                .append(" SELECT ");
        for (String outputColumn : outputColumns) {
            if (outputColumn.equals(aggreOutputColumn)) {
                sqlBuilder.append(" CAST(");
                sqlBuilder.append("smpc_aggregate");
                sqlBuilder.append("(").append(aggreInputColumn).append(")")
                        .append(" AS STRING)");
                sqlBuilder.append(" as ");
                sqlBuilder.append(aggreOutputColumn);
            } else if (outputColumn.equals("smpc_index_uid")) {
                sqlBuilder.append("CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                        .append("smpc_index_uid");
            } else if (outputColumn.equals("mapping_id")) {
                sqlBuilder.append("CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                        .append("mapping_id");
            } else {
                sqlBuilder.append(outputColumn);
            }
            sqlBuilder.append(",");
        }
        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
        sqlBuilder.append(" FROM ").append(inputTable).append(";").append("\n");
        return sqlBuilder.toString();
    }

    /**
     * Builds, without running it, the statement that keeps REMOTE_FINAL rows whose mapping_id
     * occurs in the TMP_LOCAL_FINAL set. The output set is created as a side effect. The output's
     * EXTEND attributes are selected by name from the remote table, so they must exist there.
     */
    private String buildJoinPayloadSql(SubTaskContext subTaskContext) {

        SetLocation remoteSet = null;
        SetLocation localSet = null;
        SetLocation outputSet = subTaskContext.getOutputSet();
        createSet(outputSet);

        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case REMOTE_FINAL:
                    remoteSet = elem;
                    break;
                case TMP_LOCAL_FINAL:
                    localSet = elem;
                    break;
                default:

            }
        }

        String fromTable = remoteSet.getUri();
        String filterTable = localSet.getUri();
        StringBuilder joinSql = new StringBuilder();

        // The mapping column is always mapping_id, unlike tmpOutput, which uses the local set's
        // mapping name.
        String mappingName = "mapping_id";
        joinSql.append("INSERT OVERWRITE TABLE ");
        joinSql.append(outputSet.getUri());
        joinSql.append(" SELECT ");
        joinSql.append("smpc_index_uid");
        joinSql.append(",");
        joinSql.append(mappingName);

        // merge extend attr info
        for (AttrInfo attrInfo : outputSet.getAttrInfos()) {
            if (attrInfo.getAttrType().equals(AttrType.EXTEND)) {
                joinSql.append(",").append(attrInfo.getAttrName());
            }
        }

        joinSql.append(" FROM ");
        joinSql.append(fromTable);
        joinSql.append(" WHERE ");
        joinSql.append(mappingName);

        joinSql.append(" IN ( SELECT ");
        joinSql.append(mappingName);
        joinSql.append(" FROM ");
        joinSql.append(filterTable);
        joinSql.append(");");
        return joinSql.toString();
    }

    /**
     * Creates a table with life cycle 1 holding one row: count(*) over the whole input reduces it
     * to a single row, so both row-number columns come out as 1, next to the count cast to STRING.
     */
    private String buildCountSql(String env, String outputTable, String inputTable) {
        StringBuilder countSqlBuilder = new StringBuilder(env);
        countSqlBuilder.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        countSqlBuilder.append("CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" AS ")
                .append("smpc_index_uid");
        countSqlBuilder.append(", CAST(").append("ROW_NUMBER() OVER (ORDER BY (SELECT 1))")
                .append(" as STRING)").append(" AS ").append("mapping_id");
        countSqlBuilder.append(", CAST(count(*) AS STRING) as ").append("count");
        countSqlBuilder.append(" FROM ").append(inputTable).append(";").append("\n");
        return countSqlBuilder.toString();
    }

    /**
     * Joins the sum and count tables on smpc_index_uid and divides sum by count as doubles. The
     * quotient is stored as a string in avg; for example, sum 10 and count 4 give 2.5. Both tables
     * must share an index value for any row to be produced.
     */
    private String buildAvgSql(String env, String outputTable, String countTable, String sumTable) {
        StringBuilder sqlBuilder = new StringBuilder(env);
        sqlBuilder.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        sqlBuilder.append("CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" AS ")
                .append("smpc_index_uid");
        sqlBuilder.append(", CAST(").append("ROW_NUMBER() OVER (ORDER BY (SELECT 1))")
                .append(" as STRING)").append(" AS ").append("mapping_id");
        sqlBuilder.append(",");
        sqlBuilder.append("CAST((").append("CAST(").append(sumTable).append(".").append("sum").append(" as double) ")
                .append(" / ").append(" CAST(").append(countTable).append(".").append("count").append(" as double))")
                .append(" as string)").append(" as ").append("avg");
        sqlBuilder.append(" FROM ").append(sumTable).append(",").append(countTable);
        sqlBuilder.append(" where ").append(sumTable).append(".").append("smpc_index_uid").append(" = ").append(countTable).append(".").append("smpc_index_uid").append(";").append("\n");
        return sqlBuilder.toString();
    }

    /**
     * Ranks rows by the target column cast to double with rank(), so tied values share a rank and
     * the next rank is skipped: 5, 5, 7 give 1, 1, 3. Attributes named rank, smpc_index_uid or
     * mapping_id are skipped because those are emitted explicitly.
     */
    private String buildRankSql(String env, String outputTable, String inputTable,
                                String targetColumn, List<String> attrList) {
        StringBuilder rankSqlBuilder = new StringBuilder(env);
        rankSqlBuilder.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        rankSqlBuilder.append(" CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                .append("smpc_index_uid");
        rankSqlBuilder.append(",");
        rankSqlBuilder.append(inputTable).append(".").append("mapping_id");
        if (CollectionUtils.isNotEmpty(attrList)) {
            attrList.stream().forEach(attr ->{
                if(!attr.equals("rank") && !attr.equals("smpc_index_uid") && !attr.equals("mapping_id")){
                    rankSqlBuilder.append(" , ").append(inputTable).append(".").append(attr);
                }

            });
        }
        rankSqlBuilder.append(",");
        rankSqlBuilder.append("rank() over (ORDER BY ")
                        .append(" cast(").append(targetColumn).append(" as double)")
                        .append(" ) AS ").append("rank");

        rankSqlBuilder.append(" FROM ").append(inputTable)
                .append(" ORDER BY ").append("rank").append(";").append("\n");
        return rankSqlBuilder.toString();
    }

    /**
     * Keeps the row whose rank column equals the aggregate methodName of that column cast to int,
     * and LIMIT 1 keeps only one row on ties. For example, max over ranks 1, 3, 2 keeps the row
     * ranked 3. mapping_id and the target column are written next to a new row index.
     */
    private String buildMaxMinSql(String env, String outputTable, String inputTable,
                                String rankColumn, String targetColumn, String methodName) {
        StringBuilder maxMinSqlBuilder = new StringBuilder(env);
        maxMinSqlBuilder.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        maxMinSqlBuilder.append(" CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                .append("smpc_index_uid");
        maxMinSqlBuilder.append(",");
        maxMinSqlBuilder.append(inputTable).append(".").append("mapping_id");
        maxMinSqlBuilder.append(",");
        maxMinSqlBuilder.append(targetColumn);

        maxMinSqlBuilder.append(" FROM ").append(inputTable);
        maxMinSqlBuilder.append(" WHERE ").append(rankColumn).append(" = ")
                .append("(SELECT ").append(methodName).append("(")
                .append(" cast(").append(rankColumn).append(" as int)")
                .append(") FROM ").append(inputTable).append(")")
                .append(" LIMIT 1")
                .append(";").append("\n");
        return maxMinSqlBuilder.toString();
    }

    /**
     * Orders the output by RAND(). smpc_index_uid is renumbered with ROW_NUMBER rather than
     * copied, so the input's original index does not appear in the result.
     */
    private String buildShuffleSql(String env, String outputTable, String inputTable, List<String> attrList) {
        StringBuilder shuffleSqlBuilder = new StringBuilder(env);
        shuffleSqlBuilder.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        shuffleSqlBuilder.append(" CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                .append("smpc_index_uid");
        shuffleSqlBuilder.append(",");
        shuffleSqlBuilder.append(inputTable).append(".").append("mapping_id");

        if (CollectionUtils.isNotEmpty(attrList)) {
            attrList.stream().forEach(attr -> shuffleSqlBuilder.append(" , ").append(inputTable).append(".").append(attr));
        }

        shuffleSqlBuilder.append(" FROM ").append(inputTable)
                .append(" ORDER BY RAND()").append(";").append("\n");
        return shuffleSqlBuilder.toString();
    }

    /**
     * The extra spec is embedded between double quotes as a string literal, so it must not itself
     * contain a double quote. With no FROM clause, the created table holds exactly one row.
     */
    private String buildKeyGenSql(String env, String outputTable, String extraSpec) {
        StringBuilder sqlBuilder = new StringBuilder(env);
        sqlBuilder.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        sqlBuilder.append(" CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                .append("smpc_index_uid");
        sqlBuilder.append(",");
        sqlBuilder.append(" CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ")
                .append("mapping_id");
        sqlBuilder.append(",");
        sqlBuilder.append("\"").append(extraSpec).append("\" as ")
                .append("extra_spec")
                .append(";").append("\n");
        return sqlBuilder.toString();
    }

    /**
     * Anti-join: a LEFT JOIN on mapping_id followed by a right-side IS NULL filter keeps only left
     * rows with no match in the right table. isEncResult wraps the kept mapping_id in
     * smpc_encrypt, and isShuffle replaces the left index with an empty string. Both flags are
     * unboxed, so neither may be null.
     */
    private String buildLeftJoinSql(String env, String outputTable, String leftTable, List<String> leftAttrList,
                                    String rightTable, Boolean isEncResult, Boolean isShuffle) {
        StringBuilder leftJoinSql = new StringBuilder(env);
        leftJoinSql.append("CREATE TABLE ").append(outputTable)
                .append(" lifecycle 1 AS SELECT ");
        if (isEncResult) {
            leftJoinSql.append("smpc_encrypt").append("(");
        }
        leftJoinSql.append(leftTable).append(".").append("mapping_id");
        if (isEncResult) {
            leftJoinSql.append(") as ");
            leftJoinSql.append("mapping_id");
        }
        leftJoinSql.append(" , ");
        if (isShuffle) {
            leftJoinSql.append(" \"\" as ").append("smpc_index_uid");
        } else {
            leftJoinSql.append(leftTable).append(".").append("smpc_index_uid");
        }
        if (CollectionUtils.isNotEmpty(leftAttrList)) {
            leftAttrList.stream().forEach(attr -> leftJoinSql.append(" , ").append(leftTable).append(".").append(attr));
        }
        leftJoinSql.append(" FROM ").append(leftTable)
                .append(" LEFT JOIN ")
                .append(rightTable)
                .append(" ON ")
                .append(leftTable).append(".").append("mapping_id").append("=")
                .append(rightTable).append(".").append("mapping_id")
                .append(" WHERE ").append(rightTable).append(".").append("mapping_id").append(" IS NULL")
                .append(";");
        return leftJoinSql.toString();
    }

    /**
     * Builds the union statement in one of two modes. A final output inserts into project.uri with
     * an optional partition clause; anything else becomes CREATE TABLE uri AS. When unShuffleSet
     * is given, an outer SELECT maps each output column onto the union result left-joined to
     * unShuffleSet by smpc_index_uid.
     */
    private String buildUnionSql(String env, SetLocation outputSet, String unionLeftTable, String unionRightTable, Boolean isEncResult, SetLocation unShuffleSet,
                                 SubTaskContext subTaskContext, Boolean isFinalOutput, Map<String, OutputInfo> outputMapping, List<String> partitionKeyList) {
        StringBuilder unionSql = new StringBuilder(env);
        List<String> pidName = new ArrayList<>();
        LOG.info("build union sql outputset is {}", outputSet);
        LOG.info("Outputmapping is {}", outputMapping);
        LOG.info("partitionKeyList is {}",partitionKeyList);
        // isFinalOutput is unboxed and must not be null.
        if (isFinalOutput) {
            unionSql.append("INSERT OVERWRITE TABLE ");
            if(StringUtils.isNotEmpty(outputSet.getProject())){
                unionSql.append(outputSet.getProject()).append(".");
            }
            unionSql.append(outputSet.getUri());
            if(StringUtils.isNotEmpty(outputSet.getPartitionSpec())){
                unionSql.append(" partition(").append(outputSet.getPartitionSpec()).append(")");
            }
            unionSql.append(" SELECT ");
            if (unShuffleSet != null) {
                boolean hasSelected = false;
                for (int i = 0; i < outputSet.getAttrNames().size(); i++) {
                    String outputColumn = outputSet.getAttrNames().get(i);
                    OutputInfo outputInfo = outputMapping.get(outputColumn);
                    // A column counts as selected unless it is an unmapped partition key. Such
                    // keys are left out of the list because the PARTITION clause supplies their
                    // value, and the separator is written before every selected column after the
                    // first.
                    if (outputInfo != null || partitionKeyList == null || !partitionKeyList.contains(outputColumn)) {
                        if (hasSelected) {
                            unionSql.append(" , ");
                        }
                        hasSelected = true;
                    }
                    // Unmapped non-partition columns become null. A column mapped to
                    // pid_mapping_id is read from the union result and remembered in pidName; any
                    // other mapped column is read from unShuffleSet. Example: output pid, age, dt,
                    // with dt a partition key and pid mapped to pid_mapping_id, gives
                    // UNION_RESULT.pid , us.age.
                    if (outputInfo == null && (partitionKeyList == null || !partitionKeyList.contains(outputColumn))) {
                        unionSql.append(" null ");
                    } else if (outputInfo != null){

                        if ("pid_mapping_id".equals(outputInfo.getColumnName())) {

                            unionSql.append("UNION_RESULT").append(".").append(outputColumn);
                            pidName.add(outputColumn);
                        } else {
                            unionSql.append(unShuffleSet.getUri()).append(".").append(outputInfo.getColumnName());
                        }
                    }
                }
                unionSql.append(" FROM ( SELECT ");
            }
        } else {
            unionSql.append("CREATE TABLE ");
            unionSql.append(outputSet.getUri());
            unionSql.append(" AS");
            unionSql.append(" SELECT ");
            if (unShuffleSet != null) {
                boolean hasSelected = false;
                for (int i = 0; i < outputSet.getAttrNames().size(); i++) {
                    String outputColumn = outputSet.getAttrNames().get(i);
                    LOG.info("outputColumn is {}",outputColumn);
                    OutputInfo outputInfo = outputMapping.get(outputColumn);
                    if (outputInfo != null || partitionKeyList == null || !partitionKeyList.contains(outputColumn)) {
                        if (hasSelected) {
                            unionSql.append(" , ");
                        }
                        hasSelected = true;
                    }
                    if (outputInfo == null && (partitionKeyList == null || !partitionKeyList.contains(outputColumn))) {
                        unionSql.append(" null ");
                    } else if (outputInfo != null) {
                        if ("pid_mapping_id".equals(outputInfo.getColumnName())) {

                            unionSql.append("UNION_RESULT").append(".").append(outputColumn);
                            pidName.add(outputColumn);
                        } else {
                            unionSql.append(unShuffleSet.getUri()).append(".").append(outputInfo.getColumnName());
                        }
                    }
                }
                unionSql.append(" FROM ( SELECT ");
            }
        }
        // With isEncResult, both union branches encrypt mapping_id and alias it to the first pid
        // column. That requires pidName to be non-empty, which happens only when unShuffleSet is
        // present and some output column maps to pid_mapping_id.
        if (isEncResult) {
            unionSql.append("smpc_encrypt").append("(");
        }
        unionSql.append(unionLeftTable).append(".").append("mapping_id");
        if (isEncResult) {
            unionSql.append(") AS ").append(pidName.get(0));
        }
        // SQL UNION removes duplicate (mapping_id, smpc_index_uid) pairs across the two tables.
        unionSql.append(" , ").append(unionLeftTable).append(".").append("smpc_index_uid").append(" FROM ").append(unionLeftTable).append(" UNION SELECT ");
        if (isEncResult) {
            unionSql.append("smpc_encrypt").append("(");
        }
        unionSql.append(unionRightTable).append(".").append("mapping_id");
        if (isEncResult) {
            unionSql.append(") AS ").append(pidName.get(0));
        }
        unionSql.append(" , ").append(unionRightTable).append(".").append("smpc_index_uid").append(" FROM ").append(unionRightTable);
        if (unShuffleSet != null) {
            unionSql.append(") ").append("UNION_RESULT")
                    .append(" LEFT JOIN ").append(unShuffleSet.getUri()).append(" on ")
                    .append("UNION_RESULT").append(".").append("smpc_index_uid").append("=").append(unShuffleSet.getUri()).append(".").append("smpc_index_uid")
                    .append(";");
        }
        LOG.info("unionSql is {}", unionSql);
        return unionSql.toString();
    }

    /**
     * A null result from encryptAndLoadOrigSet means the copy was skipped, and it is reported as
     * success, like true.
     */
    private boolean encryptLoad(EncryptRequest encryptLoadRequest, Connection connection) throws WuliangException{

        SubTaskContext subTaskContext = encryptLoadRequest.getSubTaskContext();
        ProtocolType protocolType = encryptLoadRequest.getProtocolType();
        String functionName = encryptLoadRequest.getMethodName();
        String symmetricEncMethodName = encryptLoadRequest.getSymmetricEncMethodName();
        Spec spec = encryptLoadRequest.getSpec();
        String encryptInputColumn = encryptLoadRequest.getEncryptInputColumn();
        String encryptOutputColumn = encryptLoadRequest.getEncryptOutputColumn();
        List<String> outputColumns = subTaskContext.getOutputSet().getAttrNames();
        ProtocolRole protocolRole = encryptLoadRequest.getProtocolRole();

        Boolean result = this.encryptAndLoadOrigSet(subTaskContext, protocolType, functionName, symmetricEncMethodName,
                spec, connection, encryptInputColumn, encryptOutputColumn, outputColumns, protocolRole);
        return result == null || result;

    }

    /**
     * Copies rows from the source connection's table, or from the clear set's SQL statement, into
     * a freshly created output table while encrypting the mapping. It returns null when there is
     * nothing to copy, throws when the output set is unusable or the existence check fails, and
     * returns false when the copy SQL fails.
     */
    public Boolean encryptAndLoadOrigSet(SubTaskContext subTaskContext,
                                         ProtocolType protocolType,
                                         String functionName,
                                         String symmetricEncMethodName,
                                         Spec spec,
                                         Connection connection,
                                         String encryptInputColumn,
                                         String encryptOutputColumn,
                                         List<String> outputColumns,
                                         ProtocolRole protocolRole) throws WuliangException {
        SetLocation outputSet = subTaskContext.getOutputSet();
        SetLocation clearSet = subTaskContext.getClearSet();
        String jobId = String.valueOf(subTaskContext.getSdfJobId());
        subTaskContext.getSymmetricEncColumns();
        // Missing connection or output set gives null, which encryptLoad treats as success.
        if (connection == null || outputSet == null) {
            LOG.info("Input {} Output {} uri can not be null!", connection, outputSet);
            return null;
        }

        // Only the output uri and the connection's table name are compared, not the projects;
        // equal names skip the copy and return null.
        if (outputSet.getUri().equals(connection.getTable())) {
            LOG.warn("Output table equals input table , skip copy");
            return null;
        }

        // The connection must be an OdpsConnection; its namespace is used as the source project.
        OdpsConnection odpsConnection = (OdpsConnection) connection;

        String sourceProject = odpsConnection.getNameSpace();

        if (outputSet== null || outputSet.getUri() == null) {
            LOG.info("Create set location {} error", outputSet);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "表信息为空");
        }

        String tableName = outputSet.getUri();

        // Any existing output table is dropped, so every run starts from a table created fresh
        // below. A failed existence check is rethrown rather than turned into false.
        try {
            if (odpsTool.tableExist(tableName)) {
                odpsTool.dropTables(Arrays.asList(tableName));

            }
        } catch (WuliangException e) {
            e.printStackTrace();
            LOG.error("Odps check table exist error ", e);
            throw e;
        }
        List<AttrInfo> attrInfos = outputSet.getAttrInfos();
        // The output set needs at least one attribute, otherwise the run stops with an exception
        // before any table is created.
        if (attrInfos == null || attrInfos.isEmpty()) {
            LOG.info("Create set location {} error", outputSet);
            throw new WuliangException(ErrorCode.SS_BASE_SERVICE_ERROR, "创建表参数异常");
        }

        String outputTable = outputSet.getUri();
        String outputIndex = outputSet.getIndexName();
        String outputMapping = outputSet.getMappingName();

        String inputTable = odpsConnection.getTable();

        String inputMapping = clearSet.getMappingName();
        String copySql;
        // Same split as executeUdf. If a separate column is to be encrypted, the table is created
        // from the output column names with no types and filled with the row-wise projection.
        // Otherwise the encrypted mapping, an index, the raw mapping ids and the EXTEND columns
        // are written.
        if (encryptInputColumn != null && !encryptInputColumn.equals(inputMapping)) {
            // 输入数据进行一次加密
            LOG.info("outputColumns:{}", Arrays.toString(outputColumns.toArray()));
            createTable(outputColumns, tableName, outputSet.getComment(), null);
            String env = odpsTool.prepareEnv(protocolType, functionName, symmetricEncMethodName, spec, String.valueOf(jobId));

            LOG.info("env: {}", env);
            StringBuilder copyBuilder = new StringBuilder();
            copyBuilder.append(env);

            copyBuilder.append("INSERT OVERWRITE TABLE ");
            copyBuilder.append(outputTable);
            copyBuilder.append(" SELECT ");
            for (String outputColumn : outputColumns) {
                if (outputColumn.equals(encryptOutputColumn)) {
                    copyBuilder.append("smpc_encrypt");
                    copyBuilder.append("(");
                    copyBuilder.append(encryptInputColumn);
                    copyBuilder.append(") as ");
                    copyBuilder.append(encryptOutputColumn);
                } else if (outputColumn.equals("smpc_index_uid")) {
                    copyBuilder.append("CAST(ROW_NUMBER() OVER (ORDER BY (SELECT 1))  as STRING)").append(" as ").append("smpc_index_uid");
                } else {
                    copyBuilder.append(outputColumn);
                }
                copyBuilder.append(",");
            }
            copyBuilder.deleteCharAt(copyBuilder.length() - 1);
            copyBuilder.append(" FROM ");
            // The source is project.table, or the clear set's SQL statement wrapped in parentheses
            // as a subquery when one is set.
            if ( StringUtils.isEmpty(clearSet.getSqlStatement())) {
                if (sourceProject != null) {
                    copyBuilder.append(sourceProject);
                    copyBuilder.append(".");
                }
                copyBuilder.append(inputTable);
            } else {
                copyBuilder.append( " (" + clearSet.getSqlStatement() + ") ");
            }

            // The filter condition and the partition condition are combined: the first one present
            // opens WHERE, and the partition condition joins with AND when a filter already
            // exists.
            String whereCause = clearSet.getFilterCause();
            if (!Strings.isNullOrEmpty(whereCause)) {
                copyBuilder.append(" where ");
                copyBuilder.append(whereCause);
            }

            String partitionSpec = clearSet.getPartitionSpec();
            if (!Strings.isNullOrEmpty(partitionSpec)) {
                copyBuilder.append(Strings.isNullOrEmpty(whereCause) ? " where " : " and ");
                copyBuilder.append(odpsTool.buildPartitionSearchCause(partitionSpec));
            }
            copyBuilder.append(";");
            copySql = copyBuilder.toString();

        } else {
            // Table columns in order: output mapping, optional output index, each input mapping
            // id, then the EXTEND columns. The SELECT below emits values in the same order.
            // Example: mapping_id, smpc_index_uid, phone, name, age for input mapping phone,name
            // and EXTEND column age.
            List<String> columns = new ArrayList<>(Arrays.asList(outputMapping));
            if (outputIndex != null) columns.add(outputIndex);

            List<String> mappingIds = new ArrayList<>();
            // A comma in the input mapping means a composite key. Each part is also copied raw,
            // while the encrypted value is computed from CONCAT_WS(',', …) of the parts:
            // phone,name gives smpc_encrypt(CONCAT_WS(',',phone,name)).
            if (inputMapping.contains(",")) {
                mappingIds.addAll(Arrays.asList(inputMapping.split(",")));
            } else {
                mappingIds.add(inputMapping);
            }
            columns.addAll(mappingIds);

            List<String> extendColumns = clearSet.getAttrInfos().stream()
                    .filter(elem -> (elem != null && elem.getAttrType() != null && AttrType.EXTEND.equals(elem.getAttrType())))
                    .map(AttrInfo::getAttrName).collect(Collectors.toList());

            if (!extendColumns.isEmpty()) {
                columns.addAll(extendColumns);
            }
            // With a source project, each column takes its type from the source table by name, and
            // names not found there, such as the output mapping and index, default to STRING.
            // Without a project the list stays empty.
            List<String> attrTypeList = new ArrayList<>();
            if(StringUtils.isNotEmpty(sourceProject)){
                Map<String, OdpsType> odpsTypeMap =  odpsTool.getColumnWithType(sourceProject,inputTable);
                columns.forEach(column -> {
                    String type = OdpsType.STRING.name();
                    if(odpsTypeMap.get(column) !=null){
                        type = odpsTypeMap.get(column).name();
                    }
                    attrTypeList.add(type);
                });
            }
            LOG.info("sourceProject {} odpsType {} columns {}",sourceProject,attrTypeList,columns);
            createTable(columns, tableName, outputSet.getComment(),attrTypeList);
            String env = odpsTool.prepareEnv(protocolType, functionName, symmetricEncMethodName, spec, String.valueOf(jobId));

            LOG.info("env: {}", env);
            StringBuilder copyBuilder = new StringBuilder();
            copyBuilder.append(env);

            copyBuilder.append("INSERT OVERWRITE TABLE ");
            copyBuilder.append(outputTable);
            copyBuilder.append(" SELECT ");

            copyBuilder.append("smpc_encrypt");
            copyBuilder.append("(");
            if (inputMapping.contains(",")) {
                copyBuilder.append("CONCAT_WS(',',");
                copyBuilder.append(inputMapping);
                copyBuilder.append(")");
            } else {
                copyBuilder.append(inputMapping);
            }
            if (outputIndex != null) {
                // For ID2PARTNER_ENCID, the job description is parsed from the psi_job_dto entry
                // of the spec's config map and the first PASSIVE dataset is taken. If any of its
                // output columns has security setting NONE, the index is filled with
                // smpc_encrypt() called with no argument; otherwise the literal -1 is written.
                // Other protocols always use smpc_encrypt().
                if (ProtocolType.ID2PARTNER_ENCID.equals(protocolType)) {
                    //根据输出字段安全设置，判断是否需要生成随机index
                    Id2PartnerEncIdSpec id2PartnerEncIdSpec = (Id2PartnerEncIdSpec)spec;
                    Map<String, String> configMap = id2PartnerEncIdSpec.getConfigMap();
                    PsiJobDto psiJobDto = new Gson().fromJson(configMap.get("psi_job_dto"), PsiJobDto.class);
                    DataSetDto passiveDataSetDto = null;
                    for (int i = 0; i < psiJobDto.getDataSetDtos().size(); i++) {
                        DataSetDto dataSetDto = psiJobDto.getDataSetDtos().get(i);
                        if (dataSetDto.getDataRole().equals(DataSetRole.PASSIVE.getType())) {
                            passiveDataSetDto = dataSetDto;
                            break;
                        }
                    }

                    List<Integer> outputColumnSecuritySettings = passiveDataSetDto.getOutputColumns().stream().map(Column::getSecuritySetting).collect(Collectors.toList());
                    Boolean needRandomIndex = false;
                    for (Integer currSecuritySetting : outputColumnSecuritySettings) {
                        if (ColumnSecuritySettingEnum.NONE.getType().equals(currSecuritySetting)) {
                            // 输出数据有一个明文列，则生成随机值
                            needRandomIndex = true;
                            break;
                        }
                    }

                    if (!needRandomIndex) {
                        copyBuilder.append("), -1");
                    } else {
                        copyBuilder.append("), ");
                        copyBuilder.append("smpc_encrypt");
                        copyBuilder.append("() ");
                    }
                } else {
                    copyBuilder.append("), ");
                    copyBuilder.append("smpc_encrypt");
                    copyBuilder.append("() ");
                }
            } else {
                copyBuilder.append(")");
            }

            // The raw mapping id columns follow the index, matching the table's column order built
            // above.
            for (String mappingId : mappingIds) {
                copyBuilder.append(",");
                copyBuilder.append(mappingId);
            }

            if(!extendColumns.isEmpty()){
                for (String cName : extendColumns) {
                    copyBuilder.append(", ");
                    copyBuilder.append(cName);
                }
            }

            copyBuilder.append(" FROM ");

            if (StringUtils.isEmpty(clearSet.getSqlStatement())) {
                if (sourceProject != null) {
                    copyBuilder.append(sourceProject);
                    copyBuilder.append(".");
                }
                copyBuilder.append(inputTable);
            } else {
                copyBuilder.append( " (" + clearSet.getSqlStatement() + ") ");
            }


            String whereCause = clearSet.getFilterCause();
            if (!Strings.isNullOrEmpty(whereCause)) {
                copyBuilder.append(" where ");
                copyBuilder.append(whereCause);
            }

            String partitionSpec = clearSet.getPartitionSpec();
            if (!Strings.isNullOrEmpty(partitionSpec)) {
                copyBuilder.append(Strings.isNullOrEmpty(whereCause) ? " where " : " and ");
                copyBuilder.append(odpsTool.buildPartitionSearchCause(partitionSpec));
            }

            copyBuilder.append(";");

            copySql = copyBuilder.toString();
        }

        LOG.info("--copySql {}", copySql);
        // Uses the Lend_And_Encrypt prefix. Any exception from runSql, including the
        // WuliangException it throws, is logged with the SQL and gives false.
        String taskName = LE_TASK_NAME_PREFIX + subTaskContext.getTaskName();

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        try {
            return this.runSql(copySql, taskName, map);
        } catch (Exception e) {
            LOG.error(String.format("Create table with sql %s error!", copySql), e);
            return false;
        }
    }

    /**
     * Writes the private-id intersection into an existing output table: a missing table raises
     * INTERNAL_ERROR_FOR. The TMP_LOCAL_FINAL set, held in initSet, is t1 and the LOCAL_FINAL set
     * is t2, joined on smpc_index_uid.
     */
    private boolean privateIdInterSection(SubTaskContext subTaskContext) throws WuliangException {
        LOG.debug("Get subtask context {}", gson.toJson(subTaskContext));
        SetLocation initSet = null;
        SetLocation localSet = null;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case LOCAL_FINAL:
                    localSet = elem;
                    break;
                case TMP_LOCAL_FINAL:
                    initSet = elem;
                    break;
                default:

            }
        }
        SetLocation outputSet = subTaskContext.getOutputSet();
        if (outputSet == null) {
            LOG.error("Output spec is null");
            return false;
        }

        Map<String, OutputInfo> outputInfoMap = subTaskContext.getOutputMapping();

        // 获取表信息
        String outputTable = outputSet.getUri();

        String outputProject = outputSet.getProject();
        if (outputProject == null) {
            outputProject = this.odpsEngineConfig.getProject();
        }

        if (!odpsTool.tableExist(outputProject, outputTable)) {
            LOG.error("Output table {} project {} not exist", outputTable, outputProject);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Output table not exist!");
        }

        // 从表格中获取列名
        List<String> columns = odpsTool.getColumns(outputProject, outputTable);

        StringBuilder insertSectionSql = new StringBuilder();
        insertSectionSql.append("INSERT OVERWRITE TABLE ");

        if (outputProject != null) {
            insertSectionSql.append(outputProject);
            insertSectionSql.append(".");
        }
        insertSectionSql.append(outputTable);
        if (! Strings.isNullOrEmpty(outputSet.getPartitionSpec())) {
            insertSectionSql.append(" PARTITION(");
            insertSectionSql.append(outputSet.getPartitionSpec());
            insertSectionSql.append(") ");
        }
        insertSectionSql.append(" SELECT ");

        boolean isFirst = true;
        localSet.getMappingName();
        // Columns named in the output mapping are read from t1 through the mapped column name.
        // Every other column receives t2.mapping_id, so all unmapped columns carry the same value.
        for (String column : columns) {
            if (!isFirst) {
                insertSectionSql.append(",");
            }
            if (outputInfoMap.containsKey(column)) {
                insertSectionSql.append("t1.");
                insertSectionSql.append(outputInfoMap.get(column).getColumnName());
            } else {
                insertSectionSql.append("t2.");
                insertSectionSql.append("mapping_id");
            }
            isFirst = false;
        }

        insertSectionSql.append(" FROM ");
        insertSectionSql.append(initSet.getUri());
        insertSectionSql.append(" t1 JOIN ");
        insertSectionSql.append(localSet.getUri());
        insertSectionSql.append(" t2 on t1.");
        insertSectionSql.append("smpc_index_uid");
        insertSectionSql.append("= t2.");
        insertSectionSql.append("smpc_index_uid");
        insertSectionSql.append(";");

        String interSection  = insertSectionSql.toString();
        String taskName = "Intersection" + subTaskContext.getTaskName();

        Map<String, String> map  = new HashMap<>();
        if (subTaskContext.getExtendConfig() != null
                && !subTaskContext.getExtendConfig().isEmpty()) {
            LOG.info("Add all extend config {}", subTaskContext.getExtendConfig());
            map.putAll(subTaskContext.getExtendConfig());
        }

        return this.runSql(interSection, taskName, map);

    }

    /**
     * Finishes a PSI job that uses a pre-cache table; the output table must already exist. Without
     * a PSI_ACTIVE_INTERSECTION_INDEX set, it writes the cached plaintext mapping_id of rows whose
     * cached ciphertext matches the twice-encrypted set. With one, it writes the INIT set's
     * clear-set attributes for rows whose index is in the intersection.
     */
    private boolean psiWithPreCacheIntersection(SubTaskContext subTaskContext, PsiWithPreCacheIntersectionRequest request) throws WuliangException {
        LOG.info("subTaskContext: {}", gson.toJson(subTaskContext));
        LOG.info("PsiWithPreCacheIntersectionRequest: {}", new Gson().toJson(request));

        SetLocation twiceEncryptedSet = null;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // Separate passes over the location path pick the LOCAL_FINAL set and the intersection
        // index set; as elsewhere, the last set of each type wins.
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case LOCAL_FINAL:
                    twiceEncryptedSet = elem;
                    break;
                default:

            }
        }

        LOG.info("twiceEncryptedSet: {}", new Gson().toJson(twiceEncryptedSet));

        SetLocation intersectionIndexSet = null;
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case PSI_ACTIVE_INTERSECTION_INDEX:
                    intersectionIndexSet = elem;
                    break;
                default:

            }
        }

        LOG.info("intersectionIndexSet: {}", new Gson().toJson(intersectionIndexSet));

        SetLocation outputSet = subTaskContext.getOutputSet();
        if (outputSet == null) {
            LOG.error("Output spec is null");
            return false;
        }

        LOG.info("outputSet: {}", new Gson().toJson(outputSet));

        // 获取表信息
        String outputTable = outputSet.getUri();

        String outputProject = outputSet.getProject();
        if (outputProject == null) {
            outputProject = this.odpsEngineConfig.getProject();
        }

        if (!odpsTool.tableExist(outputProject, outputTable)) {
            LOG.error("Output table {} project {} not exist", outputTable, outputProject);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Output table not exist!");
        }

        PsiPreCacheConfig psiPreCacheConfig = request.getPsiPreCacheConfig();
        String psiPreCacheTableProject = odpsEngineConfig.getProject();
        String psiPreCacheTable = psiPreCacheConfig.getPsiPreCacheDataName();

        LOG.info("psiPreCacheConfig: {}, psiPreCacheTableProject: {}, psiPreCacheTable: {}", new Gson().toJson(psiPreCacheConfig),
                psiPreCacheTableProject, psiPreCacheTable);

        StringBuilder sqlStrSb = new StringBuilder();

        sqlStrSb.append("INSERT OVERWRITE TABLE ");

        if (outputProject != null) {
            sqlStrSb.append(outputProject);
            sqlStrSb.append(".");
        }
        sqlStrSb.append(outputTable);
        if (! Strings.isNullOrEmpty(outputSet.getPartitionSpec())) {
            sqlStrSb.append(" PARTITION(");
            sqlStrSb.append(outputSet.getPartitionSpec());
            sqlStrSb.append(") ");
        }
        // The cache table is referenced by its bare name, both in FROM and as the column
        // qualifier. Its mapping_id_ct column is matched against the twice-encrypted table's
        // mapping_id.
        if (intersectionIndexSet == null) {
            String twiceEncryptedTableName = twiceEncryptedSet.getUri();

            sqlStrSb.append(" SELECT ");
            sqlStrSb.append(psiPreCacheTable + "." + "mapping_id");

            sqlStrSb.append(" FROM ");
            sqlStrSb.append(psiPreCacheTable);
            sqlStrSb.append(" INNER JOIN ");
            sqlStrSb.append(twiceEncryptedTableName);
            sqlStrSb.append(" ON ");
            sqlStrSb.append(psiPreCacheTable + "." + "mapping_id_ct");
            sqlStrSb.append(" = ");
            sqlStrSb.append(twiceEncryptedTableName + "." + "mapping_id");
            sqlStrSb.append(";");
        } else {
            SetLocation activeInitedSet = null;
            for (SetLocation elem : locationMap.values()) {
                if (elem == null || elem.getSetType() == null) {
                    continue;
                }
                switch (elem.getSetType()) {
                    case INIT:
                        activeInitedSet = elem;
                        break;
                    default:

                }
            }

            LOG.info("activeInitedSet: {}", new Gson().toJson(activeInitedSet));

            String activeInitedSetUri = activeInitedSet.getUri();
            String intersectionIndexSetTableName = intersectionIndexSet.getUri();

            List<AttrInfo> psiColumnNames = subTaskContext.getClearSet().getAttrInfos();

            sqlStrSb.append(" SELECT ");
            // Selects every clear-set attribute from the INIT table in clear-set order. For
            // example, attributes id and age give init.id,init.age, with no comma after the last.
            for (int i = 0; i < psiColumnNames.size(); i++) {
                sqlStrSb.append(activeInitedSetUri +  "." + psiColumnNames.get(i).getAttrName());
                if ( i < psiColumnNames.size() - 1) {
                    sqlStrSb.append(",");
                }
            }
            sqlStrSb.append(" FROM ");
            sqlStrSb.append(activeInitedSetUri);
            sqlStrSb.append(" INNER JOIN ");
            sqlStrSb.append(intersectionIndexSetTableName);
            sqlStrSb.append(" ON ");
            sqlStrSb.append(intersectionIndexSetTableName + "." + "smpc_index_uid");
            sqlStrSb.append(" = ");
            sqlStrSb.append(activeInitedSetUri + "." + "smpc_index_uid");
            sqlStrSb.append(";");
        }

        String intersectionSql = sqlStrSb.toString();

        return this.runSql(intersectionSql);
    }

    /**
     * A null or empty instance id is ignored. A failure to kill is logged and not rethrown, so
     * callers never see an exception from here.
     */
    @Override
    public void killExternal(String instanceId) {

        if(Strings.isNullOrEmpty(instanceId)) {
            return;
        }

        LOG.info("Kill instanceId {}", instanceId);
        try {
            odpsTool.killInstance(instanceId);
        }catch (Exception e){
            LOG.error("Kill task {} error {}",instanceId,e);
        }
    }

    /**
     * Delegates table creation from an input table to the tool, passing the map through; LEVEL2
     * short-circuits to true.
     */
    public boolean createTable(String outputTable, String inputTable, Map<String, String> map) {
        if (this.checkLevel()) {
            return true;
        }
        return this.odpsTool.createTable(outputTable, inputTable, map);
    }

    /**
     * Only LEVEL2 makes the engine skip work. KEEP_ALL_TABLE is checked separately in clean and
     * does not affect this method.
     */
    public boolean checkLevel() {
        if (DebugLevel.LEVEL2.equals(this.subTaskRuntimeConfig.getDebugLevel())) {
            LOG.info("In check level {} skip!", this.subTaskRuntimeConfig.getDebugLevel());
            return true;
        }
        return false;
    }

    /**
     * Submits the SQL and records the instance id through the inherited updateTaskInstanceId, then
     * logs the logview link. It blocks in waitForSuccess until the job ends, so a true result
     * means the job finished. Any exception is logged with the SQL and turns into false.
     */
    public boolean runSql(String sql) {
        LOG.info("Get query Sql {}", sql);
        if (this.checkLevel()) {
            return true;
        }

        try {
            Instance instance =  odpsTool.createSqlInstance(sql);
            this.updateTaskInstanceId(instance.getId());
            LOG.info("Current instance logview: {}", odpsTool.generateInstanceLogView(instance));
            instance.waitForSuccess();
            return instance != null;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Run sql:======\n{}\n======= error!", sql);
            return false;
        }
    }

    /**
     * Like the one-argument form, but runs under a task name with user arguments, and fails by
     * throwing instead of returning false. A WuliangException is rethrown unchanged; any other
     * exception becomes SS_RUN_JOB_ERROR_FOR naming the task.
     */
    public boolean runSql(String sql, String name, Map<String, String> userArgs) throws WuliangException {
        LOG.info("Get query Sql =============\n {} \n============", sql);
        LOG.info("Get query name =============\n {} \n============", name);
        LOG.info("Get query args =============\n {} \n============", new Gson().toJson(userArgs));
        if (this.checkLevel()) {
            return true;
        }

        try {
            Instance instance =  odpsTool.runSql(sql, name, userArgs);
            this.updateTaskInstanceId(instance.getId());
            LOG.info("Current instance logview: {}",odpsTool.generateInstanceLogView(instance));
            instance.waitForSuccess();
            return instance != null;
        } catch (WuliangException we) {
            throw we;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Run sql:======\n{}\n======= error:{}", sql, e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "运行子任务" + name  +"异常");
        }
    }


}
