/*
 * Runs user-defined joins and table functions through the JNI path. A task is serialized and
 * passed to JNICodeContext.initialize, and NativeInput lays out input batches in direct buffers.
 * Those buffer addresses go to JNICursorDriver.create inside a JSON description, and drain reads
 * the driver's column buffers back into strings. The engine host is started once for the class.
 * Each test initializes the task, creates and initializes a driver, drains it and closes it, in
 * that order. PairUp, Words and Pieces are the user classes the plans name by class name.
 */
package com.aliyun.odps.runtime.jni;

import static org.junit.Assert.assertEquals;

import alsario.odps.ExpressionProtos;
import alsario.odps.JoinTypeProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.pot.ApplyProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.ValuesProtos;

import com.aliyun.odps.Column;
import com.aliyun.odps.Yieldable;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.runtime.udf.EnhancedUDTF;
import com.aliyun.odps.udf.DataAttributes;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.OdpsType;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.UDJ;
import com.aliyun.odps.udf.UDTF;
import com.aliyun.odps.udf.impl.EngineHost;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * UDTF and user-defined join jobs: the engine hands the serialized task to the runtime, creates a
 * cursor driver over its own native input cursors, and pulls result batches from it.
 */
public class CoroutineOperatorsJobTest {

  /** A user join: for each key, every left row with every right row; a missing side is null. */
  public static class PairUp extends UDJ {
    /**
     * Column layout of the output record, taken from the data attributes at setup; join builds
     * every output row with it.
     */
    private Column[] out;

    @Override
    public void setup(ExecutionContext ctx, DataAttributes attributes) {
      out = attributes.getRecordColumns();
    }

    @Override
    public void join(Record key, Iterator<Record> left, Iterator<Record> right,
                     Yieldable<Record> output) {
      // The right side is collected into a list because it is replayed for every left row. A
      // single null is added when it is empty, so each left row still yields one row with a null
      // right value.
      List<String> rights = new ArrayList<>();
      while (right.hasNext()) {
        rights.add(right.next().getString(1));
      }
      if (rights.isEmpty()) {
        rights.add(null);
      }
      boolean anyLeft = false;
      // The !anyLeft condition runs the loop once when the left side is empty, with l null, giving
      // right-only rows such as [3, null, y]. After the first pass the loop stops as soon as left
      // is exhausted.
      while (left.hasNext() || !anyLeft) {
        String l = left.hasNext() ? left.next().getString(1) : null;
        anyLeft = true;
        for (String r : rights) {
          Record rec = new ArrayRecord(out);
          // Column 0 of the key record is the join key. The values come from getString(1), the
          // second column of each input, v or w.
          rec.set(0, key.get(0));
          rec.set(1, l);
          rec.set(2, r);
          output.yield(rec);
        }
      }
    }
  }

  /**
   * A user table function over (count, line): one row per word of the line, tagged in setup with
   * the worker id and the resource "tag", with the count. It checks its argument types in resolve.
   */
  public static class Words extends UDTF {
    private String tag;

    @Override
    public OdpsType[] resolve(OdpsType[] inputTypes) throws UDFException {
      // Only the exact argument types bigint then string are accepted, which matches the plan's
      // constant 2 followed by the line column. Any other list fails with the types in the
      // message.
      if (!Arrays.equals(inputTypes, new OdpsType[] {OdpsType.BIGINT, OdpsType.STRING})) {
        throw new UDFException("argument types " + Arrays.toString(inputTypes));
      }
      return new OdpsType[] {OdpsType.STRING, OdpsType.BIGINT};
    }

    @Override
    public void setup(ExecutionContext ctx) throws UDFException {
      try {
        // Built once in setup. For example, worker 5 and a tag resource holding "!" give the
        // suffix "@5!" added to every word.
        tag = "@" + ctx.getWorkerID()
            + new String(ctx.readResourceFile("tag"), StandardCharsets.UTF_8);
      } catch (IOException e) {
        throw new UDFException(e);
      }
    }

