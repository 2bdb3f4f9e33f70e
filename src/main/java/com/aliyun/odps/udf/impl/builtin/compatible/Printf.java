/*
 * Formats a pattern with any number of arguments through a Hive builtin function object that setup
 * binds to the shared Hive-compatible context.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInFunctions;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDF;

public class Printf extends UDF {

  private HiveBuiltInFunctions func = new HiveBuiltInFunctions();
  @Override
  public void setup(ExecutionContext ctx){
    func.initialize(HiveCompatibleFunctionExecutionContext.INSTANCE);
  }

  public String evaluate(String fmt, Object... args) {
    return func.PRINTF(fmt, args);
  }
}
