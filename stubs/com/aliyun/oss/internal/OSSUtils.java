// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.internal;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.common.utils.ResourceManager;

import java.net.URI;

public class OSSUtils {
    public static final ResourceManager OSS_RESOURCE_MANAGER = new ResourceManager();

    /**
     * The bucket's virtual-host endpoint: {protocol}://{bucket}.{endpoint host}.
     */
    public static URI determineFinalEndpoint(String endpoint, String bucketName, ClientBuilderConfiguration conf) {
        String host = endpoint.replaceFirst("^[a-zA-Z]+://", "");
        return URI.create(conf.getProtocol() + "://" + bucketName + "." + host);
    }
}