    @Override
    public void process(Object[] args) throws UDFException {
      // A null line produces no rows, so the null input row in the test adds nothing to the
      // output.
      if (args[1] != null) {
        // Splits on single spaces. The count in args[0] is passed through unchanged as the second
        // output column.
        for (String w : ((String) args[1]).split(" ")) {
          forward(w + tag, args[0]);
        }
      }
    }
  }

  /**
   * A table function over (line, separator) that reads its constant separator when initialised:
   * one row per piece of the line.
   */
  public static class Pieces extends UDTF implements EnhancedUDTF {
    private String sep;

    @Override
    public Type init(FunctionArgumentsInfo args) {
      // The second argument is the constant separator, read once at init and kept for process;
      // init returns null.
      sep = (String) args.getArguments().get(1).getValue();
      return null;
    }

    @Override
    public void process(Object[] args) throws UDFException {
      // String.split takes a regular expression, so the separator is used as a pattern; "," splits
      // "a,b" into a and b.
      for (String p : ((String) args[0]).split(sep)) {
        forward(p);
      }
    }
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void startHost() throws Exception {
    // Started once for the class; the id J3 is used again by initContext in the table function
    // test.
    EngineHost.start("J3", "");
  }

  @Test
  public void userDefinedJoinMergesSortedInputs() throws Exception {
    Pot.Task task = Pot.Task.newBuilder()
        .addOperatorTree(values("L", "k", TypeInfoProtos.TypeInfo.Category.BIGINT, "v"))
        .addOperatorTree(values("R", "k", TypeInfoProtos.TypeInfo.Category.BIGINT, "w"))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder().setMergeJoin(
            MergeJoinProtos.MergeJoin.newBuilder().setId("J")
                .addJoinItems(MergeJoinProtos.MergeJoin.JoinItems.newBuilder()
                    .setClassName(PairUp.class.getName())
                    .setJoinType(JoinTypeProtos.JoinType.UserDefinedJoin)
                    .setParentId("R")
                    .addEqualExprs(MergeJoinProtos.MergeJoin.JoinItems.EqualExprs.newBuilder()
                        .setLeftReference(ref("L", "k")).setRightReference(ref("R", "k"))))
                .setLeftMostParent(MergeJoinProtos.MergeJoin.LeftMostParent.newBuilder()
                    .setParentId("L"))
                .setSchema(schema("J", "k", TypeInfoProtos.TypeInfo.Category.BIGINT,
                    "v", TypeInfoProtos.TypeInfo.Category.STRING,
                    "w", TypeInfoProtos.TypeInfo.Category.STRING))))
        .build();
    // The runtime must hold the serialized task before a driver is created for one of its operator
    // ids.
    JNICodeContext.initialize(task.toByteArray());

    // Both inputs are sorted by key. The left side arrives in two batches and only the second is
    // marked NO_MORE.
    NativeInput left = new NativeInput(2);
    left.batch(Result_OK, new Object[][] {{1L, "a"}, {2L, "b"}});
    left.batch(Result_NO_MORE, new Object[][] {{2L, "c"}});
    NativeInput right = new NativeInput(2);
    right.batch(Result_NO_MORE, new Object[][] {{2L, "x"}, {3L, "y"}});

    // The JSON names operator J and gives, for each child in left then right order, its cursor
    // address, column types and column names.
    JNICursorDriver driver = JNICursorDriver.create("{\"id\":\"J\",\"childrenPtrs\":["
        + left.address() + "," + right.address() + "],\"childrenSchemas\":[[\"bigint\",\"string\"],"
        + "[\"bigint\",\"string\"]],\"childrenColumnNames\":[[\"k\",\"v\"],[\"k\",\"w\"]]}");
    driver.initialize();
    // Key 1 has no right row, key 2 pairs both b and c with x, and key 3 has no left row.
    assertEquals("[1, a, null][2, b, x][2, c, x][3, null, y]",
        drain(driver, "bigint", "string", "string"));
    driver.close();
  }

