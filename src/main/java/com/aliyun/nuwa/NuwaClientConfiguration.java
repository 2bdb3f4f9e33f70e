package com.aliyun.nuwa;

/**
 * Where the client finds the service's proxy (host and port, or a service-discovery domain when one
 * is set), and how long its session lives.
 */
public class NuwaClientConfiguration {
    private String host;
    private int port = 80;
    /**
     * Null: the host and port are used.
     */
    private String vipServerDomain;
    /**
     * In ms; the proxy configuration accepts only values above 4000.
     */
    private int sessionTimeout = 30000;
    private int maxRegisterRetryTimes = 3;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVipServerDomain() {
        return vipServerDomain;
    }

    public void setVipServerDomain(String vipServerDomain) {
        this.vipServerDomain = vipServerDomain;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public int getMaxRegisterRetryTimes() {
        return maxRegisterRetryTimes;
    }

    public void setMaxRegisterRetryTimes(int maxRegisterRetryTimes) {
        this.maxRegisterRetryTimes = maxRegisterRetryTimes;
    }
}
