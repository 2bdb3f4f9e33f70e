/*
 * Hook for custom UDF logic: init receives the context once, evaluate maps each input.
 */
package com.alibaba.dt.wuliang.core.engine.odps.udf;

import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDFException;

public interface ExtendUdf {
    void init(ExecutionContext ctx) throws UDFException;

    String evaluate(String id);
}
