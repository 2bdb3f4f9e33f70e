// Stand-in for the middleware logger's Logger (com.taobao.middleware.logger), written from the
// service-discovery client's calls. It writes through slf4j, whose backend decides where the lines
// go; the level set here filters on top of that. The error/info forms with a leading code put the
// code in brackets before the message.
package com.taobao.middleware.logger;

public class Logger {

    private final org.slf4j.Logger delegate;

    private volatile Level level = Level.INFO;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public void setLevel(Level level) {
        this.level = level == null ? Level.INFO : level;
    }

    /**
     * With slf4j the backend decides whether lines also reach the parent loggers.
     */
    public void setAdditivity(boolean additivity) {
    }

    /**
     * With slf4j the backend owns the appenders: the file, encoding and rolling given here are
     * recorded in the log and not applied.
     */
    public void activateAppenderWithSizeRolling(String productName, String file, String encoding,
                                                String size, int maxBackupIndex) {
        delegate.debug("appender {}/{} ({}, {} x {}) is left to the slf4j backend",
                productName, file, encoding, size, maxBackupIndex);
    }

    private boolean enabled(Level l) {
        return level != Level.OFF && l.ordinal() >= level.ordinal();
    }

    public void debug(String msg) {
        if (enabled(Level.DEBUG)) {
            delegate.debug(msg);
        }
    }

    public void info(String msg) {
        if (enabled(Level.INFO)) {
            delegate.info(msg);
        }
    }

    public void info(String code, String msg) {
        if (enabled(Level.INFO)) {
            delegate.info("[{}] {}", code, msg);
        }
    }

    public void warn(String msg) {
        if (enabled(Level.WARN)) {
            delegate.warn(msg);
        }
    }

    public void error(String code, String msg) {
        if (enabled(Level.ERROR)) {
            delegate.error("[{}] {}", code, msg);
        }
    }

    public void error(String code, String msg, Throwable t) {
        if (enabled(Level.ERROR)) {
            delegate.error("[" + code + "] " + msg, t);
        }
    }
}
