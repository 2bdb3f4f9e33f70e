/*
 * Holds per-thread execution engine settings in a map keyed by two fixed strings; the getters fall
 * back to false and 1024 when the current thread has set no value.
 */
package com.aliyun.odps.udf.runtime;

import java.util.HashMap;
import java.util.Map;

public class ExecutionEngineFlags {
    private static final String ENABLE_VARIABLE_LENGTH_DECIMAL = "executionengine_EnableVariableLengthDecimal";
    private static final String BATCH_ROW_COUNT = "executionengine_BatchRowCount";

    /**
     * Each thread gets its own HashMap on first access, so a value set on one thread is invisible
     * to others.
     */
    private static ThreadLocal<Map> FLAGS = ThreadLocal.withInitial(() -> new HashMap());

    public static void setEnableVariableLengthDecimal(boolean value) {
        FLAGS.get().put(ENABLE_VARIABLE_LENGTH_DECIMAL, value);
    }

    public static boolean getEnableVariableLengthDecimal() {
        return (Boolean) FLAGS.get().getOrDefault(ENABLE_VARIABLE_LENGTH_DECIMAL, false);
    }

    public static void setBatchRowCount(int value) {
        FLAGS.get().put(BATCH_ROW_COUNT, value);
    }

    public static int getBatchRowCount() {
        return (Integer) FLAGS.get().getOrDefault(BATCH_ROW_COUNT, 1024);
    }
}
