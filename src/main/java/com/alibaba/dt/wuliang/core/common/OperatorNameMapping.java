/*
 * Holds the column names each side, left and right, uses for the mapping id, the index uid and any
 * extra keys. It turns one side at a time into a map from fixed key names to that side's column
 * names. Lombok generates the setters, and the map builders read whatever fields are set when they
 * are called.
 */
package com.alibaba.dt.wuliang.core.common;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class OperatorNameMapping {
    private String leftIndexName;
    private String rightIndexName;
    private String leftMappingName;
    private String rightMappingName;
    private Map<String, String> leftNormalKeys;
    private Map<String, String> rightNormalKeys;

    public OperatorNameMapping() {
    }

    /**
     * With true, each side's names equal their fixed keys; with false, every field stays null, as
     * with the no-arg constructor.
     */
    public OperatorNameMapping(boolean setDefault) {
        if (setDefault) {
            leftMappingName = "mapping_id";
            leftIndexName = "smpc_index_uid";
            rightMappingName = "mapping_id";
            rightIndexName = "smpc_index_uid";
        }
    }

    /**
     * Null or empty names are skipped, and normal keys are added last, so a mapping_id entry in
     * leftNormalKeys replaces leftMappingName; for example, leftMappingName "a" with normal keys
     * {mapping_id: "b"} yields {mapping_id: "b"}.
     */
    public Map<String, String> getLeftMapping() {
        Map<String, String> mapping = new HashMap<>(8);
        if (leftMappingName != null && !leftMappingName.isEmpty()) {
            mapping.put("mapping_id", leftMappingName);
        }
        if (leftIndexName != null && !leftIndexName.isEmpty()) {
            mapping.put("smpc_index_uid", leftIndexName);
        }
        if (leftNormalKeys != null && !leftNormalKeys.isEmpty()) {
            mapping.putAll(leftNormalKeys);
        }
        return mapping;
    }

    /**
     * Builds the right side with the same order and skip rules as getLeftMapping.
     */
    public Map<String, String> getRightMapping() {
        Map<String, String> mapping = new HashMap<>(8);
        if (rightMappingName != null && !rightMappingName.isEmpty()) {
            mapping.put("mapping_id", rightMappingName);
        }
        if (rightIndexName != null && !rightIndexName.isEmpty()) {
            mapping.put("smpc_index_uid", rightIndexName);
        }
        if (rightNormalKeys != null && !rightNormalKeys.isEmpty()) {
            mapping.putAll(rightNormalKeys);
        }
        return mapping;
    }

}
