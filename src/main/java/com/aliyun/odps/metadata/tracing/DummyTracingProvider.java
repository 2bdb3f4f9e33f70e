/*
 * Supplies a no-op tracing provider. Every interval it hands out reports the fixed carrier "dummy"
 * and does nothing on close, so callers can use the tracing API with nothing behind it.
 */
package com.aliyun.odps.metadata.tracing;

public class DummyTracingProvider implements TracingProvider {

  @Override
  public String getTracingCarrier() {
    return "dummy";
  }

  @Override
  public TracingInterval getTracingInterval(String module, String funName) {
    return new DummyTracingInterval();
  }

  @Override
  public TracingInterval getTracingInterval(String module, String funName, String actionInfo) {
    return new DummyTracingInterval();
  }

  /**
   * Each getTracingInterval call builds a new instance of this class; since close does nothing, an
   * interval that is never closed leaves nothing open.
   */
  static class DummyTracingInterval implements TracingInterval {

    /**
     * @return 包含传播信息的 tracing carrier
     */
    @Override
    public String getTracingCarrier() {
      return "dummy";
    }

    @Override
    public void close() {
      // nothing to do
    }
  }
}
