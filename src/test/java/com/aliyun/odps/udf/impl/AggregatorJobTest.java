package com.aliyun.odps.udf.impl;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.Aggregator;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.runtime.ObjectCreatorForEE;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Aggregator job: two partial evaluators iterate over their rows and hand their serialized
 * buffers to a final evaluator, which merges them and terminates, as the engine runs a two-phase
 * aggregation.
 */
public class AggregatorJobTest {

  /** A user aggregator: average of bigint values, nulls skipped. */
  public static class Avg extends Aggregator {
    static class Buf implements Writable {
      long sum;
      long count;

      @Override
      public void write(DataOutput out) throws IOException {
        out.writeLong(sum);
        out.writeLong(count);
      }

      @Override
      public void readFields(DataInput in) throws IOException {
        sum = in.readLong();
        count = in.readLong();
      }
    }

    @Override
    public Writable newBuffer() {
      return new Buf();
    }

    @Override
    public void iterate(Writable buffer, Writable[] args) throws UDFException {
      if (args[0] != null) {
        ((Buf) buffer).sum += ((LongWritable) args[0]).get();
        ((Buf) buffer).count++;
      }
    }

    @Override
    public void merge(Writable buffer, Writable partial) throws UDFException {
      ((Buf) buffer).sum += ((Buf) partial).sum;
      ((Buf) buffer).count += ((Buf) partial).count;
    }

    @Override
    public Writable terminate(Writable buffer) throws UDFException {
      Buf b = (Buf) buffer;
      return b.count == 0 ? null : new DoubleWritable((double) b.sum / b.count);
    }
  }

  @BeforeClass
  public static void startHost() throws Exception {
    EngineHost.start("R2", "");
  }

  private static AggregatorEvaluator create(int mode) throws Exception {
    String json = "{\"class_name\":\"" + Avg.class.getName() + "\",\"mode\":" + mode
        + ",\"argtypes\":[\"bigint\"],\"rtypes\":[\"double\"],\"prefer_writable\":true,"
        + "\"nullParams\":[],\"constantParams\":{}}";
    AggregatorEvaluator eval = (AggregatorEvaluator) ObjectCreatorForEE.get()
        .create(json, BaseDesc.UserCodeType.UDAF.ordinal());
    eval.init(0, 0);
    eval.setup();
    return eval;
  }

  /** The engine writes one row's arguments at the start of the argument buffer. */
  private static ByteBuffer args(AggregatorEvaluator eval) {
    ByteBuffer b = eval.getArgBuffer().duplicate().order(eval.getArgBuffer().order());
    b.clear();
    return b;
  }

  private static byte[] partial(long... values) throws Exception {
    AggregatorEvaluator eval = create(AggregatorDesc.Mode.PARTIAL.ordinal());
    Writable buffer = eval.newBuffer();
    for (long v : values) {
      args(eval).put((byte) 0).putLong(v);
      eval.iterate(buffer);
    }
    args(eval).put((byte) 1); // a null row
    eval.iterate(buffer);
    eval.terminatePartial(buffer);
    eval.tearDown();
    // string result: null flag, int length, bytes
    ByteBuffer out = eval.getOutBuffer().duplicate().order(eval.getOutBuffer().order());
    out.position(0);
    assertEquals(0, out.get());
    byte[] bytes = new byte[out.getInt()];
    out.get(bytes);
    return bytes;
  }

  @Test
  public void iteratesMergesAndTerminates() throws Exception {
    byte[] p1 = partial(1, 2, 3);
    byte[] p2 = partial(10);

    AggregatorEvaluator eval = create(AggregatorDesc.Mode.FINAL.ordinal());
    Writable buffer = eval.newBuffer();
    for (byte[] p : new byte[][] {p1, p2}) {
      args(eval).put((byte) 0).putInt(p.length).put(p);
      eval.merge(buffer);
    }
    eval.terminate(buffer);
    eval.tearDown();
    ByteBuffer out = eval.getOutBuffer().duplicate().order(eval.getOutBuffer().order());
    out.position(0);
    assertEquals(0, out.get());
    assertEquals(4.0, out.getDouble(), 0.0);
  }
}
