/*
 * Creates empty InputSplit events that pre-fill the ring, to be filled later through reset.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.lmax.disruptor.EventFactory;

public class InputSplitFactory implements EventFactory<InputSplit>{
    @Override
    public InputSplit newInstance() {
        return new InputSplit();
    }
}
