package com.aliyun.nuwa.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A POST to send: URL, headers in the order they were added, and the body. Mutable; the copy
 * constructor gives an independent request (the body array itself is shared, it is never changed
 * in place).
 */
public class NuwaHttpRequest {

    private String url;

    private final Map<String, String> headers;

    private byte[] bodyBytes;

    public NuwaHttpRequest() {
        headers = new LinkedHashMap<String, String>();
        // Starts with an empty body rather than null, so callers can read its length before any
        // body is set.
        bodyBytes = new byte[0];
    }

    public NuwaHttpRequest(NuwaHttpRequest another) {
        url = another.url;
        // Copies the header map, so adding a header to the copy leaves the source request
        // unchanged.
        headers = new LinkedHashMap<String, String>(another.headers);
        bodyBytes = another.bodyBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A second header of the same name replaces the first.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Null when the header was never added.
     */
    public String getHeader(String key) {
        return headers.get(key);
    }

    public Set<String> getHeaderKeys() {
        // This is the live key view in insertion order; removing a key through it removes that
        // header.
        return headers.keySet();
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }

    public void setBodyBytes(byte[] bodyBytes) {
        this.bodyBytes = bodyBytes;
    }
}
