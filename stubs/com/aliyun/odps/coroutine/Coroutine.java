// Stand-in for the compute-service SDK's coroutine body (outside code): run() may suspend
// itself through the continuation and is resumed by its CoroutineRunner.
package com.aliyun.odps.coroutine;

import com.aliyun.odps.udf.runtime.ExecutionException;

public interface Coroutine {

  void run(Continuation cont) throws ExecutionException;
}
