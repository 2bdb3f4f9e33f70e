/*
 * Settings read when a batch UDTF evaluator is constructed, initialized and set up.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.impl.BaseDesc;

public class BatchUDTFDesc extends BaseDesc{

  public int api_version;
  public int buffer_size;
  public boolean noBatch = false;
  public boolean is_standalone = false;

}
