package com.alibaba.alsario.pangu;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Data output over a pangu stream; sync flushes and then syncs the wrapped stream when it can.
 */
public class PanguDataOutputStream extends DataOutputStream implements Syncable {

  public PanguDataOutputStream(OutputStream out) {
    super(out);
  }

  @Override
  public void sync() throws IOException {
    // Flush first so bytes still held in this stream reach the wrapped one before it syncs.
    flush();
    if (out instanceof Syncable) {
      ((Syncable) out).sync();
    }
  }
}
