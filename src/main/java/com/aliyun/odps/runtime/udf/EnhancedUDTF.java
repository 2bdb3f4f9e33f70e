/*
 * UDTF extension whose init receives argument info and returns a Type, throwing UDFException.
 */
package com.aliyun.odps.runtime.udf;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.UDFException;

public interface EnhancedUDTF {
  Type init(FunctionArgumentsInfo args) throws UDFException;
}
