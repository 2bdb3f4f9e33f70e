/*
 * Wraps one aliyun SDK client for the internal VPC product of a region and offers two calls on it:
 * listing one page of a VPC's instance accesses, and granting access to one instance address.
 * getInstance reads the three system properties on every call and returns the client cached for
 * that exact combination. Both calls turn the SDK's checked ClientException into the unchecked
 * AliHyperVpcRuntimeException.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesRequest;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcGrantVpcInstanceAccessToAppRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls the internal VPC API of one region. The API endpoint and the access key come from the
 * system properties odps.vpc.api.endpoint ("http://host:port"), odps.vpc.api.access.id and
 * odps.vpc.api.access.key; one client is kept per region and setting.
 */
public class VpcClient {

  public static final String ENDPOINT_KEY = "odps.vpc.api.endpoint";
  public static final String ACCESS_ID_KEY = "odps.vpc.api.access.id";
  public static final String ACCESS_KEY_KEY = "odps.vpc.api.access.key";
  private static final String PRODUCT = "Vpc-inner";

  /**
   * Keyed by region, endpoint, access id and access key joined with "|". Nothing here removes
   * entries, so every distinct combination keeps its client for the life of the JVM.
   */
  private static final Map<String, VpcClient> INSTANCES = new ConcurrentHashMap<>();

  private final IAcsClient client;

  private VpcClient(String region, String endpoint, String accessId, String accessKey) {
    DefaultProfile profile = DefaultProfile.getProfile(region, accessId, accessKey);
    // With no endpoint property, the profile is used as built from region and keys, and no
    // endpoint is added for the product.
    if (endpoint != null) {
      profile.addEndpoint(PRODUCT, endpoint);
    }
    this.client = new DefaultAcsClient(profile);
  }

  public static VpcClient getInstance(String region) {
    String endpoint = System.getProperty(ENDPOINT_KEY);
    String accessId = System.getProperty(ACCESS_ID_KEY, "");
    String accessKey = System.getProperty(ACCESS_KEY_KEY, "");
    // computeIfAbsent builds at most one client per key, even under concurrent calls. An unset
    // endpoint enters the key as "null", while an unset id or key enters as an empty string
    // because of its default.
    return INSTANCES.computeIfAbsent(region + "|" + endpoint + "|" + accessId + "|" + accessKey,
        k -> new VpcClient(region, endpoint, accessId, accessKey));
  }

  /**
   * One page (numbered from 1) of the VPC's instance accesses.
   */
  public InnerVpcDescribeInstanceAccessesResponse getInstanceIpAndPort(String vpcId, int pageNum,
      int pageSize) {
    InnerVpcDescribeInstanceAccessesRequest request = new InnerVpcDescribeInstanceAccessesRequest();
    request.setVpcId(vpcId);
    request.setPageNumber(pageNum);
    request.setPageSize(pageSize);
    try {
      return client.getAcsResponse(request);
    } catch (ClientException e) {
      throw new AliHyperVpcRuntimeException(e);
    }
  }

  public void grantAccessByIp(String vpcId, String ip, int port) {
    InnerVpcGrantVpcInstanceAccessToAppRequest request =
        new InnerVpcGrantVpcInstanceAccessToAppRequest();
    request.setVpcId(vpcId);
    request.setInstanceIp(ip);
    request.setInstancePort(port);
    try {
      // The response is discarded. Success shows only as the absence of an exception, and a failed
      // grant surfaces as AliHyperVpcRuntimeException.
      client.getAcsResponse(request);
    } catch (ClientException e) {
      throw new AliHyperVpcRuntimeException(e);
    }
  }
}
