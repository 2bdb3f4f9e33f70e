/*
 * Sends HTTP GET, POST and PUT requests with Apache HttpClient and returns the response body as
 * text, decoded as UTF-8 unless the response declares a charset. The short overloads pass null for
 * missing headers or parameters and delegate to a fuller overload. That overload builds its own
 * client with the shared timeouts, assembles the request through the private helpers for query
 * strings, headers and form bodies, executes it, and closes response and client in finally. Any
 * exception is logged as a warning and becomes a null result, as does a response without an
 * entity. The status code is not checked, so an error response's body is returned like any other.
 */
package com.aliyun.alsario.nuwa.common.util;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http 请求工具类
 * 
 * 
 */
public class HttpUtil {
    /**
     * Throwing here means even a reflective call cannot create an instance.
     */
    private HttpUtil() {
        throw new IllegalAccessError("Utility class");
    }
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtil.class);
    /**
     * Charset used both to encode query values and request bodies and to decode response bodies.
     */
    private static final String CODE = "UTF-8";
    /**
     * All three timeouts are 10000 ms (10 s): waiting for data on the socket, opening the
     * connection, and leasing a connection from the client's pool. Every client built in this
     * class uses this config.
     */
    public static final RequestConfig defaultRequestConfig = RequestConfig.custom().setSocketTimeout(10000)
            .setConnectTimeout(10000).setConnectionRequestTimeout(10000).build();

    /**
     * 发送get请求
     *
     * @param url 路径
     * @return
     */
    public static String get(String url) {
        // Passing null headers and null parameters yields a plain GET on the url as given.
        return get(url, null, null);
    }

    /**
     * 发送get请求
     *
     * @param url 路径
     * @return
     */
    public static String get(String url, Map<String, String> paramsMap) {
        return get(url, null, paramsMap);
    }

    /**
     * 发送get请求
     *
     * @param url          路径
     * @param headers      请求头
     * @param paramsMap    查询参数名值对
     * @param closeableHttpClient      http请求客户端
     * @return
     */
    public static String get(String url, Map<String, String> headers, Map<String, String> paramsMap, CloseableHttpClient closeableHttpClient) {
        // The caller owns the client: this method closes only the response, never the client, so
        // one client can serve many calls.
        CloseableHttpResponse httpResponse = null;
        String responseText = null;

        try {
            // getUrlParamsStr returns "" for a null or empty map and otherwise a string starting
            // with '?', so url is expected to carry no query string of its own. An unparsable url
            // makes HttpGet throw IllegalArgumentException, which is caught below.
            HttpGet method = new HttpGet(url + getUrlParamsStr(paramsMap));
            setHeader(method, headers);
            httpResponse = closeableHttpClient.execute(method);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                // The given charset is the fallback used only when the response's Content-Type
                // names none.
                responseText = EntityUtils.toString(entity, CODE);
            }
        } catch (Exception e) {
            // Catching Exception also covers a null client and a null parameter value, so every
            // failure returns null instead of throwing.
            LOGGER.warn("http get error", e);
        } finally {
            try {
                if (httpResponse != null) {
                    // Closing the response releases its connection; a close failure is only
                    // logged, leaving any body already read as the result.
                    httpResponse.close();
                }
            } catch (Exception e) {
                LOGGER.warn("close error", e);
            }
        }

        return responseText;
    }

    /**
     * 发送get请求
     *
     * @param url       路径
     * @param headers   请求头
     * @param paramsMap 查询参数名值对
     * @return
     */
    public static String get(String url, Map<String, String> headers, Map<String, String> paramsMap) {
        // A new client is built for each call and closed when the call ends.
        CloseableHttpClient closeableHttpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).build();
        try {
            return get(url, headers, paramsMap, closeableHttpClient);
        } finally {
            // closeQuietly ignores a close failure, so the result of the inner call is what
            // returns.
            HttpClientUtils.closeQuietly(closeableHttpClient);
        }
    }

    /**
     * 发送post请求
     *
     * @param url       路径
     * @param paramsMap 参数
     * @return
     */
    public static String post(String url, Map<String, String> paramsMap) {
        return post(url, null, paramsMap);
    }

    /**
     * 发送post请求
     *
     * @param url       路径
     * @param headers   请求头
     * @param paramsMap 参数
     * @return
     */
    public static String post(String url, Map<String, String> headers, Map<String, String> paramsMap) {
        // A new client is built for each call and closed when the call ends.
        CloseableHttpClient closeableHttpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).build();
        CloseableHttpResponse httpResponse = null;
        String responseText = null;

        try {
            HttpPost method = new HttpPost(url);
            setHeader(method, headers);
            // Form fields go into the body as application/x-www-form-urlencoded; a null map sends
            // the POST with no body.
            setFormParams(method, paramsMap);
            httpResponse = closeableHttpClient.execute(method);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                responseText = EntityUtils.toString(entity, CODE);
            }

        } catch (Exception e) {
            LOGGER.warn("http post error", e);
        } finally {
            try {
                if (httpResponse != null) {
                    httpResponse.close();
                }
            } catch (Exception e) {
                LOGGER.warn("http close error", e);
            }
            // The client is closed after the response, in the same finally, so it is released on
            // success and failure alike.
            HttpClientUtils.closeQuietly(closeableHttpClient);
        }

        return responseText;
    }

    /**
     * 发送JSON格式的post请求
     *
     * @param url  路径
     * @param body 参数
     * @return
     */
    public static String post(String url, JSON body) {
        return post(url, null, null, body);
    }

    /**
     * 发送JSON格式的post请求
     *
     * @param url       路径
     * @param urlParams 参数
     * @param body      参数
     * @return
     */
    public static String post(String url, Map<String, String> urlParams, JSON body) {
        return post(url, null, urlParams, body);
    }

    /**
     * 发送JSON格式的post请求
     *
     * @param url       路径
     * @param headers   请求头
     * @param urlParams 参数
     * @param body      参数
     * @return
     */
    public static String post(String url, Map<String, String> headers,
                              Map<String, String> urlParams, JSON body) {
        // A new client is built for each call and closed when the call ends.
        CloseableHttpClient closeableHttpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).build();
        CloseableHttpResponse httpResponse = null;
        String responseText = null;

        try {
            // Unlike the form POST, parameters here go into the query string, leaving the body for
            // JSON.
            HttpPost method = new HttpPost(url + getUrlParamsStr(urlParams));
            setHeader(method, headers);
            // addHeader adds rather than replaces, so a content-type entry in headers results in
            // two such headers being sent.
            method.addHeader("content-type", "application/json");
            // A null body still sends the POST with the JSON content type but no entity.
            if (body != null) {
                // The JSON object is serialised with toString and encoded as UTF-8.
                StringEntity se = new StringEntity(body.toString(), CODE);
                method.setEntity(se);
            }
            httpResponse = closeableHttpClient.execute(method);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                responseText = EntityUtils.toString(entity, CODE);
            }
        } catch (Exception e) {
            LOGGER.warn("http post error", e);
        } finally {
            try {
                if (httpResponse != null) {
                    httpResponse.close();
                }
            } catch (Exception e) {
                LOGGER.warn("http close error", e);
            }
            HttpClientUtils.closeQuietly(closeableHttpClient);
        }

        return responseText;
    }

    /**
     * 发送post请求
     *
     * @param url  路径
     * @param body 参数
     * @return
     */
    public static String post(String url, String body) {
        return post(url, null, body);
    }

    /**
     * 发送post请求
     *
     * @param url     路径
     * @param headers 请求头
     * @param body    参数
     * @return
     */
    public static String post(String url, Map<String, String> headers, String body) {
        // A new client is built for each call and closed when the call ends.
        CloseableHttpClient closeableHttpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).build();
        CloseableHttpResponse httpResponse = null;
        String responseText = null;

        try {
            HttpPost method = new HttpPost(url);
            setHeader(method, headers);
            // A null or empty body sends no entity. Otherwise StringEntity marks it text/plain
            // with UTF-8. A Content-Type given in headers is sent instead, since the client adds
            // the entity's type only when the request lacks one.
            if (body != null && !body.isEmpty()) {
                StringEntity se = new StringEntity(body, CODE);
                method.setEntity(se);
            }
            httpResponse = closeableHttpClient.execute(method);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                responseText = EntityUtils.toString(entity, CODE);
            }
        } catch (Exception e) {
            LOGGER.warn("http post error", e);
        } finally {
            try {
                if (httpResponse != null) {
                    httpResponse.close();
                }
            } catch (Exception e) {
                LOGGER.warn("http close error", e);
            }
            HttpClientUtils.closeQuietly(closeableHttpClient);
        }

        return responseText;
    }

    /**
     * 发送put请求
     *
     * @param url       路径
     * @param paramsMap 参数
     * @return
     */
    public static String put(String url, Map<String, String> paramsMap) {
        return put(url, null, paramsMap);
    }

    /**
     * 发送put请求
     *
     * @param url       路径
     * @param headers   请求头
     * @param paramsMap 参数
     * @return
     */
    public static String put(String url, Map<String, String> headers, Map<String, String> paramsMap) {
        // A new client is built for each call and closed when the call ends.
        CloseableHttpClient closeableHttpClient = HttpClients.custom().setDefaultRequestConfig(defaultRequestConfig).build();
        CloseableHttpResponse httpResponse = null;
        String responseText = null;

        try {
            HttpPut method = new HttpPut(url);
            setHeader(method, headers);
            // Same form encoding as the form POST; the PUT body is empty when paramsMap is null.
            setFormParams(method, paramsMap);
            httpResponse = closeableHttpClient.execute(method);
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                responseText = EntityUtils.toString(entity, CODE);
            }
        } catch (Exception e) {
            LOGGER.warn("http put error", e);
        } finally {
            try {
                if (httpResponse != null) {
                    httpResponse.close();
                }
            } catch (Exception e) {
                LOGGER.warn("http close error", e);
            }
            HttpClientUtils.closeQuietly(closeableHttpClient);
        }

        return responseText;
    }

    /**
     * 设置URL参数
     *
     * @param paramsMap 参数
     * @return String
     * @throws UnsupportedEncodingException
     */
    private static String getUrlParamsStr(Map<String, String> paramsMap) throws UnsupportedEncodingException {

        // Keys are appended as given while values are URL-encoded, e.g. {q="a b", n="1"} gives
        // "?q=a+b&n=1" in the map's iteration order. A null value makes URLEncoder throw
        // NullPointerException, which the calling request method catches.
        if (paramsMap != null) {

            // URL后面拼接的参数
            StringBuilder queryStringBuilder = new StringBuilder("");

            queryStringBuilder.append("?");

            Iterator<Entry<String, String>> it = paramsMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> param = it.next();
                queryStringBuilder.append(param.getKey()).append("=")
                        .append(URLEncoder.encode(param.getValue(), CODE)).append("&");
            }

            // The last character is always dropped: either the trailing '&' after the last pair,
            // or for an empty map the lone '?', giving "".
            return queryStringBuilder.length() > 0 ? queryStringBuilder.substring(0, queryStringBuilder.length() - 1)
                    : "";
        } else {
            return "";
        }
    }

    /**
     * 设置请求头
     *
     * @param method  请求方式
     * @param headers 请求头
     */
    private static void setHeader(HttpRequestBase method, Map<String, String> headers) {

        // A null map adds nothing; each entry becomes one header, added alongside any set earlier.
        if (headers != null) {
            Set<String> set = headers.keySet();

            for (String item : set) {
                String value = headers.get(item);
                method.addHeader(item, value);
            }
        }
    }

    /**
     * 设置参数
     *
     * @param method    请求方式
     * @param paramsMap 参数
     * @throws UnsupportedEncodingException
     */
    private static void setFormParams(HttpEntityEnclosingRequestBase method, Map<String, String> paramsMap)
            throws UnsupportedEncodingException {

        // A null map leaves the request without an entity, while an empty map still sets an empty
        // form body.
        if (paramsMap != null) {

            List<NameValuePair> paramList = new ArrayList<>();

            Iterator<Entry<String, String>> it = paramsMap.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> param = it.next();
                NameValuePair pair = new BasicNameValuePair(param.getKey(), param.getValue());
                paramList.add(pair);
            }

            // UrlEncodedFormEntity encodes names and values as UTF-8 and sets the form content
            // type, e.g. {a="x y"} becomes the body "a=x+y".
            method.setEntity(new UrlEncodedFormEntity(paramList, CODE));
        }
    }
}
