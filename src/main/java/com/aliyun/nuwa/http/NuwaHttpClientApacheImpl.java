/*
 * Sends each request as an HTTP POST through Apache HttpClient, copying the request body and
 * headers, and reads the whole response body into memory before closing the response. A daemon
 * Timer aborts the POST when a positive timeout elapses. In watch mode the in-flight POST is kept
 * in currentPost, so close can abort a call that is blocked in another thread.
 * setMaxConnectionSize and reconnect replace the client with one backed by a new pooling
 * connection manager.
 */
package com.aliyun.nuwa.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class NuwaHttpClientApacheImpl implements NuwaHttpClient {

    private CloseableHttpClient client;
    /**
     * Pool size reused by reconnect; the default of 2 only takes effect once setMaxConnectionSize
     * or reconnect builds a pooled client, because the constructors use HttpClients.createDefault.
     */
    private int maxConnectionSize = 2;
    private boolean isWatchMode = false;// if in watch mode ,then support reset
    /**
     * Volatile so that close, running on another thread, sees the POST that execute stored.
     */
    private volatile HttpPost currentPost;
    /**
     * Created as a daemon timer, so its thread does not keep the JVM alive; close cancels it.
     */
    private Timer timeoutTimer;// timer for timeout

    public NuwaHttpClientApacheImpl() {
        this.timeoutTimer = new Timer(true);
        client = HttpClients.createDefault();
    }

    public NuwaHttpClientApacheImpl(boolean isWatchMode) {
        this.timeoutTimer = new Timer(true);
        client = HttpClients.createDefault();
        this.isWatchMode = isWatchMode;
    }

    public void setMaxConnectionSize(int maxConnectionSize) {
        this.maxConnectionSize = maxConnectionSize;
        // Total and per-route limits are set to the same value, so one route may use the whole
        // pool; with 2, at most two requests run at once.
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
        connManager.setMaxTotal(maxConnectionSize);
        connManager.setDefaultMaxPerRoute(maxConnectionSize);
        client = HttpClients.custom().setConnectionManager(connManager).build();
    }

    /**
     * Blocking with timeout.
     *
     * @param req
     * @param timeout Timeout for execution. -1 means no timeout.
     * @return
     * @throws IOException
     */
    @Override
    public NuwaHttpResponse execute(NuwaHttpRequest req, long timeout) throws IOException {
        final HttpPost post = new HttpPost(req.getUrl());
        final HttpEntity entity = new ByteArrayEntity(req.getBodyBytes());

        post.setEntity(entity);
        // Added before the caller's headers; addHeader appends, so a caller-supplied Connection
        // header is sent alongside this one.
        post.addHeader("Connection", "Keep-Alive");
        for (String key : req.getHeaderKeys()) {
            post.addHeader(key, req.getHeader(key));
        }
        NuwaHttpResponseApacheImpl res = new NuwaHttpResponseApacheImpl();
        TimerTask task = null;
        // A timeout of 0 or -1 schedules no abort.
        if (timeout > 0) {
            // start timeout TimerTask
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; aborting makes the blocked client.execute fail in
                    // the calling thread.
                    post.abort();
                }
            };
            timeoutTimer.schedule(task, timeout);
        }
        //set the currentPost to maintain the access of nuwaRequest
        if (isWatchMode) {
            // Stored before the blocking call so close can abort it while it waits.
            currentPost = post;
        }
        CloseableHttpResponse response = null;
        try {
            response = client.execute(post);
        } finally {
            // Cleared in finally so a later close never aborts a request that has already finished
            // or failed.
            if (isWatchMode) { // always reset currentPost;
                currentPost = null;
            }
        }
        // Cancelled once client.execute returns, so reading the body below is not covered by the
        // timeout.
        if (task != null) {
            task.cancel();
        }
        try {
            // The entire body is copied into memory in 1024-byte chunks.
            InputStream in = response.getEntity().getContent();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int nRead;
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            res.setBodyStream(buffer);
            res.setHeader(new HttpResponseHeader(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase()));
        } finally {
            // Closing the response releases its connection.
            response.close();
        }
        return res;
    }

    /**
     * @param req
     * @return
     * @throws IOException
     * @see NuwaHttpClientApacheImpl#execute(NuwaHttpRequest, long)
     */
    @Override
    public NuwaHttpResponse execute(NuwaHttpRequest req) throws IOException {
        return execute(req, -1);
    }

    @Override
    public void close() throws IOException {
        // Read once into a local so the null check and abort use the same value even if execute
        // clears the field meanwhile.
        HttpPost currentPost = this.currentPost;
        if (isWatchMode && currentPost != null) {
            currentPost.abort();
        }
        client.close();
        timeoutTimer.cancel();
    }

    @Override
    public void reconnect() throws IOException {
        // Rebuilds the client with the stored pool size.
        setMaxConnectionSize(maxConnectionSize);
    }
}
