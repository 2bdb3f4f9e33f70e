/*
 * Minimal Record that stores values in an Object array aligned by index with a fixed Column array.
 * Only index-based get and set, isNull, getColumns, getColumnCount, and whole-array set and
 * toArray work. Every name-based or typed accessor, and clone, throws NotImplementedException.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.Column;
import com.aliyun.odps.NotImplementedException;
import com.aliyun.odps.data.Record;

import java.math.BigDecimal;
import java.util.Date;

public class BridgeArrayRecord implements Record {

  private Column[] columns;
  private Object[] values;

  public BridgeArrayRecord(Column[] columns) {
    // Null columns are rejected; values starts with one null per column, so isNull is true at each
    // index until it is set.
    if (columns == null)
      throw new IllegalArgumentException();
    this.columns = columns;
    this.values = new Object[columns.length];
  }

  @Override
  public int getColumnCount() {
    // Counts values, not columns; after set(Object[]) with an array of another length, this and
    // getColumns().length differ.
    return values.length;
  }

  @Override
  public Column[] getColumns() {
    // Returns the stored array itself rather than a copy.
    return columns;
  }

  @Override
  public void set(int idx, Object value) {
    // No check against the column type; an index outside the values array throws
    // ArrayIndexOutOfBoundsException.
    values[idx] = value;
  }

  @Override
  public Object get(int idx) {
    return values[idx];
  }

  @Override
  public void set(String columnName, Object value) {
    throw new NotImplementedException();
  }

  @Override
  public Object get(String columnName) {
    throw new NotImplementedException();
  }

  /**
   * Typed accessors throw even when values holds a matching object, so callers must use get and
   * set by index instead.
   */
  @Override
  public void setBigint(int idx, Long value) {
    throw new NotImplementedException();
  }

  @Override
  public Long getBigint(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public void setBigint(String columnName, Long value) {
    throw new NotImplementedException();
  }

  @Override
  public Long getBigint(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void setDouble(int idx, Double value) {
    throw new NotImplementedException();
  }

  @Override
  public Double getDouble(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public void setDouble(String columnName, Double value) {
    throw new NotImplementedException();
  }

  @Override
  public Double getDouble(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void setBoolean(int idx, Boolean value) {
    throw new NotImplementedException();
  }

  @Override
  public Boolean getBoolean(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public void setBoolean(String columnName, Boolean value) {
    throw new NotImplementedException();
  }

  @Override
  public Boolean getBoolean(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void setDatetime(int idx, Date value) {
    throw new NotImplementedException();
  }

  @Override
  public Date getDatetime(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public void setDatetime(String columnName, Date value) {
    throw new NotImplementedException();
  }

  @Override
  public Date getDatetime(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void setDecimal(int idx, BigDecimal value) {
    throw new NotImplementedException();
  }

  @Override
  public BigDecimal getDecimal(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public void setDecimal(String columnName, BigDecimal value) {
    throw new NotImplementedException();
  }

  @Override
  public BigDecimal getDecimal(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void setString(int idx, String value) {
    throw new NotImplementedException();
  }

  @Override
  public String getString(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public void setString(String columnName, String value) {
    throw new NotImplementedException();
  }

  @Override
  public String getString(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void setString(int idx, byte[] value) {
    throw new NotImplementedException();
  }

  @Override
  public void setString(String columnName, byte[] value) {
    throw new NotImplementedException();
  }

  @Override
  public byte[] getBytes(int idx) {
    throw new NotImplementedException();
  }

  @Override
  public byte[] getBytes(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public void set(Object[] values) {
    // Keeps the given array itself without a length check or copy, so later writes by the caller
    // show through here; a null array makes get and isNull throw NullPointerException.
    this.values = values;
  }

  @Override
  public Object[] toArray() {
    // Returns the backing array, so writing into it changes this record.
    return values;
  }

  @Override
  public boolean isNull(int idx) {
    return values[idx] == null;
  }

  @Override
  public boolean isNull(String columnName) {
    throw new NotImplementedException();
  }

  @Override
  public Record clone() {
    // Throws as well, so this record cannot be copied through the Record interface.
    throw new NotImplementedException();
  }
}
