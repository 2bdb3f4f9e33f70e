/*
 * Abstract base for loaders: the constructor rejects a null connection or engine config, then
 * builds a default runtime config and uses it to create the engine through EngineProxy. Subclasses
 * must implement canAccess, which backs canAccessEngine. The load, save, truncate, writeWithCreate
 * and namespace operations all throw UnsupportedOperationException unless a subclass overrides
 * them. A callback service, if one is set, receives task instance id updates.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.loader.Loader;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * loader
 */
@Data
public abstract class BaseLoader implements Loader {

    private final static Logger LOG = LoggerFactory.getLogger(BaseLoader.class);

    protected Gson gson = GsonUtil.getGson();

    protected Connection connection;

    protected EngineConfig engineConfig;

    /**
     * 数据引擎本身的debugLevel
     */
    protected DebugLevel debugLevel;
    /**
     * 引擎的默认输出key
     */
    protected static final String DEFAULT_OUTPUT_KEY_ID = "id";

    protected static final String LINE_SPLITTER = "\n";

    protected TaskCallBackService taskCallBackService;

    protected SubTaskRuntimeConfig subTaskRuntimeConfig;

    protected Engine engine;

    protected final Long KEEP_ALIVE_TIME = 30 * 1000L;

    /**
     * ctor
     */
    public BaseLoader(Connection connection, EngineConfig engineConfig) {
        // Guava's checkNotNull throws NullPointerException here, so a loader is never built with a
        // missing connection or config.
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(engineConfig);
        this.connection = connection;
        this.engineConfig = engineConfig;
        // The runtime config is built from builder defaults first because engine creation on the
        // next line needs it.
        subTaskRuntimeConfig = SubTaskRuntimeConfig.builder().build();
        engine = EngineProxy.createInstance(engineConfig, subTaskRuntimeConfig);
    }

    /**
     * load for specific pattern.
     */
    public boolean innerLoad(LoadRequest loadRequest) throws WuliangException {
        throw new UnsupportedOperationException("Only specific patterns support encrypted load services.");
    }

    @Override
    public boolean load(LoadRequest loadRequest) throws WuliangException {
        // Loading goes only through innerLoad, so overriding innerLoad changes what load does.
        return innerLoad(loadRequest);
    }

    public String getConnectionNameSpace() {
        throw new UnsupportedOperationException("Only specific patterns support get name space.");
    }

    @Override
    public void setTaskCallBackService(TaskCallBackService taskCallBackService) {
        // This hand-written setter takes the place of the one @Data would generate and logs each
        // change of callback.
        LOG.info("Change callback to {}", taskCallBackService);
        this.taskCallBackService = taskCallBackService;
    }

    @Override
    public boolean save(SubTaskContext subTaskContext, Map<String, String> outputMappings) throws WuliangException {
        throw new UnsupportedOperationException("Unsupportted operation!");
    }

    @Override
    public void truncate(SubTaskContext subTaskContext) {
        throw new UnsupportedOperationException("Unsupportted operation!");
    }

    @Override
    public boolean canAccessEngine() {
        // Delegates to the abstract canAccess, so each subclass decides how reachability is
        // checked.
        return canAccess();
    }

    public abstract boolean canAccess();

    protected void updateTaskInstanceId(String taskName, String instanceId, Integer step) {
        // Without a callback service the update is silently skipped.
        if (taskCallBackService != null) {
            try {
                // The callback takes the step before the instance id, unlike this method's own
                // parameter order.
                taskCallBackService.updateTaskAttemptInstanceId(taskName, step, instanceId);
            } catch (Exception e) {
                // Failures are logged and not rethrown, so a failed update never interrupts the
                // caller.
                LOG.error("Error update task instanceId {}", e);
            }
        }
    }

    @Override
    public boolean writeWithCreate(SubTaskContext subTaskContext, Integer step) throws WuliangException {
        // Like save and truncate, this throws unless a subclass overrides it.
        throw new UnsupportedOperationException("Only specific patterns support get name space.");
    }
}
