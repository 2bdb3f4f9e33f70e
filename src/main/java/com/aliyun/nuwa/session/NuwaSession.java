/*
 * Contract for keeping one session per domain string: checking, adding, removing, closing, and
 * querying id and expiry.
 */
package com.aliyun.nuwa.session;

import com.aliyun.nuwa.MonotonicTime;
import com.aliyun.nuwa.NuwaSessionId;

public interface NuwaSession {
    boolean containsSession(String domain);
    NuwaSessionId getSessionId(String domain);
    void addSession(String domain);
    void removeSession(String domain);
    void close();
    MonotonicTime getSessionExpiredMonotonicTime(String domain, NuwaSessionId sessionId);
}
