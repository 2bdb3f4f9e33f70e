/*
 * Contract for components that write a sub-task's data to a target. load takes a LoadRequest,
 * while save and writeWithCreate work from a SubTaskContext. The callback service and runtime
 * config are injected through setters. checkInputExist and canAccessEngine let callers test
 * preconditions before loading, and truncate clears a context's data.
 */
package com.alibaba.dt.wuliang.core.loader;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.core.request.LoadRequest;

import java.util.Map;

public interface Loader {

    boolean load(LoadRequest request) throws WuliangException;

    boolean save(SubTaskContext context, Map<String, String> initConf) throws WuliangException;

    void truncate(SubTaskContext context);

    boolean canAccessEngine();

    void setTaskCallBackService(TaskCallBackService taskCallBackService);

    void setSubTaskRuntimeConfig(SubTaskRuntimeConfig subTaskRuntimeConfig);

    void checkInputExist(SetLocation setLocation) throws WuliangException;

    boolean writeWithCreate(SubTaskContext context, Integer segment) throws WuliangException;
}
