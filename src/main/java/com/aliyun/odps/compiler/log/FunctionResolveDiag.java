/*
 * A diagnostic log item with a fixed DIAG level, category and message key, DUMMY as both its start
 * and end position, and the time of construction as its timestamp.
 */
package com.aliyun.odps.compiler.log;

public class FunctionResolveDiag implements LogItem {
  private long time = System.currentTimeMillis();

  private String message;

  public FunctionResolveDiag(String message) {
    this.message = message;
  }

  @Override
  public LogLevel getLevel() {
    return LogLevel.DIAG;
  }

  @Override
  public long getTimeMillis() {
    return time;
  }

  @Override
  public TokenPosition getPos() {
    return TokenPosition.DUMMY;
  }

  @Override
  public TokenPosition getEndPos() {
    return TokenPosition.DUMMY;
  }

  @Override
  public String getCategory() {
    return "FunctionResolve";
  }

  @Override
  public String getMessageKey() {
    return "FunctionResolve.diagnose";
  }

  @Override
  public String getFormat() {
    // "%s" with the message as its only parameter prints the text literally, so a "%" inside it is
    // never read as a format directive.
    return "%s";
  }

  @Override
  public Object[] getParams() {
    return new Object[]{message};
  }

  @Override
  public String toString() {
    return LogItemMessage.getMessage(this);
  }
}
