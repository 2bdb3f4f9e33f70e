/*
 * Serializes a split's info through one of two inner writers, picked by the URI prefix of the
 * split's first block. The inner writers are called through generate, not consume, so only this
 * object's own dependency on the index output is ever consumed.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;
import com.google.common.collect.Sets;

import java.io.OutputStream;

public class MixedSplitInfoOutput extends SplitOutput {
  SplitOutput panguOutput;
  SplitOutput hiveBridgeOutput;

  public MixedSplitInfoOutput(OutputStream output, SplitIndexOutput splitIndexOutput) {
    super(output, Sets.newHashSet(splitIndexOutput));
    panguOutput = new SplitInfoOutput(output, splitIndexOutput);
    hiveBridgeOutput = new HiveBridgeSplitInfoOutput(output, splitIndexOutput);
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    // Checked only when assertions are enabled; otherwise an empty block array throws
    // ArrayIndexOutOfBoundsException on the next line.
    assert (inputSplit.getBlocks().length > 0);
    String content = inputSplit.getBlocks()[0].getUri();
    if (content.startsWith("mcfed")) {
      return hiveBridgeOutput.generate(inputSplit, context);
    } else if (content.startsWith("pangu") || content.startsWith("hdfs")) {
      return panguOutput.generate(inputSplit, context);
    } else {
      throw new RuntimeException("Invalid input split for MixedSplitInfoOutput: " + content);
    }
  }
}
