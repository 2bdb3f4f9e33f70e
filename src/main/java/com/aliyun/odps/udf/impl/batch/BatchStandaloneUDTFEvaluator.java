/*
 * Runs a UDTF that pulls its own input: init checks that the user class is a StandaloneUDTF,
 * builds input serdes after the base class has read its annotations, and hands the UDTF a
 * BatchNativePuller. run then gives control to the UDTF, which reads rows through that puller.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.StandaloneUDTF;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BatchStandaloneUDTFEvaluator extends BatchUDTFBase{

  private BatchNativePuller puller;
  private StandaloneUDTF tf;
  
  public BatchStandaloneUDTFEvaluator(BatchUDTFDesc desc) {
    super(desc);
  }
  
  @Override
  public void init(long taskPtr, long forwardPtr, long upFuncPtr) {
    super.init(taskPtr, forwardPtr, upFuncPtr);
    if (this.userTF instanceof StandaloneUDTF) {
      tf = (StandaloneUDTF) userTF;
    } else {
      throw new UnretryableInternalError(userTF.getClass() +
          " is not a StandaloneUDTF.");
    }
    
    ObjectBinarySerde[] inBinaries =
        BatchUtils.createBinarySerdes(desc.prefer_writable, desc.argtypes, isWritableReused);

    puller = new BatchNativePuller(desc.buffer_size, inBinaries, upFuncPtr, taskPtr);
    tf.init(puller);
    
  }
  
  public void run() throws IOException, UDFException{
    tf.run();
  }
  
  /**
   * Empty because input is fetched by the puller during run, not pushed in batches.
   */
  @Override
  public void batchProcess(int size) {
  }


  @Override
  public ByteBuffer getArgBuffer() {
    return puller.getRowBuffer();
  }
  
  /**
   * The puller swaps in a new buffer, so a buffer returned earlier by getArgBuffer is no longer
   * the one rows are read from.
   */
  @Override
  public int growArgBuffer(int reqSize) {
    return puller.growArgBuffer(reqSize);
  }
  
}
