/*
 * Raised for a UDF, identified by name and class path, under the invalid-overloads message key. It
 * keeps the failures collected for the individual overload attempts.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;

public class UdfNoOverloadsException extends UdfResolveException {
  private List<UdfResolveException> exceptions;
  public UdfNoOverloadsException(String name, String classPath, List<UdfResolveException> exceptions) {
    super("function.udf.invalid.overloads", name, classPath);
    this.exceptions = exceptions;
  }

  public List<UdfResolveException> getInnerExceptions() {
    return exceptions;
  }
}
