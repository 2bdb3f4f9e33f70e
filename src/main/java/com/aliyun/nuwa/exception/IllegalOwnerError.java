/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_NOT_OWNER. Each constructor forwards
 * to NuwaException, and only the (message, retry) form can mark it retryable.
 */
package com.aliyun.nuwa.exception;

public class IllegalOwnerError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public IllegalOwnerError() {
        super();
    }

    public IllegalOwnerError(String message) {
        super(message);
    }

    public IllegalOwnerError(String message, boolean retry) {
        super(message, retry);
    }

    public IllegalOwnerError(Throwable cause) {
        super(cause);
    }

    public IllegalOwnerError(String message, Throwable cause) {
        super(message, cause);
    }
}
