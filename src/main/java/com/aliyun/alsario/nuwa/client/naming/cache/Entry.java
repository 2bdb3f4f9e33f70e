package com.aliyun.alsario.nuwa.client.naming.cache;

/**
 * A cached name. UPTODATE: read and watched since; STALE: changed since the last read (or never
 * read), so it must be read again; FUZZY: the session was lost, the content may still be right.
 */
public abstract class Entry {
    public enum Status {
        UPTODATE,
        FUZZY,
        STALE
    }

    /**
     * Status is a plain field with no synchronization. Threads sharing an entry must guard it
     * themselves.
     */
    private Status status = Status.STALE;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
