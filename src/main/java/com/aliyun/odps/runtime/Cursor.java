package com.aliyun.odps.runtime;

import com.aliyun.odps.udf.runtime.ExecutionException;

public interface Cursor {

  /**
   * return a result specifying the input batch data and status
   */
  public Result next(int idx, int batchSize) throws ExecutionException;
}
