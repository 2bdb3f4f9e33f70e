/*
 * Resolution failure about a star argument. Mode records whether one was expected, was not
 * allowed, or clashed with DISTINCT.
 */
package com.aliyun.odps.compiler.function;

public class StarUsageException extends FunctionResolveException {

  public enum Mode {
    EXPECTED,
    NOT_EXPECTED,
    CONFLICT_WITH_DISTINCT
  }

  Mode mode;

  public StarUsageException(Mode mode) {
    this.mode = mode;
  }

  public Mode getMode() {
    return mode;
  }
}
