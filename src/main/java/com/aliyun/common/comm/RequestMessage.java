package com.aliyun.common.comm;

import com.aliyun.openservices.HttpMethod;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发往服务的请求：终端地址、资源路径、方法、消息头、查询参数与消息体
 */
public class RequestMessage {

    private URI endpoint;
    private String resourcePath;
    private HttpMethod method = HttpMethod.GET;
    private Map<String, String> headers = new LinkedHashMap<String, String>();
    private Map<String, String> parameters = new LinkedHashMap<String, String>();
    private byte[] content;

    public URI getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
