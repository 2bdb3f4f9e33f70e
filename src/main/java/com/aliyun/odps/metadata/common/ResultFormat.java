/*
 * Result encodings, each with a numeric code and a display name that toString returns instead of
 * the constant's own name.
 */
package com.aliyun.odps.metadata.common;

public enum ResultFormat {
  FORMAT_STRING(0, "STRING"), FORMAT_JSON(1, "JSON"), FORMAT_THRIFT(2,
      "THRIFT"), FORMAT_PROTOBUF(3, "PROTOBUF"), FORMAT_XML(4, "XML"), FORMAT_BASE64(
      5, "BASE64"), FORMAT_UNKNOWN(6, "UNKNOWN");

  private String formatName;
  private int formatCode;

  private ResultFormat(int code, String name) {
    this.formatName = name;
    this.formatCode = code;
  }

  @Override
  public String toString() {
    return this.formatName;
  }

  public int code() {
    return this.formatCode;
  }

  /**
   * Linear search over values(); a code outside 0 to 6 returns null, not FORMAT_UNKNOWN. Overloads
   * Enum.valueOf(String) by parameter type.
   */
  public static ResultFormat valueOf(int code) {
    for (ResultFormat e : ResultFormat.values()) {
      if (e.code() == code) {
        return e;
      }
    }
    return null;
  }
}
