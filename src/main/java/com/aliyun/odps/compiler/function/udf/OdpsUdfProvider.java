/*
 * Loads the UDF function objects for one metadata function; providers receive the execution
 * context and must be closed.
 */
package com.aliyun.odps.compiler.function.udf;

import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.meta.Function;

import java.io.Closeable;
import java.util.List;

public interface OdpsUdfProvider extends FunctionExecutionContextInsider, Closeable {

  List<? extends UdfFunction> loadFunctions(Function function);
}
