/*
 * Thrown by ErrorHandler for NUWA_RC_INCORRECT_CHANNEL. Every constructor leaves retry false,
 * because the message and cause forms pass false explicitly, and isRetryable just returns the
 * inherited flag.
 */
package com.aliyun.nuwa.exception;

public class IncorrectChannelError extends NuwaException {

    @Override
    public boolean isRetryable() {
        return super.isRetryable();
    }

    public IncorrectChannelError() {
        super();
    }

    public IncorrectChannelError(String message) {
        super(message, false);
    }

    public IncorrectChannelError(Throwable cause) {
        super(cause, false);
    }

    public IncorrectChannelError(String message, Throwable cause) {
        super(message, cause, false);
    }
}
