/*
 * Contract for running one function call over a slice of batch rows.
 */
package com.aliyun.odps.lot.cbo.expr;

interface BatchFunctionEvaluator {

  Object[] evaluate(int startIdx, int batchSize, boolean[] valueMask,
                    Object[][] arguments, Object[] results);
}
