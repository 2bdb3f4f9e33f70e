/*
 * Checks user-defined-type evaluators, which pass Java objects as int handles into the
 * thread-local UdtObjectCache. The desc and batch helpers build a descriptor around a class body
 * and run one batch of a single argument column, reading every output column back row by row. The
 * tests cover the built-in POSEXPLODE and EXPLODE over cached collections, two evaluators compiled
 * from process bodies that pass a handle from one to the other, COLLECT_SET split into partial and
 * final phases joined by binary state, and handle reuse in the cache itself.
 */
package com.aliyun.odps.udt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.AggregatorDesc;
import com.aliyun.odps.udf.impl.BaseDesc;
import com.aliyun.odps.udf.impl.EngineHost;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;
import com.aliyun.odps.udf.runtime.ObjectCreatorForEE;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * User-defined-type jobs: Java objects travel between the engine and the runtime as int handles
 * of the thread's object cache; the engine creates the evaluators from descriptors whose class
 * body the compiler filled in.
 */
public class UdtJobTest {

  /**
   * The test and the evaluators share this per-thread cache, so handles put here must resolve from
   * inside the evaluators run on the same thread.
   */
  private static final UdtObjectCache CACHE = UdtObjectCache.getThreadLocalInstance();
  /**
   * Handles are read and written with this int serde.
   */
  private static final ObjectBinarySerde INT =
      UdfObjectBinarySerdeFactory.create(Collections.singletonList("int"))[0];

  @BeforeClass
  public static void startHost() throws Exception {
    EngineHost.start("M1", "");
  }

  /**
   * The class body is inserted raw between JSON quotes, so it must not contain double quotes;
   * rtnBufSizes has two entries to cover evaluators with up to two output columns.
   */
  private static String desc(String classBody, String argTypes, String rtypes, String extra) {
    return "{\"classBody\":\"" + classBody + "\",\"argtypes\":" + argTypes + ",\"rtypes\":" + rtypes
        + ",\"argBufSizes\":[1024],\"rtnBufSizes\":[1024,1024],\"maxBufSize\":65536" + extra + "}";
  }

  /** Feeds one batch of rows of one column to a batch evaluator and reads back its rows. */
  private static List<List<Object>> batch(BaseUdtEvaluator eval, List<String> in, List<String> out,
                                          Object... rows) throws Exception {
    // Only argument column 0 is filled, so this helper fits single-argument evaluators only.
    ObjectBinarySerde[] inSerdes = UdfObjectBinarySerdeFactory.create(in);
    for (Object row : rows) {
      inSerdes[0].put(eval.getArgBuffer(0), row);
    }
    eval.resetBatch(rows.length);
    int n = eval.batchProcess();
    ObjectBinarySerde[] outSerdes = UdfObjectBinarySerdeFactory.create(out);
    List<List<Object>> result = new ArrayList<>();
    // Each output column is read through its own duplicate from position 0, and the columns
    // advance together one row at a time.
    ByteBuffer[] bufs = new ByteBuffer[out.size()];
    for (int c = 0; c < bufs.length; c++) {
      bufs[c] = eval.getJniBuffer(c).duplicate().order(eval.getJniBuffer(c).order());
      bufs[c].position(0);
    }
    for (int r = 0; r < n; r++) {
      List<Object> values = new ArrayList<>();
      for (int c = 0; c < bufs.length; c++) {
        values.add(outSerdes[c].get(bufs[c]));
      }
      result.add(values);
    }
    return result;
  }

  @Test
  public void explodesCachedArraysAndMaps() throws Exception {
    StringBuilder a = new StringBuilder("a");
    StringBuilder b = new StringBuilder("b");
    // The input rows are a handle to a two-element list and a null; the result has exactly two
    // rows, one per element, and none for the null.
    BaseUdtEvaluator pos = (BaseUdtEvaluator) ObjectCreatorForEE.get().create(
        desc("POSEXPLODE:ARRAY,BUILTIN,UDT", "[\"int\"]", "[\"bigint\",\"int\"]", ""),
        BaseDesc.UserCodeType.UDT.ordinal());
    pos.init(0, 0);
    pos.setup();
    List<List<Object>> rows = batch(pos, Collections.singletonList("int"),
        Arrays.asList("bigint", "int"), CACHE.put(Arrays.asList(a, b)), null);
    assertEquals(2, rows.size());
    assertEquals(Arrays.asList(0L, 1L), Arrays.asList(rows.get(0).get(0), rows.get(1).get(0)));
    // The exploded elements come back as handles to the very same objects, not copies.
    assertSame(a, CACHE.get((Integer) rows.get(0).get(1)));
    assertSame(b, CACHE.get((Integer) rows.get(1).get(1)));
    pos.tearDown();

    Map<String, StringBuilder> map = new LinkedHashMap<>();
    map.put("k1", a);
    map.put("k2", b);
    BaseUdtEvaluator explode = (BaseUdtEvaluator) ObjectCreatorForEE.get().create(
        desc("EXPLODE:MAP,BUILTIN,UDT", "[\"int\"]", "[\"string\",\"int\"]", ""),
        BaseDesc.UserCodeType.UDTF.ordinal());
    explode.init(0, 0);
    rows = batch(explode, Collections.singletonList("int"), Arrays.asList("string", "int"),
        CACHE.put(map));
    // The map's LinkedHashMap order, k1 then k2, carries through to the output rows.
    assertEquals("k1", rows.get(0).get(0));
    assertSame(a, CACHE.get((Integer) rows.get(0).get(1)));
    assertEquals("k2", rows.get(1).get(0));
    assertSame(b, CACHE.get((Integer) rows.get(1).get(1)));
  }

