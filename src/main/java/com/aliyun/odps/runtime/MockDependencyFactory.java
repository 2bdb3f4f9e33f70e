/*
 * Returns the one MockExecutionContext created with the factory from every getExecutionContext
 * call.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.udf.ExecutionContext;

class MockDependencyFactory extends DependencyFactory {
  private MockExecutionContext executionContext = new MockExecutionContext();

  @Override
  public ExecutionContext getExecutionContext() {
    return executionContext;
  }
}
