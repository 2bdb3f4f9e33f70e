// Stand-in for the compute-service SDK's coroutine continuation (outside code): suspend() hands
// control back to the runner until the runner resumes the coroutine; the context object is shared
// between the two sides.
package com.aliyun.odps.coroutine;

import java.util.concurrent.Semaphore;

public class Continuation {

  private volatile Object context;
  final Semaphore resumed = new Semaphore(0);
  final Semaphore yielded = new Semaphore(0);
  volatile boolean cancelled;

  public Object getContext() {
    return context;
  }

  public void setContext(Object context) {
    this.context = context;
  }

  /** Gives control back to the runner and waits until it is resumed. */
  public void suspend() {
    yielded.release();
    resumed.acquireUninterruptibly();
    if (cancelled) {
      throw new CancelledError();
    }
  }

  /** Ends a coroutine whose runner was dropped while it was suspended. */
  static final class CancelledError extends Error {
    CancelledError() {
      super("coroutine cancelled", null, false, false);
    }
  }
}
