/*
 * A SessionException that Session throws when it is FULL. SessionManager's next pass then closes
 * that session and opens a new one.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

public class SessionFullException extends SessionException {

    private static final long serialVersionUID = -8252509253425140182L;

    public SessionFullException() {
        super();
    }
    
    public SessionFullException(String message) {
        super(message);
    }
    
    public SessionFullException(String message, Throwable cause) {
        super(message, cause);
    }
}
