/*
 * Forwards each call to another policy while the listener reports it can continue; otherwise both
 * timing calls return -1, which stops retrying. The listener must be set through
 * setInterruptionListener before use. The total timeout always comes from the upstream policy.
 */
package com.aliyun.nuwa.retrypolicy;

public class InterruptableRetryPolicy implements RetryPolicy {

    /**
     * Constructor.
     *
     * @param upstreamPolicy Active retry policy.
     */
    public InterruptableRetryPolicy(RetryPolicy upstreamPolicy) {
        this.upstreamPolicy = upstreamPolicy;
    }


    /**
     * Set interrupt listener.
     *
     * @param l interrupt listener
     * @return self object
     */
    public InterruptableRetryPolicy setInterruptionListener(InterruptionListener l) {
        listener = l;
        // Returns this so the call can be chained onto the constructor.
        return this;
    }

    @Override
    public long getRequestTimeoutMillis(int round, long nowMillis) {
        if (listener.canContinue()) {
            return upstreamPolicy.getRequestTimeoutMillis(round, nowMillis);
        } else {
            // The upstream policy is not called once interrupted, so its side effects, such as
            // fixing a deadline on round 1, are skipped.
            return -1;
        }
    }

    @Override
    public long getBackoffIntervalMillis(int round, long nowMillis) {
        if (listener.canContinue()) {
            return upstreamPolicy.getBackoffIntervalMillis(round, nowMillis);
        } else {
            return -1;
        }
    }

    @Override
    public long getTotalTimeout() {
        return upstreamPolicy.getTotalTimeout();
    }

    InterruptionListener listener = null;
    RetryPolicy upstreamPolicy;
}
