/*
 * Evaluates batches of inputs, each a map of integer-keyed value arrays with a size, into batches
 * of result arrays with sizes.
 */
package com.aliyun.odps.optimizer;

import java.util.Map;

public interface BatchExpressionEvaluator {

  Iterable<BatchResult> evaluate(Iterable<BatchInput> batchInput);

  class BatchInput {
    public Map<Integer,Object[]> inputs;
    public int batchSize;
  }

  class BatchResult {
    public Object[] results;
    public int batchSize;
  }
}
