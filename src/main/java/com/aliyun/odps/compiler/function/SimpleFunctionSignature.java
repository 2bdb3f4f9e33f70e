/*
 * Names a function and pairs its parameter description with a return parameter. Subclasses can
 * build one in steps, using the protected name-only constructor and the two setters. The public
 * constructors take everything at once; the list form wraps the parameters in a
 * SimpleFunctionParametersInfo with no modifier requirements.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;

public class SimpleFunctionSignature implements FunctionSignature {

  String name;
  FunctionParametersInfo parametersInfo;
  FunctionParameterInfo returnParam;

  protected SimpleFunctionSignature(String name) {
    this.name = name;
  }

  protected void setParametersInfo(FunctionParametersInfo parametersInfo) {
    this.parametersInfo = parametersInfo;
  }

  protected void setReturnParam(FunctionParameterInfo returnParam) {
    this.returnParam = returnParam;
  }

  public SimpleFunctionSignature(String name, FunctionParametersInfo parametersInfo, FunctionParameterInfo returnParam) {
    this.name = name;
    this.parametersInfo = parametersInfo;
    this.returnParam = returnParam;
  }

  public SimpleFunctionSignature(String name, List<FunctionParameterInfo> parameters, FunctionParameterInfo returnParam) {
    this(name, new SimpleFunctionParametersInfo(parameters), returnParam);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public FunctionParametersInfo getParametersInfo() {
    return parametersInfo;
  }

  @Override
  public FunctionParameterInfo getReturnType() {
    return returnParam;
  }

  @Override
  public String toString() {
    // Prints the return type, the name and then the parameters' own text, e.g. "T f(T a, T b)".
    // Both returnParam and parametersInfo must be set before this is called.
    return returnParam.getType() + " " + name + parametersInfo;
  }
}
