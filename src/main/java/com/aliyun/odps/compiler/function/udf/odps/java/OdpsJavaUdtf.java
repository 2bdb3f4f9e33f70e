/*
 * Wraps a Java UDTF class as a table-valued function and records at construction whether the class
 * carries PreferWritable. resolve works as in the UDJ wrapper: a preset signature goes through the
 * superclass, otherwise the signature comes from the user code, with failures added to matchErrors
 * and null returned. invoke always throws, and variable-size return types are allowed.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolveMethodInvokingException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.TableFunction;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.annotation.PreferWritable;

import java.util.Collection;

public class OdpsJavaUdtf extends OdpsJavaUdfFunction implements TableFunction {
  /**
   * Fixed in the constructor: true when getDeclaredAnnotation finds PreferWritable on implClass.
   * Callers read it through isPreferWritable.
   */
  boolean preferWritable;

  OdpsJavaUdtf(Function metaFunction, Class<? extends UDTF> implClass) {
    super(metaFunction, implClass);
    // 初始化是否使用writable
    preferWritable = getDeclaredAnnotation(implClass, PreferWritable.class) != null;
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
      Collection<FunctionResolveException> matchErrors) {
    if (this.sig != null) {
      return super.resolve(argumentsInfo, matchErrors);
    }
    // Because argIndex stays 0, a rejected argument list with any arguments is blamed on argument
    // 1 with expected type ANY. An empty list is reported as an invocation failure instead.
    int argIndex = 0;
    try {
      return getSignatureFromUserCode(this, metaFunction.getResources(), argumentsInfo);
    } catch (IllegalArgumentException ex) {
      ex.printStackTrace();
      if (argIndex < argumentsInfo.getArguments().size()) {
        matchErrors.add(new FunctionArgumentTypeException(argIndex + 1, PrimitiveTypes.ANY,
                argumentsInfo.getArguments().get(argIndex).getType()));
      } else {
        matchErrors.add(new ResolveMethodInvokingException(udfClass, ex));
      }
    } catch (Throwable ex) {
      matchErrors.add(new ResolveMethodInvokingException(udfClass, ex));
    }
    return null;
  }

  @Override
  public FunctionSignature getSignature() {
    return sig;
  }

  public boolean isPreferWritable() {
    return preferWritable;
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.TABLE_VALUED;
  }

  @Override
  protected boolean allowResolveAnnotation() {
    return true;
  }

  @Override
  protected boolean allowVarSizeRetType() {
    return true;
  }

}
