/*
 * Evaluates LIKE and RLIKE by translating or compiling patterns to java.util.regex. Each instance
 * keeps the last pattern string and its compiled form, so repeated calls with the same pattern
 * skip recompilation. LIKE must match the whole string, while RLIKE succeeds on any matching
 * substring.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;

import java.util.regex.Pattern;

public class BuiltInStringOperators extends BuiltInFunctionProvider {
  private java.util.regex.Pattern currentCompiledLikePattern;
  private String prevLikePattern;
  private java.util.regex.Pattern currentCompiledRLikePattern;
  private String prevRLikePattern;

  @RangeOfInputTraits(value = BuiltInStringOperatorRangeOfInput.LikeRangeOfInput.class, available = true)
  public Boolean LIKE(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion String s, @NullPropagation(notNulls = NotNullInferenceStrategy.ALL) @NoConversion String pattern) {
    if (s == null || pattern == null) {
      return null;
    }

    // prevLikePattern starts null, so the first call always compiles; after that, only a changed
    // pattern recompiles.
    if (!pattern.equals(prevLikePattern)) {
      prevLikePattern = pattern;
      currentCompiledLikePattern = java.util.regex.Pattern.compile(toRlikePattern(pattern));
    }

    return currentCompiledLikePattern.matcher(s).matches();
  }

  public Boolean RLIKE(@NullPropagation @NoConversion String s, @NullPropagation @NoConversion String pattern) {
    if (s == null || pattern == null) {
      return null;
    }

    // An empty regex would find a match in every string, so Hive-compatible mode returns false for
    // it instead.
    if (hiveCompatible && pattern.length() == 0) {
      return false;
    }

    if (!pattern.equals(prevRLikePattern)) {
      prevRLikePattern = pattern;
      currentCompiledRLikePattern = java.util.regex.Pattern.compile(pattern);
    }

    return currentCompiledRLikePattern.matcher(s).find();
  }

  /**
   * A backslash before _ or % makes that character literal, _ becomes any single character and %
   * any run of characters. Every other character, including a lone backslash, is quoted. For
   * example a\_b% becomes \Qa\E_\Qb\E.*, which matches strings starting with a_b.
   */
  public static String toRlikePattern(String str) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '\\' && i + 1 < str.length()) {
        char nextc = str.charAt(i + 1);
        if (nextc == '_' || nextc == '%') {
          sb.append(nextc);
          i++;
          continue;
        }
      }
      if (c == '_') {
        sb.append('.');
      } else if (c == '%') {
        sb.append(".*");
      } else {
        sb.append(java.util.regex.Pattern.quote(Character.toString(c)));
      }
    }
    return sb.toString();
  }
}
