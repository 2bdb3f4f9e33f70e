/*
 * Uses the same ping-response window as the default tracker, but logs the session id in hex when a
 * response is ignored. Idle send time is measured from the last ping instead of the last send.
 */
package com.aliyun.nuwa.client.driver;

import com.aliyun.alsario.nuwa.common.MonotonicTime;

public class LockClientCnxnTimeTracker extends ClientCnxnTimeTracker {

    @Override
    public void setLastPingResponse(long sessionId, int timeout) {
        long recvWindow = timeout;
        MonotonicTime currentTime = MonotonicTime.now();
        if (lastPingResponse.toMsec() + recvWindow - currentTime.toMsec() > 0) {
            this.lastPingResponse = currentTime;
        } else {
            LOG.warn("sessionId 0x{}, Ignoring a ping response, which exceeds last response by {}ms, where the threshold is {}ms.",
                    Long.toHexString(sessionId), currentTime.diffInMsec(lastPingResponse), timeout);
        }
    }

    @Override
    public long getIdleSend() {
        // Only updatePing moves lastPing, so ordinary sends do not reset this idle count.
        return now.diffInMsec(lastPing);
    }

}
