/*
 * Mutable per-request context holding request id, project, user and cluster, together with string
 * key constants for request headers and related values such as client version, host, channel,
 * trace time and redirect count.
 */
package com.aliyun.odps.metadata.common;

public class EnvContext {
  /**
   * These public fields have no defaults and stay null until assigned.
   */
  public String requestId;

  public String project;
  public String user;
  public String cluster;

  public static final String META_CLIENT_VERSION_1_0_1 = "meta_client_version.1.0.1";
  public static final String REQ_HEAD_META_CLIENT_VERSION = "meta_client_version";
  public static final String REQ_HEAD_CLIENT_HOST = "client_host";
  public static final String REQ_HEAD_CLIENT_CHANNEL = "client_channel";
  public static final String REQ_HEAD_TRACER_TIME = "trace:gtime";
  public static final String REQ_HEAD_DDL_REDIRECT_TIMES = "redirect_times";
  public static final String ODPS_USER_NAME = "com.aliyun.odps.user.name";
  public static final String ODPS_TRACE_INSTANCEID = "com.aliyun.odps.metastore.header.trace.instanceid";
  public static final String TRACING_CARRIER = "tracingCarrier";
}
