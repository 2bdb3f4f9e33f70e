/*
 * Base for commands tagged with a run mode, whose run returns an error code. By default the
 * cancellation hooks report never canceled and never cancelable, so checkCancel throws only in
 * subclasses that override both. loadProperties reads a Java properties file and closes the reader
 * even when loading fails.
 */
package com.aliyun.odps.compiler.compiler;

import com.aliyun.odps.compiler.log.Logger;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public abstract class Command {
  RunMode mode;

  Command(RunMode mode) {
    this.mode = mode;
  }

  /**
   * 执行命令行
   * @return 返回错误码
   */
  public abstract int run(Logger logger);

  public void cancel() {
    // do nothing
  }

  public boolean isCanceled() {
    return false;
  }

  public boolean isCancelable() {
    return false;
  }

  /**
   * Throws only when the command is both canceled and cancelable; the exception is unchecked, so
   * callers need not declare it.
   */
  public void checkCancel() throws CommandCanceledException {
    if (isCanceled() && isCancelable()) {
      throw new CommandCanceledException();
    }
  }

  /**
   * FileReader decodes with the platform default charset, and a missing file raises
   * FileNotFoundException, which is an IOException.
   */
  public static Properties loadProperties(String propFile) throws IOException {
    Properties props = new Properties();
    Reader propReader = null;
    try {
      propReader = new FileReader(propFile);
      props.load(propReader);
    } finally {
      if (propReader != null) {
        propReader.close();
      }
    }

    return props;
  }
}
