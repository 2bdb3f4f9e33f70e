package com.aliyun.openservices.ots.datachannel.wrapper.model;

/**
 * A session can no longer take data; SessionManager catches it and goes on in a new session.
 */
public class SessionException extends Exception {

    /**
     * The id is fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is a checked exception, unlike ParameterInvalidException, so callers must catch or
     * declare it.
     */
    public SessionException() {
        super();
    }

    public SessionException(String message) {
        super(message);
    }

    public SessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
