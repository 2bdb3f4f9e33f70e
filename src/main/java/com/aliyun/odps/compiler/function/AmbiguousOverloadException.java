/*
 * Resolution error that holds the arguments being resolved and a list of resolved candidate
 * signatures, each exposed through a getter.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;

public class AmbiguousOverloadException extends FunctionResolveException{
  final FunctionArgumentsInfo argumentsInfo;
  final List<ResolvedFunctionSignature> candidates;

  public AmbiguousOverloadException(FunctionArgumentsInfo argumentsInfo, List<ResolvedFunctionSignature> candidates) {
    this.argumentsInfo = argumentsInfo;
    this.candidates = candidates;
  }

  public FunctionArgumentsInfo getArgumentsInfo() {
    return argumentsInfo;
  }

  public List<ResolvedFunctionSignature> getCandidates() {
    return candidates;
  }
}
