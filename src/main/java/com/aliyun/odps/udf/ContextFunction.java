package com.aliyun.odps.udf;

import java.io.IOException;

/**
 * base definition for Functions that needs ExecutionContext.
 */
public interface ContextFunction {
    /**
     * user implement to initialize resource and any stuff.
     */
    public void setup(ExecutionContext ctx) throws UDFException, IOException;

    /**
     * user implement to release resource and per-run cleanup here.
     */
    public void close() throws UDFException, IOException;
}
