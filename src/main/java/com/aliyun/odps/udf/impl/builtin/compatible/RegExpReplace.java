/*
 * Replaces regex matches in a subject string using a static Hive-compatible helper, so no setup is
 * needed.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.udf.UDF;

public final class RegExpReplace extends UDF {

  public String evaluate(String subject, String regex, String replacement) {
    return BuiltInFunctions.HiveCompatible_REGEXP_REPLACE(subject, regex, replacement);
  }
}
