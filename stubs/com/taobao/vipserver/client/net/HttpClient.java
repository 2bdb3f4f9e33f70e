// Stand-in for the service-discovery client's HttpClient (com.taobao.vipserver.client.net): one
// HTTP GET or POST (form parameters) with java.net.HttpURLConnection, parameters and answer in the
// given encoding. A failure to connect or read gives code 500 with the error as content.
package com.taobao.vipserver.client.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class HttpClient {

    public static final int DEFAULT_TIMEOUT_MS = 3000;

    public static class HttpResult {
        public final int code;
        public final String content;

        public HttpResult(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }

    public static HttpResult httpGet(String url, List<String> headers, Map<String, String> params, String encoding) {
        return request(url, headers, params, encoding, "GET", DEFAULT_TIMEOUT_MS);
    }

    /**
     * @param headers names and values in turn, or null
     * @param params  sent in the query of a GET, as a form in the body of a POST; may be null
     */
    public static HttpResult request(String url, List<String> headers, Map<String, String> params,
                                     String encoding, String method, int timeoutMs) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params, encoding);
            boolean post = "POST".equals(method);
            String target = url;
            if (!post && !query.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            if (headers != null) {
                for (int i = 0; i + 1 < headers.size(); i += 2) {
                    conn.addRequestProperty(headers.get(i), headers.get(i + 1));
                }
            }
            if (post) {
                byte[] body = query.getBytes(encoding);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=" + encoding);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String content = in == null ? "" : new String(readAll(in), encoding);
            return new HttpResult(code, content);
        } catch (IOException e) {
            return new HttpResult(HttpURLConnection.HTTP_INTERNAL_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params, String encoding) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
                        .append(URLEncoder.encode(e.getValue(), encoding));
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
