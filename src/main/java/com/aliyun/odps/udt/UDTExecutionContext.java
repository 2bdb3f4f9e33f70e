package com.aliyun.odps.udt;

/**
 * The context of the user-defined-type code running on this thread; null until the first UDT
 * evaluator of the thread is generated.
 */
public abstract class UDTExecutionContext {

  /**
   * There is one context per thread, and nothing in this class removes a thread's value.
   */
  private static final ThreadLocal<UDTExecutionContext> CURRENT = new ThreadLocal<>();

  public static UDTExecutionContext get() {
    return CURRENT.get();
  }

  /**
   * Only code in this package installs the context.
   */
  static void set(UDTExecutionContext ctx) {
    CURRENT.set(ctx);
  }
}
