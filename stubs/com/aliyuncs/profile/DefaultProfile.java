// Stand-in for the cloud API SDK core's profile (com.aliyuncs.profile.DefaultProfile):
// region, access key, and the endpoint each product is reached at.
package com.aliyuncs.profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultProfile {

  private final String regionId;
  private final String accessKeyId;
  private final String accessKeySecret;
  private final Map<String, String> endpoints = new ConcurrentHashMap<>();

  private DefaultProfile(String regionId, String accessKeyId, String accessKeySecret) {
    this.regionId = regionId;
    this.accessKeyId = accessKeyId;
    this.accessKeySecret = accessKeySecret;
  }

  public static DefaultProfile getProfile(String regionId, String accessKeyId,
      String accessKeySecret) {
    return new DefaultProfile(regionId, accessKeyId, accessKeySecret);
  }

  public void addEndpoint(String product, String endpoint) {
    endpoints.put(product, endpoint);
  }

  public String getRegionId() {
    return regionId;
  }

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getAccessKeySecret() {
    return accessKeySecret;
  }

  /** The base URL ("http://host:port") of the product's API, or null when none is set. */
  public String getEndpoint(String product) {
    return endpoints.get(product);
  }
}
