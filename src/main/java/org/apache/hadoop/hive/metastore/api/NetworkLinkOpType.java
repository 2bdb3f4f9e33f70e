package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

/**
 * Thrift enum of operation kinds. The integers 1 to 5 are the wire values, so the numbers must not
 * be changed.
 */
public enum NetworkLinkOpType implements TEnum {
  GET(1),
  CREATE(2),
  DROP(3),
  UPDATE(4),
  LIST(5);

  private final int value;

  private NetworkLinkOpType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static NetworkLinkOpType findByValue(int value) { 
    // Unknown wire values map to null, so callers must handle a null result.
    switch (value) {
      case 1:
        return GET;
      case 2:
        return CREATE;
      case 3:
        return DROP;
      case 4:
        return UPDATE;
      case 5:
        return LIST;
      default:
        return null;
    }
  }
}
