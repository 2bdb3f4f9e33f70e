/*
 * Resolves mapper, reducer and job-config classes for a protocol by reflection, building each
 * fully qualified name from a fixed package prefix, the protocol's base type, its code and a
 * suffix. Mapper and reducer lookup first ask special-case hooks, which both return null, so the
 * naming convention decides every lookup. createJobConfig loads the config class and calls its
 * static generateConfig, returning the result as text. Lookup failures are logged and come back as
 * null instead of exceptions.
 */
package com.alibaba.dt.wuliang.core.engine.odps.mapreduce;

import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.aliyun.odps.Odps;
import com.google.common.base.Preconditions;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapReduceFactory {
    private static final Logger LOG = LoggerFactory.getLogger(MapReduceEngine.class);

    // 自定义过程
//    私有
//    这一部分函数返回的class类必须为公共类
    private static Class getSpecialMapperClass(ProtocolType protocolType, String methodName){
        // Returning null sends the caller on to the default naming rule.
        return null;
    }

    private static Class getSpecialReducerClass(ProtocolType protocolType, String methodName){
        return null;
    }

    // 默认过程
//    needed to modify when add mapreduce job class
    private static final String ODPS_MAPPER_BASE_URL = "com.alibaba.dt.wuliang.core.engine.odps.mapreduce.mapper.";
    private static final String ODPS_REDUCER_BASE_URL = "com.alibaba.dt.wuliang.core.engine.odps.mapreduce.reducer.";
    private static final String ODPS_CONFIG_BASE_URL = "com.alibaba.dt.wuliang.core.engine.odps.mapreduce.job.resource.config.";
    private static final String PATH_FILTER = ".";
    private static final String MAPPER_CLASS_SUFFIX = "Mapper";
    private static final String REDUCER_CLASS_SUFFIX = "Reducer";
    private static final String CONFIG_CLASS_SUFFIX = "JobConfig";
    /**
     * Passed as extendName, where it is only null-checked and never becomes part of a class name.
     */
    private static final String DEFAULT_EXTEND_NAME = "";

    // dont modify
    private static final String CONFIG_METHOD = "generateConfig";

    public static Class getMapperClass(ProtocolType protocolType, String methodName){
        Class specialMapperClass = getSpecialMapperClass(protocolType, methodName);
        if (specialMapperClass != null){
            return specialMapperClass;
        }

        return getDefaultMapperClass(protocolType, DEFAULT_EXTEND_NAME);
    }

    public static Class getReducerClass(ProtocolType protocolType, String methodName){
        Class specialClassName = getSpecialReducerClass(protocolType, methodName);
        if (specialClassName != null){
            return specialClassName;
        }

        return getDefaultReducerClass(protocolType, DEFAULT_EXTEND_NAME);
    }

    /**
     * 默认的java路径为==》ODPS_MAPPER_BASE_URL + protocolType.getBaseType() + PATH_FILTER + protocolType.getCode() + MAPPER_CLASS_SUFFIX
     * @param protocolType
     * @param extendName
     * @return
     */
    private static Class getDefaultMapperClass(ProtocolType protocolType, String extendName){
        Preconditions.checkNotNull(protocolType);
        Preconditions.checkNotNull(extendName);
        StringBuilder pathBuilder = new StringBuilder();
        // Example: base type b and code C give the name ODPS_MAPPER_BASE_URL + "b.CMapper".
        pathBuilder.append(ODPS_MAPPER_BASE_URL).append(protocolType.getBaseType());
        pathBuilder.append(PATH_FILTER).append(protocolType.getCode()).append(MAPPER_CLASS_SUFFIX);
        try {
            // A missing class is logged and becomes null rather than an exception.
            return Class.forName(pathBuilder.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LOG.error("Get Class {} error for not found", pathBuilder.toString());
        }
        return null;
    }

    private static Class getDefaultReducerClass(ProtocolType protocolType, String extendName){
        Preconditions.checkNotNull(protocolType);
        Preconditions.checkNotNull(extendName);
        StringBuilder pathBuilder = new StringBuilder();
        // Same pattern as the mapper: reducer prefix + base type + "." + code + "Reducer".
        pathBuilder.append(ODPS_REDUCER_BASE_URL).append(protocolType.getBaseType());
        pathBuilder.append(PATH_FILTER).append(protocolType.getCode()).append(REDUCER_CLASS_SUFFIX);
        try {
            return Class.forName(pathBuilder.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            LOG.error("Get Class {} error for not found", pathBuilder.toString());
        }
        return null;
    }

    /**
     * 动态加载对应protocol的类，并执行对应的generateConfig函数==》注意由于统一使用该函数，需要有[public static String generateConfig(Odps odps, SubTaskContext subTaskContext)]函数
     * @param odps
     * @param protocolType
     * @param subTaskContext
     */
    public static String createJobConfig(Odps odps, ProtocolType protocolType, SubTaskContext subTaskContext) {

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(ODPS_CONFIG_BASE_URL).append(protocolType.getBaseType());
        // Example: base type b and code C give the config prefix + "b.CJobConfig".
        pathBuilder.append(PATH_FILTER).append(protocolType.getCode()).append(CONFIG_CLASS_SUFFIX);
        try {
            String className = pathBuilder.toString();
            LOG.info("For class {} method {} ", className, CONFIG_METHOD);
            Class staticClass = Class.forName(className);
            // getMethod finds only public methods, and the parameters must be exactly (Odps,
            // SubTaskContext) in that order.
            Method currentMethod = staticClass.getMethod(CONFIG_METHOD, Odps.class, SubTaskContext.class);
            Object[] args = {odps, subTaskContext};
            // A null receiver works only for a static method; an instance method throws here and
            // falls into the catch below.
            Object handlerResult = currentMethod.invoke(null, args);
            if (handlerResult == null){
                return null;
            }
            else {
                // Any non-null result becomes text through String.valueOf.
                return String.valueOf(handlerResult);
            }
        }catch (Exception e){
            LOG.warn("Get Config Class {} error [for not found]", pathBuilder.toString());
            return null;
        }
    }
}
