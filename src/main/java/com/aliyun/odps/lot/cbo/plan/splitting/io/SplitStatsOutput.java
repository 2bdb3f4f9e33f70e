/*
 * Accumulates each split's size for a summary that is logged at close; the size text that generate
 * returns goes to DummyOutputStream.INSTANCE rather than to a file.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;
import com.google.common.math.StatsAccumulator;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplitStatsOutput extends SplitOutput {
  private static final Log LOG = LogFactory.getLog(SplitStatsOutput.class);
  protected StatsAccumulator statsAccumulator = new StatsAccumulator();

  public SplitStatsOutput() {
    super(DummyOutputStream.INSTANCE);
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    long size = inputSplit.getSize();
    statsAccumulator.add(size);
    return String.valueOf(size).getBytes();
  }

  @Override
  public void close() throws IOException {
    if (LOG.isInfoEnabled()) {
      StringBuilder sb = new StringBuilder();
      // Guava's sample standard deviation needs at least two values, and mean, max and min need at
      // least one, hence these two guards.
      if (statsAccumulator.count() > 1) {
        // Sizes are divided by 1024 twice, so 3145728 prints as 3.00MB.
        sb.append(String.format("sample standard deviation: %.2fMB%n", statsAccumulator
            .sampleStandardDeviation() / 1024 / 1024));
      }
      if (statsAccumulator.count() > 0) {
        sb.append(String.format("mean: %.2fMB%n", statsAccumulator.mean() / 1024 / 1024));
        sb.append(String.format("max: %.2fMB%n", statsAccumulator.max() / 1024 / 1024));
        sb.append(String.format("min: %.2fMB%n", statsAccumulator.min() / 1024 / 1024));
      }
      sb.append(String.format("count: %d%n", statsAccumulator.count()));
      LOG.info(String.format("Split Stats: %n%s", sb.toString()));
    }
  }
}
