// Stand-in for the cloud API SDK core's client profile (com.aliyuncs.profile.IClientProfile):
// region, access key, and the endpoint each product is reached at.
package com.aliyuncs.profile;

public interface IClientProfile {

  String getRegionId();

  String getAccessKeyId();

  String getAccessKeySecret();

  /** The base URL ("http://host:port") of the product's API, or null when none is set. */
  String getEndpoint(String product);
}
