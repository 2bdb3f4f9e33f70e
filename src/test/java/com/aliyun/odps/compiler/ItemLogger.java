package com.aliyun.odps.compiler;

import java.util.function.Consumer;

import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.Logger;

/**
 * Test logger: hands every item, also each item of a group, to one consumer.
 */
final class ItemLogger implements Logger {
  private final Consumer<LogItem> sink;

  ItemLogger(Consumer<LogItem> sink) {
    this.sink = sink;
  }

  @Override
  public void log(LogItem item) {
    sink.accept(item);
  }

  @Override
  public void log(LogItemGroup group) {
    // A group is flattened: each of its items reaches the sink on its own, in the group's order,
    // and nothing marks where the group began or ended.
    for (LogItem item : group.getItems()) {
      sink.accept(item);
    }
  }
}
