package com.aliyun.odps.compiler.compiler;

/**
 * It is raised once a canceling is checked during compiling.
 */
public class CommandCanceledException extends RuntimeException {

  /**
   * Unchecked, so it can escape any compile step without being declared.
   */
  public CommandCanceledException() {
  }

  public CommandCanceledException(String message) {
    super(message);
  }

  public CommandCanceledException(Throwable cause) {
    super(cause);
  }

}
