/*
 * Contract for running a user-defined function on argument values.
 */
package com.aliyun.odps.lot.cbo.udf;

public interface UDFEvaluator {
  Object evaluate(Object[] args);
}
