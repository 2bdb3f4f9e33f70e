package com.aliyun.odps.udf;

/**
 * Base class of scalar user-defined functions. A subclass adds one or more public
 * {@code evaluate} methods, which are found by name; setup and close are called once per
 * instance around the evaluations.
 */
public abstract class UDF implements ContextFunction {

  /**
   * Does nothing by default; override it to prepare state from the context before the evaluate
   * calls.
   */
  @Override
  public void setup(ExecutionContext ctx) throws UDFException {
  }

  @Override
  public void close() throws UDFException {
  }
}
