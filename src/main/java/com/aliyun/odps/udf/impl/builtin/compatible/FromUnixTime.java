/*
 * Converts Unix time values to strings through a Hive date-time function object, which setup binds
 * to the shared Hive-compatible context before either overload is used.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInDateTimeFunctions;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.UDFException;

public final class FromUnixTime extends UDF {

  private HiveBuiltInDateTimeFunctions func = new HiveBuiltInDateTimeFunctions();

  @Override
  public void setup(ExecutionContext ctx) throws UDFException {
    func.initialize(HiveCompatibleFunctionExecutionContext.INSTANCE);
  }

  public String evaluate(Long unixtime) {
    // Leaves the output format to the library's default.
    return func.FROM_UNIXTIME(unixtime);
  }

  public String evaluate(Long unixtime, String format) {
    return func.FROM_UNIXTIME(unixtime, format);
  }
}
