/*
 * Presents one constant value as a column in which every row holds it. The constant string is
 * decoded once in the constructor through ConstantObjectBinarySerde. When writables are preferred,
 * a WritableSerde for the column type builds or refills a writable on each read. There is no
 * native storage: writes and address changes throw, reset does nothing, and both size queries
 * report 0.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;
import com.aliyun.odps.udf.impl.batch.serde.ConstantObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.serde.WritableSerdeFactory;

public class ConstantColumn extends HybridColumn {
  private Object object;
  private WritableSerde writableSerde;
  private Writable reusedWritable;

  public ConstantColumn(Type colType,
                        boolean preferWritable,
                        boolean writableReused,
                        String value) {
    // Passes 0 and false to the parent, so no native memory is attached.
    super(colType, preferWritable, writableReused, 0, false);
    // A null decoded object makes every row null.
    this.object = ConstantObjectBinarySerde.get(type, value).get();
    if (preferWritable) {
      writableSerde = WritableSerdeFactory.create(type);
      if (writableReused) {
        reusedWritable = writableSerde.create();
      }
    }
  }

  @Override
  public Object get(int rowIdx) {
    // A null constant is returned as null without wrapping; otherwise getNotNull wraps it as
    // configured.
    if (object != null) {
      return getNotNull(rowIdx);
    }
    return object;
  }

  @Override
  public int getElementSize() {
    return 0;
  }

  @Override
  public int getOwnedMemory() {
    return 0;
  }

  @Override
  public boolean isNull(int rowIdx) {
    // The row index is ignored because all rows share the one value.
    return object == null;
  }

  @Override
  public Object getNotNull(int rowIdx) {
    if (preferWritable) {
      Writable writable = writableReused ? reusedWritable : writableSerde.create();
      // The writable is refilled from the constant on every call, including the shared one, so
      // changes a caller made to it are overwritten.
      writableSerde.setByJavaObject(writable, object);
      return writable;
    } else {
      return object;
    }
  }

  @Override
  public void put(int rowIdx, Object o) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void reset(IsValidVector isValidVector, int currentBatchRowCount, int startRow, int lastRow) {
    // do nothing
  }

  @Override
  public void setColumnNativeAddress(long address) {
    throw new UnsupportedOperationException();
  }
}