  @Test
  public void tableFunctionRunsOverEachRow() throws Exception {
    Field classNameKey = Class.forName("com.aliyun.odps.runtime.descriptor.Magic")
        .getDeclaredField("PROPERTY_CLASS_NAME");
    classNameKey.setAccessible(true);
    Path resources = tmp.newFolder().toPath();
    Files.write(resources.resolve("tag"), "!".getBytes(StandardCharsets.UTF_8));
    // The host sets up its thread's context as worker 5 (a later key wins) with local resources.
    EngineHost.initContext("J3",
        ",\"instanceID\":5,\"localResourceDirectory\":\"" + resources + "/\"");
    Pot.Task task = Pot.Task.newBuilder()
        .addOperatorTree(Pot.PhysicalOperator.newBuilder().setApply(ApplyProtos.Apply.newBuilder()
            .setId("A")
            .setSchema(schema("A", "word", TypeInfoProtos.TypeInfo.Category.STRING,
                "n", TypeInfoProtos.TypeInfo.Category.BIGINT))
            .addUdtfs(Expression.TableValuedFunction.newBuilder()
                .addProperties(Expression.TableValuedFunction.Properties.newBuilder()
                    .setKey((String) classNameKey.get(null)).setValue(Words.class.getName()))
                .addParameters(Expression.Parameter.newBuilder()
                    .setConstant(ExpressionProtos.Constant.newBuilder().setBigInt(2))
                    .setTypeInfo(type(TypeInfoProtos.TypeInfo.Category.BIGINT)))
                .addParameters(Expression.Parameter.newBuilder().setReference(ref("S", "line"))
                    .setTypeInfo(type(TypeInfoProtos.TypeInfo.Category.STRING)))
                .setSchema(schema("A", "word", TypeInfoProtos.TypeInfo.Category.STRING,
                    "n", TypeInfoProtos.TypeInfo.Category.BIGINT)))))
        .build();
    JNICodeContext.initialize(task.toByteArray());

    // The null row in the first batch produces nothing. Each remaining word gets the constant 2 as
    // its count.
    NativeInput lines = new NativeInput(1);
    lines.batch(Result_OK, new Object[][] {{"to be"}, {null}});
    lines.batch(Result_NO_MORE, new Object[][] {{"or"}});
    JNICursorDriver driver = JNICursorDriver.create("{\"id\":\"A\",\"childrenPtrs\":["
        + lines.address() + "],\"childrenSchemas\":[[\"string\"]],"
        + "\"childrenColumnNames\":[[\"line\"]]}");
    driver.initialize();
    assertEquals("[to@5!, 2][be@5!, 2][or@5!, 2]", drain(driver, "string", "bigint"));
    driver.close();
  }

  @Test
  public void tableFunctionGetsAConstantThatFollowsAColumn() throws Exception {
    Field classNameKey = Class.forName("com.aliyun.odps.runtime.descriptor.Magic")
        .getDeclaredField("PROPERTY_CLASS_NAME");
    classNameKey.setAccessible(true);
    // Here the column comes first and the constant second, the order that Pieces.init relies on
    // when it reads argument 1.
    Pot.Task task = Pot.Task.newBuilder()
        .addOperatorTree(Pot.PhysicalOperator.newBuilder().setApply(ApplyProtos.Apply.newBuilder()
            .setId("A")
            .setSchema(schema("A", "piece", TypeInfoProtos.TypeInfo.Category.STRING))
            .addUdtfs(Expression.TableValuedFunction.newBuilder()
                .addProperties(Expression.TableValuedFunction.Properties.newBuilder()
                    .setKey((String) classNameKey.get(null)).setValue(Pieces.class.getName()))
                .addParameters(Expression.Parameter.newBuilder().setReference(ref("S", "line"))
                    .setTypeInfo(type(TypeInfoProtos.TypeInfo.Category.STRING)))
                .addParameters(Expression.Parameter.newBuilder()
                    .setConstant(ExpressionProtos.Constant.newBuilder().setString(","))
                    .setTypeInfo(type(TypeInfoProtos.TypeInfo.Category.STRING)))
                .setSchema(schema("A", "piece", TypeInfoProtos.TypeInfo.Category.STRING)))))
        .build();
    JNICodeContext.initialize(task.toByteArray());

    NativeInput lines = new NativeInput(1);
    // A single batch already marked NO_MORE ends the input after "a,b" and "c".
    lines.batch(Result_NO_MORE, new Object[][] {{"a,b"}, {"c"}});
    JNICursorDriver driver = JNICursorDriver.create("{\"id\":\"A\",\"childrenPtrs\":["
        + lines.address() + "],\"childrenSchemas\":[[\"string\"]],"
        + "\"childrenColumnNames\":[[\"line\"]]}");
    driver.initialize();
    assertEquals("[a][b][c]", drain(driver, "string"));
    driver.close();
  }

