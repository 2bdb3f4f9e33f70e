/*
 * Runs the user's StandaloneUDTF run and then close on a separate thread while holding the shared
 * lock. The lock is released only inside the wait calls the puller and collector make. Any
 * Throwable is stored for the evaluator to rethrow. Either way the evaluator is marked finished
 * and all waiters are woken, so batchProcess stops waiting.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.StandaloneUDTF;

public class StandaloneUserThreadForEE extends Thread {

  private StandaloneUDTFEvaluator evaluatorForEE;
  private StandaloneUDTF udtf;
  private Object lock;
  private Throwable exception;

  public StandaloneUserThreadForEE(StandaloneUDTFEvaluator evaluatorForEE,
      StandaloneUDTF udtf, Object lock) {
    this.evaluatorForEE = evaluatorForEE;
    this.udtf = udtf;
    this.lock = lock;
    this.exception = null;
  }

  @Override
  public void run() {
    synchronized (lock) {
      try {
        udtf.run();
        udtf.close();
      } catch (Throwable e) {
        e.printStackTrace();
        exception = e;
      }
      evaluatorForEE.setOutputFinished(true);
      lock.notifyAll();
    }
  }

  public Throwable getException() {
    return this.exception;
  }

}
