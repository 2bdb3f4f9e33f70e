// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// the state of a data transfer session as GetSessionStatus returns it (JSON).
package com.aliyun.openservices.ots.model.datachannel;

import com.google.gson.annotations.SerializedName;

public class DataTransferStatus {

  /** RUNNING while the session is open, CLOSED once its data is committed. */
  @SerializedName("Status")
  private String status;

  @SerializedName("DataSize")
  private long dataSize;

  @SerializedName("RowsCount")
  private long rowsCount;

  public DataTransferStatus(String status, long dataSize, long rowsCount) {
    this.status = status;
    this.dataSize = dataSize;
    this.rowsCount = rowsCount;
  }

  public String getStatus() {
    return status;
  }

  public long getDataSize() {
    return dataSize;
  }

  public long getRowsCount() {
    return rowsCount;
  }
}
