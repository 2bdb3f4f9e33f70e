// Stand-in for the compute-service SDK's coroutine runner (outside code). The coroutine runs on a
// thread of its own that shares the thread-local values of the thread that starts it, as the
// engine's coroutines run on the host's thread; execute() resumes it and waits until it suspends
// (true) or ends (false), and rethrows what it threw. Only one side runs at a time.
package com.aliyun.odps.coroutine;

import com.aliyun.odps.udf.runtime.ExecutionException;

import java.lang.reflect.Field;

public class CoroutineRunner {

  private final Coroutine coroutine;
  private final Continuation cont = new Continuation();
  private Thread thread;
  private volatile boolean finished;
  private volatile Throwable failure;

  private CoroutineRunner(Coroutine coroutine) {
    this.coroutine = coroutine;
  }

  public static CoroutineRunner create(Coroutine coroutine) {
    return new CoroutineRunner(coroutine);
  }

  public Object getContext() {
    return cont.getContext();
  }

  /** Runs the coroutine until its next suspend (true) or its end (false). */
  public boolean execute() throws ExecutionException {
    if (finished) {
      return false;
    }
    if (thread == null) {
      final ClassLoader loader = Thread.currentThread().getContextClassLoader();
      final Thread host = Thread.currentThread();
      thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            cont.resumed.acquireUninterruptibly();
            Field locals = Thread.class.getDeclaredField("threadLocals");
            locals.setAccessible(true);
            locals.set(Thread.currentThread(), locals.get(host));
            coroutine.run(cont);
          } catch (Continuation.CancelledError e) {
            // dropped by its runner
          } catch (Throwable t) {
            failure = t;
          } finally {
            finished = true;
            cont.yielded.release();
          }
        }
      }, "coroutine-" + coroutine.getClass().getSimpleName());
      thread.setDaemon(true);
      thread.setContextClassLoader(loader);
      thread.start();
    }
    cont.resumed.release();
    cont.yielded.acquireUninterruptibly();
    if (finished) {
      Throwable t = failure;
      failure = null;
      if (t instanceof ExecutionException) {
        throw (ExecutionException) t;
      } else if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      } else if (t instanceof Error) {
        throw (Error) t;
      } else if (t != null) {
        throw new RuntimeException(t);
      }
      return false;
    }
    return true;
  }

  /** Ends a coroutine that is suspended and will not be resumed again. */
  public void cancel() {
    if (thread != null && !finished) {
      cont.cancelled = true;
      cont.resumed.release();
      cont.yielded.acquireUninterruptibly();
    }
  }
}
