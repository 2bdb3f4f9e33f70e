/*
 * Wraps a broken-watch notification as a Runnable that passes its stored domain and path to the
 * watch callback's onLost when executed.
 */
package com.aliyun.nuwa.service.event;

import com.aliyun.nuwa.WatchCallback;

public class WatchBrokenEventRunnable implements Runnable {
    private String domain;
    private String path;
    private WatchCallback watchCallback;

    public WatchBrokenEventRunnable(String domain, String path,
            WatchCallback watchCallback) {
        this.domain = domain;
        this.path = path;
        this.watchCallback = watchCallback;
    }

    public void run() {
        watchCallback.onLost(domain, path);
    }

}
