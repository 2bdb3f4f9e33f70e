package com.aliyun.odps.metadata.tracing;

/**
 * T lets a provider return its own interval type, as RequestTracingProvider does with
 * RequestInterval.
 */
public interface TracingProvider<T extends TracingInterval> {

  /**
   * @return 包含传播信息的 tracing carrier
   */
  String getTracingCarrier();

  /**
   * 跟踪一个调用，不带自定义的 actionInfo
   *
   * @param module     发起操作者
   * @param funName    操作 API
   * @return 一个调用的追踪信息
   */
  T getTracingInterval(String module, String funName);

  /**
   * 保持一个 tracing carrier 信息
   *
   * @param module     发起操作者
   * @param funName    操作 API
   * @param actionInfo 自定义的 actionInfo
   * @return 一个调用的追踪信息
   */
  T getTracingInterval(String module, String funName, String actionInfo);
}
