/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_DOMAIN_NOT_FOUND. Its constructors
 * forward to NuwaException, and only the (message, retry) form sets the retry flag.
 */
package com.aliyun.nuwa.exception;

public class DomainNotFoundError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public DomainNotFoundError() {
        super();
    }

    public DomainNotFoundError(String message) {
        super(message);
    }

    public DomainNotFoundError(String message, boolean retry) {
        super(message, retry);
    }

    public DomainNotFoundError(Throwable cause) {
        super(cause);
    }

    public DomainNotFoundError(String message, Throwable cause) {
        super(message, cause);
    }
}
