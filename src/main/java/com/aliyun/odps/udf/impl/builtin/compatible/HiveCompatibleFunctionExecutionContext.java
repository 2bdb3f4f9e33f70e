/*
 * Supplies one shared execution context that puts the builtin function objects in Hive-compatible
 * mode. It sets strict UDF mode, non-legacy types, legacy decimals and the project time zone, and
 * gives no type conversion, metadata, logger or query time.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import java.sql.Timestamp;
import java.util.Properties;
import java.util.TimeZone;

public class HiveCompatibleFunctionExecutionContext implements FunctionExecutionContext {

  public static final HiveCompatibleFunctionExecutionContext INSTANCE =  new HiveCompatibleFunctionExecutionContext();

  @Override
  public TypeConversion getTypeConversion() {
    return null;
  }

  @Override
  public Properties getProperties() {
    // A new Properties is built on every call, so a caller that edits it cannot change what later
    // calls see.
    Properties properties = new Properties();
    properties.put("odps.sql.udf.strict.mode", "true");
    return properties;
  }

  @Override
  public Odps getOdps() {
    return null;
  }

  @Override
  public Logger getLogger() {
    return null;
  }

  @Override
  public boolean isHiveCompatible() {
    return true;
  }

  @Override
  public boolean usingLegacyTypes() {
    return false;
  }

  @Override
  public boolean usingLegacyDecimal() {
    return true;
  }

  @Override
  public Timestamp getQueryTimestamp() {
    return null;
  }

  @Override
  public TimeZone getProjectTimeZone() {
    // Read on every call, so the zone follows ProjectTimezone at that moment rather than when
    // INSTANCE was created.
    return ProjectTimezone.get();
  }
}
