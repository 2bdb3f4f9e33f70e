package com.aliyun.common.auth;

/**
 * 访问服务的密钥：Access Key ID 与 Access Key Secret
 */
public class ServiceCredentials {

    private final String accessKeyId;
    private final String accessKeySecret;

    public ServiceCredentials(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }
}
