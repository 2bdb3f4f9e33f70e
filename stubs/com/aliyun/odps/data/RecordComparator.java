// Stand-in for the compute-service SDK's user key comparator (outside code): users supply an
// implementation that orders two key rows (Writables or Java objects; null entries are null keys).
package com.aliyun.odps.data;

public interface RecordComparator {

  int compare(Object[] key1, Object[] key2);
}
