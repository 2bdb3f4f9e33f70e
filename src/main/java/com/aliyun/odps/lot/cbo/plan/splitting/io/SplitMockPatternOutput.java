/*
 * Writes the fixed token MOCKPATTERN once per split, with a leading semicolon after the first, so
 * three splits yield MOCKPATTERN;MOCKPATTERN;MOCKPATTERN.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplitMockPatternOutput extends SplitOutput {
  private AtomicBoolean isFirstInputSplit = new AtomicBoolean(true);

  public SplitMockPatternOutput(OutputStream splitPattern) {
    super(splitPattern);
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    // getAndSet returns true exactly once, so only the first call omits the separator.
    if (isFirstInputSplit.getAndSet(false)) {
      return "MOCKPATTERN".getBytes();
    } else {
      return ";MOCKPATTERN".getBytes();
    }
  }
}
