package com.aliyun.nuwa.async;

/**
 * Callback pair used by the async client; exactly one of the two methods is invoked per submitted
 * task, on a pool thread.
 */
public interface CompletionListener<RESULT> {
    /**
     * Listener method for successful execution.
     *
     * @param result
     *            result object
     */
    void onSuccess(RESULT result);

    /**
     * Listener method for exception.
     *
     * @param e
     *            the exception
     */
    void onException(Throwable e);
}
