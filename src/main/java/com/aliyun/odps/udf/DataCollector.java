package com.aliyun.odps.udf;

/**
 * output interface for user defined class to collect row data.
 * <p>
 * <u>
 * This interface will be used by SQL engine, user should not implement this,
 * just use it as an abstraction of other collector.
 * </u>
 * </p>
 */
public interface DataCollector {
    /**
     * The row array is handed to the engine as is, so its length should match the output column
     * count.
     */
    public void collect(Object[] row);
}
