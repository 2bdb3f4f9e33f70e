// Stand-in for the cloud API SDK core's client (com.aliyuncs.DefaultAcsClient): sends an RPC-style
// request (query parameters, HmacSHA1 signature) by HTTP GET to the endpoint the profile names for
// the request's product, flattens the JSON reply into an UnmarshallerContext rooted at the response
// class's simple name, and lets the response model fill itself. An error reply
// {"Code","Message","RequestId"} becomes a ServerException.
package com.aliyuncs;

import com.aliyuncs.auth.RpcSignature;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.transform.UnmarshallerContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class DefaultAcsClient implements IAcsClient {

  private final DefaultProfile profile;

  public DefaultAcsClient(DefaultProfile profile) {
    this.profile = profile;
  }

  @Override
  public <T extends AcsResponse> T getAcsResponse(RpcAcsRequest<T> request)
      throws ServerException, ClientException {
    String endpoint = profile.getEndpoint(request.getProduct());
    if (endpoint == null) {
      throw new ClientException("SDK.InvalidRegionId",
          "Can not find endpoint to access: " + request.getProduct());
    }
    Map<String, String> params = new LinkedHashMap<>();
    params.put("Action", request.getActionName());
    params.put("Version", request.getVersion());
    params.put("Format", "JSON");
    params.put("RegionId", profile.getRegionId());
    params.put("AccessKeyId", profile.getAccessKeyId());
    params.put("SignatureMethod", "HMAC-SHA1");
    params.put("SignatureVersion", "1.0");
    params.put("SignatureNonce", UUID.randomUUID().toString());
    params.put("Timestamp", timestamp());
    params.putAll(request.getQueryParameters());
    params.put("Signature", RpcSignature.sign("GET", params, profile.getAccessKeySecret()));

    String body;
    int status;
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(
          endpoint + "/?" + RpcSignature.canonicalQuery(params) + "&Signature="
              + RpcSignature.percentEncode(params.get("Signature"))).openConnection();
      // These timeouts are fixed here, whereas the SDK lets client or request settings override
      // them.
      conn.setConnectTimeout(5000);
      conn.setReadTimeout(10000);
      status = conn.getResponseCode();
      InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
      body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      conn.disconnect();
    } catch (IOException e) {
      throw new ClientException("SDK.ServerUnreachable",
          "Server unreachable: " + endpoint + ": " + e, e);
    }
    // Every reply outside 200 to 299 becomes a ServerException in this stub; the SDK raises
    // ServerException only for status 500 and above and ClientException for other error replies.
    if (status < 200 || status >= 300) {
      JsonObject error = parseObject(body);
      throw new ServerException(text(error, "Code"), text(error, "Message"),
          text(error, "RequestId"));
    }
    T response;
    try {
      response = request.getResponseClass().getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new ClientException("SDK.InvalidResponseClass", e.toString(), e);
    }
    try {
      UnmarshallerContext context = UnmarshallerContext
          .fromJson(request.getResponseClass().getSimpleName(), body);
      @SuppressWarnings("unchecked")
      T filled = (T) response.getInstance(context);
      return filled;
    } catch (RuntimeException e) {
      throw new ClientException("SDK.UnmarshallingError", "Cannot read the reply: " + e, e);
    }
  }

  private static String timestamp() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date());
  }

  private static JsonObject parseObject(String body) {
    try {
      JsonElement e = JsonParser.parseString(body);
      return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    } catch (RuntimeException e) {
      return new JsonObject();
    }
  }

  private static String text(JsonObject object, String name) {
    JsonElement e = object.get(name);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }
}
