package org.apache.hadoop.hive.metastore.api;

/**
 * Each constant's numeric value is what goes on the wire, so the numbers must not change even if
 * constants are reordered.
 */
public enum ObjectFormerNamesOpType implements org.apache.thrift.TEnum {
  APPEND(1),
  GET(2),
  DELETE(3);

  private final int value;

  private ObjectFormerNamesOpType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ObjectFormerNamesOpType findByValue(int value) {
    // Unknown numbers yield null, so callers must handle values from a newer peer.
    switch (value) {
      case 1:
        return APPEND;
      case 2:
        return GET;
      case 3:
        return DELETE;
      default:
        return null;
    }
  }
}
