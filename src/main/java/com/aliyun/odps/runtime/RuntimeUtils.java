package com.aliyun.odps.runtime;

import com.aliyun.odps.Column;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.runtime.vectorization.ArrayVectorizedObject;
import com.aliyun.odps.runtime.vectorization.VectorizedObject;
import com.aliyun.odps.udf.impl.ImplUtils;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.aliyun.odps.udf.runtime.ExecutionException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Conversions between row batches, records and object arrays used by the operators and the
 * storage handlers.
 */
public class RuntimeUtils {

  public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

  /**
   * Packs a batch row count and a status the way native cursors do: status in the low 16 bits,
   * row count from bit 32 on. For example 5 rows with status NO_MORE (2) give 0x0000000500000002.
   */
  public static long composeStatusToLong(int size, Result.Status status) {
    // Masking keeps the status inside bits 0 to 15, so bits 16 to 31 stay zero.
    return (((long) size) << 32) | (status.ordinal() & 0xFFFFL);
  }

  public static RowBatch createRowBatch(RowSchema schema) {
    // One column per schema name.
    return createRowBatch(schema.getColumns().length);
  }

  /**
   * A batch of object columns holding the engine's batch row count.
   */
  public static RowBatch createRowBatch(int columnCount) {
    // Read once, so every column and the validity vector index the same rows.
    int capacity = ExecutionEngineFlags.getBatchRowCount();
    ArrayVectorizedObject[] columns = new ArrayVectorizedObject[columnCount];
    for (int i = 0; i < columnCount; i++) {
      columns[i] = new ArrayVectorizedObject(capacity);
    }
    return new RowBatch(columns, capacity);
  }

  /**
   * Copies every valid row of the batch into a record of its own.
   */
  public static List<Record> convertVectorizedRowIntoRecords(RowBatch batch) {
    // Invalid rows are skipped, so the list can be shorter than size.
    List<Record> records = new ArrayList<Record>(batch.size());
    for (int i = 0; i < batch.size(); i++) {
      if (batch.isValid(i)) {
        records.add(getRecordFromRowBatch(batch, i));
      }
    }
    return records;
  }

  /**
   * Copies row rowIdx into a new record, so it stays intact when the batch is refilled.
   */
  public static Record getRecordFromRowBatch(RowBatch batch, int rowIdx) {
    VectorizedObject[] columns = batch.get();
    // Every record made from the batch shares one Column array, which may be created and stored on
    // the batch here.
    ArrayRecord record = new ArrayRecord(recordColumns(batch));
    for (int c = 0; c < columns.length; c++) {
      // Values are stored unchecked, since placeholder columns carry no type.
      record.setWithoutValidation(c, columns[c].isNull(rowIdx) ? null : columns[c].get(rowIdx));
    }
    return record;
  }

  private static Column[] recordColumns(RowBatch batch) {
    Column[] columns = batch.getUdfColumns();
    // Placeholders are named _c0, _c1 and so on, with no type. They are stored on the batch so
    // later rows reuse them.
    if (columns == null || columns.length != batch.getColumnCount()) {
      columns = new Column[batch.getColumnCount()];
      for (int c = 0; c < columns.length; c++) {
        columns[c] = new Column("_c" + c, (com.aliyun.odps.OdpsType) null);
      }
      batch.setUdfColumns(columns);
    }
    return columns;
  }

  /**
   * Writes the record's values into row rowIdx, column by column, and marks the row valid.
   */
  public static void setRecordToVectorizedRow(RowBatch batch, Record record, int rowIdx) {
    VectorizedObject[] columns = batch.get();
    for (int c = 0; c < columns.length; c++) {
      // Record column c goes to batch column c, so the record needs at least as many columns as
      // the batch.
      columns[c].set(rowIdx, record.get(c));
    }
    // Marks the row valid, since a reused batch may still carry it as invalid from earlier rows.
    batch.setValid(rowIdx, true);
  }

  /**
   * Row written by a user-defined join for the group with the given join keys (a key is null for
   * the side without rows). The row holds what the join yields; the keys do not add columns.
   */
  public static void setRecordToVectorizedRow(RowBatch batch, Record record, int rowIdx,
                                              RecordView leftKey, RecordView rightKey) {
    // The keys are not used. The row is written exactly as in the three-argument form.
    setRecordToVectorizedRow(batch, record, rowIdx);
  }

  public static void setObjectsToRowBatch(RowBatch batch, int rowIdx, Object[] values) {
    VectorizedObject[] columns = batch.get();
    for (int c = 0; c < columns.length; c++) {
      // values needs at least one entry per batch column.
      columns[c].set(rowIdx, values[c]);
    }
    batch.setValid(rowIdx, true);
  }

  /**
   * Loads className through the context class loader and creates it with its no-argument
   * constructor; it must be a clazz.
   */
  public static <T> T newInstance(String className, Class<T> clazz) throws ExecutionException {
    try {
      Class<?> c = ImplUtils.loadClassByName(className);
      // The type is checked before construction, so a class of the wrong kind is never
      // instantiated.
      if (!clazz.isAssignableFrom(c)) {
        throw new ExecutionException(className + " is not a " + clazz.getName());
      }
      // getConstructor finds only a public no-argument constructor. If there is none,
      // NoSuchMethodException is raised and wrapped below.
      return clazz.cast(c.getConstructor().newInstance());
    } catch (ReflectiveOperationException e) {
      // An exception thrown inside the constructor arrives as InvocationTargetException and is
      // wrapped here too.
      throw new ExecutionException(e);
    }
  }
}
