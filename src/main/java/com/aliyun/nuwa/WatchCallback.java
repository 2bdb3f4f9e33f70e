package com.aliyun.nuwa;

public interface WatchCallback {

    /**
     * 订阅的回调函数
     *
     * @param domain
     * @param filePath
     * @param fileVersion
     * @param isExisted
     */
    void onChanged(final String domain,
                   final String filePath,
                   final FileVersion fileVersion,
                   final boolean isExisted);

    /**
     * Unlike onChanged, no version or existence flag comes with this call.
     */
    void onLost(final String domain, final String filePath);
}
