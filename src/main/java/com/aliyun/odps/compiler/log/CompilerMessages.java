/*
 * Formats compiler messages. Format strings are looked up by key in the "compiler" resource
 * bundle, which is loaded once when the class initializes, kept in a static map, and then filled
 * with params through String.format.
 */
package com.aliyun.odps.compiler.log;

import java.util.HashMap;
import java.util.ResourceBundle;

public class CompilerMessages {
  public static final ResourceBundle compilerMessages;

  static {
    compilerMessages = ResourceBundle.getBundle("compiler");
  }

  public static String formatLogItemMessage(LogItem logItem) {
    // Uses the format the item already carries instead of a bundle lookup.
    return formatMessage0(logItem.getFormat(), logItem.getParams());
  }

  public static String formatMessage(String messageKey, Object... params) {
    return String.format(getFormat(messageKey), params);
  }

  private static String formatMessage0(String format, Object... params) {
    return String.format(format, params);
  }

  static HashMap<String, String> formatCache = new HashMap<>();
  static String getFormat(String messageKey) {
    String format = formatCache.get(messageKey);
    if (format == null) {
      // An unknown key makes getString throw MissingResourceException, so nothing is cached for
      // it; later calls with a known key skip the bundle.
      format = compilerMessages.getString(messageKey);
      formatCache.put(messageKey, format);
    }

    return format;
  }
}
