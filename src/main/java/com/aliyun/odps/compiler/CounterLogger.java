/*
 * Logger decorator that counts items per log level before passing them on to the wrapped target.
 * The counts keep growing across calls until resetCounts clears them, and getItemCount reports 0
 * for any level it has not seen.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.DecoratorLogger;
import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class CounterLogger extends DecoratorLogger {

  final Map<LogLevel, Integer> counts = new HashMap<LogLevel, Integer>();

  public CounterLogger(Logger target) {
    super(target);
  }

  @Override
  public void log(LogItem item) {
    countItem(item);
    super.log(item);
  }

  @Override
  public void log(LogItemGroup e) {
    // A group is counted item by item, so a group holding two ERROR items adds 2 to the ERROR
    // count.
    countItems(e.getItems());
    super.log(e);
  }

  void countItems(LogItem[] items) {
    for (int i = 0; i < items.length; i++) {
      countItem(items[i]);
    }
  }

  void countItem(LogItem item) {
    LogLevel level = item.getLevel();
    Integer count = counts.get(level);
    // The first item at a level stores 1; after that, each item adds one to the stored count.
    count = count == null ? 1 : count.intValue() + 1;
    counts.put(level, count);
  }

  public void resetCounts() {
    this.counts.clear();
  }

  public int getItemCount(LogLevel level) {
    Integer count = counts.get(level);
    if (count == null) {
      return 0;
    }
    return count.intValue();
  }

}
