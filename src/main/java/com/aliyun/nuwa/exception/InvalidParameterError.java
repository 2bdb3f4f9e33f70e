/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_INVALID_PARAMETER. Its constructors
 * forward to NuwaException, and only the (message, retry) form sets the retry flag.
 */
package com.aliyun.nuwa.exception;

public class InvalidParameterError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public InvalidParameterError() {
        super();
    }

    public InvalidParameterError(String message) {
        super(message);
    }

    public InvalidParameterError(String message, boolean retry) {
        super(message, retry);
    }

    public InvalidParameterError(Throwable cause) {
        super(cause);
    }

    public InvalidParameterError(String message, Throwable cause) {
        super(message, cause);
    }
}
