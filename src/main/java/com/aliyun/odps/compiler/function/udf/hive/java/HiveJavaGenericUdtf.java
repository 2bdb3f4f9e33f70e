/*
 * Wraps a Hive GenericUDTF class as a table-valued function, reusing the Hive type resolution of
 * HiveJavaUdfFunction. Direct invocation throws UnsupportedOperationException here, as it does in
 * the superclass.
 */
package com.aliyun.odps.compiler.function.udf.hive.java;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.TableFunction;
import com.aliyun.odps.compiler.meta.Function;

public class HiveJavaGenericUdtf extends HiveJavaUdfFunction implements TableFunction {

  public HiveJavaGenericUdtf(Function metaFunction, Class udfClass) {
    super(metaFunction, udfClass);
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.TABLE_VALUED;
  }
}
