package com.aliyun.odps.meta.exception;

/**
 * Exception on meta store access. Unchecked, so the meta interfaces need not declare it.
 */
public class MetaException extends RuntimeException {

    public MetaException() {
        super();
    }

    /**
     * Constructs an <code>MetaException</code> with the specified detail message.
     * @param msg the detail message
     */
    public MetaException(String msg) {
        super(msg);
    }

    /**
     * Constructs an <code>MetaException</code> with the specified cause.
     * @param cause the cause
     */
    public MetaException(Throwable cause) {
        // The cause is kept for its stack trace, as when getCache wraps a JSON syntax error. The
        // message becomes the cause's toString.
        super(cause);
    }

    /**
     * Constructs an <code>MetaException</code> with the specified detail message and cause.
     * @param msg the detail message
     * @param cause the cause
     */
    public MetaException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
