/*
 * Wraps a session-lost notification as a Runnable that hands its stored domain to the callback's
 * onLostEvent when executed.
 */
package com.aliyun.nuwa.service.event;

import com.aliyun.nuwa.SessionCallback;

public class SessionLostEventRunnable implements Runnable {
    private String domain;
    private SessionCallback sessionCallback;

    public SessionLostEventRunnable(String domain, SessionCallback sessionCallback) {
        this.domain = domain;
        this.sessionCallback = sessionCallback;
    }

    public void run() {
        sessionCallback.onLostEvent(domain);
    }
}
