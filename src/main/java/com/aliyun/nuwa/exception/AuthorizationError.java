/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_AUTHORIZATION_FAIL. Each constructor
 * forwards to its NuwaException counterpart, and only the (message, retry) form can set the retry
 * flag.
 */
package com.aliyun.nuwa.exception;

public class AuthorizationError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public AuthorizationError() {
        super();
    }

    public AuthorizationError(String message) {
        super(message);
    }

    public AuthorizationError(String message, boolean retry) {
        super(message, retry);
    }

    public AuthorizationError(Throwable cause) {
        super(cause);
    }

    public AuthorizationError(String message, Throwable cause) {
        super(message, cause);
    }
}
