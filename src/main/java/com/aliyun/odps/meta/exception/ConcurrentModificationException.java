package com.aliyun.odps.meta.exception;

/**
 * A meta object changed on the server while it was being loaded.
 */
public class ConcurrentModificationException extends MetaException {
    /**
     * Constructs an <code>ConcurrentModificationException</code> with the specified detail message.
     * @param msg the detail message
     */
    public ConcurrentModificationException(String msg) {
        // As a MetaException it is unchecked and is caught by any handler of meta failures.
        super(msg);
    }
}
