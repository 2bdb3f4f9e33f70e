// Stand-in for the open-API client configuration type of this name; written from the callers in com/alibaba/dt.
package com.aliyun.teaopenapi.models;

/**
 * Endpoint and credentials of an API client.
 */
public class Config {
    public String endpoint;
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;

    public Config setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public Config setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public Config setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }

    public Config setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }
}
