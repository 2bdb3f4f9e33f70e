/*
 * Creates the UDTF for an apply descriptor by passing its class name and UDTF.class to
 * RuntimeUtils.newInstance, declaring ExecutionException.
 */
package com.aliyun.odps.runtime.udf;

import com.aliyun.odps.runtime.RuntimeUtils;
import com.aliyun.odps.runtime.descriptor.ApplyDesc;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.runtime.ExecutionException;

public class OdpsUdtfFactory implements UdtfFactory {
  @Override
  public UDTF createUDTF(ApplyDesc desc) throws ExecutionException {
    return RuntimeUtils.newInstance(desc.getClassName(), UDTF.class);
  }
}
