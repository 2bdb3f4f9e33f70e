/*
 * Writes one semicolon-separated pattern entry per split, naming the split's longest block and,
 * when that block covers only part of its size, the covered range. It also counts splits and fails
 * fast once a fixed limit is passed.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.FailFastException;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataBlock;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplitPatternInfoOutput extends SplitOutput {
  private static final Log LOG = LogFactory.getLog(SplitPatternInfoOutput.class);
  private static String RANGE_PREFIX = "range:";

  private boolean isFirstInputSplit = true;
  private int num = 0;

  public SplitPatternInfoOutput(OutputStream output) {
    super(output);
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    DataBlock largestBlock = null;
    for (DataBlock block: inputSplit.getBlocks()) {
      // Strict greater-than keeps the first block among equal lengths; an empty block array leaves
      // null, and the getUri call below then throws NullPointerException.
      if (largestBlock == null || block.getLength() > largestBlock.getLength()) {
        largestBlock = block;
      }
    }

    StringBuilder sb = new StringBuilder();

    if (isFirstInputSplit) {
      isFirstInputSplit = false;
    } else {
      sb.append(";");
    }

    sb.append(largestBlock.getUri());

    // Example: a block of length 30 and size 100, with start 50 and last 79, appends :50-79 after
    // its URI.
    if (largestBlock.getLength() < largestBlock.getSize()) {
      sb.append(":").append(largestBlock.getStart()).append("-")
          .append(largestBlock.getLast());
    }

    String data = sb.toString();

    if (LOG.isDebugEnabled()) {
      LOG.debug(data);
    }

    // The 100000th call throws, after the separator flag has already flipped and without returning
    // any bytes.
    num++;
    if (num > 99999) {
      throw new FailFastException(String.format("instance count exceeds limit %s.",
          String.valueOf(99999)));
    }

    return data.getBytes();
  }
}
