/*
 * A SessionException that Session throws when a call meets the wrong status or a failure moves the
 * session to BAD_STATE. SessionManager's loop catches it.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

public class SessionBadStateException extends SessionException {

    private static final long serialVersionUID = -5443007235870746477L;
        
    public SessionBadStateException() {
        super();
    }
    
    public SessionBadStateException(String message) {
        super(message);
    }
    
    public SessionBadStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
