package com.aliyun.odps.udf;

import com.aliyun.odps.io.Writable;

/**
 * UDAF base class you should extend.
 * <p>
 * This API is applied in SQL engine.
 *
 * Lifecycle:
 * 
 * <ul>
 * <li>{@link #setup(ExecutionContext)} will be called once before classs instance run;</li>
 * <li>For each aggregation group: 
 *   <ul>
 *   <li> {@link #newBuffer()} will be called once to create a aggregation buffer;</li>
 *   <li> {@link #iterate(Writable, Writable[])} may be called more than once to merge from elements;</li>
 *   <li> {@link #merge(Writable, Writable)} may be called to merge a partial buffer into target;</li>
 *   <li> {@link #terminate(Writable)} will be called once. </li>
 *   </ul>
 * </li>
 * </ul>
 */
public abstract class Aggregator implements ContextFunction {

  /**
   * Initialize and warm up the evaluator.
   */
  @Override
  public void setup(ExecutionContext ctx) throws UDFException {
  }

  /**
   * Clean up the evaluator. Should release all kinds of resources.
   */
  @Override
  public void close() throws UDFException {
  }

  /**
   * Creates an empty buffer for one group. iterate, merge and terminate all write into or read
   * from this object, so it has to be mutable.
   */
  public abstract Writable newBuffer();

  public abstract void iterate(Writable buffer, Writable[] args) throws UDFException;

  public abstract Writable terminate(Writable buffer) throws UDFException;

  /**
   * Folds a partial buffer, produced by another instance for the same group, into the target
   * buffer. The result has to match what iterating over all rows in one place would give.
   */
  public abstract void merge(Writable buffer, Writable partial) throws UDFException;
 
}
