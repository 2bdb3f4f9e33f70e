/*
 * Logger that writes each compiler log item as one line to either an error writer or a general
 * writer, prefixed by the item's position when one is known. A group is logged item by item, in
 * order.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogItemMessage;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * 和 Compiler 关联的日志记录对象
 */
public class WriterLogger implements Logger {
  static ResourceBundle compilerMessages = ResourceBundle.getBundle("compiler");
  PrintWriter err;
  PrintWriter log;

  public WriterLogger(Writer err, Writer log) {
    this.err = new PrintWriter(err);
    this.log = new PrintWriter(log);
  }

  HashMap<String, String> formatCache = new HashMap<>();

  @Override
  public void log(LogItem item) {
    PrintWriter out = null;

    // Severity numbers at or below ERROR's are treated as errors and go to err; everything else
    // goes to log.
    if (item.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
      out = err;
    } else {
      out = log;
    }

    String msg = LogItemMessage.getSimpleMessage(item);
    if (item.getPos() != null) {
      // Writes the position and the message separated by a space, ending with the platform line
      // separator.
      out.format("%s %s%n", item.getPos(), msg);
    } else {
      out.format("%s%n", msg);
    }
  }

  @Override
  public void log(LogItemGroup e) {
    for (LogItem item : e.getItems()) {
      log(item);
    }
  }

}
