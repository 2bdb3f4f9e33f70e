/*
 * Wraps a native table-reader cursor as a Cursor that refills one reused Result with columnar
 * batches. The constructor builds one HybridColumn per schema column and wraps each in an adapter,
 * so the RowBatch reads hybrid column memory as VectorizedObjects. Each next call fetches a batch
 * natively, decodes status and row count from the returned long, and resets every column and the
 * validity vector to that count. The buffer and address methods reach column memory by column
 * index. Only cursors from createSimpleTableReaderCursor own their native handle and free it on
 * close.
 */
package com.aliyun.odps.runtime.jni;

import com.alibaba.alsario.wrapper.mapreduce.impl.DEUtils;
import com.aliyun.odps.Column;
import com.aliyun.odps.FieldSchema;
import com.aliyun.odps.runtime.Cursor;
import com.aliyun.odps.runtime.Result;
import com.aliyun.odps.runtime.RowBatch;
import com.aliyun.odps.runtime.vectorization.VectorizedObject;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.aliyun.odps.udf.runtime.ExecutionException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

public class NativeCursor implements Cursor, AutoCloseable, JNIInputCursor {
  private long nativeCursorPointer;
  /**
   * Cached Result.Status.values(), so the status ordinal from native code indexes straight into
   * the enum.
   */
  private Result.Status[] statusEnumOrdinals;
  private Result result;
  private HybridColumn[] hybridColumns;

  private VectorizedObject[] columns;
  private Column[] resultTypes;

  // whether we should close the handle.
  private boolean ownsHandle;

  private IsValidVector isValidVector  = new IsValidVector();

  private NativeCursor(long ptr, String[] types, String[] columnNames, boolean ownsHandle) {
    nativeCursorPointer = ptr;
    statusEnumOrdinals = Result.Status.values();
    columns = new VectorizedObject[types.length];
    RowBatch rowBatch = new RowBatch(columns);
    resultTypes = ImplUtils.generateColumns(Arrays.asList(types), Arrays.asList(columnNames));
    hybridColumns = new HybridColumn[types.length];
    for (int i = 0; i < types.length; ++i) {
      // Every input column gets a buffer of 128 bytes per batch row and the engine's batch row
      // count.
      hybridColumns[i] = HybridColumnFactory.createInputColumn(types[i], false, false,
          false, null, null, 128 * ExecutionEngineFlags.getBatchRowCount(),
          ExecutionEngineFlags.getBatchRowCount());
      columns[i] = new VectorizedObjectHybridColumnAdapter(hybridColumns[i]);
    }
    rowBatch.setUdfColumns(resultTypes);
    result = new Result(rowBatch);
    this.ownsHandle = ownsHandle;
  }
  NativeCursor(long ptr, String[] types, String[] columnNames) {
    this(ptr, types, columnNames, false);
  }

  @Override
  public Result next(int idx, int batchSize) throws ExecutionException {
    // The returned long packs the status ordinal in bits 0-15 and the row count in bits 32-47; for
    // example 0x0000000500000001 gives size 5 and status ordinal 1.
    long r = _next(nativeCursorPointer, idx, batchSize);
    int status = (int)(r & 0x000000000000FFFF);
    int size =  (int)((r >> 32) & 0x000000000000FFFF);

    // A native row count larger than the RowBatch capacity cannot be shown through the
    // preallocated columns, so it is rejected.
    if (size > result.getRowBatch().getCapacity()) {
      throw new ExecutionException();
    }

    // update the valid flag
    isValidVector.reset(size);
    for (int i = 0; i < this.columns.length; ++i) {
      hybridColumns[i].reset(isValidVector, size);
    }
    for (int i = 0; i< size; ++i) {
      result.getRowBatch().setValid(i, isValidVector.get(i));
    }

    result.setStatus(statusEnumOrdinals[status]);
    result.setSize(size);
    // The same Result object is returned on every call, so its contents are only good until the
    // next call.
    return result;
  }

  @Override
  public void close() {
    // Pointer is zeroed after deletion, so a second close does nothing; cursors built with
    // ownsHandle false never delete.
    if (ownsHandle && nativeCursorPointer != 0) {
      _deleteSimpleTableReaderCursorHandle(nativeCursorPointer);
      nativeCursorPointer = 0;
    }
  }

  @Override
  public ByteBuffer growBuffer(int idx, int newSize, int copySize) {
    return hybridColumns[idx].growBuffer(newSize, copySize);
  }

  @Override
  public ByteBuffer getSerializeBuffer(int idx) {
    return hybridColumns[idx].getBuffer(HybridColumn.BufferType.SERIALIZE);
  }

  @Override
  public void setColumnAddress(int idx, long addr) {
    hybridColumns[idx].setColumnNativeAddress(addr);
  }

  @Override
  public void setIsValidVectorAddress(long addr) {
    isValidVector.setAddress(addr);
  }

  private native long _next(long ptr, int idx, int batchSize);

    /**
     * Create NativeCursor from a native SimpleTableReader.
     *
     * @param schema
     *        Table schema in string format.
     * @param inputSplitPaths
     *        Each string in array is a string presenting a path for a input data split.
     * @return A NativeCursor instance
     */
  public static NativeCursor createSimpleTableReaderCursor(
      String schema, String[] inputSplitPaths) throws IOException {
    // Map keys are read as column positions 0 to size-1, giving types and names in schema order.
    Map<Integer, FieldSchema> map = DEUtils.convertToFieldSchemas(schema);
    String[] types = new String[map.size()];
    String[] columnNames = new String[map.size()];
    for (int i = 0; i< map.size(); ++i) {
      types[i] = map.get(i).type;
      columnNames[i] = map.get(i).name;
    }
    long handle = 0;
    try {
      handle = _createSimpleTableReaderCursorHandle(schema, inputSplitPaths);
      return new NativeCursor(handle, types, columnNames, true);
    } catch (Throwable e) {
      // The handle is nonzero only if native creation succeeded, so the handle is freed only when
      // the constructor fails after creation; the error is then rethrown.
      if (handle != 0) {
        _deleteSimpleTableReaderCursorHandle(handle);
      }
      throw e;
    }
  }

   static native long _createSimpleTableReaderCursorHandle(
          String schema, String[] inputSplitPaths);
   static native void _deleteSimpleTableReaderCursorHandle(long handle);
}
