package com.aliyun.nuwa.retrypolicy;

/**
 * Polled before every timeout and backoff decision of an InterruptableRetryPolicy.
 */
public interface InterruptionListener {

    /**
     * Can continue if return true.
     *
     * @return return true when not interruppted.
     */
    public boolean canContinue();
}
