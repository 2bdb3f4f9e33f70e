package com.aliyun.odps.udt;

import com.aliyun.odps.udf.DataCollector;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.impl.BaseEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.NullIndicatorPolicy;
import com.aliyun.odps.udf.impl.batch.PullerAdapterForEE;
import com.aliyun.odps.udf.impl.batch.RowsCollectorForEE;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;

import java.nio.ByteBuffer;

/**
 * Batch evaluator of user-defined-type code. Life cycle, driven by the engine: init (buffers),
 * setup, then per batch resetBatch and batchProcess (each input row goes to
 * {@link #process(DataCollector, Object[])}, which may emit any number of rows), then tearDown.
 * UDT values travel through the buffers as int handles of the thread's object cache.
 */
public abstract class BaseUdtEvaluator extends BaseEvaluatorForEE {

  /**
   * This is the cache of the thread that constructs the evaluator.
   */
  protected UdtObjectCache cache = UdtObjectCache.getThreadLocalInstance();
  protected UserCodeDescriptorForEE desc;

  private PullerAdapterForEE puller;
  private RowsCollectorForEE collector;

  protected void config(UserCodeDescriptorForEE desc) {
    this.desc = desc;
    // Short class bodies under 64 characters, such as "COLLECT_SET", serve as the UDF name; longer
    // generated source is named just "UDT".
    setUdfName(desc.classBody != null && desc.classBody.length() < 64 ? desc.classBody : "UDT");
  }

  protected abstract void process(DataCollector collector, Object[] args) throws Exception;

  public int getNullIndicatorPolicy() {
    return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
  }

  /**
   * config must come first, because both adapters take their buffer sizes, types and quota
   * managers from desc. object and dumpfunc are passed to the collector unchanged.
   */
  public void init(long object, long dumpfunc) {
    puller = new PullerAdapterForEE(desc.argBufSizes,
        UdfObjectBinarySerdeFactory.create(desc.argtypes, false, false, desc.nullParams,
            desc.constantParams),
        desc.inputQuotaManagerPtr);
    collector = new RowsCollectorForEE(desc.rtnBufSizes, desc.maxBufSize,
        UdfObjectBinarySerdeFactory.create(desc.rtypes, false, false), false,
        desc.outputQuotaManagerPtr);
    collector.setObjectPtr(object);
    collector.setDumpPtr(dumpfunc);
  }

  @Override
  public void setup() throws UDFException {
  }

  @Override
  public void tearDown() throws UDFException {
    logFinal();
  }

  public void resetBatch(int size) {
    puller.resetBatch(size);
  }

  /**
   * Processes rows until the input batch is used up or the output buffers are nearly full (the
   * rest of the input stays for the next call); returns the number of rows written.
   */
  public int batchProcess() throws Exception {
    // Only the output is reset here, so the input keeps its position and a call stopped by full
    // output resumes at the next unread row.
    collector.reset();
    setCurrentBatchStart();
    Object[] args;
    while ((args = puller.getNextRow()) != null) {
      // Counting around process gives the rows this one input produced, which may be none or many.
      int before = collector.getEmittedCount();
      process(collector, args);
      addInputRecords(1);
      addOutputRecords(collector.getEmittedCount() - before);
      logRatio();
      // The check comes only after a whole input row, so each call processes at least one row if
      // any is left.
      if (collector.getIsOutputReady()) {
        break;
      }
    }
    setCurrentBatchEnd();
    return collector.getEmittedCount();
  }

  @Override
  public ByteBuffer getJniBuffer(int index) {
    return collector.getOutBuffer(index);
  }

  @Override
  public ByteBuffer getArgBuffer(int index) {
    return puller.getRowBuffer(index);
  }

  @Override
  public ByteBuffer growArgBuffer(int index, int size, int copySize) {
    return puller.growBuffer(index, size, copySize);
  }
}