  /**
   * Status codes used both when filling NativeInput batches and when reading the driver's result
   * word.
   */
  private static final int Result_OK = 0;
  private static final int Result_NO_MORE = 2;

  /** Pulls until NO_MORE, reading each batch from the driver's output buffers. */
  private static String drain(JNICursorDriver driver, String... types) throws Exception {
    StringBuilder sb = new StringBuilder();
    while (true) {
      // The result is packed into one long: the low 16 bits hold the status and the high 32 bits
      // the row count. For example, 0x0000_0003_0000_0002 means 3 rows with status NO_MORE.
      long r = driver.next(1024);
      int status = (int) (r & 0xFFFF);
      int rows = (int) (r >>> 32);
      for (int row = 0; row < rows; row++) {
        List<Object> values = new ArrayList<>();
        for (int c = 0; c < types.length; c++) {
          // Buffers are fetched per column by BufferType ordinal. The data buffer is duplicated
          // and set to native byte order, so reads do not change the driver's own buffer.
          ByteBuffer nulls = driver.getBuffer(c, HybridColumn.BufferType.NULL.ordinal());
          ByteBuffer data = driver.getBuffer(c, HybridColumn.BufferType.DATA.ordinal())
              .duplicate().order(ByteOrder.nativeOrder());
          if (nulls.get(row) != 0) {
            values.add(null);
          } else if (types[c].equals("bigint")) {
            // Bigint values take 8 bytes per row.
            values.add(data.getLong(8 * row));
          } else {
            ByteBuffer strings = driver.getBuffer(c, HybridColumn.BufferType.STRING_DATA.ordinal());
            // A string slot takes 16 bytes: its length at offset 0 and the absolute address of its
            // bytes at offset 8. Subtracting the STRING_DATA buffer's base address gives the
            // offset to read from.
            int len = (int) data.getLong(16 * row);
            int off = (int) (data.getLong(16 * row + 8) - JNIUtils.getDirectBufferAddress(strings));
            byte[] b = new byte[len];
            strings.duplicate().position(off).get(b);
            values.add(new String(b, StandardCharsets.UTF_8));
          }
        }
        sb.append(values);
      }
      // Rows of the last batch are appended before returning; a batch with any other status loops
      // back for more.
      if (status == Result_NO_MORE) {
        return sb.toString();
      }
    }
  }

  /**
   * The engine's side of an input cursor: batches of bigint and string columns in native memory,
   * laid out as the runtime's native stand-in serves them (see stubs/native/udfrt).
   */
  static class NativeInput {
    /**
     * Every direct buffer is kept here, so the memory whose addresses were handed out stays
     * reachable as long as this input is.
     */
    private final List<ByteBuffer> keep = new ArrayList<>();
    private final List<long[]> batches = new ArrayList<>();
    private final int columns;

    NativeInput(int columns) {
      this.columns = columns;
    }

    private ByteBuffer alloc(int size) {
      // At least 8 bytes are allocated, so a column with zero rows still gets a buffer. Native
      // byte order matches the order drain uses for reading.
      ByteBuffer b = ByteBuffer.allocateDirect(Math.max(size, 8)).order(ByteOrder.nativeOrder());
      keep.add(b);
      return b;
    }

