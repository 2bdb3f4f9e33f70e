// Part of the stand-in for the compute-service client's tunnel (outside code): a row as one line
// of JSON, a value per column by the column's type (numbers, booleans and strings as such;
// decimals as strings; datetime and date as epoch milliseconds; timestamps as [seconds, nanos];
// binary as base64; intervals as [seconds, nanos] and months; char/varchar as strings).
package com.aliyun.odps.tunnel;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;

import com.aliyun.odps.Column;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.data.ArrayRecord;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.Record;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.type.CharTypeInfo;
import com.aliyun.odps.type.VarcharTypeInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class RowCodec {

  private RowCodec() {
  }

  static String encode(Column[] columns, Record record) throws IOException {
    if (record.getColumnCount() != columns.length) {
      throw new IOException("Record has " + record.getColumnCount() + " values, the table "
          + columns.length + " columns");
    }
    JsonArray row = new JsonArray();
    for (int i = 0; i < columns.length; i++) {
      row.add(encode(columns[i], record.get(i)));
    }
    return row.toString();
  }

  private static JsonElement encode(Column c, Object v) throws IOException {
    if (v == null) {
      return JsonNull.INSTANCE;
    }
    try {
      switch (c.getType()) {
        case BIGINT:
        case INT:
        case SMALLINT:
        case TINYINT:
        case DOUBLE:
        case FLOAT:
          return new JsonPrimitive((Number) v);
        case BOOLEAN:
          return new JsonPrimitive((Boolean) v);
        case STRING:
          return new JsonPrimitive(v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8)
              : (String) v);
        case DECIMAL:
          return new JsonPrimitive(((BigDecimal) v).toPlainString());
        case DATETIME:
        case DATE:
          return new JsonPrimitive(((Date) v).getTime());
        case TIMESTAMP: {
          Timestamp ts = v instanceof Timestamp ? (Timestamp) v : new Timestamp(((Date) v).getTime());
          JsonArray a = new JsonArray();
          a.add(Math.floorDiv(ts.getTime(), 1000L));
          a.add(ts.getNanos());
          return a;
        }
        case CHAR:
        case VARCHAR:
          return new JsonPrimitive(v.toString());
        case BINARY:
          return new JsonPrimitive(Base64.getEncoder().encodeToString(((Binary) v).data()));
        case INTERVAL_DAY_TIME: {
          JsonArray a = new JsonArray();
          a.add(((IntervalDayTime) v).getTotalSeconds());
          a.add(((IntervalDayTime) v).getNanos());
          return a;
        }
        case INTERVAL_YEAR_MONTH:
          return new JsonPrimitive(((IntervalYearMonth) v).getTotalMonths());
        // Types not listed here are rejected in this stub, while the real tunnel also carries
        // arrays, maps and structs.
        default:
          throw new IOException("Column " + c.getName() + ": type " + c.getType()
              + " is not supported by the tunnel of the stand-in service");
      }
    } catch (ClassCastException e) {
      throw new IOException("Column " + c.getName() + " of type " + c.getType() + " cannot hold "
          + v.getClass().getName(), e);
    }
  }

  static Record decode(Column[] columns, String line) throws IOException {
    JsonArray row = JsonParser.parseString(line).getAsJsonArray();
    if (row.size() != columns.length) {
      throw new IOException("Stored row has " + row.size() + " values, the table " + columns.length
          + " columns");
    }
    ArrayRecord r = new ArrayRecord(columns);
    for (int i = 0; i < columns.length; i++) {
      r.set(i, decode(columns[i], row.get(i)));
    }
    return r;
  }

  private static Object decode(Column c, JsonElement e) throws IOException {
    if (e == null || e.isJsonNull()) {
      return null;
    }
    OdpsType t = c.getType();
    switch (t) {
      case BIGINT:
        return e.getAsLong();
      case INT:
        return e.getAsInt();
      case SMALLINT:
        return e.getAsShort();
      case TINYINT:
        return e.getAsByte();
      case DOUBLE:
        return e.getAsDouble();
      case FLOAT:
        return e.getAsFloat();
      case BOOLEAN:
        return e.getAsBoolean();
      case STRING:
        return e.getAsString();
      case DECIMAL:
        return new BigDecimal(e.getAsString());
      case DATETIME:
        return new Date(e.getAsLong());
      case DATE:
        return new java.sql.Date(e.getAsLong());
      case TIMESTAMP: {
        JsonArray a = e.getAsJsonArray();
        Timestamp ts = new Timestamp(a.get(0).getAsLong() * 1000L);
        ts.setNanos(a.get(1).getAsInt());
        return ts;
      }
      case CHAR:
        return new Char(e.getAsString(), ((CharTypeInfo) c.getTypeInfo()).getLength());
      case VARCHAR:
        return new Varchar(e.getAsString(), ((VarcharTypeInfo) c.getTypeInfo()).getLength());
      case BINARY:
        return new Binary(Base64.getDecoder().decode(e.getAsString()));
      case INTERVAL_DAY_TIME: {
        JsonArray a = e.getAsJsonArray();
        return new IntervalDayTime(a.get(0).getAsLong(), a.get(1).getAsInt());
      }
      case INTERVAL_YEAR_MONTH:
        return new IntervalYearMonth(e.getAsInt());
      default:
        throw new IOException("Column " + c.getName() + ": type " + t
            + " is not supported by the tunnel of the stand-in service");
    }
  }
}
