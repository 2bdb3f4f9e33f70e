package com.aliyun.nuwa.exception;

/**
 * Raised when the service cannot authenticate the request (unknown access key or a signature that
 * does not match); not retryable unless a constructor is given retry true.
 */
public class AuthenticationError extends NuwaException {
    /**
     * Kept fixed so serialized instances stay readable across builds while the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    public AuthenticationError() {
        super();
    }

    public AuthenticationError(String message) {
        super(message);
    }

    /**
     * Only this constructor lets the caller choose the retry flag.
     */
    public AuthenticationError(String message, boolean retry) {
        super(message, retry);
    }

    public AuthenticationError(Throwable cause) {
        super(cause);
    }

    public AuthenticationError(String message, Throwable cause) {
        super(message, cause);
    }
}
