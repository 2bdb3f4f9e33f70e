package com.aliyun.odps.udf.impl;

import java.lang.reflect.Method;

/**
 * The engine's side of a worker, for the job tests: it hosts the runtime's native methods and
 * initialises the thread's execution context with the worker's settings.
 */
public final class EngineHost {

  private EngineHost() {
  }

  /**
   * Loads the runtime's native library, then initialises the context (see initContext).
   */
  public static void start(String taskId, String extraSettings) throws Exception {
    System.loadLibrary("udf_runtime_jni");
    initContext(taskId, extraSettings);
  }

  /**
   * Initialises the thread's execution context as the engine does: instance inst1 of project demo,
   * worker 0 of the task, plus extraSettings (JSON members, each led by a comma).
   */
  public static void initContext(String taskId, String extraSettings) throws Exception {
    Method init = NativeExecutionContext.class.getDeclaredMethod("initForNative", String.class);
    init.setAccessible(true);
    init.invoke(NativeExecutionContext.get(), "{\"odpsInstanceID\":\"inst1\","
        + "\"runningProject\":\"demo\",\"taskID\":\"" + taskId + "\",\"instanceID\":0"
        + extraSettings + "}");
  }
}
