// Stand-in for the compute-service SDK's binary value (outside code): compared byte by byte (unsigned).
package com.aliyun.odps.data;

import java.util.Arrays;

public class Binary implements Comparable<Binary> {

  private final byte[] data;

  public Binary(byte[] data) {
    if (data == null) {
      throw new IllegalArgumentException("data is null");
    }
    this.data = data;
  }

  public byte[] data() {
    return data;
  }

  @Override
  public int compareTo(Binary o) {
    return Arrays.compareUnsigned(data, o.data);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Binary && Arrays.equals(data, ((Binary) o).data);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(data);
  }
}
