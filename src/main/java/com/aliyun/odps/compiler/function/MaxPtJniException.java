/*
 * Unchecked exception that carries a partition spec string. No message is passed to
 * RuntimeException, so getMessage returns null.
 */
package com.aliyun.odps.compiler.function;

public class MaxPtJniException extends RuntimeException {
  private String partSpec;

  public MaxPtJniException(String partSpec) {
    this.partSpec = partSpec;
  }

  public String getPartSpec() {
    return partSpec;
  }
}
