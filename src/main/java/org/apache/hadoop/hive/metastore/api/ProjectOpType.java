package org.apache.hadoop.hive.metastore.api;

import org.apache.thrift.TEnum;

/**
 * Operation kinds whose integer values are the wire encoding. Existing numbers must not change.
 */
public enum ProjectOpType implements TEnum {
  GET(1),
  CREATE(2),
  DROP(3);

  private final int value;

  private ProjectOpType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ProjectOpType findByValue(int value) { 
    // An unknown value returns null rather than throwing, so callers must handle null.
    switch (value) {
      case 1:
        return GET;
      case 2:
        return CREATE;
      case 3:
        return DROP;
      default:
        return null;
    }
  }
}
