/*
 * NuwaException subtype that ErrorHandler throws with retry false for
 * NUWA_RC_CONDITIONAL_CHECK_FAILURE. Its constructors mirror all of NuwaException's, and only
 * those taking a boolean can make it retryable.
 */
package com.aliyun.nuwa.exception;

public class ConditionalCheckFailure extends NuwaException {

    public ConditionalCheckFailure() {
        super();
    }

    public ConditionalCheckFailure(String message) {
        super(message);
    }

    public ConditionalCheckFailure(String message, boolean retry) {
        super(message, retry);
    }

    public ConditionalCheckFailure(Throwable cause) {
        super(cause);
    }

    /**
     * Lets a wrapped cause carry a retry decision without needing a message.
     */
    public ConditionalCheckFailure(Throwable cause, boolean retry) {
        super(cause, retry);
    }

    public ConditionalCheckFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public ConditionalCheckFailure(String message, Throwable cause, boolean retry) {
        super(message, cause, retry);
    }
}
