package com.aliyun.common.comm;

/**
 * 失败重试
 */
public abstract class RetryStrategy {

    private static final int DEFAULT_RETRY_PAUSE_SCALE = 300;


    /**
     * 衡量是否需要重试
     *
     * @param exception
     * @param request
     * @param response
     * @param retries
     * @return
     */
    public abstract boolean shouldRetry(Exception exception,
                                        RequestMessage request,
                                        ResponseMessage response,
                                        int retries);

    /**
     * 与重试次数相关
     *
     * @param retries
     * @return
     */
    public long getPauseDelay(int retries) {
        // The pause doubles with each retry: 0 retries gives 300, 1 gives 600, 3 gives 2400.
        return ((long) Math.pow(2.0, retries)) * DEFAULT_RETRY_PAUSE_SCALE;
    }
}
