/*
 * Parses a JSON string into a SubTaskInitConfig, reading each known top-level key on its own and
 * setting the matching field only when the key is present. Polymorphic parts are resolved in two
 * steps: a discriminator field (clusterMode, type, or the key naming a protocol) picks a concrete
 * class through EngineConfigFactory, TransportFactory, ConnectionFactory, SpecFactory or
 * SubTaskFactory, and Gson then fills that class from the same JSON. The sub-task tree is rebuilt
 * by mapping the tree without its list first, then adding each listed sub-task under its step. The
 * input and the result are both logged as JSON.
 */
package com.alibaba.dt.wuliang.common.tool;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.ConnectionFactory;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfigFactory;
import com.alibaba.dt.wuliang.common.entity.task.SubTask;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskInitConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskTree;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportFactory;
import com.alibaba.dt.wuliang.common.enums.ClusterMode;
import com.alibaba.dt.wuliang.common.enums.DataSetUsage;
import com.alibaba.dt.wuliang.common.enums.DataSourceType;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.ServiceRole;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.common.enums.TransportType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Build SubTaskInitConfig protocol from transport protocol.
 */
public class ConfigBuilderTool {
    /**
     * Gson instances are thread-safe, so this one is shared by every call to build.
     */
    private static final Gson   GSON                     = new Gson();
    private static final Logger LOG                      = LoggerFactory.getLogger(ConfigBuilderTool.class);
    private static final String SS_JOB_ID_KEY            = "ssJobId";
    private static final String SDF_JOB_ID_KEY           = "sdfJobId";
    private static final String TASK_NAME_KEY            = "taskName";
    private static final String INSTANCE_ID_KEY          = "instanceId";
    private static final String SERVICE_ROLE             = "serviceRole";
    private static final String TRANSPORT_ID_KEY         = "transportConfig";
    private static final String ENGINE_ID_KEY            = "engineConfig";
    private static final String SUB_TASK_RUN_TIME_CONFIG = "subTaskRuntimeConfig";
    private static final String INPUT_SPLIT_TIME_CONFIG  = "inputSplit";
    private static final String OUTPUT_CONNECTION        = "outputConnection";
    private static final String SPECS_KEY                = "specs";
    private static final String CONNECTION_KEY           = "connections";
    private static final String SUB_TASK_TREE_KEY        = "subTaskTree";
    private static final String SUB_TASK_KEY             = "subTaskList";
    private static String       CLUSTER_MODE_KEY         = "clusterMode";
    /**
     * TRANSPORT_TYPE_KEY and CONNECTION_TYPE_KEY both name the JSON field "type", read inside the
     * transport object and inside connection objects respectively.
     */
    private static String       TRANSPORT_TYPE_KEY       = "type";
    private static String       CONNECTION_TYPE_KEY      = "type";
    private static String       DATA_SET_USAGE           = "dataSetUsage";
    private static String       SUB_TASK_TYPE            = "subTaskType";
    private static String       STEP_TYPE                = "step";
    /**
     * Same value as OUTPUT_CONNECTION; that one is read from the top level, this one from inside
     * each sub-task entry.
     */
    private static String       OUTPUT_CONN_KEY          = "outputConnection";

