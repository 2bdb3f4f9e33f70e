/*
 * Counter fixes a name and a counter type when it is built, then forwards each public add, addBase
 * and set or setBase call to the matching private native method, passing that name and type along
 * with the value and any base ratio. The native library must be loaded before any of these calls,
 * and CounterFactory's static initializer does that loading.
 */
package com.aliyun.alsario.shennong.counter;

public class Counter {

    private final int counterType;
    private final String counterName;

    /**
     * Package-private, so code outside this package can get a Counter only through
     * CounterFactory.getCounter. The type is one of CounterFactory's SET, QPS or LATENCY
     * constants.
     */
    Counter(String name, int type) {
        this.counterName = name;
        this.counterType = type;
    }

    public void add(long delta) {
        this.add(delta, this.counterName, this.counterType);
    }

    public void addBase(long baseRatio) {
        this.addBase(baseRatio, this.counterName, counterType);
    }

    public void add(long delta, long baseRatio) {
        this.add(delta, baseRatio, this.counterName, this.counterType);
    }

    public void set(long value) {
        this.set(value, this.counterName, this.counterType);
    }

    public void setBase(long baseRatio) {
        this.setBase(baseRatio, this.counterName, this.counterType);
    }

    public void set(long value, long baseRatio) {
        this.set(value, baseRatio, this.counterName, this.counterType);
    }

    private native void add(long delta, String name, int counterType);

    private native void addBase(long baseRatio, String name, int counterType);

    private native void add(long delta, long baseRatio, String name, int counterType);

    private native void set(long value, String name, int counterType);

    private native void setBase(long baseRatio, String name, int counterType);

    private native void set(long value, long baseRatio, String name, int counterType);
}
