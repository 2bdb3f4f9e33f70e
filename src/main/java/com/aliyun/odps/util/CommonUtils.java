package com.aliyun.odps.util;

import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.NullWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.Writable;

import com.google.common.base.Splitter;

import java.io.IOException;
import java.util.List;

/**
 * Text form of a row of Writables: the fields joined by a delimiter, a null field written as the
 * null indicator. Column type codes: 0 bigint, 1 double, 2 boolean, 3 string, 4 datetime
 * (milliseconds since the epoch).
 */
public class CommonUtils {

  public static String toDelimitedString(Writable[] fields, char delim, String nullIndicator) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        sb.append(delim);
      }
      Writable f = fields[i];
      // Java null and NullWritable both print as the null indicator, so parsing turns either into
      // NullWritable.
      if (f == null || f instanceof NullWritable) {
        sb.append(nullIndicator);
      } else if (f instanceof DatetimeWritable) {
        // A datetime is written as its millisecond count, the same form that type 4 parses back.
        sb.append(((DatetimeWritable) f).get());
      } else {
        sb.append(f.toString());
      }
    }
    return sb.toString();
  }

  /**
   * Parses a delimited row into Writables of the column types; a field equal to the null
   * indicator gives NullWritable. The number of fields must match the number of types.
   */
  public static Writable[] fromDelimitedString(byte[] types, String delimStr, char delim,
                                               String nullIndicator) throws IOException {
    // Guava keeps empty fields: "1,,3" split on ',' gives three parts, the middle one empty.
    List<String> parts = Splitter.on(delim).splitToList(delimStr);
    // A trailing delimiter adds an empty last field, so "1,2," counts as three fields.
    if (parts.size() != types.length) {
      throw new IOException("Expect " + types.length + " fields but got " + parts.size()
          + ": " + delimStr);
    }
    Writable[] fields = new Writable[types.length];
    for (int i = 0; i < types.length; i++) {
      String s = parts.get(i);
      // The null indicator is checked before the type, so it is accepted in a column of any type.
      if (s.equals(nullIndicator)) {
        fields[i] = NullWritable.get();
        continue;
      }
      try {
        switch (types[i]) {
          case 0:
            fields[i] = new LongWritable(Long.parseLong(s));
            break;
          case 1:
            fields[i] = new DoubleWritable(Double.parseDouble(s));
            break;
          case 2:
            // Boolean.parseBoolean turns every other string into false, so anything but "true" or
            // "false" in any case is rejected here.
            if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
              throw new IOException("Not a boolean: " + s);
            }
            fields[i] = new BooleanWritable(Boolean.parseBoolean(s));
            break;
          case 3:
            fields[i] = new Text(s);
            break;
          case 4:
            fields[i] = new DatetimeWritable(Long.parseLong(s));
            break;
          default:
            throw new IOException("Unsupported column type: " + types[i]);
        }
      } catch (NumberFormatException e) {
        throw new IOException("Bad value of column " + i + ": " + s, e);
      }
    }
    return fields;
  }
}
