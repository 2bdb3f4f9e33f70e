/*
 * Contract for producing a CodegenFunctionEvaluator from a Flink UDF class, a list of strings and
 * one extra object.
 */
package com.aliyun.odps.compiler.function.udf.flink;

import com.aliyun.odps.compiler.function.udf.runtime.CodegenFunctionEvaluator;

import java.util.List;

public interface OdpsFlinkUdfAdapter {
    CodegenFunctionEvaluator getEvaluator(Class<?> flinkUdf, List<String> udfArgs, Object cl);
}
