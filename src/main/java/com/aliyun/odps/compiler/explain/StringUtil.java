/*
 * Static string helpers for building text: joining items with a delimiter into a new or supplied
 * buffer, padding with blanks, null-tolerant case conversion and indentation by nesting level.
 */
package com.aliyun.odps.compiler.explain;

import java.util.function.BiFunction;

public class StringUtil {

  public static String join(String delimit, Iterable<String> list) {
    return join(new StringBuilder(), delimit, list).toString();
  }

  /**
   * Appends into the caller's buffer and returns that same buffer so calls can be chained; a null
   * list leaves the buffer untouched, and the delimiter goes only between items, so ["a","b"] with
   * "," adds "a,b".
   */
  public static StringBuilder join(StringBuilder buf, String delimit, Iterable<String> list) {
    if (list == null) {
      return buf;
    }

    boolean first = true;
    for (String item : list) {
      if (!first) {
        buf.append(delimit);
      } else {
        first = false;
      }

      buf.append(item);
    }

    return buf;
  }

  /**
   * Uses each item's toString, so a null item throws NullPointerException.
   */
  public static <T> StringBuilder appendList(StringBuilder buf, String delimit, Iterable<T> list) {
    return appendList(buf, delimit, list, (sb, i) -> sb.append(i.toString()));
  }

  /**
   * Same delimiter placement as join, but how each item is written is left to the appender, which
   * gets the shared buffer.
   */
  public static <T> StringBuilder appendList(StringBuilder buf, String delimit, Iterable<T> list,
      BiFunction<StringBuilder, T, StringBuilder> appender) {
    if (list == null) {
      return buf;
    }

    boolean first = true;
    for (T item : list) {

      if (!first) {
        buf.append(delimit);
      } else {
        first = false;
      }

      appender.apply(buf, item);
    }

    return buf;
  }

  /**
   * A negative length throws NegativeArraySizeException; zero gives an empty string.
   */
  public static String makeBlank(int length) {
    char[] ret = new char[length];

    for (int i = 0; i < ret.length; ++i) {
      ret[i] = ' ';
    }

    return new String(ret);
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static String toUpperCase(String str) {
    if(str == null) {
      return null;
    }
    return str.toUpperCase();
  }

  public static String toLowerCase(String str) {
    if(str == null) {
      return null;
    }
    return str.toLowerCase();
  }

  public static final String IntentBase = "    ";

  /**
   * Repeats the four-space unit level times, so level 2 gives eight spaces and zero or a negative
   * level gives an empty string.
   */
  public static String getIntent(int level) {
    StringBuilder ret = new StringBuilder();
    while (level-- > 0) {
      ret.append(IntentBase);
    }
    return ret.toString();
  }
}
