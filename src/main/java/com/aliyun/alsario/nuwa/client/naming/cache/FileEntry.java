package com.aliyun.alsario.nuwa.client.naming.cache;

/**
 * A cached file: its last content and the read that is refreshing it.
 */
public class FileEntry extends Entry {
    /**
     * Both fields start null and are plain fields with no synchronization.
     */
    private String content;
    private FuturePtr refreshing;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FuturePtr getRefreshing() {
        return refreshing;
    }

    public void setRefreshing(FuturePtr refreshing) {
        this.refreshing = refreshing;
    }
}
