/*
 * Runs the runtime's built-in functions through the same descriptor, buffer and batch path the
 * engine uses for a Java UDF. The run helper builds the JSON descriptor from a class name relative
 * to PKG, the argument types, the return type and an extra JSON fragment. It serializes every row
 * into the argument buffers, processes them as one batch, and decodes each result with a serde for
 * the return type. The tests cover regex, time formatting and printf functions, then decode one
 * known local-differential-privacy report and check the mean estimates of many encoded reports.
 */
package com.aliyun.odps.udf.impl.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.odps.udf.impl.BaseDesc;
import com.aliyun.odps.udf.impl.EngineHost;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.UDFEvaluatorForEE;
import com.aliyun.odps.udf.impl.batch.UdfObjectBinarySerdeFactory;
import com.aliyun.odps.udf.runtime.ObjectCreatorForEE;

import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The built-in functions the runtime implements as UDFs (Hive-compatible and local differential
 * privacy), run the way the engine runs a Java UDF over a batch of rows.
 */
public class BuiltinUdfJobTest {

  /**
   * UDF names passed to run, such as "compatible.RLIKE", are appended to this prefix.
   */
  private static final String PKG = "com.aliyun.odps.udf.impl.builtin.";

  @BeforeClass
  public static void startHost() throws Exception {
    // Unlike the scalar UDF test, the host starts with an empty extra fragment.
    EngineHost.start("M1", "");
  }

  /** Runs the UDF over the rows as one batch and returns its results. */
  static List<Object> run(String udf, List<String> argTypes, String rtype, String extra,
                          Object[]... rows) throws Throwable {
    // The extra fragment is appended raw just before the closing brace, so it must be empty or
    // start with a comma.
    StringBuilder json = new StringBuilder("{\"class_name\":\"" + PKG + udf + "\",\"argtypes\":[");
    List<Integer> sizes = new ArrayList<>();
    for (int i = 0; i < argTypes.size(); i++) {
      json.append(i > 0 ? "," : "").append('"').append(argTypes.get(i)).append('"');
      // Each argument column gets 1 << 18 = 262144 bytes; List.toString then prints "[262144,
      // 262144]", which is a valid JSON array.
      sizes.add(1 << 18);
    }
    json.append("],\"rtypes\":[\"").append(rtype).append("\"],\"argBufSizes\":").append(sizes)
        .append(",\"rtnBufSizes\":[1048576],\"maxBufSize\":4194304,\"timezone\":\"UTC\"")
        .append(extra).append('}');
    UDFEvaluatorForEE eval = (UDFEvaluatorForEE) ObjectCreatorForEE.get()
        .create(json.toString(), BaseDesc.UserCodeType.UDF.ordinal());
    eval.init(0, 0);
    eval.setup();
    ObjectBinarySerde[] in = UdfObjectBinarySerdeFactory.create(argTypes);
    // Values are written row by row, one put per column, so each row needs at least as many
    // entries as there are argument types.
    for (Object[] row : rows) {
      for (int i = 0; i < in.length; i++) {
        in[i].put(eval.getArgBuffer(i), row[i]);
      }
    }
    // tearDown runs before the results are read; the output buffer is still read afterwards to
    // decode them.
    eval.resetBatch(rows.length);
    int n = eval.batchProcess();
    eval.tearDown();
    // Results are decoded with a serde for the return type, in the same format the arguments were
    // encoded in.
    ObjectBinarySerde outSerde = UdfObjectBinarySerdeFactory.create(Collections.singletonList(rtype))[0];
    ByteBuffer out = eval.getJniBuffer(0).duplicate().order(eval.getJniBuffer(0).order());
    out.position(0);
    List<Object> results = new ArrayList<>();
    // Exactly the n processed rows are read, one after another, from the start of the buffer.
    for (int i = 0; i < n; i++) {
      results.add(outSerde.get(out));
    }
    return results;
  }

