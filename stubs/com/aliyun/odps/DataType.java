// Stand-in for the compute-service SDK's byte codes of the old column types (outside code).
package com.aliyun.odps;

public class DataType {

  public static final byte BIGINT = 1;
  public static final byte DOUBLE = 2;
  public static final byte BOOLEAN = 3;
  public static final byte DATETIME = 4;
  public static final byte STRING = 5;
  public static final byte DECIMAL = 6;

  /** Maps a lower-case type name ("bigint", "string" ...) to its code; unknown names are refused. */
  public static byte convertToDataType(String type) {
    switch (type.trim().toLowerCase()) {
      case "bigint":
        return BIGINT;
      case "double":
        return DOUBLE;
      case "boolean":
        return BOOLEAN;
      case "datetime":
        return DATETIME;
      case "string":
        return STRING;
      case "decimal":
        return DECIMAL;
      default:
        throw new IllegalArgumentException("Unknown data type: " + type);
    }
  }
}
