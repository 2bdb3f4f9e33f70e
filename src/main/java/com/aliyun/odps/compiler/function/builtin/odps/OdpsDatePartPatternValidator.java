/*
 * Accepts an argument only if it is a String equal, ignoring case, to one of eleven date-part
 * names, so "YYYY" and "Hour" pass; the null check is an assert, active only when assertions are
 * enabled.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.ArgumentValidator;

public class OdpsDatePartPatternValidator implements ArgumentValidator {

  static final String[] LEGAL_DATE_FORMATS = new String[] {
      "dd", "mm", "yyyy", "mi", "ss",
      "year", "month", "mon", "day", "hour", "hh"
  };

  @Override
  public boolean test(Object argValue) {
    assert argValue != null;
    if (!(argValue instanceof String)) {
      return false;
    }

    String argStr = (String) argValue;
    for (int i = 0; i < LEGAL_DATE_FORMATS.length; i++) {
      if (argStr.equalsIgnoreCase(LEGAL_DATE_FORMATS[i])) {
        return true;
      }
    }
    return false;
  }
}
