package com.aliyun.odps.compiler;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/**
 * A plan that runs a function when it is executed, e.g. a query on a foreign server for CALL.
 * The call happens on execute, not when the plan is made.
 */
public class CallFunctionExecutionPlan implements ExecutionPlan {

  /**
   * The outcome of the call: whether it succeeded, and its result or error message.
   */
  public interface Result {
    /**
     * When false, getResult holds the error message instead of a result.
     */
    boolean isSucceed();

    String getResult();
  }

  private final Supplier<Result> function;

  public CallFunctionExecutionPlan(Supplier<Result> function) {
    this.function = function;
  }

  /**
   * Runs the function on every call, so executing the plan twice runs it twice.
   */
  public Result execute() {
    return function.get();
  }

  @Override
  public String getName() {
    return "call_function";
  }

  @Override
  public boolean isDdl() {
    return false;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    return "CALL FUNCTION";
  }

  @Override
  public void verify() {
  }

  @Override
  public byte[] toByteArray() {
    // The plan's bytes are just the UTF-8 text of its extended explain, "CALL FUNCTION".
    return explain(true, false).getBytes(StandardCharsets.UTF_8);
  }
}
