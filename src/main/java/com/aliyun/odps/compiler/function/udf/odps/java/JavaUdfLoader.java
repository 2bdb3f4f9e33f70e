/*
 * Contract for turning a Java class and its function metadata into the list of loaded functions.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.meta.Function;

public interface JavaUdfLoader extends FunctionExecutionContextInsider {
  LoadedFunctions<?> loadFunctions(Class<?> clazz, Function metaFunction);
}
