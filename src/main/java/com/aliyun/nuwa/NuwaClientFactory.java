package com.aliyun.nuwa;

public interface NuwaClientFactory {
    /**
     * 创建 Nuwa 客户端
     *
     * @param nuwaClientConfig
     * @param credential
     * @param sessionCallback
     * @return
     */
    NuwaClient create(final NuwaClientConfiguration nuwaClientConfig,
                      final AccessCredential credential,
                      final SessionCallback sessionCallback);
    
    /**
     * The overload without a SessionCallback, for callers that take no session-lost events.
     */
    NuwaClient create(final NuwaClientConfiguration nuwaClientConfig, final AccessCredential credential);
}
