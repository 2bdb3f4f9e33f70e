/*
 * Marks a Python function as a scalar function: it keeps the given signature unchanged and relies
 * on the base class for resolution, reporting the SCALAR category.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.meta.Function;

public class OdpsPythonUdf extends OdpsPythonUdfFunction implements ScalarFunction {

  OdpsPythonUdf(Function function, FunctionSignature sig) {
    super(function, sig);
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }
}
