/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_NOT_EXIST. Constructors forward to
 * NuwaException, and only the (message, retry) form sets retry.
 */
package com.aliyun.nuwa.exception;

public class NotExistError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public NotExistError() {
        super();
    }

    public NotExistError(String message) {
        super(message);
    }

    public NotExistError(String message, boolean retry) {
        super(message, retry);
    }

    public NotExistError(Throwable cause) {
        super(cause);
    }

    public NotExistError(String message, Throwable cause) {
        super(message, cause);
    }
}
