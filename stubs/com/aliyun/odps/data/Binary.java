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
    int n = Math.min(data.length, o.data.length);
    for (int i = 0; i < n; i++) {
      int c = (data[i] & 0xff) - (o.data[i] & 0xff);
      if (c != 0) {
        return c;
      }
    }
    return data.length - o.data.length;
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
