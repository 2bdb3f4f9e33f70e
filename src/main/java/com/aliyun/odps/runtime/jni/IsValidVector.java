/*
 * Keeps per-row validity flags in a Java byte array, where any nonzero byte means valid. reset
 * either copies the flags from an address given by setAddress or marks every row valid when no
 * address is set.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

public class IsValidVector {

  private long address;

  private byte[] cachedResult;

  public IsValidVector() {
    this(ExecutionEngineFlags.getBatchRowCount());
  }

  public IsValidVector(int size) {
    address = 0L;
    // Starts with every row valid, so get works before any reset.
    cachedResult = new byte[size];
    setAllValid();
  }

  /**
   * The array grows when size exceeds it but never shrinks, so it can be longer than the current
   * batch.
   */
  public void reset(int size) {
    if (size > cachedResult.length) {
      cachedResult = new byte[size];
    }
    // Only a positive address counts as set; 0 or a negative value falls back to marking every
    // entry of the array valid, not only the first size entries.
    if (address > 0) {
      Bits.getBytes(cachedResult, address, size);
    } else { // no native address set: every row is valid
      setAllValid();
    }
  }

  public boolean get(int idx) {
    byte b = cachedResult[idx];
    return b != 0;
  }

  /**
   * Changes only the cached copy; the next reset with an address overwrites it.
   */
  public void put(int idx, boolean isValid) {
    cachedResult[idx] = (byte) (isValid ? 1 : 0);
  }

  public void setAddress(long address) {
    this.address = address;
  }

  private void setAllValid() {
    for (int rowIdx = 0; rowIdx < cachedResult.length; rowIdx++) {
      cachedResult[rowIdx] = (byte) 1;
    }
  }
}
