/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_INVALID_SESSION. Its constructors
 * forward to NuwaException, and only the (message, retry) form sets the retry flag.
 */
package com.aliyun.nuwa.exception;

public class InvalidSessionError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public InvalidSessionError() {
        super();
    }

    public InvalidSessionError(String message) {
        super(message);
    }

    public InvalidSessionError(String message, boolean retry) {
        super(message, retry);
    }

    public InvalidSessionError(Throwable cause) {
        super(cause);
    }

    public InvalidSessionError(String message, Throwable cause) {
        super(message, cause);
    }
}
