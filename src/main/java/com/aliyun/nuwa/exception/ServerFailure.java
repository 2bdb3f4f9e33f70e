/*
 * Thrown by ErrorHandler with retry true for NUWA_RC_SERVICE_UNAVAILABLE and with retry false for
 * NUWA_RC_SERVICE_INTERNAL_FAILURE, so isRetryable separates the two cases. Its constructors
 * mirror all of NuwaException's.
 */
package com.aliyun.nuwa.exception;

public class ServerFailure extends NuwaException {
    private static final long serialVersionUID = 1L;

    public ServerFailure() {
        super();
    }

    public ServerFailure(String message) {
        super(message);
    }

    public ServerFailure(String message, boolean retry) {
        super(message, retry);
    }

    public ServerFailure(Throwable cause) {
        super(cause);
    }

    public ServerFailure(Throwable cause, boolean retry) {
        super(cause, retry);
    }

    public ServerFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public ServerFailure(String message, Throwable cause, boolean retry) {
        super(message, cause, retry);
    }
}
