/*
 * Turns strings, dates and timestamps into Long Unix time values. The string overloads use the
 * instance that setup binds to the Hive-compatible context, while the Date and Timestamp overloads
 * call static methods.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInDateTimeFunctions;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.UDFException;

import java.sql.Timestamp;
import java.util.Date;

public final class UnixTimestamp extends UDF {


  HiveBuiltInDateTimeFunctions func = new HiveBuiltInDateTimeFunctions();

  @Override
  public void setup(ExecutionContext ctx) throws UDFException {
    func.initialize(HiveCompatibleFunctionExecutionContext.INSTANCE);
  }


  public Long evaluate(String s) {
    return func.UNIX_TIMESTAMP(s);
  }

  public Long evaluate(String date, String pattern) {
    return func.UNIX_TIMESTAMP(date, pattern);
  }

  public Long evaluate(Date date){
    return HiveBuiltInDateTimeFunctions.UNIX_TIMESTAMP(date);
  }

  /**
   * A Timestamp argument resolves here rather than to the java.util.Date overload, because
   * Timestamp is the more specific subtype.
   */
  public Long evaluate(Timestamp date){
    return HiveBuiltInDateTimeFunctions.UNIX_TIMESTAMP(date);
  }
}
