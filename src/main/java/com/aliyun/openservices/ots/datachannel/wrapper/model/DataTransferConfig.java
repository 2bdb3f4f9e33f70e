/*
 * Data channel settings. The connection values are fixed at construction. Limits, retry values and
 * the service configuration can be changed through setters that do no range checking.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

import com.aliyun.openservices.ots.OTSServiceConfiguration;

/**
 * 数据通道的配置：访问OTS的终端地址与密钥，数据块与会话的大小上限（字节），以及失败后的重试次数与等待时间（毫秒）
 */
public class DataTransferConfig {

    /**
     * These four connection values have no setters, so a different endpoint or key needs a new
     * config.
     */
    private final String endPoint;
    private final String accessID;
    private final String accessKey;
    private final String instanceName;
    /**
     * Starts as a fresh OTSServiceConfiguration, so it has NoRetryStrategy and a 1000 ms trace
     * threshold until replaced.
     */
    private OTSServiceConfiguration serviceConfig = new OTSServiceConfiguration();
    /**
     * 1024 * 1024 = 1,048,576 bytes, that is 1 MiB per block by default.
     */
    private int maxDataSizePerBlock = 1024 * 1024;
    /**
     * The L keeps the product in long arithmetic. 64 * 1024 * 1024 = 67,108,864 bytes, which is
     * room for 64 blocks of the default size.
     */
    private long maxDataSizePerSession = 64L * 1024 * 1024;
    /**
     * Defaults: 3 retries, 1000 ms between them, and 5000 ms when the service is failing over.
     */
    private int maxRetryCount = 3;
    private int retryInterval = 1000;
    private int retryIntervalIfOTSFailover = 5000;

    public DataTransferConfig(String endPoint, String accessID, String accessKey, String instanceName) {
        this.endPoint = endPoint;
        this.accessID = accessID;
        this.accessKey = accessKey;
        this.instanceName = instanceName;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getAccessID() {
        return accessID;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public OTSServiceConfiguration getServiceConfig() {
        return serviceConfig;
    }

    public void setServiceConfig(OTSServiceConfiguration serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    public int getMaxDataSizePerBlock() {
        return maxDataSizePerBlock;
    }

    public void setMaxDataSizePerBlock(int maxDataSizePerBlock) {
        this.maxDataSizePerBlock = maxDataSizePerBlock;
    }

    public long getMaxDataSizePerSession() {
        return maxDataSizePerSession;
    }

    public void setMaxDataSizePerSession(long maxDataSizePerSession) {
        this.maxDataSizePerSession = maxDataSizePerSession;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public int getRetryIntervalIfOTSFailover() {
        return retryIntervalIfOTSFailover;
    }

    public void setRetryIntervalIfOTSFailover(int retryIntervalIfOTSFailover) {
        this.retryIntervalIfOTSFailover = retryIntervalIfOTSFailover;
    }
}
