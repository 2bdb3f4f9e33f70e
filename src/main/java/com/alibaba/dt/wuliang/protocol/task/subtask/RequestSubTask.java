/*
 * Turns a subtask's raw request JSON into the typed request the engine runs, with each subclass
 * only naming its request class. toTaskRequest copies the JSON and embeds the job-level spec for
 * the protocol when the request gives none. It then deserializes with Gson adapters that choose
 * the concrete Spec, TransportConfig and Connection classes from the protocol and from each
 * object's "type" field. Finally it stamps the subtask's context, step and type onto the result.
 */
package com.alibaba.dt.wuliang.protocol.task.subtask;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.ConnectionFactory;
import com.alibaba.dt.wuliang.common.entity.task.SubTask;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportFactory;
import com.alibaba.dt.wuliang.common.enums.DataSourceType;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.TransportType;
import com.alibaba.dt.wuliang.common.tool.SpecFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Map;

/**
 * 子任务: 在配置中以 {"step", "subTaskType", "subTaskContext", "request": {...}} 给出, 引擎执行的是由它生成的
 * 请求. request 中的数据连接与中转区配置按其 type 选择具体类; 规格取 request 中的 spec, 没有时取作业配置中该协议的规格.
 *
 * @param <R> 该类型子任务的请求类
 */
public abstract class RequestSubTask<R extends TaskRequest> extends SubTask {
    private static final String SPEC_KEY = "spec";
    private static final String PROTOCOL_TYPE_KEY = "protocolType";
    private static final String CONNECTION_TYPE_KEY = "type";

    /**
     * 请求的字段
     */
    protected JsonObject request;

    protected abstract Class<R> requestClass();

    /**
     * 生成本子任务的请求: 子任务上下文, 步骤与类型取自子任务本身.
     */
    public R toTaskRequest(Map<ProtocolType, Spec> specs) throws WuliangException {
        // A deep copy keeps the stored request unchanged when the spec is added, so each call
        // starts from the same JSON. A null request yields a request carrying only the subtask
        // fields.
        JsonObject fields = request == null ? new JsonObject() : request.deepCopy();
        // A protocolType inside the request takes precedence over the subtask's own; an unknown
        // name makes valueOf throw IllegalArgumentException.
        ProtocolType requestProtocol = fields.has(PROTOCOL_TYPE_KEY)
            ? ProtocolType.valueOf(fields.get(PROTOCOL_TYPE_KEY).getAsString()) : protocolType;
        // This Gson has no adapters; it serializes the job spec as is and reads the concrete
        // classes chosen inside the adapters below.
        Gson plain = new Gson();
        // An explicit spec in the request is kept; with no matching job spec, the field simply
        // stays absent.
        if (!fields.has(SPEC_KEY) && requestProtocol != null && specs != null && specs.get(requestProtocol) != null) {
            fields.add(SPEC_KEY, plain.toJsonTree(specs.get(requestProtocol)));
        }
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(Spec.class, (JsonDeserializer<Spec>) (json, type, context) -> {
                try {
                    // The spec class follows the protocol resolved above, not anything in the
                    // JSON, so the spec fields must fit that protocol.
                    return (Spec) plain.fromJson(json, SpecFactory.createSpec(requestProtocol));
                } catch (ClassNotFoundException e) {
                    throw new JsonParseException("No spec class for " + requestProtocol, e);
                }
            })
            .registerTypeAdapter(TransportConfig.class, (JsonDeserializer<TransportConfig>) (json, type, context) ->
                TransportFactory.createConfig(TransportType.getByName(
                    json.getAsJsonObject().get(CONNECTION_TYPE_KEY).getAsString()), json.toString()))
            .registerTypeAdapter(Connection.class, (JsonDeserializer<Connection>) (json, type, context) -> {
                // Each connection object must carry a "type" field, since its value picks the
                // concrete Connection class.
                String dataSourceType = json.getAsJsonObject().get(CONNECTION_TYPE_KEY).getAsString();
                try {
                    Class<?> connectionClass = ConnectionFactory.createConnection(DataSourceType.getByName(dataSourceType));
                    return (Connection) plain.fromJson(json, connectionClass);
                } catch (WuliangException e) {
                    // Rewrapped because a JsonDeserializer cannot throw checked exceptions; the
                    // JsonParseException propagates out of fromJson.
                    throw new JsonParseException(e.getMessage(), e);
                }
            })
            .create();
        // Gson ignores JSON fields the request class lacks and leaves absent ones at their
        // defaults.
        R taskRequest = gson.fromJson(fields, requestClass());
        // Set after deserialization, so the subtask's own values override any same-named fields in
        // the JSON.
        taskRequest.setSubTaskContext(subTaskContext);
        taskRequest.setStep(step);
        taskRequest.setSubTaskType(subTaskType);
        return taskRequest;
    }
}