    /**
     * Builds a SubTaskInitConfig from json.
     */
    public static SubTaskInitConfig build(String context) throws WuliangException {
        // Malformed JSON makes the parser throw, and getAsJsonObject throws IllegalStateException
        // if the top-level value is not an object, such as an array.
        JsonObject json = new JsonParser().parse(context).getAsJsonObject();

        LOG.info("build.json: {}", new Gson().toJson(json));

        SubTaskInitConfig subTaskInitConfig = new SubTaskInitConfig();

        JsonElement ssJobId = json.get(SS_JOB_ID_KEY);

        // Keys must be absent rather than JSON null: a null value arrives as JsonNull, not Java
        // null, and getAsLong on it throws.
        if (ssJobId != null) {
            subTaskInitConfig.setSsJobId(ssJobId.getAsLong());
        }

        JsonElement sdfJobId = json.get(SDF_JOB_ID_KEY);
        if (sdfJobId != null) {
            subTaskInitConfig.setSdfJobId(sdfJobId.getAsLong());
        }

        JsonElement taskName = json.get(TASK_NAME_KEY);
        if (taskName != null) {
            subTaskInitConfig.setTaskName(taskName.getAsString());
        }

        JsonElement instanceId = json.get(INSTANCE_ID_KEY);

        if (instanceId != null) {
            subTaskInitConfig.setInstanceId(instanceId.getAsLong());
        }

        JsonElement serviceRole = json.get(SERVICE_ROLE);

        if (serviceRole != null) {
            // valueOf needs the exact, case-sensitive enum constant name; any other string throws
            // IllegalArgumentException and aborts the build.
            subTaskInitConfig.setServiceRole(ServiceRole.valueOf(serviceRole.getAsString()));
        }

        JsonElement engineElem = json.get(ENGINE_ID_KEY);

        if (engineElem != null) {
            // The cast requires engineConfig to be a JSON object; without a clusterMode key the
            // engine config stays unset.
            JsonObject engineObj = (JsonObject) engineElem;

            if (engineObj.has(CLUSTER_MODE_KEY)) {
                String engineType = engineObj.get(CLUSTER_MODE_KEY).getAsString();

                ClusterMode clusterMode = ClusterMode.getByName(engineType);

                // The returned instance is used only for its runtime class, which tells Gson which
                // subclass to fill, so fields that exist only on that subclass are kept.
                EngineConfig engineConfig = EngineConfigFactory.createEngineConfig(clusterMode);

                EngineConfig fullEngineConfig = GSON.fromJson(engineElem.toString(), engineConfig.getClass());

                subTaskInitConfig.setEngineConfig(fullEngineConfig);
            }
        }

        JsonElement transportElem = json.get(TRANSPORT_ID_KEY);

        if (transportElem != null) {
            JsonObject transportObj = (JsonObject) transportElem;

            if (transportObj.has(TRANSPORT_TYPE_KEY)) {
                String transport = transportObj.get(TRANSPORT_TYPE_KEY).getAsString();

                TransportType transportType = TransportType.getByName(transport);

                // Unlike the engine case, the factory gets the whole transport JSON text and does
                // both class choice and deserialization itself.
                TransportConfig transportConfig = TransportFactory.createConfig(transportType, transportElem.toString());

                subTaskInitConfig.setTransportConfig(transportConfig);
            }
        }

        JsonElement taskConfigElem = json.get(SUB_TASK_RUN_TIME_CONFIG);
        if (taskConfigElem != null) {
            JsonObject taskConfig = (JsonObject) taskConfigElem;
            // No discriminator here: the runtime config and the input split below map straight
            // onto one fixed class each.
            SubTaskRuntimeConfig subTaskRuntimeConfig =
                GSON.fromJson(taskConfig.toString(), SubTaskRuntimeConfig.class);
            subTaskInitConfig.setSubTaskRuntimeConfig(subTaskRuntimeConfig);
        }

        JsonElement inputSplitElem = json.get(INPUT_SPLIT_TIME_CONFIG);
        if (inputSplitElem != null) {
            JsonObject inputSplit = (JsonObject) inputSplitElem;
            InputSplit is = GSON.fromJson(inputSplit.toString(), InputSplit.class);
            subTaskInitConfig.setInputSplit(is);
        }

        // generate output connection
        JsonElement outputConnectionElem = json.get(OUTPUT_CONNECTION);
        if (outputConnectionElem != null) {
            JsonObject outputConnection = (JsonObject) outputConnectionElem;
            // An output connection without a type field is skipped without any message, and the
            // output connection stays unset.
            if (outputConnection.get(CONNECTION_TYPE_KEY) != null) {
                String connectionType = outputConnection.get(CONNECTION_TYPE_KEY).getAsString();
                DataSourceType dataSourceType = DataSourceType.getByName(connectionType);
                // createConnection returns a Class, not an instance; because it is a raw Class,
                // the Gson result must be cast to Connection.
                Class connectionClass = ConnectionFactory.createConnection(dataSourceType);
                Connection fullConnection = (Connection)GSON.fromJson(outputConnection.toString(), connectionClass);
                // The usage is set again through DataSetUsage.getByName, so the stored value comes
                // from that lookup rather than from Gson's own mapping of the field.
                if (outputConnection.get(DATA_SET_USAGE) != null) {
                    String dataSetUsageName = outputConnection.get(DATA_SET_USAGE).getAsString();
                    DataSetUsage dataSetUsage = DataSetUsage.getByName(dataSetUsageName);
                    fullConnection.setDataSetUsage(dataSetUsage);
                }
                subTaskInitConfig.setOutputConnection(fullConnection);
            }
        }

        // generate connection list
        JsonElement connElem = json.get(CONNECTION_KEY);
        // A connection list is created only when "connections" is an array: an empty array gives
        // an empty list, and any other value leaves connections unset. Each element must be an
        // object, or getAsJsonObject throws; elements without a type are skipped.
        if (connElem != null && connElem instanceof JsonArray) {
            subTaskInitConfig.setConnections(new ArrayList<>());
            for (JsonElement conn : (JsonArray)connElem) {
                JsonObject connectionObj = conn.getAsJsonObject();
                if (connectionObj.get(CONNECTION_TYPE_KEY) != null) {
                    String connectionType = connectionObj.get(CONNECTION_TYPE_KEY).getAsString();
                    DataSourceType dataSourceType = DataSourceType.getByName(connectionType);
                    Class connectionClass = ConnectionFactory.createConnection(dataSourceType);
                    Connection fullConnection = (Connection)GSON.fromJson(conn.toString(), connectionClass);
                    if (connectionObj.get(DATA_SET_USAGE) != null) {
                        String dataSetUsageName = connectionObj.get(DATA_SET_USAGE).getAsString();
                        DataSetUsage dataSetUsage = DataSetUsage.getByName(dataSetUsageName);
                        fullConnection.setDataSetUsage(dataSetUsage);
                    }
                    subTaskInitConfig.getConnections().add(fullConnection);
                }
            }
        }

        JsonElement specElem = json.get(SPECS_KEY);
        if (specElem != null && specElem instanceof JsonObject) {
            JsonObject specObj = (JsonObject)specElem;
            Map<ProtocolType, Spec> specMap = new HashMap<>();
            // Each key must be an exact ProtocolType constant name. valueOf sits outside the try,
            // so an unknown name aborts the whole build, while a missing spec class or bad spec
            // JSON only drops that entry and logs it.
            for (String protocol : specObj.keySet()) {
                ProtocolType protocolType = ProtocolType.valueOf(protocol);
                try {
                    Class specClass = SpecFactory.createSpec(protocolType);
                    JsonElement specStr = specObj.get(protocol);
                    // Gson reads the JsonElement directly here, with no round trip through a
                    // string.
                    Spec spec = (Spec)GSON.fromJson(specStr, specClass);
                    specMap.put(protocolType, spec);
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.error("Get spec type {} error", protocol);
                }
            }
            // The map is set even when it is empty, for example when every entry failed.
            subTaskInitConfig.setSpecs(specMap);
        }

        JsonElement subTaskTreeNode = json.get(SUB_TASK_TREE_KEY);
        if (subTaskTreeNode != null) {
            JsonObject suNode = (JsonObject)subTaskTreeNode;
            JsonElement subTaskList = suNode.get(SUB_TASK_KEY);
            // The list is taken out of the parsed tree object before Gson maps it, so Gson fills
            // only the remaining tree fields and each sub-task is built below with its concrete
            // class. This changes only the JSON parsed in this call.
            suNode.remove(SUB_TASK_KEY);
            SubTaskTree subTaskTree = GSON.fromJson(subTaskTreeNode.toString(), SubTaskTree.class);
            if (subTaskList != null && subTaskList instanceof JsonArray) {
                for (JsonElement subTask : (JsonArray)subTaskList) {
                    JsonObject subTaskObj = subTask.getAsJsonObject();
                    // Every entry needs a step: without it get returns null and getAsInt throws a
                    // NullPointerException.
                    Integer step = subTaskObj.get(STEP_TYPE).getAsInt();
                    JsonElement taskTypeElem = subTaskObj.get(SUB_TASK_TYPE);
                    // Entries without subTaskType are skipped, and so are types for which
                    // SubTaskFactory returns null after logging that no class was found.
                    if (taskTypeElem != null) {
                        SubTaskType subTaskType = SubTaskType.valueOf(taskTypeElem.getAsString());
                        Class taskClass = SubTaskFactory.getClass(subTaskType);
                        if (taskClass != null) {
                            SubTask task = (SubTask)GSON.fromJson(subTask, taskClass);

                            // A sub-task's own output connection is rebuilt with its concrete
                            // class, as at the top level, but dataSetUsage is not applied again
                            // here; a non-object value makes getAsJsonObject throw.
                            if (subTaskObj.has(OUTPUT_CONN_KEY)) {
                                JsonObject connectionObj = subTaskObj.getAsJsonObject(OUTPUT_CONN_KEY);
                                if (connectionObj.has(CONNECTION_TYPE_KEY)) {
                                    String connectionType = connectionObj.get(CONNECTION_TYPE_KEY).getAsString();
                                    DataSourceType dataSourceType = DataSourceType.getByName(connectionType);
                                    Class connectionClass = ConnectionFactory.createConnection(dataSourceType);
                                    Connection fullConnection =
                                        (Connection)GSON.fromJson(connectionObj.toString(), connectionClass);
                                    task.setOutputConnection(fullConnection);
                                }
                            }
                            // Sub-tasks are added in list order, each under the step read from its
                            // entry.
                            subTaskTree.addSubTask(task, step);
                        }
                    }
                }
            }
            subTaskInitConfig.setSubTaskTree(subTaskTree);
        }

        LOG.info("Get result {}", GSON.toJson(subTaskInitConfig));

        return subTaskInitConfig;
    }
}
