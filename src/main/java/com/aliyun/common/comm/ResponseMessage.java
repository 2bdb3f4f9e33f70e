package com.aliyun.common.comm;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务返回的结果：状态码、消息头（名字不区分大小写）与消息体
 */
public class ResponseMessage {

    private final int statusCode;
    private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    private final byte[] body;

    public ResponseMessage(int statusCode, Map<String, String> headers, byte[] body) {
        this.statusCode = statusCode;
        this.headers.putAll(headers);
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccessful() {
        return statusCode / 100 == 2;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Each call gives a fresh stream over the whole body.
     */
    public InputStream getContent() {
        return new ByteArrayInputStream(body);
    }

    public byte[] getContentBytes() {
        return body;
    }
}
