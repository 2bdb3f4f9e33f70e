/*
 * Narrows MetastoreServerConnectionException so a handler can tell timeouts apart and still catch
 * them as connection or server errors through the parent types. Each constructor forwards straight
 * to the parent constructor with the same argument list and keeps no extra fields.
 */
package com.aliyun.odps.metadata.common;

public class MetastoreServerConnectionTimeoutException extends
        MetastoreServerConnectionException {
    /**
     * A fixed serial version keeps serialized instances compatible across class changes.
     */
    private static final long serialVersionUID = 4180327153403818864L;

    public MetastoreServerConnectionTimeoutException() {
    }

    /**
     * Passes eid and both Throwable flags up unchanged; the class attaches no behaviour to them.
     */
    public MetastoreServerConnectionTimeoutException(String message, int eid, Throwable cause,
                                                     boolean enableSuppression,
                                                     boolean writableStackTrace) {
        super(message, eid, cause, enableSuppression, writableStackTrace);
    }

    /**
     * Use this form to keep the underlying exception as the cause while still tagging an eid.
     */
    public MetastoreServerConnectionTimeoutException(String message, int eid, Throwable cause) {
        super(message, eid, cause);
    }


    public MetastoreServerConnectionTimeoutException(String message, int eid) {
        super(message, eid);
    }

    public MetastoreServerConnectionTimeoutException(String message, Throwable cause,
                                                     boolean enableSuppression,
                                                     boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MetastoreServerConnectionTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public MetastoreServerConnectionTimeoutException(String message) {
        super(message);
    }

    public MetastoreServerConnectionTimeoutException(Throwable cause) {
        super(cause);
    }
}
