/*
 * Runs a scalar Java UDF the way the engine does. A JSON descriptor names the class, the argument
 * and return types, the buffer sizes and the time zone, and ObjectCreatorForEE turns it into a
 * UDFEvaluatorForEE. After init and setup, each argument column is serialized into its own buffer
 * by an ObjectBinarySerde. resetBatch sets the row count, batchProcess runs the rows, and the
 * string results are read back from the output buffer. The batch has two rows: one holding a value
 * of each of the 20 types, and one of all nulls.
 */
package com.aliyun.odps.udf.impl.batch;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.impl.BaseDesc;
import com.aliyun.odps.udf.impl.EngineHost;
import com.aliyun.odps.udf.runtime.ObjectCreatorForEE;

import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scalar UDF job: the engine creates the batch evaluator from its JSON descriptor, fills the
 * argument buffers of a batch, runs it and reads the results from the output buffer.
 */
public class UdfBatchJobTest {

  /** A user UDF taking one argument of every column type. */
  public static class Describe extends UDF {
    /**
     * The parameters follow TYPES in order; each column type arrives as the Java class declared at
     * the same position.
     */
    public String evaluate(Long a, Integer b, Short c, Byte d, Double e, Float f, Boolean g,
                           String h, BigDecimal i, java.sql.Date j, Date k, Timestamp l, Binary m,
                           Char n, Varchar o, IntervalDayTime p, IntervalYearMonth q, List r,
                           Map s, SimpleStruct t) {
      // The second batch row is all nulls; returning null here gives the null flag 1 checked at
      // the end of the test.
      if (a == null) {
        return null;
      }
      // Dates and timestamps print as epoch milliseconds and nanos rather than formatted text; for
      // example the timestamp built from 2000 ms with nanos 123456789 gives getTime 2123, printed
      // "2123.123456789".
      return a + "|" + b + "|" + c + "|" + d + "|" + e + "|" + f + "|" + g + "|" + h + "|" + i
          + "|" + j + "|" + k.getTime() + "|" + l.getTime() + "." + l.getNanos() + "|"
          + new String(m.data(), StandardCharsets.UTF_8) + "|" + n.getValue() + "|"
          + o.getValue() + "|" + p.getTotalSeconds() + "s" + p.getNanos() + "|"
          + q.getTotalMonths() + "|" + r + "|" + s + "|" + t.getFieldValue(0) + ","
          + t.getFieldValue(1);
    }
  }

  /**
   * This one list feeds both the descriptor's argtypes and the serde factory, so its order must
   * match Describe's parameters.
   */
  static final List<String> TYPES = Arrays.asList("bigint", "int", "smallint", "tinyint",
      "double", "float", "boolean", "string", "decimal(10,2)", "date", "datetime", "timestamp",
      "binary", "char(3)", "varchar(5)", "interval_day_time", "interval_year_month",
      "array<bigint>", "map<string,bigint>", "struct<x:bigint,y:string>");

  @BeforeClass
  public static void startHost() throws Exception {
    // Starts the engine host once, before any evaluator is created; the extra JSON fragment sets
    // isEE to true.
    EngineHost.start("M1", ",\"isEE\":true");
  }

  @Test
  public void evaluatesOneBatch() throws Throwable {
    StringBuilder json = new StringBuilder("{\"class_name\":\"" + Describe.class.getName()
        + "\",\"argtypes\":[");
    StringBuilder sizes = new StringBuilder();
    for (int i = 0; i < TYPES.size(); i++) {
      json.append(i > 0 ? "," : "").append('"').append(TYPES.get(i)).append('"');
      // Each argument column gets a 256-byte buffer, and each row's value for that column is
      // written into it.
      sizes.append(i > 0 ? "," : "").append(256);
    }
    json.append("],\"rtypes\":[\"string\"],\"argBufSizes\":[").append(sizes)
        .append("],\"rtnBufSizes\":[4096],\"maxBufSize\":65536,\"timezone\":\"UTC\"}");
    // A descriptor of type UDF yields an evaluator that the cast here expects to be a
    // UDFEvaluatorForEE.
    UDFEvaluatorForEE eval = (UDFEvaluatorForEE) ObjectCreatorForEE.get()
        .create(json.toString(), BaseDesc.UserCodeType.UDF.ordinal());
    // init and then setup are called before any argument buffer is filled.
    eval.init(0, 0);
    eval.setup();

    Map<String, Long> map = new LinkedHashMap<>();
    map.put("k", 7L);
    // The casts make the serdes receive Short and Byte, not Integer; "héllo" checks that non-ASCII
    // text survives UTF-8; the last slot is null and value() replaces it with a struct.
    Object[] row = {5L, 6, (short) 7, (byte) 8, 1.5d, 2.5f, true, "héllo",
        new BigDecimal("12.34"), java.sql.Date.valueOf("2024-02-29"), new Date(1000L),
        timestamp(2000L, 123456789), new Binary("bin".getBytes(StandardCharsets.UTF_8)),
        new Char("abc"), new Varchar("vc"), new IntervalDayTime(90061, 5),
        new IntervalYearMonth(14), Arrays.asList(1L, null, 3L), map, null};
    // There is one serde per argument column, made from the same type strings as the descriptor.
    ObjectBinarySerde[] in = UdfObjectBinarySerdeFactory.create(TYPES);
    // Row 0 writes the real values and row 1 writes nulls; each put appends to its column's
    // buffer, so rows end up in write order.
    for (int r = 0; r < 2; r++) {
      for (int i = 0; i < TYPES.size(); i++) {
        in[i].put(eval.getArgBuffer(i), r == 0 ? value(row, i) : null);
      }
    }
    // Tells the evaluator the buffers hold 2 rows; batchProcess returns the number of rows it
    // processed.
    eval.resetBatch(2);
    assertEquals(2, eval.batchProcess());

    // the engine's view of a string result: null flag byte, int length, UTF-8 bytes
    ByteBuffer out = eval.getJniBuffer(0).duplicate().order(eval.getJniBuffer(0).order());
    // The duplicate shares the evaluator's bytes but has its own position, and its byte order is
    // set from the original so multi-byte reads match how they were written.
    out.position(0);
    assertEquals(0, out.get());
    byte[] text = new byte[out.getInt()];
    out.get(text);
    // The list keeps its null element as "null", the LinkedHashMap prints as {k=7}, and the struct
    // from value() gives "11,eleven".
    assertEquals("5|6|7|8|1.5|2.5|true|héllo|12.34|2024-02-29|1000|2123.123456789|bin|abc|vc|"
            + "90061s5|14|[1, null, 3]|{k=7}|11,eleven",
        new String(text, StandardCharsets.UTF_8));
    // The second, all-null row's result starts with null flag 1.
    assertEquals(1, out.get());
    eval.tearDown();
  }

  /**
   * The struct needs a StructTypeInfo parsed from its type string, so it is built here instead of
   * in the row literal.
   */
  private static Object value(Object[] row, int i) {
    if (i == row.length - 1) {
      // struct<x:bigint,y:string>
      return new SimpleStruct((com.aliyun.odps.type.StructTypeInfo) com.aliyun.odps.type
          .TypeInfoParser.getTypeInfoFromTypeString(TYPES.get(i)), Arrays.asList(11L, "eleven"));
    }
    return row[i];
  }

  /**
   * setNanos replaces the fractional second: 2000 ms becomes 2 s plus nanos 123456789, so getTime
   * reads 2123.
   */
  private static Timestamp timestamp(long millis, int nanos) {
    Timestamp t = new Timestamp(millis);
    t.setNanos(nanos);
    return t;
  }
}
