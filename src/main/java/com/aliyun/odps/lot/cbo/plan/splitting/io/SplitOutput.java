package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * Base for one output file; generate builds the bytes, and consume writes them at most once until
 * reset.
 */
public abstract class SplitOutput implements Closeable {
  protected final OutputStream output;
  /**
   * Outputs that must be consumed first for the same split, for example an index that reads the
   * offset before it is advanced.
   */
  protected final Collection<SplitOutput> dependsOn;
  private boolean hasDone = false;

  public SplitOutput(OutputStream outputStream) {
    this(outputStream, Collections.EMPTY_SET);
  }

  public SplitOutput(OutputStream output, Collection<SplitOutput> dependsOn) {
    this.output = output;
    this.dependsOn = dependsOn;
  }

  /**
   * generate bytes stream with input split
   *
   * @param inputSplit the split to serialize
   * @param context shared output state
   * @return the bytes to write, or null to write nothing
   */
  protected abstract byte[] generate(InputSplit inputSplit, OutputContext context);

  /**
   * Resolves the dependencies first and then calls {@link #generate(InputSplit, OutputContext)}
   * to do the real output.
   *
   * @param inputSplit the split to output
   * @param context shared output state
   * @throws IOException if writing fails
   */
  public void consume(InputSplit inputSplit, OutputContext context) throws IOException {
    // Stops a dependency shared by several outputs from writing twice for one split. The caller
    // must call reset on each split, or every later split is dropped.
    if (hasDone) {
      return;
    }
    for (SplitOutput dependency: dependsOn) {
      dependency.consume(inputSplit, context);
    }
    byte[] data = generate(inputSplit, context);
    if (data != null) {
      // A null result writes nothing, but the output still counts as done.
      output.write(data);
    }

    hasDone = true;
  }

  public void reset() {
    hasDone = false;
  }

  @Override
  public void close() throws IOException {
    // Closes only its own stream, not those of its dependencies.
    output.close();
  }
}
