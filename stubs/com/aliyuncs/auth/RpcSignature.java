// Stand-in for the cloud API SDK core's RPC request signer: the HmacSHA1 signature over the
// sorted, percent-encoded query of an RPC-style API call. Used by DefaultAcsClient to sign and by
// the local API replacement to check.
package com.aliyuncs.auth;

import com.aliyun.common.auth.ServiceSignature;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class RpcSignature {

  private RpcSignature() {
  }

  public static String percentEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8)
        .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  /** The canonical query: every parameter but Signature, sorted by name, percent-encoded. */
  public static String canonicalQuery(Map<String, String> parameters) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : new TreeMap<>(parameters).entrySet()) {
      if ("Signature".equals(e.getKey())) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append('&');
      }
      sb.append(percentEncode(e.getKey())).append('=').append(percentEncode(e.getValue()));
    }
    return sb.toString();
  }

  public static String sign(String method, Map<String, String> parameters, String secret) {
    String stringToSign = method + "&" + percentEncode("/") + "&"
        + percentEncode(canonicalQuery(parameters));
    return ServiceSignature.create().computeSignature(stringToSign, secret + "&");
  }
}