  @Test
  public void hiveCompatibleFunctions() throws Throwable {
    List<String> ss = Arrays.asList("string", "string");
    // "b." matches "bc" inside "abc", so the pattern may match anywhere; "^b" is anchored and
    // fails; a null subject gives null.
    assertEquals(Arrays.asList(true, false, null), run("compatible.RLIKE", ss, "boolean", "",
        new Object[] {"abc", "b."}, new Object[] {"abc", "^b"}, new Object[] {null, "x"}));
    // Group 2 of "foo123bar" is "123"; "\\d+" finds nothing in "foo", so the result is an empty
    // string, not null.
    assertEquals(Arrays.asList("123", ""), run("compatible.RegExpExtract",
        Arrays.asList("string", "string", "bigint"), "string", "",
        new Object[] {"foo123bar", "([a-z]+)(\\d+)", 2L}, new Object[] {"foo", "\\d+", 0L}));
    assertEquals(Arrays.asList("a+b+c"), run("compatible.RegExpReplace",
        Arrays.asList("string", "string", "string"), "string", "",
        new Object[] {"a-b-c", "-", "+"}));
    // 100000 s is 1 day, 3 h, 46 min and 40 s after the epoch, so with the descriptor's UTC zone
    // it prints 1970-01-02 03:46:40.
    assertEquals(Arrays.asList("1970-01-02 03:46:40", "1970/01/02"), run("compatible.FromUnixTime",
        Arrays.asList("bigint", "string"), "string", "",
        new Object[] {100000L, "yyyy-MM-dd HH:mm:ss"}, new Object[] {100000L, "yyyy/MM/dd"}));
    // The extra fragment declares variable arguments from position 1 with type any, so 5 and "y"
    // fill "%d-%s" to give "5-y".
    assertEquals(Arrays.asList("5-y"), run("compatible.Printf",
        Arrays.asList("string", "bigint", "string"), "string",
        ",\"hasVarParam\":true,\"varStartPos\":1,\"varType\":\"any\"",
        new Object[] {"%d-%s", 5L, "y"}));
  }

  @Test
  public void localDifferentialPrivacy() throws Throwable {
    // decoding gives the unbiased frequency estimate of the key: for eps 1 there are
    // g = round(e + 1) = 4 buckets, p = e / (e + 3), q = 1/4
    double e = Math.exp(1.0);
    double p = e / (e + 3);
    // The expected values for a report whose bucket matches the key and for one that does not:
    // with p ≈ 0.4754, hit ≈ 0.75 / 0.2254 ≈ 3.328 and miss ≈ -0.25 / 0.2254 ≈ -1.109.
    double hit = (1 - 0.25) / (p - 0.25);
    double miss = -0.25 / (p - 0.25);
    // The key's bucket is the MD5 of "apple_7", read as an unsigned integer, mod 4; the 7 in the
    // key string is the same 7 that appears in the report.
    int bucket = new BigInteger(1, MessageDigest.getInstance("MD5")
        .digest("apple_7".getBytes(StandardCharsets.UTF_8))).mod(BigInteger.valueOf(4)).intValue();
    String report = "4&2&7#" + bucket + "#1.0";
    List<Object> decoded = run("ldp.LdpDecode", Arrays.asList("string", "string"), "double", "",
        new Object[] {report, "apple"}, new Object[] {"4&2&7#" + ((bucket + 1) % 4) + "#1.0", "apple"});
    assertEquals(hit, (Double) decoded.get(0), 1e-9);
    assertEquals(miss, (Double) decoded.get(1), 1e-9);

    // encoded reports decode to estimates whose mean is the true frequency (1 for the key
    // itself, 0 for another key)
    int n = 2000;
    // Each of the 2000 rows passes 3.0 and the key "apple" to the encoder.
    Object[][] rows = new Object[n][];
    for (int i = 0; i < n; i++) {
      rows[i] = new Object[] {3.0, "apple"};
    }
    List<Object> reports = run("ldp.LdpEncode", Arrays.asList("double", "string"), "string", "", rows);
    assertEquals(n, reports.size());
    assertNotEquals(reports.get(0), reports.get(1)); // each report has its own hash seed
    Object[][] same = new Object[n][];
    Object[][] other = new Object[n][];
    for (int i = 0; i < n; i++) {
      same[i] = new Object[] {reports.get(i), "apple"};
      other[i] = new Object[] {reports.get(i), "pear"};
    }
    // The same reports are decoded once against "apple" and once against "pear"; both means must
    // fall within 0.2 of 1 and 0 respectively.
    double meanSame = mean(run("ldp.LdpDecode", Arrays.asList("string", "string"), "double", "", same));
    double meanOther = mean(run("ldp.LdpDecode", Arrays.asList("string", "string"), "double", "", other));
    assertTrue("mean for the key " + meanSame, Math.abs(meanSame - 1) < 0.2);
    assertTrue("mean for another key " + meanOther, Math.abs(meanOther) < 0.2);
  }

  /**
   * Unboxes each result as a Double; an empty list would give 0 / 0, which is NaN.
   */
  private static double mean(List<Object> values) {
    double s = 0;
    for (Object v : values) {
      s += (Double) v;
    }
    return s / values.size();
  }
}
