/*
 * Holds the checked starting interval that retry-delay subclasses turn into millisecond waits
 * through next(), with reset() restoring their starting state.
 */
package com.aliyun.odps.commons.util.backoff;

public abstract class BackOffStrategy {

  protected long initInterval;


  /**
   *
   * @param interval
   *     重试间隔
   */
  public BackOffStrategy(long interval) {
    if (interval < 1) {
      throw new IllegalArgumentException("interval must >= 1");
    }

    initInterval = interval;
  }


  /**
   * 获取下一个重试间隔, 单位 毫秒
   */
  public abstract long next();


  /**
   * 重置
   */
  public abstract void reset();

}
