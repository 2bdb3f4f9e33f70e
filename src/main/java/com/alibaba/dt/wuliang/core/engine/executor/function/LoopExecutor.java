/*
 * Handles loop steps: execute casts the request to LoopRequest and returns loop's result, and loop
 * does no work and returns true.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.request.LoopRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 循环执行器
 */
public class LoopExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(LoopExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // Other request types fail here with ClassCastException, even though loop never reads the
        // request.
        LoopRequest loopRequest = (LoopRequest)taskRequest;
        return loop(loopRequest);
    }

    private boolean loop(LoopRequest taskRequest) throws WuliangException {
        //目前不做任何处理，直接返回成功
        return true;
    }
}
