/*
 * Tests a subject string against a regular expression with a static Hive-compatible matcher, so no
 * setup is needed.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.udf.UDF;

public final class RLIKE extends UDF {

  public Boolean evaluate(String subject, String regex) {
    return BuiltInFunctions.HiveCompatible_RLIKE(subject, regex);
  }
}
