// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss;

/**
 * Builds clients on the local store. The endpoint is kept for URLs only; nothing is sent to it.
 */
public class OSSClientBuilder {
    public OSS build(String endpoint, String accessKeyId, String accessKeySecret) {
        return new OSSClient(endpoint, accessKeyId, accessKeySecret, null, new ClientBuilderConfiguration());
    }

    public OSS build(String endpoint, String accessKeyId, String accessKeySecret, String securityToken) {
        return new OSSClient(endpoint, accessKeyId, accessKeySecret, securityToken, new ClientBuilderConfiguration());
    }

    public OSS build(String endpoint, String accessKeyId, String accessKeySecret, ClientBuilderConfiguration conf) {
        return new OSSClient(endpoint, accessKeyId, accessKeySecret, null, conf);
    }

    public OSS build(String endpoint, String accessKeyId, String accessKeySecret, String securityToken,
                     ClientBuilderConfiguration conf) {
        return new OSSClient(endpoint, accessKeyId, accessKeySecret, securityToken, conf);
    }
}
