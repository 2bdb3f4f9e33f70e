/*
 * Groups connection-level metastore server errors between MetastoreServerException and its timeout
 * subtype, so callers can catch the whole group with one handler. Every constructor passes its
 * arguments unchanged to the matching superclass constructor and adds no state of its own.
 */
package com.aliyun.odps.metadata.common;

public class MetastoreServerConnectionException extends MetastoreServerException {
    /**
     * A fixed serial version keeps serialized instances readable after the class changes.
     */
    private static final long serialVersionUID = 3625499709204425931L;

    /**
     * Leaves message, eid and cause to whatever the superclass default constructor sets.
     */
    public MetastoreServerConnectionException() {
    }

    /**
     * eid travels with the message to MetastoreServerException; the two flags switch suppression
     * and stack-trace capture as in Throwable.
     */
    public MetastoreServerConnectionException(String message, int eid, Throwable cause,
                                              boolean enableSuppression,
                                              boolean writableStackTrace) {
        super(message, eid, cause, enableSuppression, writableStackTrace);
    }

    public MetastoreServerConnectionException(String message, int eid, Throwable cause) {
        super(message, eid, cause);
    }


    public MetastoreServerConnectionException(String message, int eid) {
        super(message, eid);
    }

    public MetastoreServerConnectionException(String message, Throwable cause,
                                              boolean enableSuppression,
                                              boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MetastoreServerConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public MetastoreServerConnectionException(String message) {
        super(message);
    }

    public MetastoreServerConnectionException(Throwable cause) {
        super(cause);
    }
}
