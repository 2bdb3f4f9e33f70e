package com.aliyun.odps.meta.exception;

/**
 * Exception on meta store objects
 */
public class NoSuchObjectException extends MetaException {
    /**
     * Signals that the requested metastore object does not exist.
     */
    public NoSuchObjectException(String msg) {
        super(msg);
    }
}
