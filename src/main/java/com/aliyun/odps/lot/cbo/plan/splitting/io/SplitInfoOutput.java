/*
 * Writes a split's infos as lines and advances the shared offset by the bytes written. Because the
 * index output is a dependency, it records the offset before this advance, so each index entry
 * points at the start of its own split's lines.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;
import com.google.common.collect.Sets;

import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplitInfoOutput extends SplitOutput {
  private static final Log LOG = LogFactory.getLog(SplitInfoOutput.class);

  public SplitInfoOutput(OutputStream output, SplitIndexOutput splitIndexOutput) {
    super(output, Sets.newHashSet(splitIndexOutput));
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    byte[] data = (StringUtils.join(inputSplit.getSplitInfos(), System.lineSeparator())
                   + System.lineSeparator()).getBytes();
    if (LOG.isDebugEnabled()) {
      LOG.debug(StringUtils.join(inputSplit.getSplitInfos(), System.lineSeparator()));
    }
    // Example: infos a and bc with a newline separator give 5 bytes, moving the offset from 0 to
    // 5.
    context.setSplitDataOffset(context.getSplitDataOffset() + data.length);
    return data;
  }
}
