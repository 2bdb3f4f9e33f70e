/*
 * Base for built-in table-valued functions; it keeps the context from initialize and reports
 * itself as built-in and deterministic.
 */
package com.aliyun.odps.compiler.function;

public abstract class AbstractTableFunction  implements TableFunction {

  protected FunctionExecutionContext context;

  /**
   * 内建函数名默认为类名的大写形式
   */
  @Override
  public String getName() {
    // A class named Range yields RANGE.
    return getClass().getSimpleName().toUpperCase();
  }

  @Override
  public FunctionSignature getSignature() {
    return null;
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    // Any direct call throws unless a subclass overrides invoke.
    throw new UnsupportedOperationException();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.TABLE_VALUED;
  }


  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
  }

  @Override
  public boolean isBuiltIn() {
    return true;
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }


}
