package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.google.common.collect.Sets;

/**
 * Split infos of bridged sources (JDBC, HBase, HDFS, federated): each block is the JSON of one bridge split, one per line. Consuming it runs the index output first.
 */
public class HiveBridgeSplitInfoOutput extends SplitOutput {

  public HiveBridgeSplitInfoOutput(OutputStream output, SplitIndexOutput splitIndexOutput) {
    super(output, Sets.newHashSet(splitIndexOutput));
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    // Each split's infos end with a separator, so consecutive splits never run together; the
    // separator depends on the platform.
    byte[] data = (String.join(System.lineSeparator(), inputSplit.getSplitInfos())
        + System.lineSeparator()).getBytes(StandardCharsets.UTF_8);
    // Moves the shared offset past these bytes, e.g. 120 to 160 for 40 bytes, where the next
    // split's info starts.
    context.setSplitDataOffset(context.getSplitDataOffset() + data.length);
    return data;
  }
}
