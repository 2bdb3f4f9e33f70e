package com.aliyun.nuwa;

/**
 * Passed to NuwaClientFactory.create. It receives only a text description of the loss.
 */
public interface SessionCallback {

    /**
     * 回调函数，显示过期失效
     * @param desc
     */
    void onLostEvent(final String desc);
}
