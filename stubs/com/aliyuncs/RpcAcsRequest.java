// Stand-in for the cloud API SDK core's RPC-style request (com.aliyuncs.RpcAcsRequest).
// Written from the callers in com.aliyuncs.vpc_inner: a request names its product, API version,
// action, location product and endpoint type (the last two unused here: the profile names the
// endpoint), collects query parameters, and names the response class DefaultAcsClient fills.
package com.aliyuncs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RpcAcsRequest<T extends AcsResponse> {

  private final String product;
  private final String version;
  private final String actionName;
  private final Map<String, String> queryParameters = new LinkedHashMap<>();

  public RpcAcsRequest(String product, String version, String action, String locationProduct,
      String endpointType) {
    this.product = product;
    this.version = version;
    this.actionName = action;
  }

  protected void putQueryParameter(String name, Object value) {
    if (value != null) {
      queryParameters.put(name, String.valueOf(value));
    }
  }

  public Map<String, String> getQueryParameters() {
    return Collections.unmodifiableMap(queryParameters);
  }

  public String getProduct() {
    return product;
  }

  public String getVersion() {
    return version;
  }

  public String getActionName() {
    return actionName;
  }

  public abstract Class<T> getResponseClass();
}
