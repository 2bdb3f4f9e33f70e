/*
 * Runs a user Aggregator class loaded by name against native argument and output buffers, picking
 * buffer layouts from the aggregation mode. The constructor loads the class and sizes the
 * conversion array. init(argPtr, outPtr) then builds argBuf and outBuf, and setup creates the
 * serialization helpers, so both must run before merge, iterate or terminatePartial. iterate and
 * merge read the current row from argBuf and fold it into a caller-supplied aggregation buffer.
 * terminatePartial serializes that buffer into a Text, while terminate pushes the aggregator's
 * final result; each writes slot 0 of outBuf.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.Aggregator;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.impl.argpass.ArgumentsBuffer;
import com.aliyun.odps.udf.impl.batch.NullIndicatorPolicy;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;
import com.aliyun.odps.udf.runtime.RetryableNativeExecutionError;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AggregatorEvaluator extends BaseEvaluator {

  /**
   * Size passed to every ArgumentsBuffer constructor here; only argBuf can be enlarged later,
   * through growArgBuffer.
   */
  private static final int BUF_SIZE = 2048;
  private AggregatorDesc desc;
  private ArgumentsBuffer argBuf;
  private ArgumentsBuffer outBuf;
  private BufferInput bufIn;
  private BufferOutput bufOut;
  // a reference to the UDAF instance
  private Aggregator af;
  /**
   * One array of length argtypes.size(), refilled on every iterate call, so the aggregator
   * receives the same array object each time.
   */
  private Writable[] convertArgs;

  /**
   * Serializes a Writable through a DataOutputStream over a byte stream and returns the same Text
   * object on every call, refilled each time, so a caller holding it sees its content replaced by
   * the next call.
   */
  private static class BufferOutput {

    private DataOutput out;
    private ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private Text result;

    public BufferOutput() {
      out = new DataOutputStream(stream);
      result = new Text();
    }

    public Text getObject(Writable buffer) {
      try {
        buffer.write(out);
        byte[] a = stream.toByteArray();
        // Clearing the stream makes the next getObject start from empty output instead of
        // appending to the previous buffer's bytes.
        stream.reset();
        result.set(a);
      } catch (IOException e) {
        throw new UnretryableInternalError(e);
      }
      return result;
    }
  }

  /**
   * Deserializes into the single Writable given at construction; every call overwrites its fields
   * through readFields and returns that same object.
   */
  private static class BufferInput {

    private DataInput in;
    private ByteArrayInputStream stream;
    private Writable buffer;

    public BufferInput(Writable buffer) {
      this.buffer = buffer;
    }

    public Writable getBuffer(Text obj) {
      try {
        byte[] a = obj.getBytes();
        // The stream is bounded by getLength() rather than the array length, so bytes past the
        // content are never read.
        int sz = obj.getLength();
        stream = new ByteArrayInputStream(a, 0, sz);
        in = new DataInputStream(stream);
        buffer.readFields(in);
      } catch (IOException e) {
        throw new UnretryableInternalError(e);
      }
      return buffer;
    }
  }

  public AggregatorEvaluator(AggregatorDesc desc) {
    this.desc = desc;
    af = createInstance();
    // Sized from argtypes in every mode, and iterate copies exactly this many entries out of the
    // argument buffer.
    convertArgs = new Writable[desc.argtypes.size()];
  }

  public void init(long argPtr, long outPtr) {
    createArgBuffers(argPtr, outPtr);
  }

  @Override
  public void setup()
      throws UDFException {
    // The deserialization target comes from af.newBuffer(), so merge reuses one partial object
    // across all calls.
    bufIn = new BufferInput(newBuffer());
    bufOut = new BufferOutput();
    ImplUtils.setupContext(af);
  }

  private void createArgBuffers(long ptr, long outPtr) {
    List<String> ptype;
    List<String> itype;

    // in the partial mode (part 1 of 2 phases), the input arguments are the
    // original input arguments passed into the aggregator, and there is only
    // one single output argument, a string holding the serialized buffer
    // object.
    if (desc.mode == AggregatorDesc.Mode.PARTIAL.ordinal()) {
      ptype = new ArrayList<String>();
      ptype.add("string");
      itype = desc.argtypes;
    // in the complete mode (the only phase), the input arguments bring the
    // original values, and the number and types of output arguments depends
    // on the real aggregating operation.
    } else if (desc.mode == AggregatorDesc.Mode.COMPLETE.ordinal()) {
      itype = desc.argtypes;
      ptype = desc.rtypes;
    // in the final mode (part 2 of 2 phases), only 1 input argument is passed
    // in, a string holding the serialized buffer object, and the number and
    // types of output arguments depends on the real aggregating operation.
    } else {
      itype = new ArrayList<String>();
      itype.add("string");
      ptype = desc.rtypes;
    }

    // When both nullParams and constantParams are set, the serde-factory path is used and the
    // input side gets both maps; the output side never does. getNullIndicatorPolicy tests the same
    // condition, so the two must change together.
    if (null != desc.nullParams && null != desc.constantParams) {
      argBuf =
              new ArgumentsBuffer(
                      UdfObjectBinarySerdeFactory.create(
                              itype, desc.prefer_writable, true, desc.nullParams, desc.constantParams),
                      BUF_SIZE,
                      ptr,
                      desc.inputQuotaManagerPtr);
      outBuf =
              new ArgumentsBuffer(
                      UdfObjectBinarySerdeFactory.create(
                              ptype, desc.prefer_writable, true),
                      BUF_SIZE,
                      outPtr,
                      desc.outputQuotaManagerPtr);
    } else {
      // for back compatibility
      argBuf =
          new ArgumentsBuffer(
              desc.prefer_writable,
              itype,
              BUF_SIZE,
              ptr,
              desc.inputQuotaManagerPtr);
      outBuf =
          new ArgumentsBuffer(
              desc.prefer_writable,
              ptype,
              BUF_SIZE,
              outPtr,
              desc.outputQuotaManagerPtr);
    }
  }
  
  // tells the system how null values are indicated in the buffers
  public int getNullIndicatorPolicy() {
      return (null != desc.nullParams && null != desc.constantParams) ?
              NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal()
                          :
              NullIndicatorPolicy.USE_SPECIAL_NULL_VALUE.ordinal();
  }

  @Override
  public void tearDown()
      throws UDFException {
    ImplUtils.closeContext(af);
  }

  public Writable newBuffer() {
    return af.newBuffer();
  }

  public void iterate(Writable buffer)
      throws UDFException {
    ArgumentsBuffer ab = argBuf;
    Object[] args = ab.getArgs();
    ab.reset();
    // Each argument is cast to Writable, so the input serde must produce Writable objects and args
    // must hold at least convertArgs.length entries.
    for (int i = 0; i < convertArgs.length; i++) {
      convertArgs[i] = (Writable) args[i];
    }
    af.iterate(buffer, convertArgs);
  }

  public void merge(Writable buffer)
      throws UDFException {
    // In FINAL mode the only input is a string holding a serialized buffer; it is read as Text and
    // decoded into the shared partial object before merging.
    Text arg = (Text) argBuf.getArg();
    argBuf.reset();
    Writable partial = bufIn.getBuffer(arg);
    af.merge(buffer, partial);
  }

  public void terminatePartial(Writable buffer)
      throws UDFException {
    // The serialized bytes go into slot 0, matching the single "string" output type set up for
    // PARTIAL mode.
    Text t = bufOut.getObject(buffer);
    outBuf.reset();
    outBuf.pushArg(t, 0);
  }

  public void terminate(Writable buffer)
      throws UDFException {
    // The aggregator's result is pushed as the only output, at slot 0, even though rtypes may list
    // several types.
    Writable out = af.terminate(buffer);
    outBuf.reset();
    outBuf.pushArg(out, 0);
  }

  /**
   * Uses the thread context class loader. ClassNotFoundException becomes a retryable error; any
   * other failure, such as no usable no-arg constructor or a class that is not an Aggregator,
   * becomes unretryable.
   */
  private Aggregator createInstance() {
    try {
      Class<?> clz = Class.forName(desc.class_name, true,
                                   Thread.currentThread().getContextClassLoader());
      return (Aggregator) clz.newInstance();
    } catch (ClassNotFoundException e) {
      throw new RetryableNativeExecutionError(e);
    } catch (Exception e) {
      throw new UnretryableInternalError(e);
    }
  }

  @Override
  public ByteBuffer getArgBuffer() {
    return argBuf.getBuffer();
  }

  @Override
  public ByteBuffer getOutBuffer() {
    return outBuf.getBuffer();
  }

  @Override
  public int growArgBuffer(int reqSize) {
    // Only the argument buffer can grow here; the output buffer has no grow path in this class.
    return argBuf.growArgBuffer(reqSize);
  }
}
