/*
 * Shared lifecycle for batch UDTF evaluators: init loads and instantiates the user UDTF by class
 * name and wires its output to a BatchUDTFCollector, setup resolves types and calls the UDTF's
 * setup, and tearDown closes the UDTF and flushes buffered output. init must run before setup,
 * tearDown or getOutBuffer, because it creates userTF and collector. Subclasses supply the input
 * side.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.OdpsType;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.annotation.NotReuseArgumentObject;
import com.aliyun.odps.udf.impl.BaseEvaluator;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.runtime.RetryableNativeExecutionError;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class BatchUDTFBase extends BaseEvaluator{

  protected String className;
  protected UDTF userTF;
  protected BatchUDTFCollector collector;
  protected BatchUDTFDesc desc;
  /**
   * True unless the UDTF class carries NotReuseArgumentObject; passed on to serde creation.
   */
  protected boolean isWritableReused;
  
  public BatchUDTFBase(BatchUDTFDesc desc) {
    this.desc = desc;
    className = desc.class_name;
    isWritableReused = true;
  }
  
  public void init(long taskPtr, long fwFuncPtr, long upFuncPtr) {
    ObjectBinarySerde[] outBinaries;
    try {
      // Loads through the current thread's context class loader and initializes the class.
      Class<?> tfClz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());

      userTF = (UDTF) tfClz.newInstance();
      Annotation[] annotations = tfClz.getAnnotations();
      
      for (int i = 0 ; i < annotations.length; i ++) {
        if (annotations[i] instanceof NotReuseArgumentObject) {
          isWritableReused = false;
          break;
        }
      }
      
    } catch (ClassNotFoundException e) {
      // A missing class is reported as retryable; any other failure in loading, instantiating or
      // reading annotations is unretryable.
      throw new RetryableNativeExecutionError(e);
    } catch (Exception e) {
      throw new UnretryableInternalError(e);
    }

    // Output serdes follow the return types, and the collector gets the native forward, task and
    // buffer-update pointers before the UDTF can collect into it.
    outBinaries =
        BatchUtils.createBinarySerdes(desc.prefer_writable, desc.rtypes, isWritableReused);
    collector = new BatchUDTFCollector(desc.buffer_size, outBinaries, desc.noBatch);
    collector.setForwardPtr(fwFuncPtr);
    collector.setTaskPtr(taskPtr);
    collector.setUpdateBufferPtr(upFuncPtr);
    userTF.setCollector(collector);
  }
  
  @Override
  public void setup() throws UDFException{
    // Only API version 1 calls resolve with the argument types; a type string without a mapping
    // becomes null in that array.
    if (desc.api_version == 1) {
      userTF.resolve(getOdpsTypes(desc.argtypes));
    }
    userTF.setup(NativeExecutionContext.get());
  }
  
  public void batchProcess(int size) throws UDFException, IOException{
    throw new UnretryableInternalError("Unsupported calling of BatchUDTFBase.batchProcess");
  }
  
  @Override
  public void tearDown() throws UDFException{
    userTF.close();
    // Emits after close so rows collected during close are flushed with any still buffered, even
    // when that count is zero.
    collector.emit();
  }
  
  @Override
  public ByteBuffer getOutBuffer() {
    return collector.getOutBuffer();
  }
  
  protected OdpsType[] getOdpsTypes(List<String> tps) {
    OdpsType[] ops = new OdpsType[tps.size()];
    for (int i = 0; i < tps.size(); i ++) {
      ops[i] = BatchUtils.getOdpsTypeFromString(tps.get(i));
    }
    return ops;
  }

}
