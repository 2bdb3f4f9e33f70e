// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/aliyun/odps/lot.
package com.aliyun.oss;

/**
 * Client settings given to {@link OSSClient#OSSClient(String, com.aliyun.oss.common.auth.DefaultCredentialProvider,
 * ClientConfiguration)}. The local store keeps them for the caller; nothing is sent anywhere.
 */
public class ClientConfiguration {
    private boolean supportCname = true;
    private int maxErrorRetry = 3;
    /**
     * Defaults to 0 here, to 50 seconds in the SDK.
     */
    private int connectionTimeout;

    public boolean isSupportCname() {
        return supportCname;
    }

    public void setSupportCname(boolean supportCname) {
        this.supportCname = supportCname;
    }

    public int getMaxErrorRetry() {
        return maxErrorRetry;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
