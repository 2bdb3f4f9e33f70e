package com.aliyun.alsario.nuwa.client.common;

/**
 * A session of the coordination service, by its id; two sessions are equal when their ids are.
 */
public class NuwaSession {
    /**
     * The field is mutable. Changing it while the session is a map key or set member breaks
     * lookups, because equals and hashCode use it.
     */
    private long sessionId;

    public NuwaSession(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String toHexString() {
        return Long.toHexString(sessionId);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NuwaSession && ((NuwaSession) obj).sessionId == sessionId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(sessionId);
    }

    @Override
    public String toString() {
        // Unsigned hex without padding. For example, 255 prints as 0xff and -1 as
        // 0xffffffffffffffff.
        return "0x" + toHexString();
    }
}
