/*
 * Stores the body as a single byte array; the stream setter and getter convert to and from it, and
 * the header is set by the client after the body.
 */
package com.aliyun.nuwa.http;

import java.io.ByteArrayOutputStream;

import org.apache.http.client.methods.HttpPost;

public class NuwaHttpResponseApacheImpl implements NuwaHttpResponse {

    private HttpResponseHeader header = null;

    private HttpPost req;

    private byte[] content;

    public byte[] getBodyBytes() {

        return content;
    }

    public ByteArrayOutputStream getBodyStream() {
        // Each call returns a new stream holding a copy, so writing to it leaves content
        // unchanged; content must already be set.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(content.length);
        baos.write(content, 0, content.length);
        return baos;
    }

    public void setBodyBytes(byte[] content) {
        this.content = content;
    }

    public void setBodyStream(ByteArrayOutputStream content) {
        this.content = content.toByteArray();
    }
    

    public HttpResponseHeader getHeader() {
        return header;
    }

    public void setHeader(HttpResponseHeader header) {
        this.header = header;
    }
}
