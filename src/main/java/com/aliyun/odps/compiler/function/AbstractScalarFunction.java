/*
 * Base for built-in scalar functions; it keeps the context passed to initialize and reports itself
 * as built-in, deterministic and scalar.
 */
package com.aliyun.odps.compiler.function;

public abstract class AbstractScalarFunction  implements ScalarFunction {
  protected FunctionExecutionContext context;

  /**
   * 内建函数名默认为类名的大写形式
   */
  @Override
  public String getName() {
    // A class named Abs yields ABS.
    return getClass().getSimpleName().toUpperCase();
  }

  @Override
  public FunctionSignature getSignature() {
    // No signature is given unless a subclass overrides this.
    return null;
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  @Override
  public boolean isBuiltIn() {
    return true;
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }


  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
  }

}
