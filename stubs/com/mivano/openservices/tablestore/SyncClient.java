// Stand-in for the newer table-store SDK's synchronous client
// (com.mivano.openservices.tablestore.SyncClient), with the one call the tree makes:
// computeSplitsBySize. It posts JSON to <endpoint>/ComputeSplitsBySize, signed like the older
// client's requests (x-ots- headers, HmacSHA1), and reads the JSON reply of the table-store
// replacement (com.aliyun.openservices.ots.server.TableStoreServer).
// Setting: the system property tablestore.endpoint (e.g. http://127.0.0.1:PORT), when set,
// replaces the endpoint given to the constructor, so a test points the client at the replacement.
package com.mivano.openservices.tablestore;

import com.aliyun.common.auth.ServiceSignature;
import com.aliyun.openservices.ots.internal.OTSConsts;
import com.aliyun.openservices.ots.internal.OTSUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivano.openservices.tablestore.model.ComputeSplitsBySizeRequest;
import com.mivano.openservices.tablestore.model.ComputeSplitsBySizeResponse;
import com.mivano.openservices.tablestore.model.PrimaryKey;
import com.mivano.openservices.tablestore.model.PrimaryKeyColumn;
import com.mivano.openservices.tablestore.model.PrimaryKeyValue;
import com.mivano.openservices.tablestore.model.Split;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class SyncClient {

  public static final String ENDPOINT_PROPERTY = "tablestore.endpoint";

  private final String endpoint;
  private final String accessKeyId;
  private final String accessKeySecret;
  private final String instanceName;
  private final String securityToken;
  private final HttpClient http = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
      .connectTimeout(Duration.ofSeconds(15)).build();

  public SyncClient(String endpoint, String accessKeyId, String accessKeySecret, String instanceName,
      String securityToken) {
    // The tablestore.endpoint system property overrides the endpoint argument here; the SDK's
    // client uses the endpoint it is given.
    this.endpoint = System.getProperty(ENDPOINT_PROPERTY, endpoint);
    this.accessKeyId = accessKeyId;
    this.accessKeySecret = accessKeySecret;
    this.instanceName = instanceName;
    this.securityToken = securityToken;
  }

  /**
   * Sends a single JSON request with no retry, unlike the SDK's client, which encodes requests as
   * protobuf and retries under its retry strategy. A non-200 reply becomes an
   * IllegalStateException here rather than the SDK's TableStoreException.
   */
  public ComputeSplitsBySizeResponse computeSplitsBySize(ComputeSplitsBySizeRequest request) {
    JsonObject body = new JsonObject();
    body.addProperty("TableName", request.getTableName());
    body.addProperty("SplitSize", request.getSplitSize());
    body.addProperty("SplitUnit", request.getSplitUnitInByte());
    String traceId = UUID.randomUUID().toString();
    HttpResponse<String> response = post("/ComputeSplitsBySize",
        body.toString().getBytes(StandardCharsets.UTF_8), traceId);
    JsonObject reply = JsonParser.parseString(response.body()).getAsJsonObject();
    if (response.statusCode() != 200) {
      throw new IllegalStateException("ComputeSplitsBySize failed: " + reply.get("Code").getAsString()
          + ": " + reply.get("Message").getAsString());
    }
    List<Split> splits = new ArrayList<>();
    for (JsonElement split : reply.getAsJsonArray("Splits")) {
      splits.add(new Split(primaryKey(split.getAsJsonObject().getAsJsonArray("LowerBound")),
          primaryKey(split.getAsJsonObject().getAsJsonArray("UpperBound"))));
    }
    return new ComputeSplitsBySizeResponse(splits,
        response.headers().firstValue(OTSConsts.OTS_HEADER_REQUEST_ID).orElse(null), traceId);
  }

  private static PrimaryKey primaryKey(JsonArray columns) {
    List<PrimaryKeyColumn> list = new ArrayList<>();
    for (JsonElement e : columns) {
      JsonObject c = e.getAsJsonObject();
      PrimaryKeyValue value;
      switch (c.get("Type").getAsString()) {
        case "INF_MIN":
          value = PrimaryKeyValue.INF_MIN;
          break;
        case "INF_MAX":
          value = PrimaryKeyValue.INF_MAX;
          break;
        case "INTEGER":
          value = PrimaryKeyValue.fromLong(c.get("Value").getAsLong());
          break;
        case "BINARY":
          value = PrimaryKeyValue.fromBinary(Base64.getDecoder().decode(c.get("Value").getAsString()));
          break;
        default:
          value = PrimaryKeyValue.fromString(c.get("Value").getAsString());
      }
      list.add(new PrimaryKeyColumn(c.get("Name").getAsString(), value));
    }
    return new PrimaryKey(list);
  }

  private HttpResponse<String> post(String path, byte[] body, String traceId) {
    Map<String, String> headers = new LinkedHashMap<>();
    SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
    headers.put(OTSConsts.OTS_HEADER_DATE, rfc822.format(new Date()));
    headers.put(OTSConsts.OTS_HEADER_API_VERSION, OTSConsts.API_VERSION);
    headers.put(OTSConsts.OTS_HEADER_ACCESS_KEY_ID, accessKeyId);
    headers.put(OTSConsts.OTS_HEADER_INSTANCE_NAME, instanceName);
    headers.put(OTSConsts.OTS_HEADER_TRACE_ID, traceId);
    if (securityToken != null) {
      headers.put("x-ots-ststoken", securityToken);
    }
    try {
      headers.put(OTSConsts.OTS_HEADER_CONTENT_MD5,
          Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)));
      headers.put(OTSConsts.OTS_HEADER_SIGNATURE, ServiceSignature.create().computeSignature(
          OTSUtil.buildCanonicalString(path, "POST", Collections.emptyMap(), headers), accessKeySecret));
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(endpoint + path))
          .timeout(Duration.ofSeconds(30)).POST(HttpRequest.BodyPublishers.ofByteArray(body));
      headers.forEach(request::header);
      return http.send(request.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    } catch (IOException | java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException("ComputeSplitsBySize to " + endpoint + " failed: " + e, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted", e);
    }
  }

  /**
   * The body is empty, unlike the SDK's client, whose shutdown releases its HTTP connection pool
   * and worker threads.
   */
  public void shutdown() {
    // the JDK HTTP client holds no resource that needs releasing
  }
}
