/*
 * Obtains temporary credentials from an AssumeRoleWithServiceIdentity call, signing a GET request
 * built from shared fixed parameters plus per-call ones. Before the call, the embedded RamClient
 * swaps a prefixed sub-account id for its parent, and a missing role ARN is filled with a default
 * role under that account. assumeRoleWithServiceIdentity wraps the single attempt in a retry loop
 * for I/O failures. Gson maps the JSON reply onto nested classes whose field names match the
 * reply's keys.
 */
package com.aliyun.odps.lot.cbo.converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class StsClient extends CloudAPIClient {

  private static final Log LOG = LogFactory.getLog(StsClient.class);
  /**
   * Built from its own endpoint and key pair, separate from the STS ones, and used only for
   * parent-account lookups.
   */
  private RamClient ramClient;

  /**
   * Field names are capitalized to match the reply's JSON keys, since Gson binds by field name.
   */
  static class StsResponse {

    private Credentials Credentials;
    private Map<String, String> AssumedRoleUser;
    private String RequestId;
  }

  /**
   * Holds the temporary key pair, security token and expiry string taken from the reply.
   */
  public static class Credentials {

    private String Expiration;
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;

    public Credentials(String expiration, String accessKeyId, String accessKeySecret, String securityToken) {
      Expiration = expiration;
      AccessKeyId = accessKeyId;
      AccessKeySecret = accessKeySecret;
      SecurityToken = securityToken;
    }

    public String getExpiration() {
      return Expiration;
    }

    public String getAccessKeyId() {
      return AccessKeyId;
    }

    public String getAccessKeySecret() {
      return AccessKeySecret;
    }

    public String getSecurityToken() {
      return SecurityToken;
    }
  }

  public StsClient(String endPoint, String accessKeyId, String accessKeySecret, String ramEndPoint,
                   String ramAccessKeyId, String ramAccessKeySecret) {
    super(endPoint, accessKeyId, accessKeySecret);
    ramClient = new RamClient(ramEndPoint, ramAccessKeyId, ramAccessKeySecret);
  }

  /**
   * Retries only on IOException. With i starting at 3, the first three failures see i as 3, 2 and
   * 1 and each sleeps one second; the fourth sees 0 and throws, so at most four attempts are made.
   * RuntimeExceptions, such as a non-200 status or a failed parent lookup, escape at once.
   */
  public Credentials assumeRoleWithServiceIdentity(String roleSessionName, String roleArn,
                                                   String accountId) {
    for (int i = 3; ; ) {
      try {
        return assumeRoleWithServiceIdentityNoRetry(roleSessionName, roleArn, accountId);
      } catch (IOException e) {
        if (i-- <= 0) {
          throw new RuntimeException(e);
        } else {
          LOG.error("roleArn " + roleArn + " user " + accountId, e);
        }
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e1) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * Returns the Credentials object of the reply, which is null if the reply lacks that key. A
   * ClientProtocolException is wrapped as a RuntimeException and so is not retried, while other
   * I/O errors from execute, from reading the body or from closing the response propagate to the
   * retry loop.
   */
  private Credentials assumeRoleWithServiceIdentityNoRetry(String roleSesionName, String roleArn,
                                                           String accountId) throws IOException {
    Credentials credentials = null;

    // The sub-account id is replaced by the parent id, which then also goes into the default ARN
    // and the AssumeRoleFor parameter.
    if (RamClient.isRamSubUser(accountId)) {
      String ramAccoutId = RamClient.getRamSubUserAccountId(accountId);
      accountId = ramClient.getParentAccountId(ramAccoutId);
    }

    if (roleArn == null) {
      roleArn = "acs:ram::" + accountId + ":role/aliyunodpsdefaultrole";
    }

    CloseableHttpClient httpClient = createHttpClient();
    URIBuilder uriBuilder = new URIBuilder();
    try {
      uriBuilder.setScheme(getScheme()).setHost(getHost());
      setParams(uriBuilder, roleSesionName, roleArn, accountId);
      HttpGet get = new HttpGet(uriBuilder.build());
      CloseableHttpResponse response = httpClient.execute(get);
      try {
        if (response.getStatusLine().getStatusCode() != 200) {
          throw new RuntimeException(EntityUtils.toString(response.getEntity()));
        }
        Gson gson = new Gson();
        // The reader is closed by try-with-resources before the finally block closes the response
        // itself.
        try (InputStreamReader reader = new InputStreamReader(response.getEntity().getContent())) {
          StsResponse stsResponse = gson.fromJson(reader, StsResponse.class);
          credentials = stsResponse.Credentials;
        }

      } finally {
        response.close();
      }
    } catch (URISyntaxException | ClientProtocolException e) {
      throw new RuntimeException(e);
    } finally {
      try {
        httpClient.close();
      } catch (IOException e) {
        LOG.error(e);
      }
    }
    return credentials;
  }

  private void setParams(URIBuilder uriBuilder, String roleSesionName, String roleArn,
                         String accountId) {
    // Starts from a copy of the shared fixed parameters, so per-call values never leak into them.
    // Signing uses method GET and path "/", and the Signature parameter is added after signing so
    // it is not part of the signed set.
    SortedMap<String, String> params = createBaseParams();

    params.put("AccessKeyId", getAccessKeyId());
    params.put("SignatureNonce", genNonce());
    params.put("Timestamp", genTimeStamp());
    params.put("RoleArn", roleArn);
    params.put("RoleSessionName", roleSesionName);
    // 36 * 3600 = 129600 seconds, a 36-hour lifetime requested for the credentials.
    params.put("DurationSeconds", String.valueOf(36 * 3600));
    params.put("AssumeRoleFor", accountId);
    String signature = computeSignature("GET", "/", params);

    for (Map.Entry<String, String> entry : params.entrySet()) {
      uriBuilder.setParameter(entry.getKey(), entry.getValue());
    }
    uriBuilder.setParameter("Signature", signature);
  }

  private SortedMap<String, String> createBaseParams() {
    return new TreeMap<>(baseParams);
  }

  static {
    // Fills the shared parameter map that createBaseParams copies; these values are the same for
    // every request and include an inline policy document.
    baseParams.put("Format", "JSON");
    baseParams.put("Version", "2015-04-01");
    baseParams.put("SignatureMethod", "HMAC-SHA1");
    baseParams.put("SignatureVersion", "1.0");
    baseParams.put("Action", "AssumeRoleWithServiceIdentity");
    baseParams.put("Policy",
            "{\"Statement\":[{\"Action\": \"*\",\"Effect\": \"Allow\",\"Resource\": \"*\"}],\"Version\": \"1\"}");
  }
}
