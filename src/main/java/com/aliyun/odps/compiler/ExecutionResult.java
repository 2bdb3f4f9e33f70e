/*
 * Plan that wraps a precomputed result string, reports itself as DDL and has nothing to verify.
 */
package com.aliyun.odps.compiler;

public class ExecutionResult implements ExecutionPlan {
  private String result;

  public ExecutionResult(String result) {
    this.result = result;
  }

  @Override
  public String getName() {
    return "result";
  }

  @Override
  public boolean isDdl() {
    return true;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    return result;
  }

  @Override
  public void verify() {

  }

  @Override
  public byte[] toByteArray() {
    // Encodes with the platform default charset, so the bytes for non-ASCII text depend on the
    // JVM's settings.
    return result.getBytes();
  }

  public String getResult() {
    return result;
  }

  @Override
  public String toString() {
    return result;
  }
}
