// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss;

/**
 * The store refused the request.
 */
public class OSSException extends ClientException {
    private final String errorCode;

    public OSSException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Always "local" here; the SDK returns the id the server gave the request.
     */
    public String getRequestId() {
        return "local";
    }

    public String getHostId() {
        return "localhost";
    }
}
