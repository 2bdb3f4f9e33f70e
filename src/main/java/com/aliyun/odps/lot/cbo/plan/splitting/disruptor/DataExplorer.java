/*
 * Stage that consumes PathEvent items and produces DataInfo items, combining both interfaces.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

public interface DataExplorer extends Consumer<PathEvent>, Producer<DataInfo> {

}
