/*
 * Wraps a lock-lost notification as a Runnable that passes its stored domain and path to the
 * listener's onLost when executed.
 */
package com.aliyun.nuwa.service.event;

import com.aliyun.nuwa.LockLostListener;

public class LockLostEventRunnable implements Runnable {
    private String domain;
    private String path;
    private LockLostListener lockLostListener;

    public LockLostEventRunnable(String domain, String path, LockLostListener lockLostListener) {
        this.domain = domain;
        this.path = path;
        this.lockLostListener = lockLostListener;
    }

    public void run() {
        lockLostListener.onLost(domain, path);
    }
}
