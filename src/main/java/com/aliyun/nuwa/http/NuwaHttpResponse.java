/*
 * Exposes a response's status header and its body, either as bytes or as a byte stream.
 */
package com.aliyun.nuwa.http;

import java.io.ByteArrayOutputStream;

public interface NuwaHttpResponse {

    byte[] getBodyBytes();

    ByteArrayOutputStream getBodyStream();

    void setBodyBytes(byte[] content);

    void setBodyStream(ByteArrayOutputStream content);


    HttpResponseHeader getHeader();
}
