// Stand-in for the security-token service's AssumeRole response model; written from the callers in com/alibaba/dt.
package com.aliyuncs.sts.model.v20150401;

/**
 * Temporary credentials handed out for a role.
 */
public class AssumeRoleResponse {

    /**
     * These credentials lack the expiration time the SDK's model also carries.
     */
    public static class Credentials {
        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public void setAccessKeyId(String accessKeyId) {
            this.accessKeyId = accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public void setAccessKeySecret(String accessKeySecret) {
            this.accessKeySecret = accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        public void setSecurityToken(String securityToken) {
            this.securityToken = securityToken;
        }
    }
}
