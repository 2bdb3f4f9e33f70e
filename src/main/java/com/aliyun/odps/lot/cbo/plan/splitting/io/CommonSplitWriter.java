package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.IOException;
import java.util.Collection;

/**
 * Writes each split to all outputs of a writer (split info, index, pattern ...), sharing one
 * output context so that the index records where each split's info starts.
 */
public class CommonSplitWriter implements SplitWriter {
  private final Collection<SplitOutput> outputs;
  private final OutputContext context = new OutputContext();

  public CommonSplitWriter(Collection<SplitOutput> outputs) {
    this.outputs = outputs;
  }

  @Override
  public void write(InputSplit inputSplit) throws IOException {
    // Every output consumes the split before any is reset, so all of them see one split's state in
    // the shared context.
    for (SplitOutput output : outputs) {
      output.consume(inputSplit, context);
    }
    for (SplitOutput output : outputs) {
      output.reset();
    }
  }

  @Override
  public void close() throws IOException {
    // Every output is closed even after a failure; the first error is rethrown and later ones are
    // dropped.
    IOException first = null;
    for (SplitOutput output : outputs) {
      try {
        output.close();
      } catch (IOException e) {
        if (first == null) {
          first = e;
        }
      }
    }
    if (first != null) {
      throw first;
    }
  }
}
