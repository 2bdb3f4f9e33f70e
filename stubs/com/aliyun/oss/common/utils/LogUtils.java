// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
    private static final Logger LOG = LoggerFactory.getLogger("com.aliyun.oss");

    public static void logException(String message, Exception e) {
        LOG.warn(message, e);
    }
}
