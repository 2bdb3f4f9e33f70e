package com.aliyun.odps.udf;

/**
 * Base class of evaluator-style user-defined aggregations: the aggregation itself is written in
 * public nested {@link UDAFEvaluator} classes.
 */
public class UDAF {
}
