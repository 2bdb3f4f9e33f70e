package com.aliyun.odps.metadata.tracing;

/**
 * Extends AutoCloseable so intervals fit try-with-resources; close is narrowed to throw no checked
 * exception.
 */
public interface TracingInterval extends AutoCloseable {

  /**
   * @return 包含传播信息的 tracing carrier
   */
  String getTracingCarrier();

  /**
   * 追踪释放信息
   */
  @Override
  void close();
}
