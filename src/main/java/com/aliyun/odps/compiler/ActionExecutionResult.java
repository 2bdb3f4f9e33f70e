/*
 * Execution plan that wraps a callback run by doAction; it reports itself as not DDL, explain
 * returns null, verify does nothing and toByteArray yields an empty array.
 */
package com.aliyun.odps.compiler;

public class ActionExecutionResult implements ExecutionPlan {

  private interface Action {
    void doAction();
  }

  private final Action action;

  public ActionExecutionResult(Action action) {
    this.action = action;
  }

  public void doAction() {
    action.doAction();
  }

  @Override
  public String getName() {
    return "ActionExecutionResult";
  }

  @Override
  public boolean isDdl() {
    return false;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    return null;
  }

  @Override
  public void verify() {

  }

  @Override
  public byte[] toByteArray() {
    return new byte[0];
  }

}
