/*
 * Hands out one Counter per name from a static concurrent map, and loads the native library once
 * when the class initializes.
 */
package com.aliyun.alsario.shennong.counter;

import java.util.concurrent.ConcurrentHashMap;

public class CounterFactory {

    public static int SET_COUNTER = 0;
    public static int QPS_COUNTER = 1;
    public static int LATENCY_COUNTER = 2;
    private static ConcurrentHashMap<String, Counter> map = new ConcurrentHashMap<String, Counter>();

    static {
        System.loadLibrary("odps_metastore_native");
    }

    public static Counter getCounter(String name, int counterType) {
        // When the name is already in the map, its stored Counter comes back and the counterType
        // passed here is ignored.
        Counter counter = map.get(name);

        if (counter == null) {
            counter = new Counter(name, counterType);
            map.put(name, counter);
        }

        return counter;
    }
}
