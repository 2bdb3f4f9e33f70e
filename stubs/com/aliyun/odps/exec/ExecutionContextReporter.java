// Stand-in for the compute-service SDK's reporter bound to a UDF execution context (outside
// code): each progress call tells the engine the worker is alive.
package com.aliyun.odps.exec;

import com.aliyun.odps.udf.ExecutionContext;

public class ExecutionContextReporter implements Reporter {

  private final ExecutionContext ctx;

  public ExecutionContextReporter(ExecutionContext ctx) {
    this.ctx = ctx;
  }

  @Override
  public void progress() {
    ctx.claimAlive();
  }
}
