package com.aliyun.odps.metadata.tracing;

/**
 * Provider backed by the native library; every interval must be closed to release its native
 * handle.
 */
public class RequestTracingProvider implements TracingProvider<RequestInterval> {

  private final String tracingCarrider;

  public RequestTracingProvider(String tracingCarrider) {
    this.tracingCarrider = tracingCarrider;
  }

  /**
   * @return 包含传播信息的 tracing carrier，为 null 时返回空串
   */
  @Override
  public String getTracingCarrier() {
    // A null carrier reaches native code as the empty string, never as null.
    return tracingCarrider == null ? "" : tracingCarrider;
  }

  /**
   * 跟踪一个调用，actionInfo 为空串
   *
   * @param module 发起操作者
   * @param funName 操作 API
   * @return 一个调用的追踪信息
   */
  @Override
  public RequestInterval getTracingInterval(String module, String funName) {
    // The missing actionInfo is sent as the empty string, not null.
    return getTracingInterval(module, funName, "");
  }

  /**
   * 保持一个 tracing carrier 信息
   *
   * @param module 发起操作者
   * @param funName 操作 API
   * @param actionInfo 自定义的 actionInfo
   * @return 一个调用的追踪信息
   */
  @Override
  public RequestInterval getTracingInterval(String module, String funName, String actionInfo) {
    // The carrier is read through the getter, so a null field is already mapped to the empty
    // string here.
    return RequestInterval.getInterval(getTracingCarrier(), module, funName, actionInfo);
  }
}
