package com.aliyun.odps.lot.cbo.plan.splitting.io;

import java.io.OutputStream;

/**
 * Discards everything written to it; for outputs that only collect statistics.
 */
public final class DummyOutputStream extends OutputStream {

  /**
   * Holds no state, so one shared instance serves every output.
   */
  public static final DummyOutputStream INSTANCE = new DummyOutputStream();

  private DummyOutputStream() {
  }

  @Override
  public void write(int b) {
  }

  @Override
  public void write(byte[] b, int off, int len) {
  }
}
