// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// one partition of a table: its id and its partition-key range [begin, end).
package com.aliyun.openservices.ots.model.datachannel;

import com.google.gson.annotations.SerializedName;

public class PartitionDescriptor {

  public static class PartitionRange {
    @SerializedName("BeginKey")
    private PartitionDescriptorRangeValue beginKey;

    @SerializedName("EndKey")
    private PartitionDescriptorRangeValue endKey;

    public PartitionRange(PartitionDescriptorRangeValue beginKey, PartitionDescriptorRangeValue endKey) {
      this.beginKey = beginKey;
      this.endKey = endKey;
    }

    public PartitionDescriptorRangeValue getBeginKey() {
      return beginKey;
    }

    public PartitionDescriptorRangeValue getEndKey() {
      return endKey;
    }
  }

  @SerializedName("PartitionID")
  private String partitionID;

  @SerializedName("PartitionRange")
  private PartitionRange partitionRange;

  public PartitionDescriptor(String partitionID, PartitionRange partitionRange) {
    this.partitionID = partitionID;
    this.partitionRange = partitionRange;
  }

  public String getPartitionID() {
    return partitionID;
  }

  public PartitionRange getPartitionRange() {
    return partitionRange;
  }
}
