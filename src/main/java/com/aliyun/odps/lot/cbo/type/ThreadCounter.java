/*
 * Keeps per-thread optimizer statistics keyed by name, in a map that each thread creates lazily on
 * its first write. A single static switch gates the writes, get(name) and reset: when the switch
 * is off, writes are dropped and get(name) returns null. Values are either longs, set by replace
 * or summed by add(name, val), or a map from rule name to RuleMetric built by the five-argument
 * add. reset discards the calling thread's map, so the next write starts from empty.
 */
package com.aliyun.odps.lot.cbo.type;

import java.util.HashMap;
import java.util.Map;

public class ThreadCounter {
    public static String PATITION_PRUNE = "partition_prune";
    public static String RULE_APPLY = "rule_apply";
    public static String RULE_TRANSFORMED = "rule_transform";
    public static String RULE_APPLY_TOTAL = "rule_apply_total";

    /**
     * Each thread sees only its own map, which stays null until that thread's first write while
     * enabled, and again after reset.
     */
    private static ThreadLocal<Map<String, Object>> threadLocal = new ThreadLocal<>();

    /**
     * Shared by all threads, unlike the maps; turning it off does not clear counters already
     * recorded.
     */
    private static boolean isEnable = false;

    public static void setEnable(boolean flag) {
        isEnable = flag;
    }

    public static boolean isEnable() {
        return isEnable;
    }

    public static void replace(String name, long val) {
        if (!isEnable) {
            return;
        }

        Map<String, Object> mapping = threadLocal.get();
        if (mapping == null) {
            mapping = new HashMap<>();
            threadLocal.set(mapping);
        }
        // Overwrites any earlier value for the name, whether that was a long or a rule map.
        mapping.put(name, val);
    }

    public static void add(String name, long val) {
        if (!isEnable) {
            return;
        }

        Map<String, Object> mapping = threadLocal.get();
        if (mapping == null) {
            mapping = new HashMap<>();
            threadLocal.set(mapping);
        }
        // The stored value is cast to long before summing; for example, add("rule_apply", 3) then
        // add("rule_apply", 2) leaves 5.
        if (mapping.containsKey(name)) {
            mapping.put(name, (long) mapping.get(name) + val);
        } else {
            mapping.put(name, val);
        }
    }

    public static void add(String name, String ruleName, long numAttempts, long numSuccess, long timeMills) {
        if (!isEnable) {
            return;
        }

        Map<String, Object> mapping = threadLocal.get();
        if (mapping == null) {
            mapping = new HashMap<>();
            threadLocal.set(mapping);
        }
        RuleMetric val = RuleMetric.create(ruleName, numAttempts, numSuccess, timeMills);

        // The per-rule map is created on first use and stored back below; a later call for the
        // same rule name is summed into its existing metric.
        Map<String, RuleMetric> ruleMetricMap = (Map<String, RuleMetric>) mapping.getOrDefault(name, new HashMap<>());

        RuleMetric existing = ruleMetricMap.get(ruleName);
        if (existing != null) {
            val = existing.add(val);
        }
        ruleMetricMap.put(ruleName, val);
        mapping.put(name, ruleMetricMap);
    }

    public static void reset() {
        if (isEnable) {
            // Only the calling thread's map is dropped. While disabled this does nothing, so data
            // recorded earlier survives.
            threadLocal.set(null);
        }
    }

    public static Object get(String name) {
        if (!isEnable) {
            return null;
        }

        Map<String, Object> mapping = threadLocal.get();
        if (mapping != null && mapping.containsKey(name)) {
            return mapping.get(name);
        }
        return null;
    }

    /**
     * Unlike get(name), this ignores the switch and returns null if the thread has recorded
     * nothing.
     */
    public static Map<String, Object> get() {
        return threadLocal.get();
    }
}
