package com.aliyun.odps.udf;

/**
 * Marks a nested evaluator class of a {@link UDAF}: a Hive-style evaluator whose init, iterate,
 * terminatePartial, merge and terminate methods are found by name.
 */
public interface UDAFEvaluator extends org.apache.hadoop.hive.ql.exec.UDAFEvaluator {
}
