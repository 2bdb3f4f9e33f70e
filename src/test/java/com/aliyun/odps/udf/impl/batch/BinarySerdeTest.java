package com.aliyun.odps.udf.impl.batch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import alsario.odps.ExpressionProtos;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.aliyun.odps.udf.runtime.ProjectTimezone;

import org.junit.After;
import org.junit.Test;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The binary layouts values take between the engine and the UDF runtime: every column type is
 * written and read back, as Java objects and as Writables.
 */
public class BinarySerdeTest {

  @After
  public void resetFlags() {
    ExecutionEngineFlags.setEnableVariableLengthDecimal(false);
  }

  private static final List<String> TYPES = Arrays.asList("bigint", "int", "smallint", "tinyint",
      "double", "float", "boolean", "string", "decimal(20,4)", "date", "datetime", "timestamp",
      "binary", "char(3)", "varchar(5)", "interval_day_time", "interval_year_month",
      "array<string>", "map<bigint,double>");

  private static List<Object> values() {
    Timestamp ts = new Timestamp(1700000000123L);
    ts.setNanos(123456789);
    Map<Long, Double> map = new LinkedHashMap<>();
    map.put(1L, 0.5);
    map.put(2L, null);
    return Arrays.<Object>asList(Long.MIN_VALUE, -7, (short) 300, (byte) -1, -0.25d, 3.5f, false,
        "中文 text", new BigDecimal("-12345678.9012"), new java.sql.Date(946641600000L) /* 1999-12-31 12:00 UTC */,
        new Date(-1000L), ts, new Binary(new byte[] {0, 1, (byte) 255}), new Char("ab "),
        new Varchar("hello"), new IntervalDayTime(-3600, 999), new IntervalYearMonth(-25),
        Arrays.asList("x", null, ""), map);
  }

  @Test
  public void javaObjectsRoundTrip() {
    ProjectTimezone.set("Asia/Shanghai");
    ObjectBinarySerde[] serdes = UdfObjectBinarySerdeFactory.create(TYPES);
    ByteBuffer buf = BatchUtils.getByteBuffer(4096);
    List<Object> values = values();
    int written = 0;
    for (int i = 0; i < serdes.length; i++) {
      int n = serdes[i].put(buf, values.get(i));
      // the size asked for before a write is enough room for it
      assertEquals(TYPES.get(i), true, n <= serdes[i].getSize(values.get(i)));
      written += n;
      written += serdes[i].put(buf, null);
    }
    assertEquals(written, buf.position());
    buf.flip();
    for (int i = 0; i < serdes.length; i++) {
      Object back = serdes[i].get(buf);
      Object v = values.get(i);
      if (v instanceof Binary) {
        assertArrayEquals(((Binary) v).data(), ((Binary) back).data());
      } else if (v instanceof Char || v instanceof Varchar || v instanceof IntervalDayTime
          || v instanceof IntervalYearMonth) {
        assertEquals(TYPES.get(i), v.toString(), back.toString());
      } else if (v instanceof java.sql.Date) {
        // a date is a calendar day, read back as midnight of that day in the project time zone
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        day.setTimeZone(ProjectTimezone.get());
        assertEquals("1999-12-31 00:00", day.format((Date) back));
      } else if (v instanceof Date) {
        assertEquals(TYPES.get(i), ((Date) v).getTime(), ((Date) back).getTime());
      } else {
        assertEquals(TYPES.get(i), v, back);
      }
      assertNull(TYPES.get(i), serdes[i].get(buf));
    }
    assertEquals(written, buf.position());
  }

  @Test
  public void writablesRoundTripByteForByte() {
    ObjectBinarySerde[] objects = UdfObjectBinarySerdeFactory.create(TYPES);
    ObjectBinarySerde[] writables = UdfObjectBinarySerdeFactory.create(TYPES, true, false);
    ByteBuffer first = BatchUtils.getByteBuffer(4096);
    List<Object> values = values();
    for (int i = 0; i < TYPES.size(); i++) {
      objects[i].put(first, values.get(i));
    }
    first.flip();
    ByteBuffer second = BatchUtils.getByteBuffer(4096);
    for (int i = 0; i < TYPES.size(); i++) {
      writables[i].put(second, writables[i].get(first));
    }
    second.flip();
    assertEquals(first.rewind(), second);
  }

  @Test
  public void decimalsOfBothLayouts() {
    BigDecimal v = new BigDecimal("98765432109876543210.123456789012345678");
    for (boolean varLen : new boolean[] {false, true}) {
      ExecutionEngineFlags.setEnableVariableLengthDecimal(varLen);
      ObjectBinarySerde serde =
          UdfObjectBinarySerdeFactory.create(Collections.singletonList("decimal(38,18)"))[0];
      ByteBuffer buf = BatchUtils.getByteBuffer(64);
      serde.put(buf, v);
      serde.put(buf, new BigDecimal("0.5"));
      buf.flip();
      assertEquals("variable length " + varLen, v, serde.get(buf));
      assertEquals(0, new BigDecimal("0.5").compareTo((BigDecimal) serde.get(buf)));
    }
  }

  @Test
  public void decimalsRoundToTheirScale() {
    for (boolean varLen : new boolean[] {false, true}) {
      ExecutionEngineFlags.setEnableVariableLengthDecimal(varLen);
      ObjectBinarySerde serde =
          UdfObjectBinarySerdeFactory.create(Collections.singletonList("decimal(5,2)"))[0];
      ByteBuffer buf = BatchUtils.getByteBuffer(64);
      serde.put(buf, new BigDecimal("1.235"));
      buf.flip();
      assertEquals("variable length " + varLen, 0,
          new BigDecimal("1.24").compareTo((BigDecimal) serde.get(buf)));
    }
  }

  @Test
  public void constantArgumentsTakeNoBufferSpace() {
    String fortyTwo = Base64.getEncoder().encodeToString(
        ExpressionProtos.Constant.newBuilder().setBigInt(42).build().toByteArray());
    String text = Base64.getEncoder().encodeToString(
        ExpressionProtos.Constant.newBuilder().setString("c").build().toByteArray());
    Map<Integer, String> constants = new HashMap<>();
    constants.put(0, fortyTwo);
    constants.put(2, text);
    ObjectBinarySerde[] serdes = UdfObjectBinarySerdeFactory.create(
        Arrays.asList("bigint", "string", "string", "bigint"), false, false,
        Collections.singletonList(3), constants);
    ByteBuffer buf = BatchUtils.getByteBuffer(64);
    buf.put((byte) 0).putInt(1).put("v".getBytes(StandardCharsets.UTF_8));
    buf.flip();
    assertEquals(Arrays.asList(42L, "v", "c", null), Arrays.asList(serdes[0].get(buf),
        serdes[1].get(buf), serdes[2].get(buf), serdes[3].get(buf)));
    assertEquals(buf.limit(), buf.position());
    assertEquals(0, serdes[0].put(buf, 1L));
  }
}
