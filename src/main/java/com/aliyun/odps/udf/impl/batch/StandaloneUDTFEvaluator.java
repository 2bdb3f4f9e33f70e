/*
 * Lets the user thread mark an evaluator's output as finished, so batch processing stops waiting
 * for more output.
 */
package com.aliyun.odps.udf.impl.batch;

public interface StandaloneUDTFEvaluator {
  public boolean isOutputFinished();

  public void setOutputFinished(boolean isOutputFinished);

}
