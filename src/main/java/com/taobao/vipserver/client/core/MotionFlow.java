/*
 * Counts, per key string, how often enter has been called, and logs each new count at debug level.
 */
package com.taobao.vipserver.client.core;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Flow statistics: how many host selections each domain has served.
 */
public class MotionFlow {

    private static final ConcurrentMap<String, AtomicLong> ENTRIES = new ConcurrentHashMap<String, AtomicLong>();

    public static void enter(String dom) {
        AtomicLong count = ENTRIES.get(dom);
        if (count == null) {
            // putIfAbsent keeps whichever counter got in first, and the re-read makes racing
            // threads share it, so no count is lost.
            ENTRIES.putIfAbsent(dom, new AtomicLong());
            count = ENTRIES.get(dom);
        }
        long n = count.incrementAndGet();
        VIPClient.LOG.debug("flow of " + dom + ": " + n);
    }
}
