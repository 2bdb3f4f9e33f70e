/*
 * Resolve error carrying one Mode value, read back through getMode, that names the kind of
 * DISTINCT misuse.
 */
package com.aliyun.odps.compiler.function;

public class DistinctUsageException extends FunctionResolveException {

  public static enum Mode {
    EXPECTED,
    NOT_EXPECTED,
    NOT_EXPECTED_WINDOW,
    CONFLICT_WITH_STAR,
  }

  Mode mode;

  public DistinctUsageException(Mode mode) {
    this.mode = mode;
  }

  public Mode getMode() {
    return mode;
  }
}
