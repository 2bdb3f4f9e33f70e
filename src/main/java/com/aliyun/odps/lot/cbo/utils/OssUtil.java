/*
 * Builds an OSS client for the given host from an access id, key and security token, with CNAME
 * support turned off and the caller's retry count and connection timeout.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;

public class OssUtil {
    public static OSSClient getOssClient(String accessId, String accessKey, String securityToken,
                                         String host, int retryTimes, int connectionTimeout) {
        DefaultCredentialProvider cred = new DefaultCredentialProvider(accessId, accessKey,
                securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setSupportCname(false);
        conf.setMaxErrorRetry(retryTimes);
        conf.setConnectionTimeout(connectionTimeout);

        return new OSSClient(host, cred, conf);
    }
}
