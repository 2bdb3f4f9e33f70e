/*
 * Common state for UDTF row pullers: a direct row buffer of batchSize bytes marked at its start,
 * plus one serde per input column.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.UDTFPuller;

import java.nio.ByteBuffer;

public abstract class BatchUDTFPullerBase implements UDTFPuller{

  protected ByteBuffer rowBuffer;
  protected ObjectBinarySerde[] serdes;
  /**
   * Rows still to be decoded from the current batch.
   */
  protected int size = 0;
  protected int batchSize = 0;
  
  public BatchUDTFPullerBase(int batchSize,
      ObjectBinarySerde[] serdes) {
    rowBuffer = BatchUtils.getByteBuffer(batchSize);
    this.serdes = serdes;
    this.batchSize = batchSize;
  }
  
  public ByteBuffer getRowBuffer() {
    return rowBuffer;
  }
  
}
