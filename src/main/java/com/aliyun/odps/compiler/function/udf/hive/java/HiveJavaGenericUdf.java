/*
 * Wraps a Hive UDF or GenericUDF class as a scalar function; resolution and the unsupported invoke
 * come unchanged from HiveJavaUdfFunction.
 */
package com.aliyun.odps.compiler.function.udf.hive.java;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.meta.Function;

public class HiveJavaGenericUdf extends HiveJavaUdfFunction implements ScalarFunction {
  public HiveJavaGenericUdf(Function metaFunction, Class<?> clazz) {
    super(metaFunction, clazz);
  }


  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }
}
