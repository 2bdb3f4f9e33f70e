// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// the partitions of a table as GetPartitions returns them (JSON).
package com.aliyun.openservices.ots.model.datachannel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TablePartitionDescriptor {

  @SerializedName("TableName")
  private String tableName;

  @SerializedName("Partitions")
  private List<PartitionDescriptor> partitions;

  public TablePartitionDescriptor(String tableName, List<PartitionDescriptor> partitions) {
    this.tableName = tableName;
    this.partitions = partitions;
  }

  public String getTableName() {
    return tableName;
  }

  public List<PartitionDescriptor> getPartitions() {
    return partitions;
  }
}
