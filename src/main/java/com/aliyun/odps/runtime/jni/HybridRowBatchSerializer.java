/*
 * Copies the rows of a RowBatch whose columns are object arrays into one HybridColumn per schema
 * column, whose buffers are then read by column index and buffer ordinal. The columns are created
 * once in the constructor and reused for every batch.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.runtime.RowBatch;
import com.aliyun.odps.runtime.vectorization.ArrayVectorizedObject;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

import java.nio.ByteBuffer;

public class HybridRowBatchSerializer {

  private HybridColumn[] columns;

  public HybridRowBatchSerializer(Type[] colTypes) {
    this.columns = new HybridColumn[colTypes.length];
    for (int i = 0; i < columns.length; i++) {
      // Address 0 makes each column own its memory, with 256 bytes of buffer per row of the
      // configured batch row count.
      columns[i] = HybridColumnFactory.create(colTypes[i], false, 0L,
                                              256 * ExecutionEngineFlags.getBatchRowCount(),
                                              ExecutionEngineFlags.getBatchRowCount());
    }
  }

  /**
   * An empty batch returns at once, leaving the buffers of the previous batch untouched. Otherwise
   * each column is reset with the validity vector and row count before any put, and rows marked
   * invalid are skipped, so they keep whatever reset left. Every column of the batch must be an
   * ArrayVectorizedObject for the cast to succeed.
   */
  public void serialize(RowBatch rowBatch) {
    if (rowBatch.size() == 0) {
      return;
    }
    IsValidVector isValidVector = rowBatch.getIsValidVector();
    ArrayVectorizedObject[] cols = (ArrayVectorizedObject[]) rowBatch.get();
    for (int i = 0; i < cols.length; i++) {
      Object[] objectColumn = cols[i].getDataArray();
      columns[i].reset(isValidVector, rowBatch.size());
      for (int rowIdx = 0; rowIdx < rowBatch.size(); rowIdx++) {
        if (isValidVector.get(rowIdx)) {
          columns[i].put(rowIdx, objectColumn[rowIdx]);
        }
      }
    }
  }

  public ByteBuffer getBuffer(int idx, int ordinal) {
    return columns[idx].getBuffer(ordinal);
  }

  /**
   * Same lookup as the public method, using the enum's ordinal as the buffer ordinal.
   */
  ByteBuffer getBuffer(int idx, HybridColumn.BufferType bufferType) {
    return columns[idx].getBuffer(bufferType.ordinal());
  }

}
