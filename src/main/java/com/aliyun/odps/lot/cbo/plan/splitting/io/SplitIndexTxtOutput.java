/*
 * Writes one text line per split as start:count, where start is the running total of split infos
 * written before it.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.OutputStream;

public class SplitIndexTxtOutput extends SplitOutput {
  private long splitCount = 0;

  public SplitIndexTxtOutput(OutputStream outputStream) {
    super(outputStream);
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    long nSplitInfo = inputSplit.getSplitInfos().size();
    byte[] data = String.format("%d:%d%n", splitCount, nSplitInfo).getBytes();
    splitCount += nSplitInfo;
    return data;
  }
}
