package com.aliyun.nuwa.http;

/**
 * Status line of a response: the status code and its reason phrase.
 */
public class HttpResponseHeader {

    /**
     * Both fields are final, so a header never changes once it is built for a response.
     */
    private final int statusCode;

    private final String reasonPhrase;

    public HttpResponseHeader(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
