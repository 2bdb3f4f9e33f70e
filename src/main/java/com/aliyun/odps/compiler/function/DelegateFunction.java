/*
 * Wraps a FunctionType as a Function. The constructor builds a signature from the type's parameter
 * and return types, and resolve checks call arguments against that signature. invoke hands
 * execution to a Function instance carried by the resolved signature. initialize must run before
 * resolve, because resolve uses the TypeConversion it stores.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * 代理一个FunctionType
 *
 */
public class DelegateFunction implements Function {

  private final FunctionSignature sig;
  /**
   * Stays null until initialize is called, and resolve dereferences it for every argument.
   */
  private TypeConversion typeConversion;

  public DelegateFunction(FunctionType funType) {
    List<FunctionParameterInfo> parameterInfos = new ArrayList<>();
    List<Type> params = funType.getParams();
    if (params != null) {
      for (int i = 0; i < params.size(); ++i) {
        // Parameters are named p0, p1 and so on by position; a null parameter list gives a
        // signature with no parameters.
        parameterInfos.add(new SimpleFunctionParameterInfo("p" + i, params.get(i)));
      }
    }
    // The name comes from the identity hash of the FunctionType object, so delegates wrapping the
    // same object get the same name.
    sig = new SimpleFunctionSignature("delegate" + System.identityHashCode(funType),
                                      parameterInfos,
                                      new SimpleFunctionParameterInfo("ret", funType.getReturnType()));
  }

  @Override
  public String getName() {
    return sig.getName();
  }

  @Override
  public FunctionSignature getSignature() {
    return sig;
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo argumentsInfo,
                                           Collection<FunctionResolveException> matchErrors) {
    // 使用内部instance引用代理该Function的调用
    FunctionSignature sig = getSignature();
    Type returnType = sig.getReturnType().getType();
    FunctionUtil.checkArgumentCount(sig.getParametersInfo(), argumentsInfo, matchErrors);
    // On a count mismatch no per-argument types are computed, and the result carries null argument
    // types.
    if (!matchErrors.isEmpty()) {
      return new SimpleResolvedFunctionSignature(this, null, returnType);
    }
    List<FunctionParameterInfo> parameters = getSignature().getParametersInfo().getParameters();

    int numOfArgs = argumentsInfo.getArguments().size();
    List<? extends FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
    int numOfParams = parameters.size();

    List<Type> argumentTypes = new ArrayList<Type>(numOfArgs);
    for (int i = 0; i < numOfArgs; ++i) {
      Type argType = arguments.get(i).getType();
      // Arguments past the parameter list are checked against the last parameter; with 2
      // parameters and 4 arguments, arguments 2 and 3 both use parameter 1's type.
      Type paramType = i >= numOfParams ?
              parameters.get(numOfParams - 1).getType() : parameters.get(i).getType();
      // A mismatch is recorded and the loop goes on, so every bad argument is reported in one
      // pass.
      if (!typeConversion.canAssignTo(argType, paramType)) {
        matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
      }
      // An ANY parameter records the argument's own type instead of ANY.
      Type targetType = (paramType == PrimitiveTypes.ANY) ? argType : paramType;
      argumentTypes.add(targetType);
    }

    return new SimpleInstanceMethodResolvedFunctionSignature(this, argumentTypes, returnType);
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    // The resolved signature must be an InstanceMethodResolvedFunctionSignature whose instance is
    // a Function, or these casts throw ClassCastException.
    Object instance = ((InstanceMethodResolvedFunctionSignature) resolvedSig).getInstance();
    return ((Function) instance).invoke(resolvedSig, args);
  }

  @Override
  public boolean isBuiltIn() {
    return false;
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  @Override
  public boolean isDeterministic() {
    return false;
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.typeConversion = context.getTypeConversion();
  }

}
