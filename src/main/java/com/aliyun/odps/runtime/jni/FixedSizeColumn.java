/*
 * Keeps one fixed-width slot per row in a data region and one null byte per row in a null vector.
 * These sit either at native addresses read through a column pointer or in direct buffers the
 * column allocates itself. get and put check or write the null byte, then call the subclass's
 * getNotNull or putNotNull at dataAddr plus the row times the element size. growAndPut doubles
 * owned buffers and raises batchRowCount, so tryPut accepts more rows.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.impl.batch.BatchUtils;

import java.nio.ByteBuffer;

public abstract class FixedSizeColumn extends HybridColumn {

  protected int fixedSize;
  protected long columnAddr;
  protected long dataAddr;
  protected long nullVectorAddr;

  protected ByteBuffer nullBuffer;
  protected ByteBuffer dataBuffer;

  protected FixedSizeColumn(Type type, int fixedSize, boolean preferWritable,
                            boolean writableReused, long columnPtr, int batchRowCount, boolean ownsMemory) {
    super(type, preferWritable, writableReused, batchRowCount, ownsMemory);
    this.fixedSize = fixedSize;

    // A non-zero pointer goes through setColumnNativeAddress, which throws when ownsMemory is set.
    // With neither a pointer nor owned memory, both addresses stay 0 until that method is called.
    if (columnPtr != 0) {
      setColumnNativeAddress(columnPtr);
    } else if (ownsMemory) {
      // Sizes follow the row count: for example, 1024 decimal rows need 1024 null bytes and 32768
      // data bytes.
      nullBuffer = BatchUtils.getByteBuffer(batchRowCount);
      dataBuffer = BatchUtils.getByteBuffer(batchRowCount * fixedSize);

      dataAddr = JNIUtils.getDirectBufferAddress(dataBuffer);
      nullVectorAddr = JNIUtils.getDirectBufferAddress(nullBuffer);
    }
  }

  @Override
  public int getElementSize() {
    return fixedSize;
  }

  @Override
  public int getOwnedMemory() {
    if (ownsMemory) {
      return nullBuffer.capacity() + dataBuffer.capacity();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isNull(int rowIdx) {
    byte nullFlag = Bits.getByte(nullVectorAddr + rowIdx);
    return nullFlag != 0;
  }

  @Override
  public Object get(int rowIdx) {
    if (isNull(rowIdx)) {
      return null;
    } else {
      return getNotNull(rowIdx);
    }
  }

  @Override
  public void put(int rowIdx, Object obj) {
    if (obj == null) {
      Bits.putByte(nullVectorAddr + rowIdx, (byte) 0x1);
    } else {
      Bits.putByte(nullVectorAddr + rowIdx, (byte) 0x0);
      putNotNull(rowIdx, obj);
    }
  }

  @Override
  public boolean tryPut(int rowIdx, Object obj) {
    if (rowIdx < batchRowCount) {
      put(rowIdx, obj);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int calcGrowMemory(int rowIdx, Object obj) {
    // Ignores the row and the value and returns twice the owned bytes; for 1024 double rows that
    // is 2 × (1024 + 8192) = 18432.
    return getOwnedMemory() * 2;
  }

  @Override
  public void growAndPut(int rowIdx, Object obj) {
    if (!ownsMemory) {
      throw new UnsupportedOperationException("Not allowed to grow column buffer when it doesn't own memory.");
    }

    // doubleBuffer copies every old byte into a new buffer, so both addresses must be read again,
    // because writes through the old addresses would miss the new memory.
    nullBuffer = HybridColumn.doubleBuffer(nullBuffer);
    nullVectorAddr = JNIUtils.getDirectBufferAddress(nullBuffer);
    System.err.println("double fixed sized null buffer to " + nullBuffer.capacity());

    dataBuffer = HybridColumn.doubleBuffer(dataBuffer);
    dataAddr = JNIUtils.getDirectBufferAddress(dataBuffer);
    System.err.println("double fixed sized data buffer to " + dataBuffer.capacity());

    batchRowCount = batchRowCount * 2;

    put(rowIdx, obj);
  }

  @Override
  public void reset(IsValidVector isValidVector, int currentBatchRowCount, int startRow, int lastRow) {
    if (ownsMemory) {
      // clear resets only position and limit; old bytes stay until they are overwritten.
      nullBuffer.clear();
      dataBuffer.clear();
    }
  }

  @Override
  public ByteBuffer getBuffer(BufferType bufferType) {
    switch (bufferType) {
      case NULL:
        return nullBuffer;
      case DATA:
        return dataBuffer;
      default:
        return null;
    }
  }

  protected abstract void putNotNull(int rowIdx, Object obj);

  @Override
  public void setColumnNativeAddress(long address) {
    if (ownsMemory) {
      throw new UnsupportedOperationException("Cannot set address to column that allocates memory itself");
    }

    columnAddr = address;
    dataAddr = Bits.getAddress(address);
    nullVectorAddr = Bits.getAddress(address + 8L);
  }
}
