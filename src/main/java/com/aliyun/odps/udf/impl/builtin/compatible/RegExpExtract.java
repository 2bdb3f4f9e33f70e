/*
 * Extracts a regex match from a string through a static Hive-compatible helper. One overload takes
 * a group index, and the other leaves that choice to the helper.
 */
package com.aliyun.odps.udf.impl.builtin.compatible;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.udf.UDF;

public final class RegExpExtract extends UDF {

  public String evaluate(String subject, String regex, Long index) {
    return BuiltInFunctions.HiveCompatible_REGEXP_EXTRACT(subject, regex, index);
  }

  public String evaluate(String subject, String regex) {
    return BuiltInFunctions.HiveCompatible_REGEXP_EXTRACT(subject, regex);
  }
}
