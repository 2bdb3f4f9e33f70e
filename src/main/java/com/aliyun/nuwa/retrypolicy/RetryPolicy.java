package com.aliyun.nuwa.retrypolicy;

/**
 * Rounds start at 1; a negative timeout or backoff means stop retrying.
 */
public interface RetryPolicy {

    /**
     * Get timeout of next execution. Return negative value if no more retry needed. **Side effect**! The
     * start time is set on first round.
     *
     * @param round     Which round the next execution is about to start in.
     * @param nowMillis Time of now.
     * @return
     */
    long getRequestTimeoutMillis(int round, long nowMillis);

    /**
     * Delay before the next round, capped by the remaining time; negative means stop.
     */
    long getBackoffIntervalMillis(int round, long nowMillis);

    /**
     * @return Total timeout included the retries.
     */
    long getTotalTimeout();
}
