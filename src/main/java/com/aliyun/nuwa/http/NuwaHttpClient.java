package com.aliyun.nuwa.http;

import java.io.Closeable;
import java.io.IOException;

/**
 * HTTP client for the library's requests; close() releases it, and reconnect() replaces the
 * underlying connections so later requests go to a freshly resolved endpoint.
 */
public interface NuwaHttpClient extends Closeable {

    /**
     * Blocking with timeout.
     *
     * @param req
     * @param timeoutMillis -1 for no timeout.
     * @return
     * @throws IOException
     */
    NuwaHttpResponse execute(NuwaHttpRequest req, long timeoutMillis) throws IOException;

    /**
     * @param req
     * @return
     * @throws IOException
     * @see NuwaHttpClient#execute(NuwaHttpRequest, long)
     */
    NuwaHttpResponse execute(NuwaHttpRequest req) throws IOException;

    /**
     * @throws IOException
     * @see Closeable#close()
     */
    @Override
    void close() throws IOException;

    /**
     * Reconnect to VIPServer for new endpoint.
     */
    void reconnect() throws IOException;
}
