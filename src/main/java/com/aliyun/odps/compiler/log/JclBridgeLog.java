/*
 * Adapts the Commons Logging Log interface onto this package's Logger. Every call builds a
 * JclLogItem carrying the bridge's category, a level and the logged object, plus the throwable
 * when one is given, and sends it to the wrapped Logger. The enabled checks report debug and trace
 * as off and the other levels as on, but the logging methods forward every call regardless, so
 * callers that skip the checks still reach the Logger.
 */
package com.aliyun.odps.compiler.log;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class JclBridgeLog implements Log {
  private final String category;
  private final Logger logger;

  /**
   * Log item without a source position, whose whole text is the logged values joined by commas.
   */
  static class JclLogItem implements LogItem {
    private final Object[] values;
    private final LogLevel level;
    private final String category;
    private final long timeMillis;

    JclLogItem(String category, LogLevel level, long timeMillis, Object[] values) {
      this.category = category;
      this.level = level;
      this.values = values;
      this.timeMillis = timeMillis;
    }

    @Override
    public LogLevel getLevel() {
      return level;
    }

    @Override
    public long getTimeMillis() {
      return timeMillis;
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
      return category;
    }

    @Override
    public String getMessageKey() {
      return "log";
    }

    /**
     * The joined values act as the format string, with each "%" in a logged value doubled so it
     * is printed as written.
     */
    @Override
    public String getFormat() {
      // For example, values ["50% done", ex] give "50%% done,java.lang.RuntimeException: boom",
      // which formats back to the original text; StringUtils.join writes null values as empty
      // strings.
      return StringUtils.join(values, ",").replace("%", "%%");
    }

    @Override
    public Object[] getParams() {
      // String.format ignores these params because, once escaped, the format holds no conversion
      // that takes an argument.
      return values;
    }

    public static JclLogItemBuilder builder() {
      return new JclLogItemBuilder();
    }
  }

  private static class JclLogItemBuilder {
    private Object[] objs;
    private String category;
    private LogLevel level;
    private long time;

    JclLogItemBuilder() {

    }

    public JclLogItemBuilder objects(Object[] objects) {
      objs = objects;
      return this;
    }

    public JclLogItemBuilder category(String category) {
      this.category = category;
      return this;
    }

    public JclLogItemBuilder level(LogLevel level) {
      this.level = level;
      return this;
    }

    public JclLogItemBuilder timeMillis(long time) {
      this.time = time;
      return this;
    }

    public LogItem build() {
      // The bridge never sets a time, so it stays 0 and the current clock is stamped at build; any
      // value of 0 or below counts as unset.
      if (time <= 0) {
        time = System.currentTimeMillis();
      }
      return new JclLogItem(category, level, time, objs);
    }
  }

  /**
   * category is the name the factory was asked for, e.g. a class name, and tags every forwarded
   * item.
   */
  public JclBridgeLog(String category, Logger logger) {
    this.category = category;
    this.logger = logger;
  }

  @Override
  public boolean isDebugEnabled() {
    return false;
  }

  @Override
  public boolean isErrorEnabled() {
    return true;
  }

  @Override
  public boolean isFatalEnabled() {
    return true;
  }

  @Override
  public boolean isInfoEnabled() {
    return true;
  }

  @Override
  public boolean isTraceEnabled() {
    return false;
  }

  @Override
  public boolean isWarnEnabled() {
    return true;
  }

  @Override
  public void trace(Object o) {
    // Forwarded at WARNING level, as are debug and warn.
    logger.log(JclLogItem.builder()
    .category(category)
    .objects(new Object[]{o})
    .level(LogLevel.WARNING)
    .build());
  }

  @Override
  public void trace(Object o, Throwable throwable) {
    logger.log(JclLogItem.builder()
    .category(category)
    .objects(new Object[]{o, throwable})
    .level(LogLevel.WARNING)
    .build());
  }

  @Override
  public void debug(Object o) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o})
        .level(LogLevel.WARNING)
        .build());
  }

  @Override
  public void debug(Object o, Throwable throwable) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o, throwable})
        .level(LogLevel.WARNING)
        .build());
  }

  @Override
  public void info(Object o) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o})
        .level(LogLevel.INFO)
        .build());
  }

  @Override
  public void info(Object o, Throwable throwable) {
    // The throwable becomes a second value, rendered through its toString after a comma in the
    // format text.
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o, throwable})
        .level(LogLevel.INFO)
        .build());
  }

  @Override
  public void warn(Object o) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o})
        .level(LogLevel.WARNING)
        .build());
  }

  @Override
  public void warn(Object o, Throwable throwable) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o, throwable})
        .level(LogLevel.WARNING)
        .build());
  }

  @Override
  public void error(Object o) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o})
        .level(LogLevel.ERROR)
        .build());
  }

  @Override
  public void error(Object o, Throwable throwable) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o, throwable})
        .level(LogLevel.ERROR)
        .build());
  }

  @Override
  public void fatal(Object o) {
    // FATAL is the most severe LogLevel, with severity 1.
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o})
        .level(LogLevel.FATAL)
        .build());
  }

  @Override
  public void fatal(Object o, Throwable throwable) {
    logger.log(JclLogItem.builder()
        .category(category)
        .objects(new Object[]{o, throwable})
        .level(LogLevel.FATAL)
        .build());
  }
}
