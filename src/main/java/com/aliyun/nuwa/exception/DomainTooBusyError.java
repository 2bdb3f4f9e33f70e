/*
 * NuwaException subtype that ErrorHandler throws with retry explicitly false for
 * NUWA_RC_DOMAIN_TOO_BUSY. Constructors forward to NuwaException, and only the (message, retry)
 * form sets retry.
 */
package com.aliyun.nuwa.exception;

public class DomainTooBusyError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public DomainTooBusyError() {
        super();
    }

    public DomainTooBusyError(String message) {
        super(message);
    }

    public DomainTooBusyError(String message, boolean retry) {
        super(message, retry);
    }

    public DomainTooBusyError(Throwable cause) {
        super(cause);
    }

    public DomainTooBusyError(String message, Throwable cause) {
        super(message, cause);
    }
}
