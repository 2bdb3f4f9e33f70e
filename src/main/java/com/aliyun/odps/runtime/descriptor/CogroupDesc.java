/*
 * Holds the settings of a cogroup operator: the class name, per-child key and value column index
 * arrays, the output schema, the streaming source, and user properties. All values are fixed in
 * the constructor and exposed only through getters. The arrays and map are stored and returned as
 * the same references, so changes made by a caller are visible here.
 */
package com.aliyun.odps.runtime.descriptor;

import com.aliyun.odps.runtime.RowSchema;

import java.util.Map;

public class CogroupDesc extends OperatorDescriptor {
    private String className;
    private int[][] childrenKeyColumns;
    private int[][] childrenValueColumns;
    private int streamingSource;
    private Map<String, String> userProperties;

    public CogroupDesc(
            String className,
            int[][] childrenKeyColumns,
            int[][] childrenValueColumns,
            RowSchema schema,
            int streamingSource,
            Map<String, String> userProperties) {
        super(schema);
        this.className = className;
        this.childrenKeyColumns = childrenKeyColumns;
        this.childrenValueColumns = childrenValueColumns;
        this.streamingSource = streamingSource;
        this.userProperties = userProperties;
    }

    public int[][] getChildrenKeyColumns() {
        return childrenKeyColumns;
    }

    public int[][] getChildrenValueColumns() {
        return childrenValueColumns;
    }

    public String getClassName() {
        return className;
    }

    public int getStreamingSource() {
        return streamingSource;
    }

    public Map<String, String> getUserProperties() {
        return userProperties;
    }
}
