/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_INVALID_VERSION. Its constructors
 * forward to NuwaException, and only the (message, retry) form sets the retry flag.
 */
package com.aliyun.nuwa.exception;

public class InvalidVersionError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public InvalidVersionError() {
        super();
    }

    public InvalidVersionError(String message) {
        super(message);
    }

    public InvalidVersionError(String message, boolean retry) {
        super(message, retry);
    }

    public InvalidVersionError(Throwable cause) {
        super(cause);
    }

    public InvalidVersionError(String message, Throwable cause) {
        super(message, cause);
    }
}
