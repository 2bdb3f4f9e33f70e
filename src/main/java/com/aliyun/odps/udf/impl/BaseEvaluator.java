/*
 * Abstract evaluator contract with a setup and tearDown lifecycle plus access to argument and
 * output ByteBuffers; growArgBuffer throws unless a subclass overrides it.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.nio.ByteBuffer;

public abstract class BaseEvaluator {

  public abstract void setup()
      throws UDFException;

  public abstract void tearDown()
      throws UDFException;

  public abstract ByteBuffer getArgBuffer();

  public abstract ByteBuffer getOutBuffer();

  public int growArgBuffer(int reqSize) {
    throw new UnretryableInternalError("Not implemented");
  }

}
