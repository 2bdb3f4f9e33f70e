/*
 * Callback that processes one item and may throw any exception.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

public interface Consumer<T> {
  void consume(T t) throws Exception;
}
