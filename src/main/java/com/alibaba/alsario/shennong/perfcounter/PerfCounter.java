/*
 * Java-side identity of one native performance counter. Every operation forwards the stored name,
 * job id, instance id and base flag to a native method, so no native handle is held here. The
 * constructor is package-private, and in the shown code instances come from PerfCounterFactory,
 * whose class initializer loads the native library these methods require.
 */
package com.alibaba.alsario.shennong.perfcounter;

import java.io.IOException;

public class PerfCounter {
    private String counterName;
    private String jobId;
    private String instanceId;
    /**
     * Fixed at construction. When false, every base-value operation returns early, and getBase
     * returns 0 without calling native code.
     */
    private boolean hasBaseValue = false;

    PerfCounter(String counterName, String jobId, String instanceId,
            boolean hasBaseValue) {
        this.counterName = counterName;
        this.jobId = jobId;
        this.instanceId = instanceId;
        this.hasBaseValue = hasBaseValue;
    }

    /**
     * Runs regardless of the base flag, which is passed along unchanged.
     */
    public void add(long value) {
        add(value, counterName, jobId, instanceId, hasBaseValue);
    }

    public void addBase(long baseValue) {
        if (hasBaseValue == false)
            return;
        addBase(baseValue, counterName, jobId, instanceId, hasBaseValue);
    }

    /**
     * The two-argument forms update value and base together. Like addBase and setBase, they do
     * nothing on counters created without a base.
     */
    public void add(long value, long baseValue) {
        if (hasBaseValue == false)
            return;
        add(value, baseValue, counterName, jobId, instanceId, hasBaseValue);
    }

    public void set(long value) {
        set(value, counterName, jobId, instanceId, hasBaseValue);
    }

    public void setBase(long baseValue) {
        if (hasBaseValue == false)
            return;
        setBase(baseValue, counterName, jobId, instanceId, hasBaseValue);
    }

    public void set(long value, long baseValue) {
        if (hasBaseValue == false)
            return;
        set(value, baseValue, counterName, jobId, instanceId, hasBaseValue);
    }

    /**
     * Unlike getBase, this reads the value even on counters without a base.
     */
    public long get() {
        return get(counterName, jobId, instanceId, hasBaseValue);
    }

    public long getBase() {
        if (hasBaseValue == false)
            return 0;
        return getBase(counterName, jobId, instanceId, hasBaseValue);
    }

    /**
     * PerfCounterFactory.storeCounter calls this before dropping the counter from its cache; it
     * can throw IOException from native code.
     */
    public void close() throws IOException {
        close(counterName, jobId, instanceId, hasBaseValue);
    }

    private native void add(long value, String counterName, String jobId,
            String instanceId, boolean hasBaseValue);
    private native void addBase(long baseValue, String counterName, String jobId,
            String instanceId, boolean hasBaseValue);
    private native void add(long value, long baseValue, String counterName, String jobId,
            String instanceId, boolean hasBaseValue);
    private native void set(long value, String counterName, String jobId,
            String instanceId, boolean hasBaseValue);
    private native void setBase(long baseValue, String counterName, String jobId,
            String instanceId, boolean hasBaseValue);
    private native void set(long value, long baseValue, String counterName, String jobId,
            String instanceId, boolean hasBaseValue);
    private native long get(String counterName, String jobId, String instanceId,
            boolean hasBaseValue);
    private native long getBase(String counterName, String jobId, String instanceId, boolean hasBaseValue);
    private native void close(String counterName, String jobId, String instanceId,
            boolean hasBaseValue) throws IOException;
}
