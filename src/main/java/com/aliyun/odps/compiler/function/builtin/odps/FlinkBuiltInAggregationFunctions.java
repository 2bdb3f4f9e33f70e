/*
 * Counts how often each value occurs in a group, returning a value-to-count map. Each row
 * increments the count in a buffer. A partial result is the buffer itself, and merge adds one
 * buffer's counts into another. convertCollectList builds the same map shape from a plain list.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.JavaAggregationEvaluator1Param;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlinkBuiltInAggregationFunctions extends BuiltInFunctionProvider {
    public static class CollectBuffer<T> {
        public Map<T, Integer> values;

        public CollectBuffer() {
            values = new HashMap<>();
        }
    }

    public static class AbstractCollectListEvaluator<T> extends JavaAggregationEvaluator1Param<Map<T, Integer>, CollectBuffer<T>, CollectBuffer<T>, T> {
        @Override
        public void iterate(CollectBuffer<T> buf, T t) {
            // A HashMap accepts a null key, so a null value passed in is counted like any other
            // value.
            buf.values.put(t, buf.values.getOrDefault(t, 0) + 1);
        }

        @Override
        public CollectBuffer<T> terminatePartial(CollectBuffer<T> buf) {
            return buf;
        }

        /**
         * Adds counts per key, so merging {a=1} into {a=2, b=1} gives {a=3, b=1}.
         */
        @Override
        public void merge(CollectBuffer<T> buf, CollectBuffer<T> partial) {
            for (Map.Entry<T, Integer> entry : partial.values.entrySet()) {
                buf.values.put(entry.getKey(), buf.values.getOrDefault(entry.getKey(), 0) + entry.getValue());
            }
        }

        @Override
        public Map<T, Integer> terminate(CollectBuffer<T> buf) {
            return buf.values;
        }
    }

    /**
     * For example [a, b, a] becomes {a=2, b=1}; an empty list gives an empty map, and list order
     * is not kept.
     */
    public static <T> Map<T, Integer> convertCollectList(List<T> data) {
        Map<T, Integer> res = new HashMap<>();
        for (T d: data) {
            res.put(d, res.getOrDefault(d, 0) + 1);
        }
        return res;
    }
}
