// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/aliyun/odps/lot.
package com.aliyun.oss.common.auth;

/**
 * A fixed access key id, secret and (for temporary credentials) security token.
 */
public class DefaultCredentialProvider {
    private final String accessKeyId;
    private final String secretAccessKey;
    private final String securityToken;

    /**
     * Null or empty keys are kept here; the SDK rejects them.
     */
    public DefaultCredentialProvider(String accessKeyId, String secretAccessKey, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.securityToken = securityToken;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
