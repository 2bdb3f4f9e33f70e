/*
 * Gives each digested object the next integer from a per-instance counter starting at 0, ignoring
 * the object's content.
 */
package com.aliyun.odps.lot.cbo.utils;

public class SequentialCanonizer extends Canonizer<Integer> {
    private int tick = 0;

    public SequentialCanonizer(long capacity) {
        super(capacity);
    }

    @Override
    protected Integer digest(Object o) {
        return tick++;
    }
}
