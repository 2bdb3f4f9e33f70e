/*
 * Loads a protocol-specific helper class by a name built from the protocol type and invokes one of
 * its static methods with the engine, subtask context and spec. It skips the call when the engine
 * is null or at debug level LEVEL2. Reflection failures propagate as the declared checked
 * exceptions.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptUtilFactory {

    private static final Logger LOG = LoggerFactory.getLogger(EncryptUtilFactory.class);
    private static final Gson GSON = new Gson();

    public static void executeMethod(ProtocolType protocolType,
                                     String methodName,
                                     Engine engine,
                                     SubTaskContext subTaskContext,
                                     Spec spec) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException  {
        if (engine == null || engine.getDebugLevel().equals(DebugLevel.LEVEL2)) {
            LOG.info("Executor is in normal debugLevel skip");
            return;
        }
        StringBuilder classPathBuilder = new StringBuilder();
        classPathBuilder.append("com.alibaba.dt.wuliang.core.util");
        classPathBuilder.append(".");
        classPathBuilder.append(protocolType.getBaseType());
        classPathBuilder.append(".");
        classPathBuilder.append(protocolType.getCode());
        // For a base type psi and code DhPsi this would build
        // com.alibaba.dt.wuliang.core.util.psi.DhPsiEncryptUtil.
        classPathBuilder.append("EncryptUtil");

        String className = classPathBuilder.toString();
        Class clazz = Class.forName(className);
        // The method must be public, static and declare exactly (Engine, SubTaskContext, Spec). It
        // is invoked with a null receiver, its result is dropped, and anything it throws arrives
        // wrapped in InvocationTargetException.
        Method method = clazz.getMethod(methodName, Engine.class, SubTaskContext.class, Spec.class);
        Object[] args = {engine, subTaskContext, spec};
        method.invoke(null, args);
    }
}
