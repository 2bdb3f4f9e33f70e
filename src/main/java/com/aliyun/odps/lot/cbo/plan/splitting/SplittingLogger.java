/*
 * Wraps a compiler logger so that splitting code can log key/value pairs tagged with an instance
 * id. info builds a log item whose message is composed once, in its constructor, and handed out
 * through a plain "%s" format with that message as the only parameter.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.lot.cbo.log.OptimizerLogItem;

import java.util.Arrays;

public class SplittingLogger {
  private String iid;
  private Logger logger;

  public class SplittingLogItem extends OptimizerLogItem {
    private static final String category = "Splitting";
    private String msg = "";

    public SplittingLogItem(LogLevel level, Object... args) {
      super(level, SplittingLogger.this.iid, "", null, null);
      getMessage(args);
    }

    private void getMessage(Object... args) {
      // Arguments alternate key and value: with iid q1, the args "file", "a", "size", 10 give
      // "Inst:q1, file:a, size:10 ", and an odd count leaves the last key without a value.
      msg = String.format("Inst:%s", SplittingLogger.this.iid);
      for (int id = 0; id < args.length; id++) {
        if (id % 2 == 0) {
          msg += ", " + args[id];
        } else {
          msg += ":" + args[id];
        }
      }
      msg += " ";
    }

    @Override
    public String getFormat() {
      return "%s";
    }

    @Override
    public Object[] getParams() {
      return Arrays.asList(msg).toArray();
    }

    @Override
    public String toString() {
      return msg;
    }
  }

  public SplittingLogger(String iid, Logger logger) {
    this.iid = iid;
    this.logger = logger;
  }

  public void info(Object... args) {
    SplittingLogItem logItem = new SplittingLogItem(LogLevel.INFO, args);
    logger.log(logItem);
  }
}
