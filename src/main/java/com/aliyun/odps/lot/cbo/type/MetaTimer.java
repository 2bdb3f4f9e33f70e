/*
 * Adds up, per thread, the wall-clock milliseconds spent inside callbacks passed to watch, but
 * only while the shared static switch is on. reset reads the current thread's total and sets it
 * back to zero, so a caller can bracket a stretch of work with reset calls to measure it.
 */
package com.aliyun.odps.lot.cbo.type;

/**
 * 按线程统计耗时，每次调用的耗时进行累加
 */
public class MetaTimer<E> {

  private static ThreadLocal<Long> threadLocal = new ThreadLocal<>();

  /**
   * Shared by all threads; while false, watch simply runs the callback and records nothing.
   */
  private static boolean isEnable = false;

  public static void setEnable(boolean flag) {
    MetaTimer.isEnable = flag;
  }

  /**
   * A thread that has never recorded any time reads 0 here.
   */
  public static long reset() {
    Long value = threadLocal.get();
    threadLocal.set(0L);
    return value == null ? 0 : value;
  }

  public interface Runnable<E> {

    E run();

  }

  public E watch(Runnable<E> impl) {

    if (isEnable) {
      long start = System.currentTimeMillis();
      E ret = null;
      try {
        ret = impl.run();
      } catch (Throwable e) {
        long end = System.currentTimeMillis();
        Long last = threadLocal.get();
        if (last == null) {
          threadLocal.set(end - start);
        } else {
          threadLocal.set(last + (end - start));
        }
        throw e;
      }

      long end = System.currentTimeMillis();
      Long last = threadLocal.get();
      if (last == null) {
        threadLocal.set(end - start);
      } else {
        threadLocal.set(last + (end - start));
      }

      return ret;
    }

    return impl.run();
  }

}
