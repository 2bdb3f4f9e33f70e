/*
 * Formats strings, SQL dates and timestamps through a shared date-time function object that setup
 * binds to the Hive-compatible context. Only the Date overload changes its input before
 * formatting.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctions;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import java.sql.Date;
import java.sql.Timestamp;

public final class DateFormat extends UDF {

  BuiltInDateTimeFunctions func = new BuiltInDateTimeFunctions();

  @Override
  public void setup(ExecutionContext ctx) throws  UDFException {
    // Must run before any evaluate call so that func applies Hive semantics and the project time
    // zone.
    func.initialize(HiveCompatibleFunctionExecutionContext.INSTANCE);
  }

  public String evaluate(String s, String fmt) {
    return func.DATE_FORMAT(s, fmt);
  }

  public String evaluate(Date d, String fmt) {
    if (d == null || fmt == null){
      return null;
    }
    // Shifts the caller's own Date object by the project zone's offset at that instant, for
    // example +8 hours in a UTC+8 zone.
    d.setTime(d.getTime() + ProjectTimezone.get().getOffset(d.getTime()));
    return func.DATE_FORMAT(d, fmt);
  }

  public String evaluate(Timestamp d, String fmt) {
    return func.DATE_FORMAT(d, fmt);
  }
}
