package com.aliyun.odps.runtime;

import com.aliyun.odps.udf.runtime.ExecutionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator is the minimum execution unit of user program. 
 * It extracts data from one or more sources, processes it and finally produces output.
 */
public abstract class Operator {
  /**
   * Inputs of this operator, addressed by position as childIdx.
   */
  private List<Cursor> children;
  
  Operator() {
    this.children = new ArrayList<Cursor>();
  }
  
  /**
   * Initialization, activate resources, setup connection specially.
   * Will be called ONCE, BEFORE first processing.
   * 
   * If any resource allocation fails, an ExecutionException should be thrown.
   */
  public abstract void initialize() throws ExecutionException;
  
  /**
   * Clean up, release resources, close connection specially.
   * Will be called ONCE, AFTER all process done.
   * release all resources here, collect profiling information. 
   */
  public abstract void close();
  
  /**
   * Get next result(s), return it in a Result object.
   * The size of RowBatch contained in Result indicates the batch size 
   *   and the returned rows must have the same schema as the one {@link #getSchema()} returned
   *  
   * If OK, null, or no more row, please set {@link Result#setStatus(Result.Status)} as such
   * 
   * @param batchSize
   *  The size of result in rows, this is only a hint
   * @throws ExecutionException 
   */
  public abstract Result next(int batchSize) throws ExecutionException;
  
  public List<Cursor> getChildren() {
    return children;
  }
  
  public Cursor getChild(int idx) {
    return children.get(idx);
  }
  
  public abstract RowSchema getSchema();

  /**
   * The child index is passed to the cursor as well, so the cursor knows which input is pulling.
   */
  final Result pull(int childIdx, int batchSize) throws ExecutionException {
    Cursor cursor = getChildren().get(childIdx);
    return cursor.next(childIdx, batchSize);
  }
}
