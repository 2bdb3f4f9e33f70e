/*
 * A column-based counterpart of the row-puller evaluator. From the descriptor's types it builds
 * one input HybridColumn per argument, output columns for the return types, and a validity vector,
 * each sized to jniBatchRowCount; the native side can point the columns and the vector at native
 * addresses. A row-number column is handled as an extra serialized output column, and the
 * row-number argument gets no input column. Memory owned by the input columns, and by the
 * row-number column, is charged to the input quota manager, including any later buffer growth.
 * Subclasses must create collector in init and process rows from nextRow up to, but not including,
 * lastRow.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.HybridColumnFactory;
import com.aliyun.odps.runtime.jni.IsValidVector;
import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.runtime.jni.SerializeColumn;
import com.aliyun.odps.udf.OdpsType;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.annotation.NotReuseArgumentObject;
import com.aliyun.odps.udf.impl.BaseEvaluatorForEE;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.runtime.RetryableNativeExecutionError;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class UDTFZeroCopyBaseForEE extends BaseEvaluatorForEE {
  protected UserCodeDescriptorForEE desc;
  protected String className;

  /**
   * nextRow and lastRow bound the rows of the current batch still to be processed. lastRow starts
   * at jniBatchRowCount until resetBatch sets the window.
   */
  protected int nextRow;
  protected int lastRow;
  protected final boolean hasRowNumCol;
  protected boolean preferWritable;
  /**
   * Starts true and is cleared by init when the user class carries NotReuseArgumentObject. Columns
   * are created after that check, so they see the final value.
   */
  protected boolean isWritableReused;
  protected long inputQuotaManagerPtr;

  protected UDTF userTF;
  protected IsValidVector isValidVector;
  protected HybridColumn[] inputColumns;
  protected HybridColumn[] outputColumns;
  protected HybridColumn outputRowNumColumn;
  protected RowsZeroCopyCollectorForEE collector;

  public UDTFZeroCopyBaseForEE(UserCodeDescriptorForEE desc) {
    super();
    this.desc = desc;
    this.className = desc.class_name;

    this.nextRow = 0;
    this.lastRow = desc.jniBatchRowCount;
    this.hasRowNumCol = desc.hasRowNumCol;
    this.preferWritable = desc.prefer_writable;
    this.isWritableReused = true;
    this.inputQuotaManagerPtr = desc.inputQuotaManagerPtr;
    setUdfName(className);
  }

  public void init(long object, long dumpfunc) {
    try {
      Class<?> tfClz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
      userTF = (UDTF) tfClz.newInstance();
      Annotation[] annotations = tfClz.getAnnotations();
      for (int i = 0; i < annotations.length; i++) {
        if (annotations[i] instanceof NotReuseArgumentObject) {
          isWritableReused = false;
          break;
        }
      }
    } catch (ClassNotFoundException e) {
      throw new RetryableNativeExecutionError(e);
    } catch (Exception e) {
      throw new UnretryableInternalError(e);
    }

    // The validity vector holds one flag per row, for up to jniBatchRowCount rows.
    this.isValidVector = new IsValidVector(desc.jniBatchRowCount);
    List<String> argTypes;
    List<String> rtnTypes;
    if (!hasRowNumCol) {
      argTypes = desc.argtypes;
      rtnTypes = desc.rtypes;
    } else {
      // this means with row_number column, and it is the last column
      argTypes = new ArrayList<>(desc.argtypes.subList(0, desc.argtypes.size() - 1));
      rtnTypes = new ArrayList<>(desc.rtypes.subList(0, desc.rtypes.size() - 1));
      // The row-number type and its buffer size come from the last return type and the last return
      // buffer size.
      Type rowNumType = TypeUtil.fromString(desc.rtypes.get(desc.rtypes.size() - 1));
      Integer rowNumBufferSize = desc.rtnBufSizes.get(desc.rtnBufSizes.size() - 1);

      // The row-number output column marks nulls with a special value instead of a flag.
      outputRowNumColumn = new SerializeColumn(
          NullIndicatorPolicy.USE_SPECIAL_NULL_VALUE,
          rowNumType, false, isWritableReused, rowNumBufferSize, desc.jniBatchRowCount, true);
      // The row-number column's owned memory is charged to inputQuotaManagerPtr, the same as the
      // input columns.
      JNIUtils.recordMemoryUsedIfNeeded(inputQuotaManagerPtr, outputRowNumColumn.getOwnedMemory());
    }

    // init input columns
    this.inputColumns = HybridColumnFactory.createInputColumns(
        argTypes, preferWritable, isWritableReused, desc.nullParams, desc.constantParams,
        desc.argBufSizes, desc.jniBatchRowCount);
    // Each input column's initial owned memory is charged as soon as the column is created.
    for (HybridColumn inputColumn : inputColumns) {
      JNIUtils.recordMemoryUsedIfNeeded(inputQuotaManagerPtr, inputColumn.getOwnedMemory());
    }

    // init output columns
    this.outputColumns = HybridColumnFactory.createOutputColumns(
        rtnTypes, preferWritable, isWritableReused, desc.rtnBufSizes, desc.jniBatchRowCount);
  }

  @Override
  public void setup() throws UDFException {
    // As in the row-based base, API version 1 resolves argument types, and the row-number argument
    // is dropped when present.
    if (desc.api_version == 1) {
      if (desc.hasRowNumCol) {
        userTF.resolve(getOdpsTypes(new ArrayList<String>(desc.argtypes.subList(0, desc.argtypes.size() - 1))));
      } else {
        userTF.resolve(getOdpsTypes(desc.argtypes));
      }
    }

    userTF.setup(NativeExecutionContext.get());
  }

  @Override
  public void tearDown() throws UDFException {
    userTF.close();
    collector.setOutputReady(true);
  }

  @Override
  public ByteBuffer getJniBuffer(int index) {
    // With no buffer type given, the SERIALIZE buffer is used.
    return getJniBuffer(index, HybridColumn.BufferType.SERIALIZE.ordinal());
  }

  @Override
  public ByteBuffer getJniBuffer(int index, int bufferType) {
    HybridColumn hybridColumn;
    // Indices below the output column count select an output column, and any higher index selects
    // the row-number column. With two output columns, index 2 is the row number.
    if (index < outputColumns.length) {
      hybridColumn = outputColumns[index];
    } else {
      hybridColumn = outputRowNumColumn;
    }
    ByteBuffer byteBuffer = hybridColumn.getBuffer(bufferType);
    return BatchUtils.mockIfNull(byteBuffer);
  }

  @Override
  public void setQuotaBufSize(int quotaBufSize) {
    collector.setQuotaBufSize(quotaBufSize);
  }

  @Override
  public ByteBuffer getArgBuffer(int index) {
    ByteBuffer byteBuffer = null;
    // An index past the input columns, such as the row-number argument, which has none, leaves the
    // buffer null before mockIfNull.
    if (index < inputColumns.length) {
      byteBuffer = inputColumns[index].getBuffer(HybridColumn.BufferType.SERIALIZE);
    }

    return BatchUtils.mockIfNull(byteBuffer);
  }

  @Override
  public ByteBuffer growArgBuffer(int index, int size, int copySize) {
    // Only the change in owned memory is charged. Growing from 4096 to 8192 bytes records 4096.
    int oldMemory = inputColumns[index].getOwnedMemory();
    ByteBuffer byteBuffer = inputColumns[index].growBuffer(size, copySize);
    int newMemory = inputColumns[index].getOwnedMemory();
    JNIUtils.recordMemoryUsedIfNeeded(inputQuotaManagerPtr, newMemory - oldMemory);
    return byteBuffer;
  }

  /**
   * Sets the row window, resets the validity vector to size entries, and resets each input column
   * with the same bounds.
   */
  public void resetBatch(int size, int startRow, int lastRow) {
    this.nextRow = startRow;
    this.lastRow = lastRow;
    isValidVector.reset(size);
    for (HybridColumn inputColumn : inputColumns) {
      inputColumn.reset(isValidVector, size, startRow, lastRow);
    }
  }

  public int getNullIndicatorPolicy() {
    return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
  }

  /**
   * Points the input column at the given native address.
   */
  public void setColumnAddress(int index, long addr) {
    inputColumns[index].setColumnNativeAddress(addr);
  }

  public void setIsValidVectorAddress(long addr) {
    isValidVector.setAddress(addr);
  }

  public int getOutputCount() {
    return collector.emittedCount;
  }

  private OdpsType[] getOdpsTypes(List<String> tps) {
    OdpsType[] ops = new OdpsType[tps.size()];
    for (int i = 0; i < tps.size(); i++) {
      ops[i] = BatchUtils.getOdpsTypeFromString(tps.get(i));
    }
    return ops;
  }
}
