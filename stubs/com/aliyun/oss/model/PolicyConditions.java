// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions of a POST policy, rendered as the JSON conditions array.
 */
public class PolicyConditions {
    public static final String COND_CONTENT_LENGTH_RANGE = "content-length-range";
    public static final String COND_KEY = "key";

    private final List<String> conditions = new ArrayList<>();

    public void addConditionItem(String name, long min, long max) {
        conditions.add(String.format("[\"%s\",%d,%d]", name, min, max));
    }

    /**
     * Any name and mode are accepted here; the SDK rejects unsupported pairs.
     */
    public void addConditionItem(MatchMode matchMode, String name, String value) {
        String op = matchMode == MatchMode.StartWith ? "starts-with" : "eq";
        conditions.add(String.format("[\"%s\",\"$%s\",\"%s\"]", op, name, value));
    }

    public String jsonize() {
        return "[" + String.join(",", conditions) + "]";
    }
}
