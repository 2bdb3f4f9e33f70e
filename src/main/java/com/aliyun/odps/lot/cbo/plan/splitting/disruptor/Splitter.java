/*
 * Consumes DataInfo entries, produces DataBlock arrays, and can spill buffered blocks.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

public interface Splitter extends Consumer<DataInfo>, Producer<DataBlock[]> {
    void spill(long idealSplitSize, boolean all) throws InterruptedException;
}
