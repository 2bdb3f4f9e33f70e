/*
 * Keeps one ExecutionContext per thread, so get returns null on any thread that has not called
 * set.
 */
package com.aliyun.odps.compiler.function.udf.runtime;

import com.aliyun.odps.udf.ExecutionContext;

public final class FunctionExecutionContext {
  private static ThreadLocal<ExecutionContext> contexts =
      new ThreadLocal<ExecutionContext>();

  public static ExecutionContext get() {
    return contexts.get();
  }

  public static void set(ExecutionContext ctx) {
    contexts.set(ctx);
  }
}
