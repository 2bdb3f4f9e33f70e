package com.aliyun.odps.lot.cbo.converter;

import com.aliyun.common.auth.ServiceSignature;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Base of the clients of the cloud's account services: holds the endpoint and the access key,
 * and signs requests (HMAC-SHA1 over the method, the path and the sorted, percent-encoded
 * parameters, keyed with the access key secret followed by "&amp;").
 */
public abstract class CloudAPIClient {

  /**
   * Parameters every request of a client class carries; subclasses fill them in once.
   */
  protected static final SortedMap<String, String> baseParams = new TreeMap<>();

  private final String scheme;
  private final String host;
  private final String accessKeyId;
  private final String accessKeySecret;

  public CloudAPIClient(String endPoint, String accessKeyId, String accessKeySecret) {
    // An endpoint without a scheme is read as http, so "host:8080" keeps its port instead of being
    // parsed with "host" as its scheme.
    URI uri = URI.create(endPoint.contains("://") ? endPoint : "http://" + endPoint);
    this.scheme = uri.getScheme();
    // The port is kept only when the endpoint names one; getPort gives -1 otherwise.
    this.host = uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost();
    this.accessKeyId = accessKeyId;
    this.accessKeySecret = accessKeySecret;
  }

  protected String getScheme() {
    return scheme;
  }

  protected String getHost() {
    return host;
  }

  protected String getAccessKeyId() {
    return accessKeyId;
  }

  protected CloseableHttpClient createHttpClient() {
    return HttpClients.createDefault();
  }

  protected String genNonce() {
    return UUID.randomUUID().toString();
  }

  /**
   * UTC time in ISO 8601, as "2020-01-01T00:00:00Z".
   */
  protected String genTimeStamp() {
    // SimpleDateFormat keeps state, so one is made per call rather than shared between threads.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  protected String computeSignature(String method, String path, SortedMap<String, String> params) {
    StringBuilder query = new StringBuilder();
    // The SortedMap yields the parameters in key order, as the signing scheme requires.
    for (Map.Entry<String, String> e : params.entrySet()) {
      if (query.length() > 0) {
        query.append('&');
      }
      query.append(percentEncode(e.getKey())).append('=').append(percentEncode(e.getValue()));
    }
    // The query is encoded a second time as a whole: each "=" in it becomes %3D and an encoded
    // space %20 becomes %2520.
    String stringToSign = method + "&" + percentEncode(path) + "&" + percentEncode(query.toString());
    return ServiceSignature.create().computeSignature(stringToSign, accessKeySecret + "&");
  }

  protected static String percentEncode(String value) {
    if (value == null) {
      // A null key or value is signed as an empty string.
      return "";
    }
    try {
      // URLEncoder does form encoding; these replacements turn it into RFC 3986 style, so "a b*~"
      // becomes "a%20b%2A~".
      return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
          .replace("%7E", "~");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform supports UTF-8, so this is never reached.
      throw new RuntimeException(e);
    }
  }
}
