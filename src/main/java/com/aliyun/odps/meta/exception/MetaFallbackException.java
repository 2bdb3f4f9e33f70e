package com.aliyun.odps.meta.exception;

/**
 * 可回退到old metastore的异常
 */
public class MetaFallbackException extends MetaException {
    /**
     * Constructs an <code>MetaFallbackException</code> with the specified detail message.
     * @param msg the detail message
     */
    public MetaFallbackException(String msg) {
        super(msg);
    }

    /**
     * Constructs an <code>MetaFallbackException</code> with the specified cause.
     * @param cause the cause
     */
    public MetaFallbackException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an <code>MetaFallbackException</code> with the specified detail message and
     * cause.
     * @param msg the detail message
     * @param cause the cause
     */
    public MetaFallbackException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
