/*
 * Base of the metastore server exception family in this package, extending MetadataException. Each
 * constructor mirrors one superclass constructor with the same parameters, so subclasses can offer
 * the same forms simply by chaining here.
 */
package com.aliyun.odps.metadata.common;

public class MetastoreServerException extends MetadataException {
    /**
     * A fixed serial version keeps serialized instances compatible across class changes.
     */
    private static final long serialVersionUID = -3588145202490666734L;

    public MetastoreServerException() {
    }

    /**
     * The eid is handed to MetadataException with the message; the flags behave as in Throwable.
     */
    public MetastoreServerException(String message, int eid, Throwable cause,
                                    boolean enableSuppression,
                                    boolean writableStackTrace) {
        super(message, eid, cause, enableSuppression, writableStackTrace);
    }

    public MetastoreServerException(String message, int eid, Throwable cause) {
        super(message, eid, cause);
    }


    public MetastoreServerException(String message, int eid) {
        super(message, eid);
    }

    public MetastoreServerException(String message, Throwable cause,
                                    boolean enableSuppression,
                                    boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public MetastoreServerException(String message, Throwable cause) {
        super(message, cause);
    }

    public MetastoreServerException(String message) {
        super(message);
    }

    public MetastoreServerException(Throwable cause) {
        super(cause);
    }
}
