/*
 * Uploads a sub-task's input set to the data source named by the request's connection. execute
 * casts the request to LoadRequest and returns success at once for PaaS requests. Otherwise it
 * builds a Loader through LoaderProxy from that connection and the engine config, checks the input
 * set, and hands the whole request to the loader, returning its result.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.LoaderProxy;
import com.alibaba.dt.wuliang.core.loader.Loader;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上传指定path数据位置到某个数据源
 */
public class LoadExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(LoadExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // A request of any other type fails here with ClassCastException.
        LoadRequest loadRequest = (LoadRequest)taskRequest;
        // PaaS loads do no work in this executor and are reported as successful.
        if(loadRequest.getPaas()) {
            LOG.info("Paas load success");
            return true;
        }
        Connection connection = loadRequest.getConnection();
        SubTaskContext subTaskContext = loadRequest.getSubTaskContext();
        Loader loader = LoaderProxy.createInstance(connection, engineConfig);
        // The loader reports through the same callback service as this executor, which the base
        // class treats as optional.
        loader.setTaskCallBackService(taskCallBackService);

        SetLocation inputLocation = subTaskContext.getInputSet();
        loader.checkInputExist(inputLocation);

        // Only the input set is checked; the output location is just logged.
        SetLocation outputLocation = subTaskContext.getOutputSet();
        LOG.info("Start load from {} to {}", new Gson().toJson(inputLocation), new Gson().toJson(outputLocation));
        return loader.load(loadRequest);
    }
}
