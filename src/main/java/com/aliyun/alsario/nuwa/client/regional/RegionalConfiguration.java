/*
 * Holds the address, cluster and credentials a caller can pass to RegionalRestfulConfigGenerator.
 * dns and centralizedCluster are set only through a constructor, while the keys and configDir also
 * have setters.
 */
package com.aliyun.alsario.nuwa.client.regional;

public class RegionalConfiguration {

    private String dns;

    private String centralizedCluster;

    private String keyId;

    private String secretKey;

    private String configDir;

    public String getConfigDir() {
        return configDir;
    }

    public void setConfigDir(String configDir) {
        this.configDir = configDir;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getDns() {
        return dns;
    }

    public String getCentralizedCluster() {
        return centralizedCluster;
    }

    /**
     * Leaves keyId and secretKey null, so RegionalRestfulConfigGenerator falls back to its
     * built-in credential constants for both.
     */
    public RegionalConfiguration(String dns, String centralizedCluster){
        this.dns = dns;
        this.centralizedCluster = centralizedCluster;
    }

    public RegionalConfiguration(String dns,
                                 String centralizedCluster,
                                 String keyId,
                                 String secretKey){
        this.dns = dns;
        this.centralizedCluster = centralizedCluster;
        this.keyId = keyId;
        this.secretKey = secretKey;
    }
}
