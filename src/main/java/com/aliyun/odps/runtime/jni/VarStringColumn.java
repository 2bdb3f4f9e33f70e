/*
 * Base for variable-length string columns in native memory, keeping three areas: a null byte per
 * row, a 16-byte entry per row holding length and address, and a string area where bytes are
 * appended in write order. Subclasses only convert between objects and bytes. Columns that own
 * memory allocate and grow these areas themselves and clear them in reset; other columns read the
 * data and null addresses from a native descriptor.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.runtime.RuntimeUtils;
import com.aliyun.odps.udf.impl.batch.BatchUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class VarStringColumn extends HybridColumn {
  protected static final Charset defaultCharSet = RuntimeUtils.DEFAULT_CHARSET;
  // each data entry holds a length and a string pointer
  protected static final int OBJ_SIZE = 16;
  /**
   * The 8-byte length sits at offset 0 of each entry and the 8-byte string address at offset 8.
   */
  protected static final int DATA_PTR_OFFSET = 8;

  private long dataAddr;
  private long nullVectorAddr;

  private ByteBuffer nullBuffer;
  private ByteBuffer dataBuffer;
  private ByteBuffer stringBuffer;
  private long stringBufferStartAddress;
  /**
   * Bytes already written to the string area; the next string starts at stringBufferStartAddress
   * plus this.
   */
  private int stringBufferUsedSize = 0;

  private IsValidVector isValidVector;

  VarStringColumn(Type type, boolean preferWritable, boolean writableReused, long columnPtr,
                  int batchRowCount, boolean ownsMemory) {
    super(type, preferWritable, writableReused, batchRowCount, ownsMemory);
    if (columnPtr != 0) {
      setColumnNativeAddress(columnPtr);
    } else if (ownsMemory) {
      stringBufferUsedSize = 0;
      // Owned sizes per batch row are 1 null byte, 16 data bytes and 256 string bytes; for 1024
      // rows that is 1024, 16384 and 262144 bytes.
      nullBuffer = BatchUtils.getByteBuffer(batchRowCount);
      dataBuffer = BatchUtils.getByteBuffer(batchRowCount * OBJ_SIZE);
      stringBuffer = BatchUtils.getByteBuffer(batchRowCount * 256);
      stringBufferStartAddress = JNIUtils.getDirectBufferAddress(stringBuffer);

      dataAddr = JNIUtils.getDirectBufferAddress(dataBuffer);
      nullVectorAddr = JNIUtils.getDirectBufferAddress(nullBuffer);
    }
  }

  @Override
  public int getElementSize() {
    return OBJ_SIZE;
  }

  @Override
  public int getOwnedMemory() {
    if (ownsMemory) {
      return nullBuffer.capacity() + dataBuffer.capacity() + stringBuffer.capacity();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isNull(int rowIdx) {
    byte nullFlag = Bits.getByte(nullVectorAddr + rowIdx);
    // A nonzero null byte means null; putNotNull writes 0 and a null put writes 1.
    return nullFlag != 0;
  }

  @Override
  public Object getNotNull(int rowIdx) {
    long llength = Bits.getLong(dataAddr + rowIdx * OBJ_SIZE);
    long startAddress = Bits.getAddress(dataAddr + rowIdx * OBJ_SIZE + DATA_PTR_OFFSET);
    // The stored length is a long but is narrowed to int to size the Java array.
    int length = (int)llength;
    byte[] buffer = new byte[length];
    Bits.getBytes(buffer, startAddress, length);
    return getObjectFromBytes(buffer);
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
      // A null row only sets its flag; its data entry and the string area stay untouched.
      Bits.putByte(nullVectorAddr + rowIdx, (byte) 1);
    } else {
      byte[] bytes = getBytesFromObject(obj);
      if (stringBufferUsedSize + bytes.length > stringBuffer.capacity()) {
        // this is an optimized approach: we guess that all string will be written from buffer starting.
        // so if we run out of string buffer, we write data recalc all string data in data buffer.
        stringBuffer.position(stringBufferUsedSize);
        stringBuffer.mark();
        // The grown buffer is a new allocation, so every stored string address from earlier rows
        // has to be rewritten to point into it.
        stringBuffer = growBuffer(stringBuffer, bytes.length);
        System.err.println("Growing string buffer from usedSize "+stringBufferUsedSize +" to "+stringBuffer.capacity() + " rowIdx:" +rowIdx);
        stringBufferStartAddress = JNIUtils.getDirectBufferAddress(stringBuffer);
        // readjust the offset
        long address = stringBufferStartAddress;
        // Addresses are rebuilt by adding up lengths of earlier valid, non-null rows from the new
        // start; with rows of length 3 and 5 and new start S, row 0 points to S and row 1 to S
        // plus 3, and row 2 is then written at S plus 8.
        for (int j = 0; j < rowIdx; j++) {
          if (isValid(j) && !isNull(j)) {
            long dataOffset = dataAddr + j * OBJ_SIZE;
            Bits.putLong(dataOffset + DATA_PTR_OFFSET, address);
            address += Bits.getLong(dataOffset);
          }
        }
      }
      putNotNull(rowIdx, bytes);
    }
  }

  @Override
  public boolean tryPut(int rowIdx, Object obj) {
    // Returns false without writing when the row is past the current capacity or the string area
    // would overflow; a null never needs string space.
    if (rowIdx < batchRowCount) {
      if (obj == null) {
        Bits.putByte(nullVectorAddr + rowIdx, (byte) 1);
        return true;
      } else {
        byte[] bytes = getBytesFromObject(obj);
        if (stringBufferUsedSize + bytes.length > stringBuffer.capacity()) {
          return false;
        }
        putNotNull(rowIdx, bytes);
        return true;
      }
    } else {
      return false;
    }
  }

  @Override
  public int calcGrowMemory(int rowIdx, Object obj) {
    // The null and data areas are counted twice when the row is past capacity, matching the
    // doubling in growAndPut; for 1024 rows that is 17408 doubled to 34816.
    int size = nullBuffer.capacity() + dataBuffer.capacity();
    if (rowIdx >= batchRowCount) {
      size = size + size;
    }
    if (obj != null) {
      byte[] bytes = getBytesFromObject(obj);
      if (stringBufferUsedSize + bytes.length <= stringBuffer.capacity()) {
        size += stringBuffer.capacity();
      } else {
        // Sets the string buffer position to the used size, a side effect left on the buffer,
        // before sizing the grown string area.
        stringBuffer.position(stringBufferUsedSize);
        size += calcGrowMemory(stringBuffer, bytes.length);
      }
    }
    return size;
  }

  @Override
  public void growAndPut(int rowIdx, Object obj) {
    // Row areas double only when the row is past capacity, updating the cached addresses and
    // batchRowCount; the string area is then grown by put if needed.
    if (rowIdx >= batchRowCount) {
      if (!ownsMemory) {
        throw new UnsupportedOperationException("Not allowed to grow column buffer when it doesn't own memory.");
      }
      // need to grow memory
      nullBuffer = doubleBuffer(nullBuffer);
      nullVectorAddr = JNIUtils.getDirectBufferAddress(nullBuffer);
      System.err.println("double string null buffer to "+nullBuffer.capacity());
      dataBuffer = doubleBuffer(dataBuffer);
      dataAddr = JNIUtils.getDirectBufferAddress(dataBuffer);
      System.err.println("double string data buffer to "+dataBuffer.capacity());
      batchRowCount *= 2;
    }
    put(rowIdx, obj);
  }

  @Override
  public void reset(IsValidVector isValidVector, int currentBatchRowCount, int startRow, int lastRow) {
    // Only owned areas are cleared and the used size reset, so the next batch writes strings from
    // the area start; a non-owning column only takes the new validity vector.
    if (ownsMemory) {
      nullBuffer.clear();
      dataBuffer.clear();
      stringBuffer.clear();
      stringBufferUsedSize = 0;
    }
    this.isValidVector = isValidVector;
  }

  protected abstract Object getObjectFromBytes(byte[] bytes);

  protected abstract byte[] getBytesFromObject(Object obj);

  @Override
  public void setColumnNativeAddress(long address) {
    if (ownsMemory) {
      throw new UnsupportedOperationException("Cannot set address to column that allocates memory itself");
    }
    // The descriptor holds the data entries' address in its first 8 bytes and the null vector's
    // address in the next 8.
    dataAddr = Bits.getAddress(address);
    nullVectorAddr = Bits.getAddress(address + 8);
  }

  private void putNotNull(int rowIdx, byte[] bytes) {
    Bits.putByte(nullVectorAddr + rowIdx, (byte) 0);
    // Strings are appended at the current used size, and the entry records that exact address with
    // the length.
    long curStringAddr = stringBufferStartAddress + stringBufferUsedSize;
    Bits.putBytes(bytes, curStringAddr, bytes.length);
    Bits.putLong(dataAddr + rowIdx * OBJ_SIZE, bytes.length);
    Bits.putLong(dataAddr + rowIdx * OBJ_SIZE + DATA_PTR_OFFSET, curStringAddr);
    stringBufferUsedSize += bytes.length;
  }

  private boolean isValid(int rowIdx) {
    // With no validity vector set, every row is treated as valid.
    return isValidVector == null || isValidVector.get(rowIdx);
  }

  @Override
  public ByteBuffer getBuffer(BufferType bufferType) {
    switch (bufferType) {
      case NULL:
        return nullBuffer;
      case DATA:
        return dataBuffer;
      case STRING_DATA:
        return stringBuffer;
      default:
        // Buffer types this column does not keep, such as SERIALIZE, get null.
        return null;
    }
  }
}
