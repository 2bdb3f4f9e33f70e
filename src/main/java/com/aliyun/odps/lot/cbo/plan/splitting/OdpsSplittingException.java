/*
 * Unchecked exception for split planning, with helpers that render any Throwable's stack trace as
 * a string.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OdpsSplittingException extends RuntimeException {
  public OdpsSplittingException() {
  }

  public OdpsSplittingException(String msg) {
    super(msg);
  }

  public OdpsSplittingException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public OdpsSplittingException(Throwable cause) {
    super(cause);
  }

  public String getStackTraceStr() {
    return getStackTraceString(this);
  }

  public static String getStackTraceString(Throwable exception) {
    StringWriter sw = new StringWriter();
    try (PrintWriter w = new PrintWriter(sw)) {
      exception.printStackTrace(w);
      return sw.toString();
    }
  }

  public static String debugString(Throwable exception) {
    // replaceAll takes a regex, so the dot is escaped; "Foo.java:42" becomes "Foo.java#42".
    return getStackTraceString(exception).replaceAll("\\.java:", "\\.java#");
  }

}
