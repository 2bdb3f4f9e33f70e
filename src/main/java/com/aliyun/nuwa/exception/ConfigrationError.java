/*
 * NuwaException subtype whose constructors forward to their NuwaException counterparts; only the
 * (message, retry) form can make it retryable.
 */
package com.aliyun.nuwa.exception;

public class ConfigrationError extends NuwaException {
    private static final long serialVersionUID = 1L;

    public ConfigrationError() {
        super();
    }

    public ConfigrationError(String message) {
        super(message);
    }

    public ConfigrationError(String message, boolean retry) {
        super(message, retry);
    }

    public ConfigrationError(Throwable cause) {
        super(cause);
    }

    public ConfigrationError(String message, Throwable cause) {
        super(message, cause);
    }
}
