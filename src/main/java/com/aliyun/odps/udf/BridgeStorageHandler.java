/*
 * Supplies the input format, output format and serde classes used when reading through the Hive
 * bridge.
 */
package com.aliyun.odps.udf;

public interface BridgeStorageHandler {
    public Class<? extends InputFormat> getInputFormatClass();
    public Class<? extends OutputFormat> getOutputFormatClass();
    public Class<? extends RecordSerDe> getSerDeClass();
}
