// Stand-in for the newer table-store SDK (com.mivano.openservices.tablestore.model.PrimaryKeyValue):
// a primary-key value, or the open bounds INF_MIN / INF_MAX of a range.
package com.mivano.openservices.tablestore.model;

import java.nio.charset.StandardCharsets;

/**
 * Unlike the SDK class, offers no asString, asLong, equals or compareTo, and has no AUTO_INCREMENT
 * value.
 */
public class PrimaryKeyValue {

  public static final PrimaryKeyValue INF_MIN = new PrimaryKeyValue(null, null);
  public static final PrimaryKeyValue INF_MAX = new PrimaryKeyValue(null, null);

  private final PrimaryKeyType type;
  private final Object value;

  private PrimaryKeyValue(PrimaryKeyType type, Object value) {
    this.type = type;
    this.value = value;
  }

  public static PrimaryKeyValue fromString(String value) {
    return new PrimaryKeyValue(PrimaryKeyType.STRING, value);
  }

  public static PrimaryKeyValue fromLong(long value) {
    return new PrimaryKeyValue(PrimaryKeyType.INTEGER, value);
  }

  public static PrimaryKeyValue fromBinary(byte[] value) {
    return new PrimaryKeyValue(PrimaryKeyType.BINARY, value.clone());
  }

  public boolean isInfMin() {
    return this == INF_MIN;
  }

  public boolean isInfMax() {
    return this == INF_MAX;
  }

  /** Null for INF_MIN and INF_MAX. */
  public PrimaryKeyType getType() {
    return type;
  }

  public byte[] asBinary() {
    if (type != PrimaryKeyType.BINARY) {
      throw new IllegalStateException("The value is " + type + ", not BINARY.");
    }
    return ((byte[]) value).clone();
  }

  @Override
  public String toString() {
    if (isInfMin()) {
      return "INF_MIN";
    }
    if (isInfMax()) {
      return "INF_MAX";
    }
    return type == PrimaryKeyType.BINARY ? new String((byte[]) value, StandardCharsets.ISO_8859_1)
        : String.valueOf(value);
  }
}
