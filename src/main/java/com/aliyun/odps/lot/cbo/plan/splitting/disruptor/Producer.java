/*
 * Contract for a stage that pushes one batch of type T onward.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

public interface Producer<T> {
    void produce(T dataBlocks) throws InterruptedException;
}