  @Test
  public void evaluatesGeneratedScalarCode() throws Exception {
    // what the compiler generates for "new java.lang.StringBuilder(s).reverse()" and for
    // "sb.toString()" over such an object
    BaseUdtEvaluator make = (BaseUdtEvaluator) ObjectCreatorForEE.get().create(
        desc("public Object process(Object[] args) throws Exception {return cache.put("
            + "new java.lang.StringBuilder((java.lang.String)args[0]).reverse());}",
            "[\"string\"]", "[\"int\"]", ""), BaseDesc.UserCodeType.UDF.ordinal());
    make.init(0, 0);
    make.setup();
    List<List<Object>> handles = batch(make, Collections.singletonList("string"),
        Collections.singletonList("int"), "abc", "xy");
    BaseUdtEvaluator show = (BaseUdtEvaluator) ObjectCreatorForEE.get().create(
        desc("public Object process(Object[] args) throws Exception {return "
            + "((java.lang.StringBuilder)cache.get((Integer)args[0])).toString();}",
            "[\"int\"]", "[\"string\"]", ""), BaseDesc.UserCodeType.UDF.ordinal());
    show.init(0, 0);
    // The handles from the first evaluator are fed in as int arguments, and the second resolves
    // them through the same cache.
    List<List<Object>> text = batch(show, Collections.singletonList("int"),
        Collections.singletonList("string"), handles.get(0).get(0), handles.get(1).get(0));
    assertEquals("cba", text.get(0).get(0));
    assertEquals("yx", text.get(1).get(0));
  }

  @Test
  public void collectsObjectsAcrossPhases() throws Exception {
    // The first partial phase sees "a" twice and "b"; the second sees "b" and "c"; each ends as a
    // byte array of partial state.
    byte[] p1 = partial("COLLECT_SET", "a", "a", "b");
    byte[] p2 = partial("COLLECT_SET", "b", "c");

    UdtCollector fin = collector("COLLECT_SET", AggregatorDesc.Mode.FINAL.ordinal());
    Writable buffer = fin.newBuffer();
    ObjectBinarySerde bin = UdfObjectBinarySerdeFactory.create(Collections.singletonList("binary"))[0];
    for (byte[] p : new byte[][] {p1, p2}) {
      // Each partial state is written at the start of the argument buffer, and the position goes
      // back to 0 so merge reads it from there.
      ByteBuffer arg = fin.getArgBuffer();
      bin.put(arg, new Binary(p));
      arg.position(0);
      fin.merge(buffer);
    }
    // terminate writes an int handle to the final list into the output buffer.
    fin.terminate(buffer);
    ByteBuffer out = fin.getOutBuffer().duplicate().order(fin.getOutBuffer().order());
    out.position(0);
    List<?> collected = (List<?>) CACHE.get((Integer) INT.get(out));
    // one of each value, over both partial phases, in the order first seen
    assertEquals(Arrays.asList("a", "b", "c"), collected);
  }

  /**
   * Builds a UDAF-type collector for the given phase from its mode ordinal, with one int argument
   * and no null or constant parameters.
   */
  private static UdtCollector collector(String fn, int mode) throws Exception {
    UdtCollector c = (UdtCollector) ObjectCreatorForEE.get().create(
        "{\"classBody\":\"" + fn + "\",\"mode\":" + mode + ",\"argtypes\":[\"int\"],"
            + "\"rtypes\":[\"int\"],\"nullParams\":[],\"constantParams\":{}}",
        BaseDesc.UserCodeType.UDAF.ordinal());
    c.init(0, 0);
    c.setup();
    return c;
  }

  /**
   * Each object is cached and its handle passed to iterate; terminatePartial turns the collected
   * objects into binary bytes, which the final phase turns back into objects.
   */
  private static byte[] partial(String fn, Object... objects) throws Exception {
    UdtCollector c = collector(fn, AggregatorDesc.Mode.PARTIAL.ordinal());
    Writable buffer = c.newBuffer();
    for (Object o : objects) {
      ByteBuffer arg = c.getArgBuffer();
      INT.put(arg, CACHE.put(o));
      arg.position(0);
      c.iterate(buffer);
    }
    c.terminatePartial(buffer);
    ByteBuffer out = c.getOutBuffer().duplicate().order(c.getOutBuffer().order());
    out.position(0);
    return ((Binary) UdfObjectBinarySerdeFactory.create(Collections.singletonList("binary"))[0]
        .get(out)).data();
  }

  @Test
  public void objectCacheReusesFreedHandles() {
    // This is the same thread-local instance as CACHE.
    UdtObjectCache cache = UdtObjectCache.getThreadLocalInstance();
    Integer h1 = cache.put("one");
    Integer h2 = cache.put("two");
    // Putting null gives a null handle.
    assertNull(cache.put(null));
    // Removing h1 frees its slot, so getting h1 afterwards returns null.
    cache.remove(1, new int[] {h1});
    assertNull(cache.get(h1));
    // The next put reuses the freed handle h1, while h2 still holds "two".
    assertEquals(h1, cache.put("three"));
    assertEquals("two", cache.get(h2));
    assertEquals("three", cache.get(h1));
  }
}
