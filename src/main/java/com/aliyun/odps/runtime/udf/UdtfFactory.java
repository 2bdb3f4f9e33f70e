/*
 * Contract for producing a UDTF from an ApplyDesc, which may throw ExecutionException.
 */
package com.aliyun.odps.runtime.udf;

import com.aliyun.odps.runtime.descriptor.ApplyDesc;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.runtime.ExecutionException;

public interface UdtfFactory {
  public UDTF createUDTF(ApplyDesc desc) throws ExecutionException;
}
