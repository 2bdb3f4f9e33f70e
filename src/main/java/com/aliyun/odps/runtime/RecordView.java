/*
 * Presents a chosen subset of an underlying record's columns as a record of its own: view position
 * i maps through an index array to a record position, and every getter and setter reads or writes
 * the underlying record directly. One view is reused over many records by calling setRecord, which
 * must happen before any access. Column-name lookups resolve case-insensitively to a view
 * position, then take the same positional path. Equality, hashing and ordering compare the viewed
 * values, and equality and hashing treat byte arrays as their UTF-8 text.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.Column;
import com.aliyun.odps.data.Record;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

/**
 * A record made of some columns of another record, e.g. the key columns of a row. The view is
 * repointed with {@link #setRecord}; equality, hash code and order go by the viewed values, so a
 * view can key a map (store a copy, since the view itself moves on).
 */
public class RecordView implements Record {

  // null: every column of the record, in order
  private final int[] indices;
  /**
   * The record currently viewed; null until setRecord is called, and every accessor dereferences
   * it.
   */
  private Record record;

  /**
   * Keeps the array itself rather than a copy, so later changes to its entries change which
   * columns the view shows.
   */
  public RecordView(int[] indices) {
    this.indices = indices;
  }

  /**
   * A second view of the same columns of the same record; later setRecord calls on either view do
   * not move the other.
   */
  public RecordView(RecordView other) {
    this.indices = other.indices;
    this.record = other.record;
  }

  /**
   * Only repoints the view and copies nothing, so later reads see the record's values at read
   * time.
   */
  public void setRecord(Record record) {
    this.record = record;
  }

  private int pos(int idx) {
    // Maps a view position to a record position; e.g. with indices {3, 0}, view column 1 is record
    // column 0. A view position past the array end throws ArrayIndexOutOfBoundsException.
    return indices == null ? idx : indices[idx];
  }

