/*
 * Receives splits one at a time and is closable; setSplitContext does nothing unless an
 * implementation overrides it.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.SplitterContext;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.Closeable;
import java.io.IOException;

public interface SplitWriter extends Closeable {

  void write(InputSplit inputSplit) throws IOException;

  default void setSplitContext(SplitterContext ctx) {
  }
}
