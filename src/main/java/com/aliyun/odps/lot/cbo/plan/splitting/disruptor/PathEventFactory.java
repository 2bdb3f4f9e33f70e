/*
 * Singleton factory for blank PathEvent instances that pre-fill a ring; the private constructor
 * leaves INSTANCE as its only instance.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.lmax.disruptor.EventFactory;

public class PathEventFactory implements EventFactory<PathEvent> {
    public static final PathEventFactory INSTANCE = new PathEventFactory();

    private PathEventFactory() {}

    @Override
    public PathEvent newInstance() {
        return new PathEvent();
    }
}
