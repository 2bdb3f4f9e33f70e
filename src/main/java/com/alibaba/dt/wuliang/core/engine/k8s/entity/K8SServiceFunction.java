/*
 * Names three service functions, each constructed with a fixed lowercase function name string.
 */
package com.alibaba.dt.wuliang.core.engine.k8s.entity;

public enum K8SServiceFunction {
    FEATURE_SERVICE("feature"),
    DATA_PROCESS_SERVICE("data_process"),
    PREDICT_SERVICE("predict");

    private String functionName;

    private K8SServiceFunction(String functionName) {
        this.functionName = functionName;
    }
}