    private long addr(ByteBuffer b) {
      return JNIUtils.getDirectBufferAddress(b);
    }

    void batch(int status, Object[][] rows) {
      // Batch header: row count, status, a third word, then one column address per column.
      long[] b = new long[3 + columns];
      b[0] = rows.length;
      b[1] = status;
      b[2] = 0; // every row valid
      for (int c = 0; c < columns; c++) {
        ByteBuffer nulls = alloc(rows.length);
        // A column's kind is judged from its first row, and a null first row counts as a string
        // column.
        boolean isString = rows[0][c] instanceof String || rows[0][c] == null;
        ByteBuffer data = alloc(rows.length * (isString ? 16 : 8));
        // The string bytes of one column in one batch share a fixed 256-byte buffer, so their
        // total UTF-8 length must fit in it or put throws BufferOverflowException.
        ByteBuffer strings = alloc(256);
        for (int r = 0; r < rows.length; r++) {
          Object v = rows[r][c];
          nulls.put(r, (byte) (v == null ? 1 : 0));
          if (v instanceof Long) {
            data.putLong(8 * r, (Long) v);
          } else if (v != null) {
            byte[] bytes = ((String) v).getBytes(StandardCharsets.UTF_8);
            data.putLong(16 * r, bytes.length);
            // The slot stores the absolute address of the string's first byte, taken from the
            // buffer's position before its bytes are written.
            data.putLong(16 * r + 8, addr(strings) + strings.position());
            strings.put(bytes);
          }
        }
        // The column record holds the data buffer's address and then the null buffer's address;
        // its own address goes into the batch header.
        ByteBuffer column = alloc(16);
        column.putLong(0, addr(data)).putLong(8, addr(nulls));
        b[3 + c] = addr(column);
      }
      batches.add(b);
    }

    long address() {
      // Copies all batch headers back to back, (3 + columns) longs each; for example, two batches
      // of two columns take 2 * 5 * 8 = 80 bytes. Only the batches added so far are copied, so
      // address must be called after the last batch.
      ByteBuffer all = alloc(batches.size() * (3 + columns) * 8);
      int i = 0;
      for (long[] b : batches) {
        for (long v : b) {
          all.putLong(8 * i++, v);
        }
      }
      ByteBuffer cursor = alloc(32);
      // The cursor record holds the batch count, a second word set to 0, the column count and the
      // address of the headers; the runtime is given the cursor's own address.
      cursor.putLong(0, batches.size()).putLong(8, 0).putLong(16, columns).putLong(24, addr(all));
      return addr(cursor);
    }
  }

  private static Pot.PhysicalOperator values(String id, String c1, TypeInfoProtos.TypeInfo.Category t1,
                                             String c2) {
    return Pot.PhysicalOperator.newBuilder().setValues(ValuesProtos.Values.newBuilder().setId(id)
        .setSchema(schema(id, c1, t1, c2, TypeInfoProtos.TypeInfo.Category.STRING))).build();
  }

  /**
   * Arguments alternate name and category; for example ("J", "k", BIGINT, "v", STRING) gives
   * columns k and v. An odd count or a wrongly typed entry throws.
   */
  private static SchemaProtos.Schema schema(String from, Object... nameTypes) {
    SchemaProtos.Schema.Builder s = SchemaProtos.Schema.newBuilder();
    for (int i = 0; i < nameTypes.length; i += 2) {
      s.addColumns(SchemaProtos.Schema.Columns.newBuilder().setReference(ref(from, (String) nameTypes[i]))
          .setTypeInfo(type((TypeInfoProtos.TypeInfo.Category) nameTypes[i + 1])));
    }
    return s.build();
  }

  private static ExpressionProtos.Reference ref(String from, String name) {
    return ExpressionProtos.Reference.newBuilder().setFrom(from).setName(name).build();
  }

  private static TypeInfoProtos.TypeInfo type(TypeInfoProtos.TypeInfo.Category c) {
    return TypeInfoProtos.TypeInfo.newBuilder().setCategory(c).build();
  }
}
