/*
 * Holds map, array and other complex values for a batch as serialized bytes in a single
 * ByteBuffer, using an ObjectBinarySerde. Writes append each value at the buffer position and grow
 * the buffer on overflow; reads decode values back in order from the same position. reset must run
 * between batches so the buffer restarts at zero and cached decodes are dropped.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.impl.batch.BatchUtils;
import com.aliyun.odps.udf.impl.batch.NullIndicatorPolicy;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * A Column class for complex type such as map and array, using writable/ObjectBinarySerde.
 */
public class SerializeColumn extends HybridColumn {

  private ByteBuffer serializeBuffer;
  private ObjectBinarySerde serde;

  /**
   * Decoded values per row, filled in one pass on the first get when writables are not reused.
   */
  private Object[] cachedReadObjects;

  private IsValidVector isValidVector;

  // row range to read in the current batch
  private int startRow;
  private int lastRow;

  // with reused writables, rows can only be read forward
  private int recentGetRow;
  private Object recentGetObject;

  /**
   * Delegates with forUdf set to true.
   */
  public SerializeColumn(NullIndicatorPolicy nullPolicy, Type type, boolean preferWritable,
      boolean writableReused, Integer bufferSize, int batchRowCount, boolean ownsMemory) {
    this(nullPolicy, type, preferWritable, writableReused, bufferSize, batchRowCount, ownsMemory, true);
  }

  public SerializeColumn(NullIndicatorPolicy nullPolicy, Type type, boolean preferWritable,
      boolean writableReused, Integer bufferSize, int batchRowCount, boolean ownsMemory, boolean forUdf) {
    super(type, preferWritable, writableReused, batchRowCount, ownsMemory);

    // With nulls flagged inside the buffer, the serde is chosen by writable preference and reuse;
    // any other policy falls back to the legacy serde, which is only allowed for UDF columns.
    if (NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER == nullPolicy) {
      if (preferWritable) {
        serde = writableReused ? UdfObjectBinarySerdeFactory.createReusedWritable(type, forUdf)
            : UdfObjectBinarySerdeFactory.createNonReusedWritable(type, forUdf);
      } else {
        serde = UdfObjectBinarySerdeFactory.create(type, forUdf);
      }
    } else {
      if (!forUdf) {
        throw new UnsupportedOperationException("create old style serde for non-udf");
      }
      // use legacy serde
      serde = BatchUtils.createBinarySerdes(preferWritable,
          Collections.singletonList(type.getName().toLowerCase()), writableReused)[0];
    }

    // A column that does not own memory has no buffer until setBuffer or growBuffer supplies one.
    if (ownsMemory) {
      serializeBuffer = BatchUtils.getByteBuffer(bufferSize);
    }

    startRow = 0;
    lastRow = batchRowCount;
    recentGetRow = -1;
    recentGetObject = null;
  }

  @Override
  public int getElementSize() {
    // Values are variable-length and laid out back to back, so there is no fixed per-row slot
    // size.
    return 0;
  }

  @Override
  public int getOwnedMemory() {
    if (serializeBuffer != null) {
      return serializeBuffer.capacity();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isNull(int rowIdx) {
    // Null-ness is found by decoding the row, so it has the same ordering rules as get.
    return get(rowIdx) == null;
  }

  @Override
  public Object get(int rowIdx) {
    if (isValidVector != null) {
      if (!isValidVector.get(rowIdx)) {
        throw new RuntimeException(String.format("get rowIdx %d is invalid", rowIdx));
      }
    }
    // A reused writable is overwritten on every decode, so only the latest row is held: repeating
    // a row returns it again, a higher row decodes the next value at the buffer position, and a
    // lower row throws.
    if (writableReused) {
      // just get next from serde if get forward
      if (rowIdx > recentGetRow) {
        recentGetObject = serde.get(serializeBuffer);
        recentGetRow = rowIdx;
      } else if (rowIdx < recentGetRow) {
        throw new RuntimeException(String.format(
            "serialize buffer only allowed to forward, rowIdx %d, recentGetRow %d", rowIdx, recentGetRow));
      }
      return recentGetObject;
    } else {
      if (cachedReadObjects == null) {
        cachedReadObjects = new Object[batchRowCount];
        // Rows flagged invalid have no serialized bytes, so they are skipped and stay null in the
        // cache; decoding covers only startRow up to lastRow.
        for (int i = startRow; i < lastRow; i++) {
          if (isValidVector == null || isValidVector.get(i)) {
            cachedReadObjects[i] = serde.get(serializeBuffer);
          }
        }
      }
      return cachedReadObjects[rowIdx];
    }
  }

  @Override
  public Object getNotNull(int rowIdx) {
    return get(rowIdx);
  }

  @Override
  public void put(int rowIdx, Object obj) {
    boolean success = tryPut(rowIdx, obj);
    if (!success) {
      growAndPut(rowIdx, obj);
    }
  }

  @Override
  public boolean tryPut(int rowIdx, Object obj) {
    if (isValidVector != null) {
      if (!isValidVector.get(rowIdx)) {
        throw new RuntimeException(String.format("put rowIdx %d is invalid", rowIdx));
      }
    }
    // The mark lets an overflowing write be rolled back, so the partial bytes are discarded and
    // the position is back where this value should start.
    serializeBuffer.mark();
    try {
      serde.put(serializeBuffer, obj);
      return true;
    } catch (BufferOverflowException e) {
      serializeBuffer.reset();
      return false;
    }
  }

  @Override
  public int calcGrowMemory(int rowIdx, Object o) {
    // The grow size is computed from the serialized size of the value about to be written.
    int incrementSize = serde.getSize(o);
    return calcGrowMemory(serializeBuffer, incrementSize);
  }

  @Override
  public void growAndPut(int rowIdx, Object o) {
    int oldCapacity = serializeBuffer.capacity();
    int incrementSize = serde.getSize(o);
    serializeBuffer = growBuffer(serializeBuffer, incrementSize);
    System.err.println("Output serialize buffer growing from "+oldCapacity+" to "+serializeBuffer.capacity());
    serde.put(serializeBuffer, o);
  }

  @Override
  public void reset(IsValidVector isValidVector, int currentBatchRowCount, int startRow, int lastRow) {
    if (this.serializeBuffer != null) {
      // clear sets position to zero and limit to capacity, so the next batch reads or writes from
      // the buffer start.
      this.serializeBuffer.clear();
    }
    cachedReadObjects = null;
    this.isValidVector = isValidVector;
    this.batchRowCount = currentBatchRowCount;
    this.startRow = startRow;
    this.lastRow = lastRow;
    this.recentGetRow = -1;
    this.recentGetObject = null;
  }

  @Override
  public void setColumnNativeAddress(long address) {
    // This column gets its memory as a ByteBuffer through setBuffer or growBuffer, not as a raw
    // address.
    throw new UnsupportedOperationException();
  }

  public void setBuffer(ByteBuffer buf) {
    serializeBuffer = buf;
  }

  public ByteBuffer getBuffer() {
    return serializeBuffer;
  }

  @Override
  public ByteBuffer getBuffer(BufferType bufferType) {
    return serializeBuffer;
  }

  @Override
  public ByteBuffer growBuffer(int newSize, int copySize) {
    // The grown buffer replaces the field and is returned, so the caller goes on with the new
    // buffer.
    serializeBuffer = growBuffer(serializeBuffer, newSize, copySize);
    System.err.println("Serialize buffer growing to "+newSize+" copySize "+copySize);
    return serializeBuffer;
  }
}
