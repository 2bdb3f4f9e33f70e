// Stand-in for the cloud SDK's HTTP method enum (com.aliyun.openservices.HttpMethod).
package com.aliyun.openservices;

public enum HttpMethod {
  GET,
  POST
}
