/*
 * Wraps a Runnable with a due time so a delay queue can hold it. getDelay counts down to that
 * time, and compareTo orders tasks by remaining delay, earliest first.
 */
package com.aliyun.alsario.nuwa.client.common;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A task for TimeoutQueue that becomes due delayMs after it was made.
 */
public class TimeoutTask implements Delayed {
    private final Runnable task;
    private final long dueNanos;

    public TimeoutTask(Runnable task, long delayMs) {
        this.task = task;
        // nanoTime is monotonic, so wall-clock changes do not move the due time.
        this.dueNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayMs);
    }

    public Runnable getTask() {
        return task;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(dueNanos - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
    }
}
