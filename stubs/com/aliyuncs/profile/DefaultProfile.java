// Stand-in for the cloud API SDK core's profile (com.aliyuncs.profile.DefaultProfile).
package com.aliyuncs.profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultProfile implements IClientProfile {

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

  @Override
  public String getRegionId() {
    return regionId;
  }

  @Override
  public String getAccessKeyId() {
    return accessKeyId;
  }

  @Override
  public String getAccessKeySecret() {
    return accessKeySecret;
  }

  @Override
  public String getEndpoint(String product) {
    return endpoints.get(product);
  }
}
