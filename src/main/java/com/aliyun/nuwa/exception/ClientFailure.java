/*
 * NuwaException subtype whose constructors mirror all seven NuwaException constructors. The three
 * that take a boolean retry set what isRetryable reports, and the rest leave it false.
 */
package com.aliyun.nuwa.exception;

public class ClientFailure extends NuwaException {
    private static final long serialVersionUID = 1L;

    public ClientFailure() {
        super();
    }

    public ClientFailure(String message) {
        super(message);
    }

    public ClientFailure(String message, boolean retry) {
        super(message, retry);
    }

    public ClientFailure(Throwable cause) {
        super(cause);
    }

    public ClientFailure(Throwable cause, boolean retry) {
        super(cause, retry);
    }

    public ClientFailure(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps both the cause chain and an explicit retry flag in one exception.
     */
    public ClientFailure(String message, Throwable cause, boolean retry) {
        super(message, cause, retry);
    }
}
