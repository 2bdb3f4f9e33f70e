/*
 * Base for functions backed by Hive UDF classes, whose signature is not declared up front but
 * obtained by running the user class through a resolve sandbox. resolve turns any failure into an
 * entry in matchErrors and a null result. getResolveSandbox supplies a new
 * HiveJavaUdfResolveSandbox on each call.
 */
package com.aliyun.odps.compiler.function.udf.hive.java;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolveMethodInvokingException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.JavaUdfResolveSandbox;
import com.aliyun.odps.compiler.meta.Function;

import java.util.Collection;

public abstract class HiveJavaUdfFunction extends JavaUdfFunction {

  public HiveJavaUdfFunction(Function metaFunction, Class udfClass) {
    super(metaFunction, udfClass);
  }

  @Override
  public FunctionSignature getSignature() {
    // No fixed signature exists; the types are only known after resolve has run the user class.
    return null;
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo args,
                                           Collection<FunctionResolveException> matchErrors) {
    try {
      return getSignatureFromUserCode(
          this,
          this.metaFunction.getResources(),
          args
      );
    } catch (Exception e) {
      // Every exception, not only resolve errors, is recorded against udfClass instead of
      // propagating, so the failure is visible only through matchErrors.
      matchErrors.add(new ResolveMethodInvokingException(
          udfClass,
          e));

      return null;
    }
  }

  @Override
  protected JavaUdfResolveSandbox getResolveSandbox() {
    return new HiveJavaUdfResolveSandbox();
  }

}
