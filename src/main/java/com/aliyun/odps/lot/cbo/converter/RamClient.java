/*
 * Resolves the parent account of a sub-account by calling an HTTP kinship endpoint that is signed
 * with OAuth-style HMAC-SHA1 parameters. Account ids carrying a fixed prefix are treated as
 * sub-accounts, and the static helpers test for that prefix and strip it before getParentAccountId
 * is called. Each lookup opens its own HTTP client, sends a POST whose query string carries the
 * signed parameters, and reads the parent id from the JSON reply.
 */
package com.aliyun.odps.lot.cbo.converter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class RamClient extends CloudAPIClient {
  public RamClient(String endPoint, String accessKeyId, String accessKeySecret) {
    super(endPoint, accessKeyId, accessKeySecret);
  }

  /**
   * Ids starting with this prefix count as sub-accounts; getRamSubUserAccountId drops this many
   * characters.
   */
  private static final String RAMMONOGRAMPREFIX = "p4_";

  private static final String RAM_KINSHIP_API = "/innerapi/account/get_kinship_info_by_pk";

  static public boolean isRamSubUser(String accountId) {
    return accountId.startsWith(RAMMONOGRAMPREFIX);
  }

  /**
   * Assumes the id carries the prefix; an id shorter than the prefix makes substring throw.
   */
  static public String getRamSubUserAccountId(String accountId) {
    return accountId.substring(RAMMONOGRAMPREFIX.length());
  }

  /**
   * Returns data.parentId from the reply. A non-200 status, a body that is not a JSON object, or a
   * missing or false success flag each throw a RuntimeException carrying the body, and URI or I/O
   * failures are wrapped the same way.
   */
  public String getParentAccountId(String ramAccountId) {
    String parentAccountId = null;
    CloseableHttpClient httpClient = createHttpClient();
    URIBuilder uriBuilder = new URIBuilder();
    try {
      uriBuilder.setScheme(getScheme()).
              setHost(getHost()).
              setPath(RAM_KINSHIP_API);
      setParams(uriBuilder, ramAccountId);
      HttpPost post = new HttpPost(uriBuilder.build());
      CloseableHttpResponse response = httpClient.execute(post);
      try {
        if (response.getStatusLine().getStatusCode() != 200) {
          throw new RuntimeException(EntityUtils.toString(response.getEntity()));
        }
        String responseContent = EntityUtils.toString(response.getEntity());
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(responseContent);
        if (element.isJsonObject()) {
          JsonObject jsonObject = element.getAsJsonObject();
          if (jsonObject.has("success")) {
            if (jsonObject.get("success").getAsBoolean()) {
              parentAccountId = jsonObject
                      .get("data").getAsJsonObject().get("parentId").getAsString();
            } else {
              throw new RuntimeException(responseContent);
            }
          } else {
            throw new RuntimeException(responseContent);
          }
        } else {
          throw new RuntimeException(responseContent);
        }
      } finally {
        response.close();
      }
    } catch (URISyntaxException | IOException e) {
      throw new RuntimeException(e);
    } finally {
      // A failure to close the client is only printed, so it never replaces the result or an
      // exception already thrown.
      try {
        httpClient.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return parentAccountId;
  }

  /**
   * The TreeMap keeps the parameters sorted by name for signing. The signature covers the scheme,
   * host and path plus every parameter except itself, because it is appended only after it is
   * computed.
   */
  private void setParams(URIBuilder uriBuilder, String ramAccountId) {
    SortedMap<String, String> params = new TreeMap<>();

    params.put("oauth_consumer_key", getAccessKeyId());
    params.put("oauth_signature_method", "HMAC-SHA1");
    params.put("oauth_nonce", genNonce());
    params.put("oauth_timestamp", genTimeStamp());
    params.put("oauth_version", "1.0");
    params.put("pk", ramAccountId);
    String signature = computeSignature("POST", getScheme()
            + "://" + getHost() + RAM_KINSHIP_API, params);

    for (Map.Entry<String, String> entry : params.entrySet()) {
      uriBuilder.setParameter(entry.getKey(), entry.getValue());
    }
    uriBuilder.setParameter("oauth_signature", signature);
  }

  @Override
  protected String genTimeStamp() {
    Date d = new Date();
    return String.valueOf((d.getTime() / 1000));
  }

}
