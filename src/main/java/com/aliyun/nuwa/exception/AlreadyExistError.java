/*
 * NuwaException subtype that ErrorHandler throws for NUWA_RC_AREADY_EXIST. Each constructor
 * forwards to the matching NuwaException constructor, and only the (message, retry) form can mark
 * it retryable.
 */
package com.aliyun.nuwa.exception;

public class AlreadyExistError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public AlreadyExistError() {
        super();
    }

    public AlreadyExistError(String message) {
        super(message);
    }

    public AlreadyExistError(String message, boolean retry) {
        super(message, retry);
    }

    public AlreadyExistError(Throwable cause) {
        super(cause);
    }

    public AlreadyExistError(String message, Throwable cause) {
        super(message, cause);
    }
}
