/*
 * Wraps one native tracing interval. The native getInterval creates the interval together with its
 * carrier, and close passes the stored handle back to the native side to end it.
 */
package com.aliyun.odps.metadata.tracing;

public class RequestInterval implements TracingInterval {

  static {
    // Runs once, when the class is initialised; if the library cannot be loaded, the class fails
    // to initialise and no interval can be obtained.
    System.loadLibrary("odps_metastore_native");
  }

  private final long handle;
  private final String tracingCarrier;

  public RequestInterval(long handle, String tracingCarrier) {
    this.handle = handle;
    this.tracingCarrier = tracingCarrier;
  }

  /**
   * @return 包含传播信息的 tracing carrier
   */
  @Override
  public String getTracingCarrier() {
    return tracingCarrier;
  }

  @Override
  public void close() {
    closeInterval(handle);
  }

  public static native RequestInterval getInterval(
      String tracingCarrier, String module, String api, String actionInfo);

  private static native void closeInterval(long interval);
}
