package com.aliyun.odps.runtime;

import com.aliyun.odps.Column;
import com.aliyun.odps.runtime.jni.IsValidVector;
import com.aliyun.odps.runtime.vectorization.VectorizedObject;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

/**
 * Column-wise batch of rows: one {@link VectorizedObject} per column, the number of rows in use
 * and a validity flag per row (an invalid row was filtered out and is skipped by readers).
 */
public class RowBatch {

  private final VectorizedObject[] columns;
  private final int capacity;
  private final IsValidVector isValidVector;
  /**
   * Rows 0 to size - 1 are in use. Readers stop at size, not at capacity.
   */
  private int size = 0;
  /**
   * Null until set. RuntimeUtils fills in placeholder columns when this is null or of the wrong
   * length.
   */
  private Column[] udfColumns;

  /**
   * Holds up to the engine's batch row count.
   */
  public RowBatch(VectorizedObject[] columns) {
    // The capacity is read from the engine flags once, when the batch is built.
    this(columns, ExecutionEngineFlags.getBatchRowCount());
  }

  /**
   * A null column array gives a batch without columns, e.g. the empty closing batch of an
   * operator.
   */
  public RowBatch(VectorizedObject[] columns, int capacity) {
    // A null array becomes an empty one, so getColumnCount gives 0 instead of failing.
    this.columns = columns == null ? new VectorizedObject[0] : columns;
    this.capacity = capacity;
    // There is one flag per row of capacity, so row indexes must stay in [0, capacity).
    this.isValidVector = new IsValidVector(capacity);
  }

  /**
   * The column array itself; batches built by {@link RuntimeUtils#createRowBatch} hold
   * ArrayVectorizedObject columns in an array of that type.
   */
  public VectorizedObject[] get() {
    return columns;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public int getCapacity() {
    return capacity;
  }

  public int size() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public IsValidVector getIsValidVector() {
    return isValidVector;
  }

  public void setValid(int rowIdx, boolean valid) {
    isValidVector.put(rowIdx, valid);
  }

  public boolean isValid(int rowIdx) {
    return isValidVector.get(rowIdx);
  }

  /**
   * Names and types of the columns, given to the records made from this batch.
   */
  public void setUdfColumns(Column[] udfColumns) {
    this.udfColumns = udfColumns;
  }

  public Column[] getUdfColumns() {
    return udfColumns;
  }
}
