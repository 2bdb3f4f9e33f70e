/*
 * Callbacks for the planning stages: begin, parsing, optimizing, splitting and end.
 */
package com.aliyun.odps.compiler;

public interface PlanningListener {
    void onBegin();
    void onParsing();
    void onOptimizing();
    void onSplitting();
    void onEnd();
}
