// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.common.utils;

import java.util.Base64;

public class BinaryUtil {
    public static String toBase64String(byte[] binaryData) {
        return Base64.getEncoder().encodeToString(binaryData);
    }
}
