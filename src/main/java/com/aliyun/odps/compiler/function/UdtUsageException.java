/*
 * Argument type error for a UDT value where none is allowed; its expected type reads "NON UDT".
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;

public class UdtUsageException extends FunctionArgumentTypeException {

  public UdtUsageException(int argumentIndex, Type actualType) {
    super(argumentIndex, null, actualType);
  }

  @Override
  public String getExpectedType() {
    return "NON UDT";
  }
}
