/*
 * Accepts a ping response silently only when it arrives within timeout ms of the previous one, and
 * measures idle send time from the last send.
 */
package com.aliyun.nuwa.client.driver;

import com.aliyun.alsario.nuwa.common.MonotonicTime;

public class DefaultClientCnxnTimeTracker extends ClientCnxnTimeTracker {

    @Override
    public void setLastPingResponse(long sessionId, int timeout) {
        long recvWindow = timeout;
        MonotonicTime currentTime = MonotonicTime.now();
        // With lastPingResponse at 1000 ms and timeout 500, a response at 1400 gives 100 > 0 and
        // is stored, while one at 1600 gives -100 and is dropped.
        if (lastPingResponse.toMsec() + recvWindow - currentTime.toMsec() > 0) {
            this.lastPingResponse = currentTime;
        }
    }

    @Override
    public long getIdleSend() {
        return now.diffInMsec(lastSend);
    }
}
