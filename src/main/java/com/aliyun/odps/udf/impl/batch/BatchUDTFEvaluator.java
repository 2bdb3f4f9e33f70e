/*
 * Runs a push-style UDTF: for each batch native code writes into the puller's buffer, batchProcess
 * decodes rows and passes each to process.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.UDFException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BatchUDTFEvaluator extends BatchUDTFBase{
  
  private PullerAdapter puller;
  
  public BatchUDTFEvaluator(BatchUDTFDesc desc) {
    super(desc);
    // Built in the constructor, before init reads the class annotations, so isWritableReused here
    // is still true.
    ObjectBinarySerde[] inBinaries =
        BatchUtils.createBinarySerdes(desc.prefer_writable, desc.argtypes, isWritableReused);

    puller = new PullerAdapter(desc.buffer_size, inBinaries);
  }
  
  @Override
  public void batchProcess(int size) throws UDFException, IOException {
    puller.setBatchSize(size);
    puller.getRowBuffer().reset();
    Object[] args = null;
    while ((args = puller.getNextRow()) != null) {
      userTF.process(args);
    }
  }
  
  @Override
  public ByteBuffer getArgBuffer() {
    return puller.getRowBuffer();
  }
  
}
