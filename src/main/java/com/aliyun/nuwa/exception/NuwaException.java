/*
 * Base unchecked exception for the client, so callers need not declare it. It adds a retry flag
 * that defaults to false and is set only by the three constructors taking a boolean.
 */
package com.aliyun.nuwa.exception;

public class NuwaException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /**
     * There is no setter, so the flag is fixed at construction and read through isRetryable, which
     * IncorrectChannelError overrides.
     */
    private boolean retry = false;

    public boolean isRetryable() {
        return retry;
    }

    public NuwaException() {
        super();
    }

    public NuwaException(String message) {
        super(message);
    }

    public NuwaException(String message, boolean retry) {
        super(message);
        this.retry = retry;
    }

    public NuwaException(Throwable cause) {
        super(cause);
    }

    public NuwaException(Throwable cause, boolean retry) {
        super(cause);
        this.retry = retry;
    }

    public NuwaException(String message, Throwable cause) {
        super(message, cause);
    }

    public NuwaException(String message, Throwable cause, boolean retry) {
        super(message, cause);
        this.retry = retry;
    }
}
