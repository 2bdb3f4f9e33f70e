/*
 * Unchecked compiler error that carries one or more log items. The package-private constructor
 * builds a single item from a parse tree's start and end positions, the level, the concrete
 * subclass's simple name, a message key and its parameters. Subclasses can also pass a prepared
 * array.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogLevel;

import java.util.Arrays;

public abstract class CompilerException extends RuntimeException implements LogItemGroup {

  LogItem[] items;

  CompilerException(final LogLevel level, final ParseTreeInfo pt, final String key,
      final Object... params) {
    final LogItem item =
        new CompilerLogItem(level, pt.pos(), pt.endPos(), this
            .getClass().getSimpleName(), key, params);
    items = new LogItem[]{item};
  }

  protected CompilerException(LogItem[] items) {
    this.items = items;
  }

  @Override
  public String getMessage() {
    final StringBuilder buf = new StringBuilder();
    // Each item is followed by a newline, so two items give "a\nb\n" and an empty array gives "".
    for (int i = 0; i < items.length; i++) {
      buf.append(items[i]).append('\n');
    }
    return buf.toString();
  }

  @Override
  public String toString() {
    return "CompilerException{" +
        "items=" + Arrays.toString(items) +
        '}';
  }

  @Override
  public LogItem[] getItems() {
    return items;
  }

}
