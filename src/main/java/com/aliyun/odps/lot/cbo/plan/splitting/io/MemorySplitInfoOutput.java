package com.aliyun.odps.lot.cbo.plan.splitting.io;

import java.io.OutputStream;

/**
 * Split infos of in-memory (cached) tables: the blocks are cache entries, written like file
 * blocks, one per line.
 */
public class MemorySplitInfoOutput extends SplitInfoOutput {

  public MemorySplitInfoOutput(OutputStream output, SplitIndexOutput splitIndexOutput) {
    // Uses the SplitInfoOutput format unchanged.
    super(output, splitIndexOutput);
  }
}
