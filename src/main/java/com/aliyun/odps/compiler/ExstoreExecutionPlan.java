package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.Table;

import java.util.List;

/**
 * Execution plan for an EXSTORE statement; data is held in public fields while explain, verify and
 * serialization produce nothing.
 */
public class ExstoreExecutionPlan implements ExecutionPlan {
    public String projectName;
    public String tableName;
    public String bizDate;
    public String tolerance;
    public List<String> primaryKeys;
    public List<String> ignoreColumns;
    public Table table;

    /**
     * Get plan name in string
     *
     * @return plan name
     */
    @Override
    public String getName() {
        return "exstore";
    }

    /**
     * whether ddl or dml
     *
     * @return true if ddl
     */
    @Override
    public boolean isDdl() {
        return false;
    }

    /**
     * explain the plan in format
     *
     * @param extended      extended or not
     * @param hideSensitive hide sensitive information or not
     * @return explain in string
     */
    @Override
    public String explain(boolean extended, boolean hideSensitive) {
        return "";
    }

    /**
     * verify the plan
     */
    @Override
    public void verify() {

    }

    /**
     * ExecutionPlan to bytearray
     *
     * @return bytearray
     */
    @Override
    public byte[] toByteArray() {
        // Serializes to an empty array rather than null.
        return new byte[0];
    }
}
