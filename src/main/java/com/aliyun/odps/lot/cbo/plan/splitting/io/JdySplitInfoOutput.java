package com.aliyun.odps.lot.cbo.plan.splitting.io;

import java.io.OutputStream;

/**
 * Split infos of queryable stores: each block is one partition task of the store, one per line,
 * written as the bridged sources' split infos are. Consuming it runs the index output first.
 */
public class JdySplitInfoOutput extends HiveBridgeSplitInfoOutput {

  public JdySplitInfoOutput(OutputStream output, SplitIndexOutput splitIndexOutput) {
    // Uses the inherited generate, so a change to the bridged format changes this one too.
    super(output, splitIndexOutput);
  }
}
