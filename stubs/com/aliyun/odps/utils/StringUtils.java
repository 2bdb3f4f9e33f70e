// Stand-in for the compute-service SDK's string helpers (outside code), handing on to commons-lang3.
package com.aliyun.odps.utils;

public class StringUtils {

  private StringUtils() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(String s) {
    return org.apache.commons.lang3.StringUtils.isEmpty(s);
  }

  public static boolean isBlank(String s) {
    return org.apache.commons.lang3.StringUtils.isBlank(s);
  }

  public static boolean isNotBlank(String s) {
    return org.apache.commons.lang3.StringUtils.isNotBlank(s);
  }

  public static String join(Object[] array, char separator) {
    return org.apache.commons.lang3.StringUtils.join(array, separator);
  }

  public static String join(Object[] array, String separator) {
    return org.apache.commons.lang3.StringUtils.join(array, separator);
  }

  public static String strip(String s, String stripChars) {
    return org.apache.commons.lang3.StringUtils.strip(s, stripChars);
  }
}
