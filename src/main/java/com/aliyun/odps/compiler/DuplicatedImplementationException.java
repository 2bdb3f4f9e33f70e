/*
 * Function-resolution failure that carries the two resolved signatures found to clash; getSigs
 * returns them as a two-element array.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;

public class DuplicatedImplementationException extends
                                              FunctionResolveException {
  ResolvedFunctionSignature sig1, sig2;

  public DuplicatedImplementationException(ResolvedFunctionSignature sig1,
                                           ResolvedFunctionSignature sig2) {
    this.sig1 = sig1;
    this.sig2 = sig2;
  }

  /**
   * Builds a fresh array on each call, ordered sig1 then sig2.
   */
  public ResolvedFunctionSignature[] getSigs() {
    return new ResolvedFunctionSignature[] {sig1, sig2};
  }

}
