/*
 * Allows exactly one attempt: round 1 gets the whole timeout, while every later round and every
 * backoff request get -1, which ends retrying.
 */
package com.aliyun.nuwa.retrypolicy;

public class OneShotTimeoutPolicy implements RetryPolicy {

    private long totalTimeout;

    public OneShotTimeoutPolicy(long timeoutMillis) {
        totalTimeout = timeoutMillis;
    }

    @Override
    public long getRequestTimeoutMillis(int round, long nowMillis) {

        if (round == 1) {
            return totalTimeout;
        }

        return -1;
    }

    @Override
    public long getBackoffIntervalMillis(int round, long nowMillis) {
        return -1;
    }

    @Override
    public long getTotalTimeout() {
        return totalTimeout;
    }
}
