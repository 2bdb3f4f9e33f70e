package com.aliyun.nuwa;

/**
 * The access key and secret that sign the client's requests.
 */
public class AccessCredential {
    private String accessKey;
    private String secret;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
