// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// one bound of a partition's key range. STRING partition keys are bounded by BINARY values
// (UTF-8 bytes), so a range can reach past every string.
package com.aliyun.openservices.ots.model.datachannel;

import java.util.Arrays;

public class PartitionDescriptorRangeValue {

  public enum RangeValueType {
    STRING,
    INTEGER,
    BINARY
  }

  private final RangeValueType type;
  private final Object value;

  private PartitionDescriptorRangeValue(RangeValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  public static PartitionDescriptorRangeValue fromString(String value) {
    return new PartitionDescriptorRangeValue(RangeValueType.STRING, value);
  }

  public static PartitionDescriptorRangeValue fromLong(long value) {
    return new PartitionDescriptorRangeValue(RangeValueType.INTEGER, value);
  }

  public static PartitionDescriptorRangeValue fromBinary(byte[] value) {
    return new PartitionDescriptorRangeValue(RangeValueType.BINARY, value.clone());
  }

  public RangeValueType getType() {
    return type;
  }

  public String asString() {
    return (String) value;
  }

  public long asLong() {
    return (Long) value;
  }

  public byte[] asBinary() {
    return ((byte[]) value).clone();
  }

  @Override
  public String toString() {
    return type == RangeValueType.BINARY ? Arrays.toString((byte[]) value) : String.valueOf(value);
  }
}
