// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss;

import com.aliyun.oss.common.comm.Protocol;

import lombok.Data;

/**
 * Client settings. The local store keeps them for the caller; only the protocol shows in URLs.
 */
@Data
public class ClientBuilderConfiguration {
    private int maxConnections;
    private int socketTimeout;
    private int connectionTimeout;
    private int connectionRequestTimeout;
    private long idleConnectionTime;
    /**
     * Defaults to 0 here, to 3 in the SDK.
     */
    private int maxErrorRetry;
    private boolean SLDEnabled;
    private Protocol protocol = Protocol.HTTP;
    private String userAgent;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
}
