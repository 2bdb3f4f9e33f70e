/*
 * Wraps an existing execution context to add one integer, the array length found in the arguments,
 * and forwards every other query to the wrapped context. Code that needs the length reads it
 * through getArrayLensInArgs, while other code uses the wrapper like the original context.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.sql.Timestamp;
import java.util.Properties;
import java.util.TimeZone;

/**
 * 携带参数中数组长度信息的上下文
 * 其余内容转发给原上下文
 */
public class ArrayConstructionContext implements FunctionExecutionContext {
  private int arrayLensInArgs;
  private FunctionExecutionContext ctx;
  public ArrayConstructionContext(FunctionExecutionContext ctx, int arrayLensInArgs) {
    this.arrayLensInArgs = arrayLensInArgs;
    this.ctx = ctx;

  }
  public int getArrayLensInArgs() {
    return arrayLensInArgs;
  }

  /**
   * From here on, each method returns what the wrapped context returns.
   */
  @Override
  public TypeConversion getTypeConversion() {
    return ctx.getTypeConversion();
  }

  @Override
  public Odps getOdps() {
    return ctx.getOdps();
  }

  @Override
  public Properties getProperties() {
    return ctx.getProperties();
  }

  @Override
  public Logger getLogger() {
    return ctx.getLogger();
  }

  @Override
  public boolean isHiveCompatible() {
    return ctx.isHiveCompatible();
  }

  @Override
  public boolean usingLegacyTypes() {
    return ctx.usingLegacyTypes();
  }

  @Override
  public boolean usingLegacyDecimal() {
    return ctx.usingLegacyDecimal();
  }

  @Override
  public Timestamp getQueryTimestamp() {
    return ctx.getQueryTimestamp();
  }

  @Override
  public TimeZone getProjectTimeZone() {
    return ctx.getProjectTimeZone();
  }
}
