/*
 * Builds the compute engine object that matches an engine configuration's cluster mode, choosing
 * among the ODPS, LOCAL and K8S engine classes and passing each the same engine config and
 * sub-task runtime config. The one-argument form builds a default runtime config and delegates to
 * the two-argument form.
 */
package com.alibaba.dt.wuliang.core;

import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.core.engine.impl.K8SEngine;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.engine.impl.OdpsEngine;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 引擎计算操作载体
 *
 * @description 代理
 */
public class EngineProxy {
    private static final Logger LOG = LoggerFactory.getLogger(EngineProxy.class);
    /**
     * 使用默认的子任务运行配置构造引擎
     *
     * @param engineConfig
     * @return
     */
    public static Engine createInstance(EngineConfig engineConfig) {
        // The builder is called with no fields set, so every field of the runtime config keeps the
        // builder's default.
        SubTaskRuntimeConfig subTaskRuntimeConfig = SubTaskRuntimeConfig.builder().build();

        return createInstance(engineConfig, subTaskRuntimeConfig);
    }

    public static Engine createInstance(EngineConfig engineConfig, SubTaskRuntimeConfig subTaskRuntimeConfig) {
        // A null config or null cluster mode fails here with Guava's NullPointerException before
        // any engine is built. subTaskRuntimeConfig is not checked and is passed on as given.
        Preconditions.checkNotNull(engineConfig);
        Preconditions.checkNotNull(engineConfig.getClusterMode());
        switch(engineConfig.getClusterMode()) {
            case ODPS:
                return new OdpsEngine(engineConfig, subTaskRuntimeConfig);
            case LOCAL:
                return new LocalEngine(engineConfig, subTaskRuntimeConfig);
            case K8S:
                return new K8SEngine(engineConfig, subTaskRuntimeConfig);
            default:
                throw new UnsupportedOperationException("暂时不支持的计算引擎：" + engineConfig.getClusterMode().name());
        }
    }

}
