/*
 * Loads the user table function class named in the descriptor, creates an instance, and connects
 * it to a collector that writes the function's emitted rows into output buffers. The return types
 * in the descriptor choose the serdes for those buffers. init must run before setup,
 * getOutputCount, tearDown or getJniBuffer, because it creates userTF and collector, which those
 * methods use. setup resolves argument types and then runs the user setup. tearDown closes the
 * user function and marks the output ready. Subclasses supply the row loop, since batchProcess
 * here only throws.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.OdpsType;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.annotation.NotReuseArgumentObject;
import com.aliyun.odps.udf.impl.BaseEvaluatorForEE;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.runtime.RetryableNativeExecutionError;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UDTFBaseForEE extends BaseEvaluatorForEE {
  protected String className;
  protected UDTF userTF;
  protected UDTFCollectorForEE collector;
  protected UserCodeDescriptorForEE desc;
  protected boolean isWritableReused;

  public UDTFBaseForEE(UserCodeDescriptorForEE desc) {
    super();
    this.desc = desc;
    this.className = desc.class_name;
    // Starts true, and only init can clear it, so anything built from this flag before init runs
    // sees true.
    isWritableReused = true;
  }

  public void init(long object, long dumpfunc) {
    try {
      // The class comes from the thread context class loader and is initialized, so its static
      // initializers run here.
      Class<?> tfClz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
      userTF = (UDTF) tfClz.newInstance();
      Annotation[] annotations=tfClz.getAnnotations();
      for (int i = 0; i < annotations.length; i++) {
        // Finding a NotReuseArgumentObject annotation on the user class turns off writable reuse
        // for every serde created after this point.
        if (annotations[i] instanceof NotReuseArgumentObject) {
          isWritableReused = false;
          break;
        }
      }
    } catch (ClassNotFoundException e) {
      // A class that cannot be found is reported as retryable. Any other failure, such as a failed
      // instantiation or a failed cast to UDTF, is unretryable.
      throw new RetryableNativeExecutionError(e);
    } catch (Exception e) {
      throw new UnretryableInternalError(e);
    }

    ObjectBinarySerde[] outBinaries = UdfObjectBinarySerdeFactory.create(desc.rtypes, desc.prefer_writable, isWritableReused);
    // the row_number column output by the udtf is serialized as bigint
    if (desc.hasRowNumCol && !desc.prefer_writable && !desc.is_standalone) {
      ObjectBinarySerde[]
          rowNumSerde = BatchUtils.createBinarySerdes(desc.prefer_writable, Collections.singletonList("bigint"), isWritableReused);
      outBinaries[outBinaries.length - 1] = rowNumSerde[0];
    }
    // The native object and dump handles passed to init are stored on the collector before the
    // user function gets it.
    collector = new UDTFCollectorForEE(desc.rtnBufSizes, desc.maxBufSize, outBinaries, desc.hasRowNumCol, desc.outputQuotaManagerPtr);
    collector.setObjectPtr(object);
    collector.setDumpPtr(dumpfunc);
    userTF.setCollector(collector);
  }

  @Override
  public void setup() throws UDFException {
    // Only API version 1 calls resolve. With a row-number column the last argument type is
    // dropped, so argtypes [string, bigint, rownum] resolve as two types.
    if (desc.api_version == 1) {
      if (desc.hasRowNumCol) {
        userTF.resolve(getOdpsTypes(new ArrayList<String>(desc.argtypes.subList(0, desc.argtypes.size() - 1))));
      } else {
        userTF.resolve(getOdpsTypes(desc.argtypes));
      }
    }
    userTF.setup(NativeExecutionContext.get());
  }

  public int batchProcess() throws UDFException, IOException {
    throw new UnretryableInternalError("Unsupported calling of BatchUDTFBase.batchProcess");
  }

  public int getOutputCount() {
    return collector.emittedCount;
  }

  public boolean isOutputFinished() {
    throw new UnretryableInternalError("Unsupported calling of UDTFBaseForEE.isOutputFinished");
  }

  @Override
  public void tearDown() throws UDFException {
    userTF.close();
    // The output is marked ready after close, so rows the user function emits during close are
    // collected first.
    collector.setOutputReady(true);
  }

  @Override
  public ByteBuffer getJniBuffer(int index) {
    return collector.getOutBuffer(index);
  }

  /**
   * Converts each type string, keeping its position in the list.
   */
  protected OdpsType[] getOdpsTypes(List<String> tps) {
    OdpsType[] ops = new OdpsType[tps.size()];
    for (int i = 0; i < tps.size(); i++) {
      ops[i] = BatchUtils.getOdpsTypeFromString(tps.get(i));
    }
    return ops;
  }
}