  private int index(String columnName) {
    // Searches the view's own columns, so the result is a view position that get and set then map
    // through pos. Null columns or null names are skipped, and the first case-insensitive match
    // wins.
    Column[] columns = getColumns();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i] != null && columns[i].getName() != null
          && columns[i].getName().equalsIgnoreCase(columnName)) {
        return i;
      }
    }
    throw new IllegalArgumentException("No such column: " + columnName);
  }

  /**
   * Column by column; null sorts first, values of one column are compared by their natural order.
   */
  public int compare(RecordView other) {
    // Compares the common prefix first, so (1, 2) against (1) ties on column 0, and the final
    // count comparison then sorts the wider view after the narrower one.
    int n = Math.min(getColumnCount(), other.getColumnCount());
    for (int i = 0; i < n; i++) {
      int r = compareValues(get(i), other.get(i));
      if (r != 0) {
        return r;
      }
    }
    return Integer.compare(getColumnCount(), other.getColumnCount());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compareValues(Object a, Object b) {
    // Null sorts before any value, and two nulls tie.
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof byte[] && b instanceof byte[]) {
      // Two byte arrays compare byte by byte as unsigned values, so 0x80 sorts after 0x7F.
      return Arrays.compareUnsigned((byte[]) a, (byte[]) b);
    }
    if (a instanceof byte[] || b instanceof byte[]) {
      // A byte array against any other value is compared as its UTF-8 text against that value's
      // text form.
      return compareValues(asString(a), asString(b));
    }
    // Natural order applies only when b is an instance of a's class; otherwise the text forms are
    // compared, e.g. Long 2 against Integer 10 compares "2" with "10" and gives a positive result.
    if (a instanceof Comparable && a.getClass().isInstance(b)) {
      return ((Comparable) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }

  private static String asString(Object o) {
    return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : o.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RecordView)) {
      return false;
    }
    RecordView other = (RecordView) o;
    // Views of different widths are never equal, in line with compare, which ties only when the
    // counts match.
    if (getColumnCount() != other.getColumnCount()) {
      return false;
    }
    for (int i = 0; i < getColumnCount(); i++) {
      Object a = get(i);
      Object b = other.get(i);
      // A byte array on either side matches when both sides give the same text, so a byte[]
      // holding "ab" equals the String "ab"; a null against a byte array never matches.
      if (a instanceof byte[] || b instanceof byte[]) {
        if (a == null || b == null || !asString(a).equals(asString(b))) {
          return false;
        }
      } else if (a == null ? b != null : !a.equals(b)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines column hashes the way List.hashCode does, seeding with 1 and multiplying by 31.
    // Byte arrays hash by their decoded text so they agree with equals; e.g. a single null column
    // gives 31.
    int h = 1;
    for (int i = 0; i < getColumnCount(); i++) {
      Object v = get(i);
      h = 31 * h + (v == null ? 0 : (v instanceof byte[] ? asString(v).hashCode() : v.hashCode()));
    }
    return h;
  }

  @Override
  public String toString() {
    return Arrays.toString(toArray());
  }

  @Override
  public int getColumnCount() {
    // Without an index array the width follows the current record, so it can change after
    // setRecord.
    return indices == null ? record.getColumnCount() : indices.length;
  }

  @Override
  public Column[] getColumns() {
    Column[] all = record.getColumns();
    if (indices == null) {
      return all;
    }
    // Builds a fresh array on each call when columns are selected, and every name lookup calls
    // this.
    Column[] columns = new Column[indices.length];
    for (int i = 0; i < indices.length; i++) {
      columns[i] = all[indices[i]];
    }
    return columns;
  }

  @Override
  public boolean isNull(int idx) {
    return record.isNull(pos(idx));
  }

  @Override
  public boolean isNull(String columnName) {
    return isNull(index(columnName));
  }

  @Override
  public void set(int idx, Object value) {
    record.set(pos(idx), value);
  }

  @Override
  public Object get(int idx) {
    return record.get(pos(idx));
  }

  @Override
  public void set(String columnName, Object value) {
    set(index(columnName), value);
  }

  @Override
  public Object get(String columnName) {
    return get(index(columnName));
  }

  @Override
  public void setBigint(int idx, Long value) {
    set(idx, value);
  }

  @Override
  public Long getBigint(int idx) {
    // Casts the stored object, so a column holding another type throws ClassCastException rather
    // than converting.
    return (Long) get(idx);
  }

  @Override
  public void setBigint(String columnName, Long value) {
    set(columnName, value);
  }

  @Override
  public Long getBigint(String columnName) {
    return (Long) get(columnName);
  }

  @Override
  public void setDouble(int idx, Double value) {
    set(idx, value);
  }

  @Override
  public Double getDouble(int idx) {
    return (Double) get(idx);
  }

  @Override
  public void setDouble(String columnName, Double value) {
    set(columnName, value);
  }

  @Override
  public Double getDouble(String columnName) {
    return (Double) get(columnName);
  }

  @Override
  public void setBoolean(int idx, Boolean value) {
    set(idx, value);
  }

  @Override
  public Boolean getBoolean(int idx) {
    return (Boolean) get(idx);
  }

  @Override
  public void setBoolean(String columnName, Boolean value) {
    set(columnName, value);
  }

  @Override
  public Boolean getBoolean(String columnName) {
    return (Boolean) get(columnName);
  }

  @Override
  public void setDatetime(int idx, Date value) {
    set(idx, value);
  }

  @Override
  public Date getDatetime(int idx) {
    return (Date) get(idx);
  }

  @Override
  public void setDatetime(String columnName, Date value) {
    set(columnName, value);
  }

  @Override
  public Date getDatetime(String columnName) {
    return (Date) get(columnName);
  }

  @Override
  public void setDecimal(int idx, BigDecimal value) {
    set(idx, value);
  }

  @Override
  public BigDecimal getDecimal(int idx) {
    return (BigDecimal) get(idx);
  }

  @Override
  public void setDecimal(String columnName, BigDecimal value) {
    set(columnName, value);
  }

  @Override
  public BigDecimal getDecimal(String columnName) {
    return (BigDecimal) get(columnName);
  }

  @Override
  public void setString(int idx, String value) {
    set(idx, value);
  }

  @Override
  public String getString(int idx) {
    Object v = get(idx);
    // Byte arrays are decoded as UTF-8 and other values use toString, the same text form that
    // equals uses.
    return v == null ? null : asString(v);
  }

  @Override
  public void setString(String columnName, String value) {
    set(columnName, value);
  }

  @Override
  public String getString(String columnName) {
    return getString(index(columnName));
  }

  @Override
  public void setString(int idx, byte[] value) {
    set(idx, value);
  }

  @Override
  public void setString(String columnName, byte[] value) {
    set(columnName, value);
  }

  @Override
  public byte[] getBytes(int idx) {
    Object v = get(idx);
    // Byte arrays and null pass straight through; any other value is encoded from its text form as
    // UTF-8.
    if (v == null || v instanceof byte[]) {
      return (byte[]) v;
    }
    return v.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public byte[] getBytes(String columnName) {
    return getBytes(index(columnName));
  }

  @Override
  public void set(Object[] values) {
    // values[i] goes to view column i. With an index array, a longer values array throws from pos
    // after the earlier columns have already been written.
    for (int i = 0; i < values.length; i++) {
      set(i, values[i]);
    }
  }

  @Override
  public Object[] toArray() {
    // Sized by the current column count and filled by position, so it mirrors the viewed values at
    // call time.
    Object[] values = new Object[getColumnCount()];
    for (int i = 0; i < values.length; i++) {
      values[i] = get(i);
    }
    return values;
  }
}
