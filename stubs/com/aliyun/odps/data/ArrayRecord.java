// Stand-in for the compute-service SDK's array-backed row (outside code). set() checks that a
// value's Java class fits the column type; setWithoutValidation() stores as given.
package com.aliyun.odps.data;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.aliyun.odps.Column;
import com.aliyun.odps.OdpsType;

public class ArrayRecord implements Record {

  private final Column[] columns;
  private final Object[] values;
  private final Map<String, Integer> nameMap = new HashMap<String, Integer>();

  public ArrayRecord(Column[] columns) {
    if (columns == null) {
      throw new IllegalArgumentException("columns is null");
    }
    this.columns = columns;
    this.values = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      nameMap.put(columns[i].getName().toLowerCase(), i);
    }
  }

  public ArrayRecord(Column[] columns, Object[] values) {
    this(columns);
    set(values);
  }

  private int index(String name) {
    Integer i = nameMap.get(name.toLowerCase());
    if (i == null) {
      throw new IllegalArgumentException("No such column: " + name);
    }
    return i;
  }

  @Override
  public int getColumnCount() {
    return values.length;
  }

  @Override
  public Column[] getColumns() {
    return columns;
  }

  @Override
  public boolean isNull(int idx) {
    return values[idx] == null;
  }

  @Override
  public boolean isNull(String columnName) {
    return isNull(index(columnName));
  }

  @Override
  public void set(int idx, Object value) {
    if (value != null && !fits(columns[idx].getType(), value)) {
      throw new IllegalArgumentException("Cannot set " + value.getClass().getName()
          + " into column " + columns[idx].getName() + " of type " + columns[idx].getType());
    }
    values[idx] = value;
  }

  public void setWithoutValidation(int idx, Object value) {
    values[idx] = value;
  }

  private static boolean fits(OdpsType type, Object v) {
    if (type == null) {
      return true;
    }
    switch (type) {
      case BIGINT:
        return v instanceof Long;
      case INT:
        return v instanceof Integer;
      case SMALLINT:
        return v instanceof Short;
      case TINYINT:
        return v instanceof Byte;
      case DOUBLE:
        return v instanceof Double;
      case FLOAT:
        return v instanceof Float;
      case BOOLEAN:
        return v instanceof Boolean;
      case STRING:
        return v instanceof String || v instanceof byte[];
      case DECIMAL:
        return v instanceof BigDecimal;
      case DATETIME:
      case DATE:
      case TIMESTAMP:
        return v instanceof Date;
      case CHAR:
        return v instanceof Char;
      case VARCHAR:
        return v instanceof Varchar;
      case BINARY:
        return v instanceof Binary;
      case INTERVAL_DAY_TIME:
        return v instanceof IntervalDayTime;
      case INTERVAL_YEAR_MONTH:
        return v instanceof IntervalYearMonth;
      case ARRAY:
        return v instanceof List;
      case MAP:
        return v instanceof Map;
      case STRUCT:
        return v instanceof Struct;
      default:
        return true;
    }
  }

  @Override
  public Object get(int idx) {
    return values[idx];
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
    return (Long) values[idx];
  }

  @Override
  public void setBigint(String columnName, Long value) {
    setBigint(index(columnName), value);
  }

  @Override
  public Long getBigint(String columnName) {
    return getBigint(index(columnName));
  }

  @Override
  public void setDouble(int idx, Double value) {
    set(idx, value);
  }

  @Override
  public Double getDouble(int idx) {
    return (Double) values[idx];
  }

  @Override
  public void setDouble(String columnName, Double value) {
    setDouble(index(columnName), value);
  }

  @Override
  public Double getDouble(String columnName) {
    return getDouble(index(columnName));
  }

  @Override
  public void setBoolean(int idx, Boolean value) {
    set(idx, value);
  }

  @Override
  public Boolean getBoolean(int idx) {
    return (Boolean) values[idx];
  }

  @Override
  public void setBoolean(String columnName, Boolean value) {
    setBoolean(index(columnName), value);
  }

  @Override
  public Boolean getBoolean(String columnName) {
    return getBoolean(index(columnName));
  }

  @Override
  public void setDatetime(int idx, Date value) {
    set(idx, value);
  }

  @Override
  public Date getDatetime(int idx) {
    return (Date) values[idx];
  }

  @Override
  public void setDatetime(String columnName, Date value) {
    setDatetime(index(columnName), value);
  }

  @Override
  public Date getDatetime(String columnName) {
    return getDatetime(index(columnName));
  }

  @Override
  public void setDecimal(int idx, BigDecimal value) {
    set(idx, value);
  }

  @Override
  public BigDecimal getDecimal(int idx) {
    return (BigDecimal) values[idx];
  }

  @Override
  public void setDecimal(String columnName, BigDecimal value) {
    setDecimal(index(columnName), value);
  }

  @Override
  public BigDecimal getDecimal(String columnName) {
    return getDecimal(index(columnName));
  }

  @Override
  public void setString(int idx, String value) {
    set(idx, value);
  }

  /** A string value; one held as bytes is decoded as UTF-8. */
  @Override
  public String getString(int idx) {
    Object v = values[idx];
    if (v instanceof byte[]) {
      return new String((byte[]) v, StandardCharsets.UTF_8);
    }
    return (String) v;
  }

  @Override
  public void setString(String columnName, String value) {
    setString(index(columnName), value);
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
    setString(index(columnName), value);
  }

  /** The bytes of a string (UTF-8) or binary value. */
  @Override
  public byte[] getBytes(int idx) {
    Object v = values[idx];
    if (v instanceof String) {
      return ((String) v).getBytes(StandardCharsets.UTF_8);
    }
    if (v instanceof Binary) {
      return ((Binary) v).data();
    }
    return (byte[]) v;
  }

  @Override
  public byte[] getBytes(String columnName) {
    return getBytes(index(columnName));
  }

  @Override
  public void set(Object[] values) {
    if (values == null || values.length != this.values.length) {
      throw new IllegalArgumentException("Expected " + this.values.length + " values");
    }
    for (int i = 0; i < values.length; i++) {
      set(i, values[i]);
    }
  }

  @Override
  public Object[] toArray() {
    return values.clone();
  }
}
