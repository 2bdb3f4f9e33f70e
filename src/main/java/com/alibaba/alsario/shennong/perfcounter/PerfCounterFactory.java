/*
 * Creates, caches and stores performance counters, and holds per-thread auxiliary variables.
 * Counters live in one static map keyed "name:job:instance" and guarded by the class lock.
 * setDefaultJobId must precede any getCounter call that omits a job id, and setNuwaAddress must
 * precede either store method. Storing closes counters through native code and then evicts them
 * from the cache.
 */
package com.alibaba.alsario.shennong.perfcounter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PerfCounterFactory {
    /**
     * Stored without its trailing slash. When null or empty, both store methods throw IOException.
     */
    private static String nuwaAddress;
    private static String defualtJobId;
    private static Map<String, PerfCounter> map = new HashMap<String, PerfCounter>();
    /**
     * Each thread gets its own map, created on first access, so values set on one thread are not
     * seen by others.
     */
    private static ThreadLocal<Map<String, String>> auxVariable = new ThreadLocal<Map<String, String>>();

    static {
        // Runs once at class initialization; the native methods here and in PerfCounter depend on
        // it.
        System.loadLibrary("odps_metastore_native");
    }

    public static synchronized PerfCounter getCounter(String counterName,
            String instanceId) {
        return getCounter(counterName, instanceId, false);
    }

    public static synchronized PerfCounter getCounter(String counterName,
            String instanceId, boolean hasBaseValue) {
        if (defualtJobId == null) {
            throw new IllegalArgumentException(
                    "Defualt job id not set. Cann't get Counter.");
        }
        return getCounter(counterName, defualtJobId, instanceId, hasBaseValue);
    }

    public static synchronized PerfCounter getCounter(String counterName,
            String jobId, String instanceId) {
        return getCounter(counterName, jobId, instanceId, false);
    }

    /**
     * The base flag of the first request for a key is kept. Later requests with a different flag
     * receive the cached counter unchanged.
     */
    public static synchronized PerfCounter getCounter(String counterName,
            String jobId, String instanceId, boolean hasBaseValue) {
        String key = counterName + ":" + jobId + ":" + instanceId;

        PerfCounter perfCounter = map.get(key);

        if (perfCounter == null) {
            perfCounter = new PerfCounter(counterName, jobId, instanceId,
                    hasBaseValue);
            map.put(key, perfCounter);
        }
        return perfCounter;
    }

    public static synchronized void storeCounter(
            PerfCounter counter) throws IOException{
        if (nuwaAddress == null || nuwaAddress.equals("")) {
            throw new IOException(
                    "Cann't access to Nuwa: nuwa address is not set.");
        }

        counter.close();
        // Removes the cache entry whose value is this counter, so the next getCounter for that key
        // builds a new one.
        map.values().remove(counter);
    }

    public static synchronized void storeCoutersOfInstance(
            String instanceId
             ) throws IOException{
        if (nuwaAddress == null || nuwaAddress.equals("")) {
            throw new IOException(
                    "Cann't access to Nuwa: nuwa address is not set.");
        }

        // Closes the instance's counters natively first, then drops every key whose text ends with
        // the instance id.
        closeAll(instanceId);

        Iterator<String> ids = map.keySet().iterator();
        while (ids.hasNext()) {
            if (ids.next().endsWith(instanceId)) {
                ids.remove();
            }
        }
    }

    /**
     * Only one trailing slash is removed, so "host/" becomes "host". The native side is told
     * before the field is set.
     */
    public static void setNuwaAddress(String nuwaAddress, String counterCfgFile) {
        if (nuwaAddress.endsWith("/")) {
            nuwaAddress = nuwaAddress.substring(0, nuwaAddress.length() - 1);
        }
        setNuwaAddressNative(nuwaAddress, counterCfgFile);
        PerfCounterFactory.nuwaAddress = nuwaAddress;
    }

    public static void setDefaultJobId(String jobId) {
        setDefaultJobIdNative(jobId);
        PerfCounterFactory.defualtJobId = jobId;
    }

    public static void setAuxiliaryVariable(String name, String value) {
        if (auxVariable.get() == null) {
            setThreadLocal();
        }

        auxVariable.get().put(name, value);
    }

    public static String getAuxiliaryVariable(String name) {
        if (auxVariable.get() == null) {
            setThreadLocal();
        }

        return auxVariable.get().get(name);
    }

    private static void setThreadLocal() {
        Map<String, String> map = new HashMap<String, String>();

        auxVariable.set(map);
    }

    public static native String[] getJobCounters(String jobId)
            throws IOException;

    public static native void clearJobCounters(String jobId) throws IOException;

    private static native void closeAll(String instanceId)  throws IOException;

    static private native void setNuwaAddressNative(String nuwaAddress,
            String counterCfgFile);

    static private native void setDefaultJobIdNative(String defaultJobId);
}
