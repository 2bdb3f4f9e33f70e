package com.aliyun.common.comm;

import com.aliyun.openservices.ClientConfiguration;
import com.aliyun.openservices.HttpMethod;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * 发送请求的客户端。请求先由 RequestMessage 变成 HTTP 层的 Request，再交给子类发送
 */
public abstract class ServiceClient {

    /**
     * The HTTP request as it goes on the wire: full URI with the query string, method, headers and
     * body.
     */
    public static class Request {
        private final URI uri;
        private final HttpMethod method;
        private final Map<String, String> headers;
        private final byte[] content;

        public Request(URI uri, HttpMethod method, Map<String, String> headers, byte[] content) {
            this.uri = uri;
            this.method = method;
            this.headers = headers;
            this.content = content;
        }

        public URI getUri() {
            return uri;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public byte[] getContent() {
            return content;
        }
    }

    protected final ClientConfiguration config;

    protected ServiceClient(ClientConfiguration config) {
        this.config = config;
    }

    public ClientConfiguration getClientConfiguration() {
        return config;
    }

    /**
     * Sends the message without blocking. The future fails with a ClientException when the
     * request cannot be sent or no response arrives; any HTTP status completes it normally.
     */
    public CompletableFuture<ResponseMessage> sendRequest(RequestMessage message) {
        return sendRequestCore(buildRequest(message));
    }

    protected abstract CompletableFuture<ResponseMessage> sendRequestCore(Request request);

    public abstract void shutdown();

    private static Request buildRequest(RequestMessage message) {
        StringBuilder uri = new StringBuilder(message.getEndpoint().toString());
        if (uri.length() > 0 && uri.charAt(uri.length() - 1) == '/') {
            uri.deleteCharAt(uri.length() - 1);
        }
        String path = message.getResourcePath();
        if (path != null) {
            uri.append(path.startsWith("/") ? "" : "/").append(path);
        }
        char sep = '?';
        for (Map.Entry<String, String> param : message.getParameters().entrySet()) {
            uri.append(sep).append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8));
            if (param.getValue() != null) {
                uri.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
            sep = '&';
        }
        return new Request(URI.create(uri.toString()), message.getMethod(), message.getHeaders(),
                message.getContent());
    }
}
