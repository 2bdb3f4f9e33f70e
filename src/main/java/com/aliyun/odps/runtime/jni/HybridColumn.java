package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.impl.batch.BatchUtils;

import java.nio.ByteBuffer;

/**
 * Column backed by direct buffers or native memory; subclasses choose which operations they
 * support.
 */
public abstract class HybridColumn {
  public enum BufferType {
    NULL,
    DATA,
    STRING_DATA,
    SERIALIZE,
  }

  /**
   * Cached so lookups by ordinal avoid copying the values array each call.
   */
  protected static BufferType bufferTypeValues[] = BufferType.values();

  protected final Type type;
  protected final boolean preferWritable;
  protected final boolean writableReused;
  protected final boolean ownsMemory;

  protected int batchRowCount;

  protected HybridColumn(Type type, boolean preferWritable, boolean writableReused, int batchRowCount, boolean ownsMemory) {
    this.type = type;
    this.preferWritable = preferWritable;
    this.writableReused = writableReused;
    this.batchRowCount = batchRowCount;
    this.ownsMemory = ownsMemory;
  }

  public static ByteBuffer doubleBuffer(ByteBuffer fixedLengthBuffer) {
    // Copies the whole old capacity, since fixed-size buffers hold data past their position.
    return growBuffer(fixedLengthBuffer, fixedLengthBuffer.capacity() * 2, fixedLengthBuffer.capacity());
  }

  /**
   * Increments the memory for dataBuffer.
   *
   * @param variableLengthBuffer buffer that needs to expand
   * @param incrementSize        increment size
   * @return the new buffer holding the written contents of the old one
   */
  public static ByteBuffer growBuffer(ByteBuffer variableLengthBuffer, int incrementSize) {

    int newSize = calcGrowMemory(variableLengthBuffer, incrementSize);

    return growBuffer(variableLengthBuffer, newSize, variableLengthBuffer.position());
  }

  public static ByteBuffer growBuffer(ByteBuffer oldBuffer, int newSize, int copySize) {
    ByteBuffer buffer = BatchUtils.getByteBuffer(newSize);
    // copies the first copySize bytes of the old buffer
    oldBuffer.position(copySize);
    oldBuffer.flip();
    buffer.put(oldBuffer);
    return buffer;
  }

  public static int calcGrowMemory(ByteBuffer variableLengthBuffer, int incrementSize) {
    // Grows the capacity by half, or to the needed size if that is larger.
    int needSize = variableLengthBuffer.position() + incrementSize;
    // For example, capacity 100 with position 90 and increment 80 needs 170, which beats 150.
    int newSize = variableLengthBuffer.capacity() + variableLengthBuffer.capacity() / 2;

    newSize = newSize > needSize ? newSize : needSize;
    return newSize;
  }

  public ByteBuffer getBuffer(int ordinal) {
    // Ordinals beyond the enum yield null rather than throwing.
    if (ordinal < bufferTypeValues.length) {
      BufferType tp = bufferTypeValues[ordinal];
      return getBuffer(tp);
    } else {
      return null;
    }
  }

  /**
   * Gets the buffer of the given type.
   * @param bufferType The buffer type.
   * @return the stored buffer, or null if this column has none of that type
   */
  public ByteBuffer getBuffer(BufferType bufferType){
    return null;
  }

  public abstract int getElementSize();

  public abstract int getOwnedMemory();

  public abstract boolean isNull(int rowIdx);

  public abstract Object get(int rowIdx);

  public abstract Object getNotNull(int rowIdx);

  public abstract void put(int rowIdx, Object obj);

  public boolean tryPut(int rowIdx, Object obj) {
    throw new UnsupportedOperationException();
  }

  /***
   * Calculate how much this column needs to grow.
   * @param rowIdx the row idx to put data
   * @param obj the value to put
   * @return the length of needed memory
   */
  public int calcGrowMemory(int rowIdx, Object obj) {
    throw new UnsupportedOperationException();
  }

  /**
   * Grows needed memory for this HybridColumn and put the data.
   */
  public void growAndPut(int rowIdx, Object obj) {
    throw new UnsupportedOperationException();
  }

  public void reset(IsValidVector isValidVector, int currentBatchRowCount) {
    reset(isValidVector, currentBatchRowCount, 0, currentBatchRowCount);
  }

  /**
   * Resets the column for the next batch.
   *
   * @param isValidVector        the validity vector
   * @param currentBatchRowCount row count of the current batch
   * @param startRow             first row
   * @param lastRow              end row (exclusive)
   */
  public abstract void reset(IsValidVector isValidVector, int currentBatchRowCount, int startRow, int lastRow);

  public abstract void setColumnNativeAddress(long address);

  public ByteBuffer growBuffer(int newSize, int copySize){
    throw new UnsupportedOperationException();
  }
}
