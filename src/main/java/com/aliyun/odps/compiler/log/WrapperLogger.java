/*
 * Forwards items to the wrapped logger and turns warnings and errors into formatted lines kept in
 * three lists, plus the public hasError and hasWarning flags. Warnings go to errors or
 * weakWarnings depending on warningAsError, and also to warnings unless warningDisable is set. Any
 * other level that passes the severity check becomes an error line prefixed with an ODPS error
 * code. getMessage joins the error lines.
 */
package com.aliyun.odps.compiler.log;

import com.aliyun.odps.compiler.EnvironmentConstants;

import java.util.ArrayList;

public class WrapperLogger extends DecoratorLogger {

  public boolean hasError = false;
  public boolean hasWarning = false;
  private ArrayList<String> warnings;
  private ArrayList<String> weakWarnings;
  private ArrayList<String> errors;

  private final boolean warningAsError;

  boolean reportMessageKey;
  boolean warningDisable;

  // reportMessageKey: 在输出中附加 message key
  // warningDisable:   true 时不记录到 warnings
  // warningAsError:   true 时 warning 记为 error
  public WrapperLogger(Logger logger,
                       boolean reportMessageKey,
                       boolean warningDisable,
                       boolean warningAsError) {
    super(logger);
    this.warnings = new ArrayList<>();
    this.weakWarnings = new ArrayList<>();
    this.errors = new ArrayList<>();
    this.reportMessageKey = reportMessageKey;
    this.warningDisable = warningDisable;
    this.warningAsError = warningAsError;
  }

  @Override
  public void log(LogItem item) {
    super.log(item);
    // Items whose severity value is above WARNING's are only forwarded and never recorded.
    if (item.getLevel().getSeverity() > LogLevel.WARNING.getSeverity()) {
      return;
    }

    TokenPosition pos = item.getPos();
    // Position becomes "line,col", for example "3,7", or stays empty when the item has no
    // position.
    String posStr = pos == null ? "" : String.format("%d,%d", pos.getLine(), pos.getCol());
    String msg = LogItemMessage.getSimpleMessage(item);

    final LogLevel logLevel = item.getLevel();
    if (logLevel == LogLevel.WARNING) {
      StringBuilder warning = new StringBuilder();
      // 根据warningAsError设置warning前缀。
      warning.append(warningAsError ? "WARNING_AS_ERROR:[" : "WARNING:[").append(posStr).append("] ");
      if (reportMessageKey) {
        warning.append(item.getMessageKey()).append(" - ");
      }
      // This adds a second space after "] ", so a plain warning reads "WARNING:[3,7]  msg".
      warning.append(" ").append(msg);
      String warningInfo = warning.toString();
      if (warningAsError) {
        hasError = true;
        errors.add(warningInfo);
      } else {
        weakWarnings.add(warningInfo);
      }
      if (!warningDisable) {
        hasWarning = true;
        warnings.add(warningInfo);
      }
    } else {
      // Any level other than WARNING that reaches here counts as an error.
      hasError = true;
      StringBuilder error = new StringBuilder();
      String errorKey = item.getMessageKey();
      String odpsErrorMessage = "Semantic analysis exception";
      String odpsErrorCode = "ODPS-0130071";

      // 将 message key 映射为 ODPS 错误码及错误信息
      if (EnvironmentConstants.sqlTaskErrorMapping.containsKey(errorKey)) {
        odpsErrorCode = EnvironmentConstants.sqlTaskErrorMapping.getString(errorKey);
        if (EnvironmentConstants.sqlTaskErrorMapping.containsKey(odpsErrorCode)) {
          odpsErrorMessage = EnvironmentConstants.sqlTaskErrorMapping.getString(odpsErrorCode);
        }
      } else if (errorKey.startsWith("ParseError") || errorKey.startsWith("UnexpectedTokenError")) {
        odpsErrorCode = "ODPS-0130161";
        odpsErrorMessage = "Parse exception";
      }

      // With defaults and no message key, the line reads "ODPS-0130071:[3,7] Semantic analysis
      // exception - msg".
      error.append(odpsErrorCode).append(":[").append(posStr).append("] ");
      if (reportMessageKey) {
        error.append(item.getMessageKey()).append(" - ");
      }
      error.append(odpsErrorMessage).append(" - ");

      error.append(msg);
      errors.add(error.toString());
    }

  }

  @Override
  public final void log(LogItemGroup e) {
    super.log(e);
    // Each member also passes through log(LogItem), so it is recorded and forwarded on its own as
    // well.
    for (LogItem item : e.getItems()) {
      log(item);
    }
  }

  /**
   * Each error ends with '\n', including the last one; no errors gives "".
   */
  public String getMessage() {
    if (errors.isEmpty()) {
      return "";
    }
    StringBuilder ret = new StringBuilder();
    for (String e : errors) {
      ret.append(e).append('\n');
    }
    return ret.toString();
  }

  /**
   * These getters return the live lists, so changes by callers show up here.
   */
  public ArrayList<String> getWarnings() {
    return warnings;
  }
  public ArrayList<String> getWeakWarnings() {
    return weakWarnings;
  }


  public ArrayList<String> getErrors() {
    return errors;
  }
}
