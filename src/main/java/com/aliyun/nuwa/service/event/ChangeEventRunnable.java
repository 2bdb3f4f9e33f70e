/*
 * Wraps a single watch-callback change notification as a Runnable, so the call to onChanged runs
 * on whichever thread executes it, carrying the domain, path, version and existence flag given at
 * construction.
 */
package com.aliyun.nuwa.service.event;

import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.WatchCallback;

public class ChangeEventRunnable implements Runnable {
    /**
     * Shared instance with null domain, path and callback, existence false and a FileVersion built
     * from (0, 0).
     */
    public static final ChangeEventRunnable invalidChangeEvent =
            new ChangeEventRunnable(null, null, false, new FileVersion(0, 0), null);
    private String domain;
    private String path;
    private FileVersion version;
    private boolean isExist;
    private WatchCallback watchCallback;

    public ChangeEventRunnable(String domain, String path, boolean isExist, FileVersion version,
                               WatchCallback watchCallback) {
        this.domain = domain;
        this.path = path;
        this.isExist = isExist;
        // Stores a new FileVersion built from the argument rather than the caller's object.
        this.version = new FileVersion(version);
        this.watchCallback = watchCallback;
    }

    public void run() {
        watchCallback.onChanged(domain, path, version, isExist);
    }
}
