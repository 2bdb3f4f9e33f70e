package com.aliyun.odps.runtime;

import com.aliyun.odps.udf.runtime.ExecutionException;

/**
 * The push-style operator.
 * The order of rows that each row is pushed into this class is guaranteed.
 * The order of child in {@link #process(int, RowBatch)} indicates 
 * the source of the input row belongs to.
 * <b> The input row's life cycle ends when then function returns </b>
 */
abstract class PushStyleOperator {
  /**
   * Set by the adapter's coroutine before initialize; forward fails with a NullPointerException if
   * called earlier.
   */
  private PushStyleOperatorAdapter.CoroutineCollector coroutineCollector;
  
  public abstract void initialize() throws ExecutionException;
  
  /**
   * Forward batch of row to parent.<br>
   * Subclass will call this method when the processing of current row done.
   *  
   * @param batch
   *  The RowBatch to be returned
   */
  final void forward(RowBatch batch) {
    this.coroutineCollector.collect(batch);
  }
  
  public abstract void close() throws ExecutionException;
  
  /**
   * The order of rows between children cannot be guaranteed.<br>
   * However, the order of every N child is guaranteed, where N is total number of children.
   * 
   * The concrete implement must return the result before this method returns.
   * 
   * <b> The life cycle of batch ends when then {@link #process(int, RowBatch)} returns </b>
   * <b> Do not store any reference to {@code batch} as it will be reused later </b>
   *   
   * @param childIdx
   * the child id whom the row comes from
   * @param batch
   * a batch processed
   * @throws ExecutionException 
   */
  public abstract void process(int childIdx, RowBatch batch) throws ExecutionException;
  public abstract RowSchema getSchema();
  
  void setCoroutineCollector(PushStyleOperatorAdapter.CoroutineCollector coroutineCollector) {
    this.coroutineCollector = coroutineCollector;
  }
}
