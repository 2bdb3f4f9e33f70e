// Stand-in for the compute-service SDK's output sink of user-defined joins (outside code).
package com.aliyun.odps;

public interface Yieldable<T> {

  void yield(T obj);

  int getTotalYieldCount();
}
