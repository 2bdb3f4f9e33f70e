// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss;

/**
 * The client could not do the request.
 */
public class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
