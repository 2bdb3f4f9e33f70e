// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.common.utils;

/**
 * Messages of the client by key; the key itself, split into words, is the message.
 */
public class ResourceManager {
    /**
     * Unlike the SDK, no message bundle is read.
     */
    public String getString(String key) {
        return key.replaceAll("([a-z])([A-Z])", "$1 $2");
    }
}
