// Stand-in for the compute-service SDK's comparator of serialized keys (outside code).
package com.aliyun.odps.io;

import java.util.Comparator;

public interface RawComparator<T> extends Comparator<T> {

  int compare(byte[] b1, int s1, int l1, byte[] b2, int s2, int l2);
}
