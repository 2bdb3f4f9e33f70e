/*
 * Mutable settings whose setters do no checking. DataTransferConfig holds one, and the table
 * operations receive one when built.
 */
package com.aliyun.openservices.ots;

import com.aliyun.common.comm.NoRetryStrategy;
import com.aliyun.common.comm.RetryStrategy;

/**
 * OTS客户端的服务设置：失败后的重试策略（默认不重试），以及请求耗时超过多少毫秒时打印跟踪日志
 */
public class OTSServiceConfiguration {

    private RetryStrategy retryStrategy = new NoRetryStrategy();
    /**
     * Defaults to 1000 milliseconds, so only requests slower than one second are trace-logged.
     */
    private int timeThresholdOfTraceLogger = 1000;

    public RetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public void setRetryStrategy(RetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    public int getTimeThresholdOfTraceLogger() {
        return timeThresholdOfTraceLogger;
    }

    public void setTimeThresholdOfTraceLogger(int timeThresholdOfTraceLogger) {
        this.timeThresholdOfTraceLogger = timeThresholdOfTraceLogger;
    }
}
