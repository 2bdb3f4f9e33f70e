/*
 * A RetryStrategy whose shouldRetry answers false in every case, whatever the exception, request,
 * response or retry count.
 */
package com.aliyun.common.comm;

/**
 * 表示不需要重试
 */
public class NoRetryStrategy extends RetryStrategy {

    @Override
    public boolean shouldRetry(Exception exception,
                               RequestMessage request,
                               ResponseMessage response,
                               int retries) {
        return false;
    }
}
