// Stand-in for the compute-service SDK's byte codes of the old column types (outside code). The
// codes follow the readers of the tree (wrapper.mapreduce.impl.DEUtils/SQLRecord): 0 integers,
// 1 floating point, 2 boolean, 3 string, 4 datetime, 6 blob, 7 decimal, 8 array, 9 map (5 unused).
package com.aliyun.odps;

public class DataType {

  public static final byte BIGINT = 0;
  public static final byte DOUBLE = 1;
  public static final byte BOOLEAN = 2;
  public static final byte STRING = 3;
  public static final byte DATETIME = 4;
  public static final byte BLOB = 6;
  public static final byte DECIMAL = 7;
  public static final byte ARRAY = 8;
  public static final byte MAP = 9;

  /** Maps a lower-case type name ("bigint", "string", "array<int>" ...) to its code; unknown names are refused. */
  public static byte convertToDataType(String type) {
    String t = type.trim().toLowerCase();
    if (t.startsWith("array")) {
      return ARRAY;
    }
    if (t.startsWith("map")) {
      return MAP;
    }
    switch (t) {
      case "tinyint":
      case "smallint":
      case "int":
      case "bigint":
        return BIGINT;
      case "float":
      case "double":
        return DOUBLE;
      case "boolean":
        return BOOLEAN;
      case "string":
        return STRING;
      case "datetime":
        return DATETIME;
      case "blob":
        return BLOB;
      case "decimal":
        return DECIMAL;
      default:
        throw new IllegalArgumentException("Unknown data type: " + type);
    }
  }
}
