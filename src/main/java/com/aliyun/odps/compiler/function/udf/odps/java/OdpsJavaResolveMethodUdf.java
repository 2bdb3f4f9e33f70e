/*
 * Scalar UDF for classes with a resolve(ObjectInspector[]) method. It has no fixed signature, and
 * each call site's signature comes from getSignatureFromUserCode, given the argument info and the
 * function's resources.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolveMethodInvokingException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OdpsJavaResolveMethodUdf extends OdpsJavaUdfFunction implements ScalarFunction {

  List<Resource> resources;

  OdpsJavaResolveMethodUdf(Function metaFunction, Class udfClass) {
    super(metaFunction, udfClass);
    // Resources of the function metadata, passed to the user-code signature lookup.
    this.resources = metaFunction.getResources();
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                           Collection<FunctionResolveException> matchErrors) {

    // Argument types are gathered before the lookup so that a failed lookup can still return a
    // signature with these types.
    List<Type> paramTypes = new ArrayList<>();

    try {
      for (int i = 0; i < argumentsInfo.getArguments().size(); i++) {
        FunctionArgumentInfo argumentInfo = argumentsInfo.getArguments().get(i);
        paramTypes.add(argumentInfo.getType());
      }
      return getSignatureFromUserCode(this, resources, argumentsInfo);
    } catch (Throwable e) {
      matchErrors.add(new ResolveMethodInvokingException(udfClass, e));
      return new SimpleResolvedFunctionSignature(this, paramTypes, null);
    }
  }

  @Override
  public FunctionSignature getSignature() {
    // Null, because there is no signature before the arguments are known.
    return null;
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }
}
