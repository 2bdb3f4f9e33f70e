/*
 * Tracks connection timing from a cached clock reading. updateNow stores MonotonicTime.now() in
 * now, and updateHeard, updateSend and updatePing copy that cached value, so updateNow must run
 * first and again before each round of updates or idle checks. lastPingResponse starts at the
 * MonotonicTime.initTime() sentinel. Subclasses decide how ping responses move it and which
 * timestamp idle send time is measured from.
 */
package com.aliyun.nuwa.client.driver;

import com.aliyun.alsario.nuwa.common.MonotonicTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientCnxnTimeTracker {
    protected static final Logger LOG = LoggerFactory.getLogger(ClientCnxnTimeTracker.class);

    protected MonotonicTime lastHeard;
    protected MonotonicTime lastSend;
    protected MonotonicTime lastPing;
    protected MonotonicTime lastPingResponse;

    protected MonotonicTime now;

    public ClientCnxnTimeTracker() {
        lastPingResponse = MonotonicTime.initTime();
    }

    public void updateNow() {
        now = MonotonicTime.now();
    }

    public void updateHeard() {
        lastHeard = now;
    }

    public void updateSend() {
        lastSend = now;
    }

    public void updatePing() {
        lastPing = now;
    }

    /**
     * Initialize the last ping response time as the current time.
     */
    public void initLastPingResponseTime() {
        // Only the sentinel is replaced, so calling this after a response has been recorded leaves
        // the stored time unchanged.
        if (lastPingResponse.equals(MonotonicTime.initTime())) {
            LOG.info("Initialize the last ping response time as the current time.");
            lastPingResponse = MonotonicTime.now();
        }
    }

    public long getIdleRecv() {
        return now.diffInMsec(lastHeard);
    }

    public long getLastPing() {
        return lastPing.toMsec();
    }

    public long getLastPingResponse() {
        return lastPingResponse.toMsec();
    }

    public abstract void setLastPingResponse(long sessionId, int timeout);

    public abstract long getIdleSend();
}
