package com.aliyun.odps.udf.impl;

import com.aliyun.odps.udf.UDFException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This abstract class provides the interface for the Embedded Executor DataHandler.
 */
public abstract class BaseDataHandlerForEE {
  /**
   * setup must run before getJniBuffer is used.
   */
  public abstract void setup()
      throws UDFException, IOException;

  /**
   * Returns a long result to the caller after shutdown.
   */
  public abstract long tearDown()
      throws UDFException, IOException, InterruptedException;

  public abstract ByteBuffer getJniBuffer(int inputIdx);

}
