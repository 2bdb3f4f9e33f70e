package com.aliyun.odps.lot.cbo.utils;

import java.util.regex.Pattern;

/**
 * Checks column names against the naming rules of the table store that keeps column statistics:
 * letters, digits and underscores, not starting with a digit, at most 255 characters.
 */
public final class ColumnValidator {

  private static final Pattern OTS_COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]{0,254}");

  private ColumnValidator() {
  }

  public static boolean isValidForOts(String name) {
    // One leading character plus up to 254 more gives 255. "a_1" passes; "1a" and null fail.
    return name != null && OTS_COLUMN_NAME.matcher(name).matches();
  }
}
